// Stand-in (stubs/): a library-internal AndroidX class under a shortened name, the type of
// ObserverHolder.backCallback. No job of this app uses it.
package androidx.activity;

public class B_2 {
}
