package com.jalladex.middlewareapi;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The worker threads of the enrollment client: middleware calls and the pages' background tasks run
 * here, off the UI thread.
 */
public class ThreadPool<T> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static ExecutorService getExecutor() {
		return EXECUTOR;
	}

	public Future<T> schedule(Callable<T> task) {
		return EXECUTOR.submit(task);
	}
}
