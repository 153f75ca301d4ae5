/*
 * Runs tasks on one shared cached thread pool that creates threads on demand and reuses idle ones.
 */
package naf.sdk.common.utils.misc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    /**
     * The Future is dropped, so an exception thrown by the task stays inside it rather than
     * reaching the thread's handler as it does with execute.
     */
    public void submit(Runnable runnable) {
        pool.submit(runnable);
    }
}
