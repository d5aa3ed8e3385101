// Stand-in for the host platform: thread pools, running every task on the calling thread so results are deterministic.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

import com.google.common.util.concurrent.MoreExecutors;

public final class ThreadPools {
    /**
     * The sizes are accepted as given; the returned service runs each task at once on the thread
     * that hands it in.
     */
    public static ExecutorService newCachedExecutorService(String poolName, int coreSize, int maxSize) {
        return MoreExecutors.newDirectExecutorService();
    }

    public static void executeOnce(String taskName, Runnable task) {
        task.run();
    }
}
