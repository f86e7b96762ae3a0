/*
 * Holds process-wide executors: a 5-thread main pool and a 3-thread background pool, both created
 * lazily. It also keeps a registry of one-thread pools keyed by name, so tasks sharing a name run
 * one at a time in queue order.
 */
package com.pelvetor.network.pool;

import com.pelvetor.network.download.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

public class ThreadPools {
	static volatile TaskExecutor mainPool;
	static volatile TaskExecutor backgroundPool;

	/**
	 * Guarded by lock. Entries are never removed, so a name maps to the same executor for the life
	 * of the process.
	 */
	private static Map<String, TaskExecutor> namedPools = new HashMap<String, TaskExecutor>();

	private static Object lock = new Object();


	public static TaskExecutor getMainPool() {
		if (mainPool == null) {
			synchronized (ThreadPools.class) {
				if (mainPool == null ) {
					mainPool = new TaskExecutor(5, 5, 3000);
				}
			}
		}
		return mainPool;
	}

	public static TaskExecutor getBackgroundPool() {
		if (backgroundPool == null) {
			synchronized (ThreadPools.class) {
				if (backgroundPool == null ) {
					backgroundPool = new TaskExecutor(3, 3, 3000);
				}
			}
		}
		return backgroundPool;
	}
	
	/**
	 * This is the named pool under that constant, shared with any getNamedPool call using the same
	 * string.
	 */
	public static  TaskExecutor getSinglePool () {
		return getNamedPool("DEFAULT_SINGLE_POOL_NAME");
	}

	public static TaskExecutor getNamedPool(String name) {

		synchronized (lock) {
			TaskExecutor pool = namedPools.get(name);
			if (pool == null) {
				// A core thread does not time out by default, so the 5 ms keep-alive leaves the
				// single thread alive once it is started.
				pool = new TaskExecutor(1, 1, 5);
				namedPools.put(name, pool);
			}
			return pool;
		}

	}


}
