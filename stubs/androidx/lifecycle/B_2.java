// Stand-in (stubs/): a library-internal AndroidX lifecycle owner under a shortened name, with just the
// fields that TaskRunnable's case 4 uses. No job of this app reaches it.
package androidx.lifecycle;

public class B_2 {

    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public LifecycleRegistry f;
}
