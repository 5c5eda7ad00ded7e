/*
 * Exercises MainActivity under Robolectric by calling its WebViewClient, WebChromeClient, download
 * listener and back dispatcher the way the WebView and the system would. Each test then reads the
 * WebView shadow, view visibility, toasts and started intents. Each start stores its controller,
 * so later steps can pause, resume, recreate or deliver a new intent to that same activity.
 * setOnline runs before every test and is shared with Launch; a test that needs to be offline
 * calls it again before starting. request and fail build the request and error objects the clients
 * are handed.
 */
package com.valvonix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * The WebView screen: start, links, offline and retry, refresh, progress, routing, downloads,
 * upload, back and lifecycle, with the WebView's and the system's part played here.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * Holds the controller of the latest start; a second start in one test replaces it, so later
     * lifecycle calls reach only the newest activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void online() {
        setOnline(true);
    }

    /**
     * Replaces the active network's capabilities with a fresh set; the internet capability is
     * added only when online, so false leaves a network with no capabilities at all.
     */
    static void setOnline(boolean online) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private MainActivity start(Intent intent) {
        // The explicit component lets any action or data, including a foreign link, still reach
        // MainActivity.
        intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // setup drives create through resume, so the first load and the client registration are
        // done when it returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private MainActivity start() {
        // The launcher's intent carries no data, so the home page is loaded.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static ShadowWebView web(MainActivity activity) {
        return shadowOf(activity.webView);
    }

    private static WebViewClient client(MainActivity activity) {
        return activity.webView.getWebViewClient();
    }

    /** A request the WebView would hand its client. */
    static WebResourceRequest request(String url, boolean mainFrame) {
        // Fixed answers describe a user-gestured GET that is not a redirect and has no headers;
        // only the URL and the main-frame flag vary between calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Reports a host-lookup failure for a script URL; mainFrame decides whether it counts as the
     * page failing or only as a subresource failing.
     */
    private static void fail(MainActivity activity, boolean mainFrame) {
        client(activity).onReceivedError(activity.webView, request("https://shop.example/x.js", mainFrame), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    @Test
    public void startLoadsTheHomePageAndKeepsTheSplashUntilItFinishes() {
        MainActivity activity = start();
        assertEquals("https://shop.example/", web(activity).getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
        assertTrue(CookieManager.getInstance().acceptCookie());
        // The default agent is kept and the app suffix appended, hence endsWith rather than
        // equals.
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith(" ShopApp/1.0 (customer)"));
        assertFalse(activity.pageLoaded);
        client(activity).onPageFinished(activity.webView, "https://shop.example/");
        assertTrue(activity.pageLoaded);

        // A main-frame error releases the splash just as a finish does.
        MainActivity failed = start();
        fail(failed, true);
        assertTrue(failed.pageLoaded);
    }

    @Test
    public void launchLinkIsLoadedWhenAllowed() {
        // The www host counts as the shop's, so the link loads; a foreign host falls back to the
        // home page.
        assertEquals("https://www.shop.example/offers",
                web(start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/offers")))).getLastLoadedUrl());
        assertEquals("https://shop.example/",
                web(start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/")))).getLastLoadedUrl());
    }

    @Test
    public void launchLinkRules() {
        MainActivity activity = start();
        Intent both = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/data"))
                .putExtra("url", "https://shop.example/extra");
        // When an intent has both, the url extra wins over the data URI.
        assertEquals("https://shop.example/extra", activity.extractUrl(both));
        // The host match ignores case, and the URL comes back as given, not lowercased.
        assertEquals("https://SHOP.example/a", activity.extractUrl(new Intent().putExtra("url", "https://SHOP.example/a")));
        // Plain http, a host that only begins with the shop's domain, and a null intent are all
        // refused.
        assertNull(activity.extractUrl(new Intent().putExtra("url", "http://shop.example/")));
        assertNull(activity.extractUrl(new Intent().putExtra("url", "https://shop.example.evil/")));
        assertNull(activity.extractUrl(null));
    }

    @Test
    public void linkWhileRunningLoadsInTheSameWebView() {
        MainActivity activity = start();
        WebView webView = activity.webView;
        // newIntent reaches the running activity: an allowed link loads in place, while a foreign
        // one leaves the current page as it is.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/orders/7")));
        assertEquals("https://shop.example/orders/7", web(activity).getLastLoadedUrl());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/")));
        assertEquals("https://shop.example/orders/7", web(activity).getLastLoadedUrl());
        // The same WebView instance shows the new intent neither recreated the activity nor
        // replaced the view.
        assertEquals(webView, activity.webView);
    }

    @Test
    public void offlineViewShowsWithoutInternetAndOnMainFrameErrors() {
        // Starting offline still loads the home page but shows the offline view over it.
        setOnline(false);
        MainActivity offline = start();
        assertEquals(View.VISIBLE, offline.offlineView.getVisibility());
        assertEquals("https://shop.example/", web(offline).getLastLoadedUrl());

        setOnline(true);
        MainActivity activity = start();
        assertEquals(View.GONE, activity.offlineView.getVisibility());
        // The spinner is set running to see which errors stop it.
        activity.swipeRefresh.setRefreshing(true);
        // A subresource error leaves both the offline view and the spinner alone; only the
        // main-frame error below shows the view and stops refreshing.
        fail(activity, false);
        assertEquals(View.GONE, activity.offlineView.getVisibility());
        assertTrue(activity.swipeRefresh.isRefreshing());
        fail(activity, true);
        assertEquals(View.VISIBLE, activity.offlineView.getVisibility());
        assertFalse(activity.swipeRefresh.isRefreshing());
    }

    @Test
    public void retryReloadsThePageOrLoadsTheHomePage() {
        setOnline(false);
        MainActivity activity = start();
        // With a page in the WebView, retry reloads it instead of loading a URL, and it hides the
        // offline view.
        activity.findViewById(R.id.btnReload).performClick();
        assertEquals(View.GONE, activity.offlineView.getVisibility());
        assertEquals(1, web(activity).getReloadInvocations());

        // After recreate the new WebView reports no URL, so retry must fall back to loading the
        // home page without a reload.
        controller.recreate();
        MainActivity nothingLoaded = controller.get();
        assertNull(nothingLoaded.webView.getUrl());
        nothingLoaded.findViewById(R.id.btnReload).performClick();
        assertEquals("https://shop.example/", web(nothingLoaded).getLastLoadedUrl());
        assertEquals(0, web(nothingLoaded).getReloadInvocations());
    }

    @Test
    public void pullToRefreshReloadsAndStopsWhenThePageFinishes() throws Exception {
        MainActivity activity = start();
        // The refresh listener is reachable only through SwipeRefreshLayout's private mListener
        // field, read by reflection; this breaks if the library renames that field.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefresh)).onRefresh();
        assertEquals(1, web(activity).getReloadInvocations());
        // A page finish must stop a spinner that is running.
        activity.swipeRefresh.setRefreshing(true);
        client(activity).onPageFinished(activity.webView, "https://shop.example/");
        assertFalse(activity.swipeRefresh.isRefreshing());
    }

    @Test
    public void progressBarFollowsThePage() {
        MainActivity activity = start();
        WebChromeClient chrome = web(activity).getWebChromeClient();
        // A page start shows the bar; it hides at 100 percent, and a finish also hides it after a
        // new start even when progress never reached 100.
        client(activity).onPageStarted(activity.webView, "https://shop.example/", null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        chrome.onProgressChanged(activity.webView, 40);
        assertEquals(40, activity.progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        chrome.onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        client(activity).onPageStarted(activity.webView, "https://shop.example/", null);
        client(activity).onPageFinished(activity.webView, "https://shop.example/");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    /**
     * shouldOverrideUrlLoading returns false for URLs the WebView keeps and true for those it
     * hands off, with the URL as the failure message. The helper then returns the started intent,
     * consuming it, or null if none was started.
     */
    private static Intent route(MainActivity activity, String url, boolean staysInWebView) {
        assertEquals(url, !staysInWebView, client(activity).shouldOverrideUrlLoading(activity.webView, request(url, true)));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksOutsideTheShopLeaveTheWebView() {
        MainActivity activity = start();
        // Any letter case and plain http stay in the WebView, unlike launch links, which need
        // https.
        assertNull(route(activity, "https://WWW.shop.example/cart", true));
        assertNull(route(activity, "http://shop.example/cart", true));
        // An .apk on the shop's own host still leaves, as a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, route(activity, "https://shop.example/app.apk", false).getAction());
        assertEquals(Uri.parse("https://elsewhere.example/"), route(activity, "https://elsewhere.example/", false).getData());
        assertEquals(Intent.ACTION_DIAL, route(activity, "tel:123", false).getAction());
        assertEquals(Intent.ACTION_SENDTO, route(activity, "mailto:a@shop.example", false).getAction());
        assertEquals(Intent.ACTION_VIEW, route(activity, "geo:0,0", false).getAction());
        // An intent: link that names a component is started with its component and selector
        // removed and BROWSABLE added, so only activities that accept browsable links can receive
        // it.
        Intent app = route(activity, "intent://scan/#Intent;scheme=https;component=com.other/.Secret;end", false);
        assertNull(app.getComponent());
        assertNull(app.getSelector());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void intentLinksFallBackAndUnknownLinksShowAToast() {
        MainActivity activity = start();
        // checkActivities(true) makes startActivity throw when nothing resolves, so routing has to
        // find a handler first.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The browser, with a VIEW filter for https, is the only handler that resolves.
        ComponentName browser = new ComponentName("com.browser", "com.browser.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);

        Intent fallback = route(activity, "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fshop.example%2Fscan;end", false);
        assertEquals(Uri.parse("https://shop.example/scan"), fallback.getData());
        // market: has neither a handler nor a fallback, so nothing starts and a toast shows the
        // URL itself.
        assertNull(route(activity, "market://details?id=x", false));
        assertEquals("market://details?id=x", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsGoToAnotherApp() {
        MainActivity activity = start();
        // A download is handed out as a VIEW of the file URL, and the WebView keeps its current
        // page.
        web(activity).getDownloadListener().onDownloadStart("https://shop.example/invoice.pdf", "ua", "attachment", "application/pdf", 10);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://shop.example/invoice.pdf"), intent.getData());
        assertEquals("https://shop.example/", web(activity).getLastLoadedUrl());
    }

    /** What a page's file input hands the chrome client. */
    private static WebChromeClient.FileChooserParams params(String type) {
        // The params give multiple mode and one accept type; their createIntent builds
        // GET_CONTENT, yet the picker asserted below is OPEN_DOCUMENT, so the activity builds its
        // own intent.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(type); }
        };
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fileUploadGoesThroughTheDocumentPicker() {
        MainActivity activity = start();
        WebChromeClient chrome = web(activity).getWebChromeClient();
        // Three choosers open in turn, and each new one answers the callback still pending:
        // callbacks 0 and 1 get answered, 0 with null, and only the last one waits.
        Uri[][] answers = new Uri[3][];
        boolean[] answered = new boolean[3];
        for (int i = 0; i < 3; i++) {
            // This gives the lambda a final copy of i.
            int n = i;
            ValueCallback<Uri[]> callback = value -> { answers[n] = value; answered[n] = true; };
            assertTrue(chrome.onShowFileChooser(activity.webView, callback, params("image/*")));
        }
        assertTrue(answered[0] && answered[1] && !answered[2]);
        assertNull(answers[0]);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertArrayEquals(new String[]{"image/*"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Uri photo = Uri.parse("content://media/photo/1");
        // A single picked URI comes back as a one-element array, and the stored callback is
        // cleared.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, answers[2]);
        assertNull(activity.filePathCallback);

        ValueCallback<Uri[]> cancelled = value -> answers[0] = value;
        chrome.onShowFileChooser(activity.webView, cancelled, params("*/*"));
        // A cancelled pick is answered with an empty array, not null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, answers[0].length);

        // With resolution checked and no document picker present, the chooser refuses by returning
        // false and keeps no callback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(activity.webView, value -> { }, params("*/*")));
        assertNull(activity.filePathCallback);
    }

    @Test
    public void backGoesBackThenAsksBeforeLeaving() {
        MainActivity activity = start();
        // While the WebView can go back, back steps through its history instead of leaving.
        web(activity).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());

        web(activity).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The first back press with no history only shows a toast; the activity keeps running.
        assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 2500 ms ago is outside the double-press window, so this press warns again, and the press
        // right after it finishes the activity.
        activity.setLastBackPressAt(System.currentTimeMillis() - 2500);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheWebViewAndStateIsRestored() {
        // Starting on a link gives the WebView a page before the lifecycle calls.
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/cart")));
        controller.pause();
        assertTrue(web(activity).wasOnPauseCalled());
        controller.resume();
        assertTrue(web(activity).wasOnResumeCalled());

        // After recreate, the new WebView must report and load the latest history entry and, even
        // offline, keep the offline view hidden.
        web(activity).pushEntryToHistory("https://shop.example/checkout");
        setOnline(false);
        controller.recreate();
        MainActivity restored = controller.get();
        assertEquals("https://shop.example/checkout", restored.webView.getUrl());
        assertEquals("https://shop.example/checkout", web(restored).getLastLoadedUrl());
        assertEquals(View.GONE, restored.offlineView.getVisibility());
    }
}
