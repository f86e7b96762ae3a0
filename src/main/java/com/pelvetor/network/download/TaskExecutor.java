/*
 * Wraps a ThreadPoolExecutor that is built on first use from the sizes given to the constructor.
 * It uses an unbounded queue, the default thread factory and the abort policy.
 */
package com.pelvetor.network.download;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
	private long keepAliveMillis;
	private int corePoolSize;
	private int maxPoolSize;
	private ThreadPoolExecutor executor;

	public TaskExecutor(int corePoolSize, int maxPoolSize, long keepAliveMillis) {
		this.corePoolSize = corePoolSize;
		this.maxPoolSize = maxPoolSize;
		this.keepAliveMillis = keepAliveMillis;
	}


	/**
	 * The lock is the class object, shared by all instances. With an unbounded queue the pool
	 * never grows past corePoolSize, so maxPoolSize has no effect.
	 */
	public ThreadPoolExecutor getExecutor() {
		if (executor == null) {
			synchronized (TaskExecutor.class) {
				if (executor == null ) {
					TimeUnit unit = TimeUnit.MILLISECONDS;
					BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
					ThreadFactory threadFactory = Executors.defaultThreadFactory();
					RejectedExecutionHandler handler = new ThreadPoolExecutor.AbortPolicy();	
					executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMillis, unit, workQueue, threadFactory, handler);
				}
			}
		}
		return executor;
	}

	/**
	 * A null runnable is ignored.
	 */
	public void execute(Runnable runnable) {
		if (runnable != null) {
			executor = getExecutor();
			executor.execute(runnable);
		}
	}


	public Future<?> submit(Runnable runnable)  {
		executor = getExecutor();
		return executor.submit(runnable);
	}

	
	/**
	 * Removes only a task still waiting in the queue; a running task continues. Tasks given to
	 * submit sit in the queue wrapped in a FutureTask, so they cannot be removed by their original
	 * runnable.
	 */
	public void remove(Runnable runnable) {
		executor = getExecutor();
		if (executor != null) {
			executor.getQueue().remove(runnable);
		}
	}

}
