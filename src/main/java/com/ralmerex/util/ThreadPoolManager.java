/*
 * Hands out shared task executors: three fixed-size pools of two, three and five threads, and
 * single-thread pools keyed by name. Each is created on first request and kept in a static field
 * or map from then on. Each lazy getter holds its own lock, so concurrent first calls still
 * produce a single pool. A ThreadPool stores only its sizes until its first execute builds the
 * ThreadPoolExecutor, and execute builds a fresh executor after a shutdown, so the same ThreadPool
 * can be reused.
 */
package com.ralmerex.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
	public static final String DEFAULT_SINGLE_POOL_NAME = "DEFAULT_SINGLE_POOL_NAME";

	private static ThreadPoolManager instance = new ThreadPoolManager();
	// 执行任务的线程池
	private static ThreadPool mediumPool;
	private static ThreadPool largePool;
	private static ThreadPool smallPool;

	/**
	 * One lock object per pool, so callers of different getters never wait on each other.
	 */
	private static Object largePoolLock = new Object();
	private static Object smallPoolLock = new Object();
	private static Object mediumPoolLock = new Object();

	// 记录单例线程池
	private static Map<String, ThreadPool> namedPools = new HashMap<String, ThreadPool>();

	/**
	 * Guards namedPools, a plain HashMap; every read and write of the map happens inside
	 * getNamedPool while holding this lock.
	 */
	private static Object namedPoolsLock = new Object();

	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public static ThreadPool getMediumPool() {
		synchronized (mediumPoolLock) {
			if (mediumPool == null) {
				mediumPool = new ThreadPool(3, 3, 5);
			}
			return mediumPool;
		}
	}

	public static ThreadPool getLargePool() {
		synchronized (largePoolLock) {

			if (largePool == null) {
				largePool = new ThreadPool(5, 5, 5);
			}
			return largePool;
		}

	}

	public static ThreadPool getSmallPool() {
		synchronized (smallPoolLock) {
			if (smallPool == null) {
				smallPool = new ThreadPool(2, 2, 5);
			}
			return smallPool;
		}
	}

	public static ThreadPool getDefaultPool() {
		return getNamedPool(DEFAULT_SINGLE_POOL_NAME);
	}

	/**
	 * Each distinct name gets its own single-thread pool, so tasks submitted under one name run
	 * one at a time in submission order.
	 */
	public static ThreadPool getNamedPool(String poolName) {
		synchronized (namedPoolsLock) {
			ThreadPool pool = namedPools.get(poolName);
			if (pool == null) {
				pool = new ThreadPool(1, 1, 5);
				namedPools.put(poolName, pool);
			}
			return pool;
		}
	}

	/**
	 * Every method synchronizes on the ThreadPool object, so creating, replacing and querying the
	 * executor never interleave.
	 */
	public static class ThreadPool {
		private ThreadPoolExecutor executor;
		private int corePoolSize;
		private int maxPoolSize;
		private long keepAliveTime;

		private ThreadPool(int corePoolSize, int maxPoolSize, long keepAliveTime) {
			this.corePoolSize = corePoolSize;
			this.maxPoolSize = maxPoolSize;
			this.keepAliveTime = keepAliveTime;

		}

		/**
		 * 执行任务
		 * */
		public synchronized void execute(Runnable r) {
			if (r == null)
				return;
			if (executor == null || executor.isShutdown()) {

				// Every getter passes equal core and maximum sizes and the queue is unbounded, so
				// the pool never grows past its core size and extra tasks wait in the queue;
				// keepAliveTime is read as milliseconds. With an unbounded queue, AbortPolicy
				// rejects a task only when the executor has been shut down.
				executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime,
						TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
						Executors.defaultThreadFactory(),
						new ThreadPoolExecutor.AbortPolicy());
			}

			executor.execute(r);

		}

		/**
		 * 从执行队列中移除任务
		 * */
		public synchronized void removeFromQueue(Runnable r) {
			// Acts when the executor exists and is either not shut down or still terminating;
			// removing from the queue affects only tasks that have not started.
			if (executor != null && !(executor.isShutdown() && !executor.isTerminating())) {
				executor.getQueue().remove(r);
			}

		}

		public synchronized boolean isQueued(Runnable r) {
			if (executor != null && !(executor.isShutdown() && !executor.isTerminating())) {
				return executor.getQueue().contains(r);
			}
			return false;
		}

		/**
		 * ThreadPoolExecutor.remove drops the task only while it is still queued; tryRemove
		 * returns that result and discard ignores it.
		 */
		public synchronized void discard(Runnable r) {
			if (executor == null || executor.isShutdown() || executor.isTerminating())
				return;
			executor.remove(r);
		}

		public synchronized boolean tryRemove(Runnable r) {
			if (executor == null || executor.isShutdown() || executor.isTerminating())
				return false;
			return executor.remove(r);
		}

		/**
		 * 立即关闭线程池
		 * */
		public synchronized void shutdown() {
			// Calls shutdownNow, the same as the method below: running workers are interrupted and
			// queued tasks are dropped, and a later execute builds a new executor.
			if (executor != null && !(executor.isShutdown() && !executor.isTerminating())) {
				executor.shutdownNow();
			}

		}

		public synchronized void shutdownNow() {
			if (executor != null && !(executor.isShutdown() && !executor.isTerminating())) {
				executor.shutdownNow();
			}
		}

	}

}
