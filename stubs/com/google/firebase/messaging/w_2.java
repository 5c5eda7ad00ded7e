// Stand-in (stubs/): a library-internal Firebase Messaging store under a shortened name, with just the
// fields that TaskRunnable's case 5 reads. No job of this app reaches it.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import java.util.ArrayDeque;

public class w_2 {

    public SharedPreferences b;
    public String c;
    public String d;
    public ArrayDeque<String> e;
}
