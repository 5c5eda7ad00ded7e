/*
 * Downloads started by the WebView are not fetched inside the app; the download URL is parsed and
 * handed to MainActivity.openExternalUri, while user agent, content disposition, MIME type and
 * length go unused.
 */
package app.web;

import android.net.Uri;
import android.webkit.DownloadListener;

import checks.NullChecks;
import com.valvonix.app.MainActivity;

public final class DownloadHandler implements DownloadListener {

    public final MainActivity activity;

    public DownloadHandler(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Uri uri = Uri.parse(url);
        NullChecks.checkExpressionNotNull(uri, "parse(...)");
        activity.openExternalUri(uri);
    }
}
