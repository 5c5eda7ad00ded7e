// Stand-in (stubs/): a library-internal class under a shortened name, which TaskRunnable's default branch
// takes. No job of this app reaches it.
package ui;

public class PostTarget {
}
