/*
 * Checks push setup by starting MainActivity with and without an initialised FirebaseApp, then
 * reading what it left behind: the Push log line, the token in the push preferences, the
 * notification channel, the permission request and the JavaScript evaluated in the WebView. The
 * third test calls registerPushToken directly. It reads and sets lastTokenSyncAt to see whether a
 * registration ran, with the sync time placed either past or within a one-minute window.
 * FirebaseApp instances are cleared after each test, so a test sees Firebase only if it
 * initialises it itself.
 */
package com.valvonix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.TreeSet;

/** Push setup at start and the token's registration with the shop. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Every activity a test starts shares this application, so preferences written by one start
     * are seen by the next start in the same test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void forgetFirebase() {
        // FirebaseApp keeps its instances in a static registry; without clearing it, one test's
        // initialised app would make the next test see Firebase as present.
        FirebaseApp.clearInstancesForTest();
    }

    private MainActivity start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Drains work posted while the activity started, so its results are in place before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String token() {
        // Null means the activity stored no token.
        return app.getSharedPreferences("push", Context.MODE_PRIVATE).getString("token", null);
    }

    @Test
    public void withoutFirebaseOnlyTheChannelIsMade() {
        MainActivity activity = start();
        // With no FirebaseApp, the first log entry under the Push tag must report that push is
        // disabled.
        assertTrue(ShadowLog.getLogsForTag("Push").get(0).msg.contains("push disabled"));
        assertNull(token());
        // When push is off, no notification permission is requested.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel(MainActivityKt.PUSH_CHANNEL_ID);
        assertEquals(app.getString(R.string.push_channel_name), channel.getName().toString());
        assertEquals(app.getString(R.string.push_channel_description), channel.getDescription());

        // The description the user changed is saved, and then a second start must not put the
        // default description back.
        channel.setDescription("changed by the user");
        app.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        start();
        assertEquals("changed by the user",
                app.getSystemService(NotificationManager.class).getNotificationChannel(MainActivityKt.PUSH_CHANNEL_ID).getDescription());
    }

    @Test
    public void withFirebaseTheTokenIsSavedRegisteredAndTopicsSubscribed() {
        // Minimal options are enough for FirebaseMessaging.getInstance to find an app; the values
        // only have to pass the builder.
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("shop").build());
        MainActivity activity = start();
        String token = token();
        assertNotNull(token);
        // The saved token must appear in the evaluated registration script as its own form field
        // followed by '&'.
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("token=" + token + "&"));
        TreeSet<String> topics = new TreeSet<>();
        // Expected topics are PUSH_TOPICS split on commas, trimmed, with blanks dropped; " news,
        // ,deals" gives {deals, news}.
        for (String topic : BuildConfig.PUSH_TOPICS.split(",")) {
            if (!topic.trim().isEmpty()) {
                topics.add(topic.trim());
            }
        }
        // FirebaseMessaging records each subscribed topic in the topics set of its fcm_stand_in
        // preferences. Set equality therefore shows that every configured topic, and no other, was
        // subscribed.
        assertEquals(topics, new TreeSet<>(app.getSharedPreferences("fcm_stand_in", Context.MODE_PRIVATE)
                .getStringSet("topics", null)));
        // With Firebase present, POST_NOTIFICATIONS is the permission requested.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void tokenRegistrationRules() {
        MainActivity activity = start();
        // No token has been saved yet, so even a forced call on the shop's own page does nothing
        // and the sync time stays 0.
        activity.registerPushToken("https://shop.example/", true);
        assertEquals(0, activity.getLastTokenSyncAt());

        // commit writes synchronously; the space, slash and quote in the token exercise the
        // encoding checked below.
        app.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putString("token", "a b/c\"d").commit();
        // A foreign host and a null URL both skip registration even when forced.
        activity.registerPushToken("https://elsewhere.example/", true);
        activity.registerPushToken(null, true);
        assertEquals(0, activity.getLastTokenSyncAt());

        // 60_001 ms ago is just past the one-minute window, so an unforced call must register.
        long overAMinuteAgo = System.currentTimeMillis() - 60_001;
        activity.setLastTokenSyncAt(overAMinuteAgo);
        activity.registerPushToken("https://shop.example/", false);
        assertTrue(activity.getLastTokenSyncAt() > overAMinuteAgo);
        // The token is form-encoded inside a double-quoted body (space %20, slash %2F, quote %22),
        // so "a b/c\"d" becomes a%20b%2Fc%22d, followed by fixed app, platform and version fields.
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains(
                "fetch('/ajax/register_push_token.php',{method:'POST',credentials:'same-origin',headers:{'Content-Type':'application/x-www-form-urlencoded'},body:"
                        + "\"token=a%20b%2Fc%22d&app=customer&platform=android&version=1.0\"})"));

        // One second ago is inside the window, so an unforced call on the offers page is skipped
        // even though the host matches in any case.
        long recent = System.currentTimeMillis() - 1000;
        activity.setLastTokenSyncAt(recent);
        activity.registerPushToken("https://WWW.shop.example/offers", false);
        assertEquals(recent, activity.getLastTokenSyncAt());
        // These pages register even inside the window without being forced; the offers page
        // registers only when forced, and "offers?forced" is the one entry passed true.
        for (String page : Arrays.asList("account", "thankyou", "login", "checkout", "track_order", "offers?forced")) {
            // Resetting before each call judges every page on its own.
            activity.setLastTokenSyncAt(recent);
            activity.registerPushToken("https://shop.example/" + page, page.endsWith("forced"));
            assertTrue(page, activity.getLastTokenSyncAt() > recent);
        }
    }
}
