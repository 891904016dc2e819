/*
 * Two shared executors: run hands tasks to a cached pool that runs them concurrently, and
 * runSingle queues them on one thread in submission order.
 */
package com.eltanix.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static ExecutorService threadPoolCached = Executors.newCachedThreadPool();
    private static ExecutorService threadPoolSingle = Executors.newSingleThreadExecutor();
    
    public static void run(Runnable runnable){
        threadPoolCached.execute(runnable);
    }
    public static void runSingle(Runnable runnable){
        threadPoolSingle.execute(runnable);
    }
}
