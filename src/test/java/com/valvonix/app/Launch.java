/*
 * Builds a start intent from the url system property and drives MainActivity through setup. It
 * then calls the WebViewClient's onPageFinished itself and drains the main looper, so work posted
 * in response has run before the views are read. Each value printed comes from a Robolectric
 * shadow or one of the activity's own fields, as a label and value pair.
 */
package com.valvonix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here: `mvn test -Dtest=Launch [-Durl=LINK]`. On a device that is online, it
 * starts MainActivity as the launcher would (a link as the intent's data), plays the WebView's part
 * by reporting that the loaded page finished, and prints what the screen then shows. It asserts
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // Gives the active network the internet capability; without it the activity would start
        // with its offline view shown.
        ScreenTest.setOnline(true);

        // The empty default stands for no -Durl; the launcher intent is then used.
        String url = System.getProperty("url", "");
        Intent intent = url.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The explicit component makes Robolectric resolve the intent to MainActivity whatever its
        // action or data.
        intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // setup() runs create, start, postCreate, resume and visible, so the first load has been
        // requested by the time it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        String loaded = shadowOf(activity.webView).getLastLoadedUrl();
        print("Link given", url.isEmpty() ? "none (the launcher icon)" : url);
        print("URL loaded", loaded);
        // pageLoaded stays false until a page finishes, so its negation tells whether the splash
        // is still kept.
        print("Splash kept while loading", !activity.pageLoaded);

        activity.webView.getWebViewClient().onPageFinished(activity.webView, loaded);
        // Idling the main looper runs anything the activity posted in response to the finish
        // before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        print("Page finished; splash kept", !activity.pageLoaded);
        // The greedy regex keeps only the text from the last ShopApp on; an agent ending in "
        // ShopApp/1.0 (customer)" prints "...ShopApp/1.0 (customer)".
        print("User agent ends", "..." + activity.webView.getSettings().getUserAgentString().replaceAll(".*(ShopApp)", "$1"));
        print("WebView", visibility(activity.webView));
        print("Progress bar", visibility(activity.progressBar) + ", at " + activity.progressBar.getProgress());
        print("Offline view", visibility(activity.offlineView));
        print("Pull-to-refresh spinner", activity.swipeRefresh.isRefreshing() ? "spinning" : "stopped");
        String toast = ShadowToast.getTextOfLatestToast();
        print("Last toast", toast == null ? "none" : toast);
        // getNextStartedActivity consumes the recorded intent and gives null when the activity
        // started none.
        Intent started = shadowOf(activity).getNextStartedActivity();
        print("Started for another app", started == null ? "nothing" : started);
    }

    /**
     * Both INVISIBLE and GONE read as hidden.
     */
    private static String visibility(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    private static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }
}
