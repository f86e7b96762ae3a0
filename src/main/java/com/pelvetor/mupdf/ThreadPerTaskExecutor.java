/*
 * Runs each submitted task on a brand-new thread, with no pooling or queue.
 */
package com.pelvetor.mupdf;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
    public ThreadPerTaskExecutor() {}

    public void execute(Runnable r) {
        new Thread(r).start();
    }
}
