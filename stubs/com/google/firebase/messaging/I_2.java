// Stand-in (stubs/): a library-internal Firebase Messaging class under a shortened name, with just the
// members that TaskRunnable's case 6 uses. No job of this app reaches it.
package com.google.firebase.messaging;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

public class I_2 {

    public Intent a;
    public TaskCompletionSource<Void> b;
}
