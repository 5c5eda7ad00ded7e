package app.web;

import android.app.Activity;

import com.valvonix.app.MainActivity;
import functions.Action;
import units.UnitValue;

public final class MainThreadAction implements Action {

    public final MainActivity activity;

    public MainThreadAction(MainActivity mainActivity) {
        activity = mainActivity;
    }

    /**
     * WebView calls must run on the UI thread, so case 0 is posted there. UnitValue.INSTANCE
     * serves as the empty result.
     */
    @Override
    public final Object invoke() {
        Activity self = activity;
        self.runOnUiThread(new TaskRunnable(0, self));
        return UnitValue.INSTANCE;
    }
}
