package app.web;

import android.app.Activity;

import com.valvonix.app.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MainThreadAction implements Function0 {

    public final MainActivity activity;

    public MainThreadAction(MainActivity mainActivity) {
        activity = mainActivity;
    }

    /**
     * WebView calls must run on the UI thread, so case 0 is posted there. Unit.INSTANCE
     * serves as the empty result.
     */
    @Override
    public final Object invoke() {
        Activity self = activity;
        self.runOnUiThread(new TaskRunnable(0, self));
        return Unit.INSTANCE;
    }
}
