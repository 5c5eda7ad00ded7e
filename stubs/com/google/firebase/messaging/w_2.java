// Stand-in (stubs/): a library-internal Firebase Messaging store under a shortened name, with just the
// fields that TaskRunnable's case 5 reads. No job of this app reaches it.
package com.google.firebase.messaging;

public class w_2 {

    public Object b;
    public Object c;
    public Object d;
    public Object e;
}
