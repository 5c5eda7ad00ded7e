// Stand-in (stubs/): a library-internal task under a shortened name, with just the field that
// TaskRunnable's case 7 reads. No job of this app reaches it.
package work;

import executors.TaskExecutor;

public class WorkTask {

    public TaskExecutor executor;
}
