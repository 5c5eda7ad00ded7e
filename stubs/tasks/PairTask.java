// Stand-in (stubs/): a library-internal task under a shortened name, which TaskRunnable's case 8 posts.
// No job of this app reaches it; it does nothing.
package tasks;

public class PairTask implements Runnable {

    public PairTask(Object first, Object second, int id, boolean flag) {
    }

    @Override
    public void run() {
    }
}
