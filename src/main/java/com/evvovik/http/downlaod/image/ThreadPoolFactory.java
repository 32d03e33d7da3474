/*
 * Singleton holding a fixed pool of two threads that runs submitted Runnables. desdroy interrupts
 * running tasks and clears the instance, so the next getInstance builds a fresh pool.
 */
package com.evvovik.http.downlaod.image;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPoolFactory {
    private static final String TAG = "ThreadPoolFactory";

    private static ThreadPoolFactory ourInstance = new ThreadPoolFactory();

    public static ThreadPoolFactory getInstance() {
        if(ourInstance == null){
            ourInstance = new ThreadPoolFactory();
        }
        return ourInstance;
    }

    private ExecutorService threadPool = Executors.newFixedThreadPool(2);

    private ThreadPoolFactory(){

    }

    /**
     * Returns true only when submit returns null, and false otherwise.
     */
    public boolean execute(Runnable run){
        Future<?> future = threadPool.submit(run);
        if(future == null){
            return true;
        }
        return false;
    }

    public void desdroy(){
        if(threadPool != null){
            threadPool.shutdownNow();
            threadPool = null;
            ourInstance =null;
        }
    }
}
