/*
 * Lazily creates one shared fixed pool of five threads; callers submit work through the public
 * executorService field of the instance from getInstance.
 */
package com.valvozo.wentianji.cache.bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
	private static ThreadPool mThreadPool;
	private int num = 5;
	public ExecutorService executorService;

	private ThreadPool() {
		executorService = Executors.newFixedThreadPool(num);
	}

	public synchronized static ThreadPool getInstance() {
		if (mThreadPool == null) {
			mThreadPool = new ThreadPool();
		}
		return mThreadPool;
	}
}
