/*
 * Retry click handler: hides the offline view and reloads the WebView, or loads the activity's
 * homeUrl when nothing has been loaded yet.
 */
package app.web;

import android.view.View;
import android.webkit.WebView;

import checks.NullChecks;
import com.valvonix.app.MainActivity;

public final class ReloadClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public ReloadClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity self = activity;
        View offlineView = self.offlineView;
        if (offlineView == null) {
            NullChecks.throwUninitialized("offline");
            throw null;
        }
        offlineView.setVisibility(View.GONE);
        WebView webView = self.webView;
        if (webView == null) {
            NullChecks.throwUninitialized("web");
            throw null;
        }
        String url = webView.getUrl();
        // getUrl is null when no page has ever been committed, so reload would have nothing to
        // repeat; the start page is loaded instead.
        if (url == null) {
            webView.loadUrl(self.homeUrl);
            return;
        }
        webView.reload();
    }
}
