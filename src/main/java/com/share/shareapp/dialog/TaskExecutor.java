/*
 * Holds one lazily created, process-wide fixed thread pool sized to the CPU count, for example 8
 * threads on 8 cores, and passes each submitted Runnable to it.
 */
package com.share.shareapp.dialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private ExecutorService executor;
    private static TaskExecutor instance;

    private TaskExecutor() {
        executor = Executors.newFixedThreadPool( Runtime.getRuntime().availableProcessors());
    }

    public static TaskExecutor getInstance() {
        if (instance == null)
            instance = new TaskExecutor();
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
