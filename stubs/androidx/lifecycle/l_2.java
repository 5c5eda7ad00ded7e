// Stand-in (stubs/): a library-internal AndroidX lifecycle event under a shortened name, with just the
// values that TaskRunnable's case 4 uses. No job of this app reaches it.
package androidx.lifecycle;

public enum l_2 {
    ON_PAUSE,
    ON_STOP
}
