package com.dravizo.utils.queue;

import android.support.annotation.NonNull;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs posted runnables on a pool of five core threads; a runnable that throws only prints its
 * stack trace and never stops the pool.
 */
public class MultiTaskExecutor {
	
	@NonNull
	private final ScheduledThreadPoolExecutor executor;
	
	private final Object killMutex = new Object();
	private boolean killed = false;

	public MultiTaskExecutor(final String _threadsBaseName) {
		ThreadFactory threadFactory = new ThreadFactory() {
			
			private final AtomicInteger counter = new AtomicInteger(0);
			
			@Override
			public Thread newThread(@NonNull Runnable _runnable) {
				// The counter gives each thread a distinct name, e.g. "(1)" + base, "(2)" + base.
				MultiTaskExecutorThread thread = new MultiTaskExecutorThread(_runnable, "(" + this.counter.incrementAndGet() + ")" + _threadsBaseName);
				thread.owner = MultiTaskExecutor.this;
				return thread;
			}
		};
		
		// The pool has five core threads and an unbounded queue, so at most five runnables run at
		// once and the rest wait in order.
		this.executor = new ScheduledThreadPoolExecutor(5, threadFactory);
		// Starts one worker at once so the first posted runnable does not pay for thread creation.
		this.executor.prestartCoreThread();
	}

	/**
	 * Runs the runnable, printing any thrown error instead of propagating it
	 * @param _runnable the runnable to run
	 */
	private static void runRunnableSafely(@NonNull Runnable _runnable) {
		
		try {
			_runnable.run();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * @return true if we are currently in one of this executor's threads, false otherwise
	 */
	public boolean isQueueThread() {
		
		Thread current = Thread.currentThread();
		return(current instanceof MultiTaskExecutorThread && ((MultiTaskExecutorThread) current).owner == this);
	}
	
	
	/**
	 * Drops the posted runnables that have not started yet; running ones finish and the executor
	 * stays usable.
	 */
	public void cancelTasks() {
		
		this.executor.getQueue().clear();
	}
	
	
	/**
	 * Kills this executor.
	 * Waits up to 60 seconds for the already posted runnables to finish; runnables posted afterwards are ignored
	 */
	public void kill() {
	
		synchronized (this.killMutex) {
			
			// Set under the mutex so no postRunnable can be inside its checked section while the
			// executor shuts down; anything scheduled before this still runs.
			this.killed = true;
		}
		
		try {
			this.executor.shutdown();
			// Returns after 60 seconds even if runnables are still running; those keep running in
			// the background.
			this.executor.awaitTermination(60, TimeUnit.SECONDS);
		}
		catch (Throwable e) {
			
			e.printStackTrace();
		}
	}
	

	/**
	 * Add a Runnable to this executor.
	 * Runnables are executed on a pool of threads
	 * This method can be called from any thread
	 * 
	 * @param _runnable the runnable to add
	 */
    public void postRunnable(final Runnable _runnable) {
    	
    	// Unsynchronized fast path; it may see a stale false, so the check is repeated under the
    	// mutex below.
    	if (this.killed) {
    		// Is killed
    		return;
    	}
    	
    	synchronized(this.killMutex) {
    		
    		if (this.killed) {
        		// Is killed
        		return;
        	}
    		
			// Scheduling under the mutex keeps schedule from being called after shutdown, which
			// would otherwise throw a rejection.
			this.executor.schedule(new Runnable() {
				@Override
				public void run() {
					runRunnableSafely(_runnable);
				}
			}, 0, TimeUnit.SECONDS);
		}
    }
    
    
    /**
     * Marker thread type used to recognize this executor's threads
     */
    private static final class MultiTaskExecutorThread extends Thread {
    	
        private MultiTaskExecutor owner;
    	
        public MultiTaskExecutorThread(final Runnable _target, final String _name) {
        	
            super(_target, _name);
        }
    }
}
