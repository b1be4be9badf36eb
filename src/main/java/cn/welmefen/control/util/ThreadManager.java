/*
 * One shared cached thread pool for the SDK's background work: each task starts at once, on an
 * idle thread or a new one, with no limit on thread count.
 */
package cn.welmefen.control.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's worker threads.
 */
public class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();
    /**
     * A cached pool ends threads left idle for 60 seconds, so it holds no threads while unused.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
