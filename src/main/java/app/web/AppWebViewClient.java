/*
 * Steers WebView navigation and page-state callbacks for MainActivity. Load start and finish
 * toggle the shared progress bar and swipe spinner, set the activity's pageLoaded flag, flush
 * cookies and trigger push token registration; main-frame errors show the offline view instead.
 * URL loads are routed by scheme and host: http(s) to a host in allowedHosts stays in the WebView,
 * intent: URIs go to browsable activities with a fallback URL, and the rest go to openExternalUri.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import checks.NullChecks;
import collections.CollectionHelpers;
import com.valvonix.app.MainActivity;

import java.util.LinkedHashSet;
import java.util.Locale;

public final class AppWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public AppWebViewClient(MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }

    /**
     * Page done: hides the progress bar, stops the swipe spinner, marks pageLoaded and registers
     * the push token with false.
     */
    @Override
    public final void onPageFinished(WebView webView, String url) {
        NullChecks.checkParameterNotNull(webView, "view");
        MainActivity self = activity;
        View view = self.progressBar;
        if (view == null) {
            NullChecks.throwUninitialized("progress");
            throw null;
        }
        view.setVisibility(View.GONE);
        SwipeRefreshLayout swipeRefreshLayout = self.swipeRefresh;
        if (swipeRefreshLayout == null) {
            NullChecks.throwUninitialized("swipe");
            throw null;
        }
        swipeRefreshLayout.setRefreshing(false);
        self.pageLoaded = true;
        // Writes cookies from memory to persistent storage, so a session set during this load
        // survives the process being killed.
        CookieManager.getInstance().flush();
        self.registerPushToken(url, false);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        NullChecks.checkParameterNotNull(webView, "view");
        View view = activity.progressBar;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            NullChecks.throwUninitialized("progress");
            throw null;
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        NullChecks.checkParameterNotNull(webView, "view");
        NullChecks.checkParameterNotNull(webResourceRequest, "req");
        NullChecks.checkParameterNotNull(webResourceError, "err");
        // Only a failure of the main document swaps in the offline view; failed subresources such
        // as images or scripts leave the page as it is.
        if (webResourceRequest.isForMainFrame()) {
            MainActivity self = activity;
            View view = self.offlineView;
            if (view == null) {
                NullChecks.throwUninitialized("offline");
                throw null;
            }
            view.setVisibility(View.VISIBLE);
            SwipeRefreshLayout swipeRefreshLayout = self.swipeRefresh;
            if (swipeRefreshLayout == null) {
                NullChecks.throwUninitialized("swipe");
                throw null;
            }
            swipeRefreshLayout.setRefreshing(false);
            // An error still counts as a finished load, setting the same flag that onPageFinished
            // sets.
            self.pageLoaded = true;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        NullChecks.checkParameterNotNull(webView, "view");
        NullChecks.checkParameterNotNull(webResourceRequest, "req");
        Uri url = webResourceRequest.getUrl();
        NullChecks.checkExpressionNotNull(url, "getUrl(...)");
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        String scheme = url.getScheme();
        // When a URL has no scheme, returning false lets WebView load it itself.
        if (scheme == null) {
            return false;
        }
        Locale locale = Locale.ROOT;
        // Locale.ROOT keeps lowercasing independent of locale, so schemes and hosts compare the
        // same on, for example, a device set to Turkish.
        String lowerCase = scheme.toLowerCase(locale);
        NullChecks.checkExpressionNotNull(lowerCase, "toLowerCase(...)");
        if (lowerCase.equals("http") || lowerCase.equals("https")) {
            LinkedHashSet allowedHosts = mainActivity.allowedHosts;
            String host = url.getHost();
            String hostLowerCase;
            if (host != null) {
                hostLowerCase = host.toLowerCase(locale);
                NullChecks.checkExpressionNotNull(hostLowerCase, "toLowerCase(...)");
            } else {
                hostLowerCase = null;
            }
            if (CollectionHelpers.contains(allowedHosts, hostLowerCase)) {
                String path = url.getPath();
                if (path == null) {
                    path = "";
                }
                // Allowed hosts stay in the WebView, except for APK downloads
                if (!path.endsWith(".apk")) {
                    return false;
                }
            }
        }
        // Hosts outside allowedHosts and .apk paths also reach this point, where only intent: gets
        // special handling.
        if (lowerCase.equals("intent")) {
            try {
                Intent intent = Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME);
                // Web content may only start browsable activities
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With the explicit component and selector cleared, the intent resolves only by
                // action, data and categories, so page content cannot name a particular app
                // component directly.
                intent.setComponent(null);
                intent.setSelector(null);
                mainActivity.startActivity(intent);
            } catch (Exception e) {
                // parseUri or startActivity failed here, for example because no app handles the
                // intent. The URI is parsed again to read its browser_fallback_url extra, and any
                // failure there is ignored.
                try {
                    String fallbackUrl = Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME).getStringExtra("browser_fallback_url");
                    if (fallbackUrl != null) {
                        Uri fallbackUri = Uri.parse(fallbackUrl);
                        NullChecks.checkExpressionNotNull(fallbackUri, "parse(...)");
                        mainActivity.openExternalUri(fallbackUri);
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            mainActivity.openExternalUri(url);
        }
        // Every remaining path returns true, which tells WebView not to load the URL itself, even
        // when nothing could be opened.
        return true;
    }
}
