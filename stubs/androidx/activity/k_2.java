// Stand-in (stubs/): a library-internal AndroidX class under a shortened name, with just the member that
// TaskRunnable's case 1 uses. No job of this app reaches it.
package androidx.activity;

public class k_2 {

    public Runnable b;
}
