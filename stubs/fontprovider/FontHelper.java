// Stand-in (stubs/): a library-internal font helper under a shortened name; TaskRunnable's case 3 only
// holds one. No job of this app reaches it.
package fontprovider;

public class FontHelper {
}
