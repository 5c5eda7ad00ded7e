// Stand-in (stubs/): a library-internal task under a shortened name, what TaskRunnable's case 7 hands to
// an executor. No job of this app reaches it; it does nothing.
package dispatch;

public class DispatchTask implements Runnable {

    public DispatchTask(int id, Object target) {
    }

    @Override
    public void run() {
    }
}
