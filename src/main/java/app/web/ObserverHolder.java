/*
 * Back-press callback for MainActivity: handleOnBackPressed first walks back through the WebView's
 * history, then uses a double-press exit whose last press time is kept on the activity.
 */
package app.web;

import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.B_2;
import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.C_2;

import checks.NullChecks;
import com.valvonix.app.MainActivity;
import com.valvonix.app.R;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ObserverHolder extends OnBackPressedCallback {

    public B_2 backCallback;
    public Object host;
    public final CopyOnWriteArrayList listeners;
    public int mode;
    public boolean enabled;

    public ObserverHolder(boolean enabled) {
        super(enabled);
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * The activity constructor registers the callback enabled with mode 0; the C_2 constructor
     * starts disabled with mode 1.
     */
    public ObserverHolder(MainActivity mainActivity) {
        this(true);
        this.mode = 0;
        this.host = mainActivity;
    }

    public ObserverHolder(C_2 owner) {
        this(false);
        this.mode = 1;
        this.host = owner;
    }

    /**
     * Back goes back in the WebView's history. At its start, a first press asks with a toast and
     * a second press within 2 s leaves the app.
     */
    @Override
    public final void handleOnBackPressed() {
        MainActivity self = (MainActivity) this.host;
        WebView webView = self.webView;
        if (webView == null) {
            NullChecks.throwUninitialized("web");
            throw null;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        long now = System.currentTimeMillis();
        // Example: a press at 10000 ms stores 10000 and shows the toast. A press at 11500, 1500 ms
        // later, finishes the activity, while one at 12500, 2500 ms later, shows the toast again
        // and restarts the window.
        if (now - self.getLastBackPressAt() < 2000L) {
            self.finish();
            return;
        }
        self.setLastBackPressAt(now);
        Toast.makeText(self, R.string.press_back_again, Toast.LENGTH_SHORT).show();
    }
}
