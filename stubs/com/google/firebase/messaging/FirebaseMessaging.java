// Stand-in (stubs/) for Firebase Cloud Messaging. The real SDK gets its token from Google Play
// services and Google's FCM server, which can't be had here. This one issues a random token once
// for the app instance and keeps it, and records the subscribed topics for that token, in the app's
// preferences "fcm_stand_in". It sends and receives nothing. Only the members MainActivity calls.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class FirebaseMessaging {

    private final SharedPreferences store;

    private FirebaseMessaging(Context context) {
        store = context.getSharedPreferences("fcm_stand_in", Context.MODE_PRIVATE);
    }

    /** Like the real one, refuses with IllegalStateException while no FirebaseApp is initialised. */
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<String> getToken() {
        String token = store.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        Set<String> topics = new HashSet<>(store.getStringSet("topics", new HashSet<>()));
        topics.add(topic);
        store.edit().putStringSet("topics", topics).apply();
        Log.i("FirebaseMessaging", "Subscribed to topic " + topic + " for token " + getToken().getResult());
        return Tasks.forResult(null);
    }
}
