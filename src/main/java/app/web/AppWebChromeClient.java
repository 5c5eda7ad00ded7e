/*
 * Connects WebView chrome events to MainActivity state. Progress updates drive the activity's
 * progress bar. File chooser requests from page content become a launch of the activity's
 * filePickerLauncher, and the WebView's ValueCallback waits in the activity's filePathCallback
 * field until a result arrives.
 */
package app.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;

import checks.NullChecks;
import com.valvonix.app.MainActivity;

public final class AppWebChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public AppWebChromeClient(MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        NullChecks.checkParameterNotNull(webView, "view");
        MainActivity self = activity;
        ProgressBar progressBar = self.progressBar;
        // progressBar must be assigned before pages load; a null field throws instead of skipping
        // the update.
        if (progressBar == null) {
            NullChecks.throwUninitialized("progress");
            throw null;
        }
        progressBar.setProgress(newProgress);
        // The bar is only hidden here; AppWebViewClient.onPageStarted makes it visible again for
        // the next load.
        if (newProgress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, FileChooserParams fileChooserParams) {
        NullChecks.checkParameterNotNull(webView, "v");
        NullChecks.checkParameterNotNull(valueCallback, "cb");
        NullChecks.checkParameterNotNull(fileChooserParams, "params");
        MainActivity self = activity;
        ValueCallback previousCallback = self.filePathCallback;
        // A chooser still pending gets null, which is a cancel, before it is replaced, so no page
        // is left waiting on a callback that would never fire.
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        self.filePathCallback = valueCallback;
        try {
            ActivityResultLauncher launcher = self.filePickerLauncher;
            Intent createIntent = fileChooserParams.createIntent();
            NullChecks.checkExpressionNotNull(createIntent, "createIntent(...)");
            // The picker is launched for the chooser intent's MIME type through filePickerLauncher,
            // and its result is delivered to filePathCallback.
            launcher.launch(new String[]{createIntent.getType()});
            return true;
        } catch (ActivityNotFoundException e) {
            self.filePathCallback = null;
            return false;
        }
    }
}
