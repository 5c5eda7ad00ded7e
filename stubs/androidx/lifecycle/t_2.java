// Stand-in (stubs/): a library-internal AndroidX lifecycle registry under a shortened name, with just the
// member that TaskRunnable's case 4 calls. No job of this app reaches it.
package androidx.lifecycle;

public abstract class t_2 {

    public abstract void d(l_2 event);
}
