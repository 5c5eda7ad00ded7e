// Stand-in (stubs/): a library-internal class under a shortened name, the emoji metadata that
// TaskRunnable's case 3 builds. No job of this app reaches it.
package com.google.firebase.messaging;

import android.graphics.Typeface;

public class v_2 {

    public v_2(Typeface typeface, Object metadata) {
    }
}
