// Stand-in (stubs/): a library-internal AndroidX class under a shortened name, with just the member that
// TaskRunnable's case 2 calls. No job of this app reaches it; it does nothing.
package androidx.activity;

public class o_2 {

    public static void a(o_2 target) {
    }
}
