// Stand-in (stubs/): a library-internal executor under a shortened name; case 7 of TaskRunnable calls
// execute, which java.util.concurrent.Executor declares. No job of this app reaches it.
package executors;

import java.util.concurrent.Executor;

public interface TaskExecutor extends Executor {
}
