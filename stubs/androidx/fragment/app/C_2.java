// Stand-in (stubs/): a library-internal AndroidX fragment class under a shortened name, the owner that
// ObserverHolder's second constructor takes. No job of this app uses it.
package androidx.fragment.app;

public class C_2 {
}
