/*
 * Keeps one process-wide ThreadManager and, inside it, one fixed pool of three worker threads that
 * callers share for background jobs. Both the manager and the pool are made lazily under a lock,
 * so concurrent first calls still get a single instance.
 */
package com.norrivo.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work such as writing caches.
 */
public class ThreadManager {

    private static final int NORMAL_POOL_SIZE = 3;
    private static ThreadManager instance;
    private ExecutorService normalPool;

    private ThreadManager() {
    }

    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    /**
     * The pool is made on the first call; later calls return the same one.
     */
    public synchronized ExecutorService createNormalPool() {
        if (normalPool == null) {
            // The pool has a fixed size, so a fourth job submitted while three are running waits
            // in the pool's queue.
            normalPool = Executors.newFixedThreadPool(NORMAL_POOL_SIZE);
        }
        return normalPool;
    }
}
