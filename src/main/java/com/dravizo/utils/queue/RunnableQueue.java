package com.dravizo.utils.queue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.tuple.Tuple2;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to easily execute Runnables in a fifo queue (with optional priority queue) within a custom thread.
 * 
 */
public final class RunnableQueue {
	
	private final Object syncMutex = new Object();
	
	@NonNull
	private final List<Tuple2<Runnable, Runnable>> runnableList = new ArrayList<>();
	
	@NonNull
	private final List<Tuple2<Runnable, Runnable>> priorityRunnableList = new ArrayList<>();

	@NonNull
	private final Thread queueThread;
	
	@NonNull
	private final String queueThreadName;
	private boolean killed = false;
	

	/**
	 * Constructor launches a new thread with the given name.
	 * The thread keeps running until the queue is killed and no runnables are left to process.
	 * 
	 * @param _threadNameParam the name of the thread
	 */
	public RunnableQueue(@NonNull final String _threadNameParam) {
		
		this.queueThreadName = _threadNameParam;
		
		this.queueThread = new Thread(this.queueThreadName) {
			
			@Override
			public void run() {
				
				while (runLoop()) {
					
					// Continue
				}
			}
		};
		
		this.queueThread.start();
	}
	
	
	
	/**
	 * Runs the next queued runnable, waiting for one if needed
	 * @return false once the queue is killed and no runnables are left, true otherwise
	 */
	private boolean runLoop() {
		
		Tuple2<Runnable, Runnable> _runnableTuple;
		
		synchronized(this.syncMutex) {
			
			// Loop, not if, because wait can wake spuriously or be interrupted with both lists
			// still empty.
			while (this.runnableList.isEmpty() && this.priorityRunnableList.isEmpty()) {
				
				// In the sync mutex, Wait for an element
				try {
					this.syncMutex.wait();
				}
				catch (Throwable e) {
					
					e.printStackTrace();
				}
			}
			
			//After this point, one list or the other is not empty (or both)
			
			if (this.priorityRunnableList.isEmpty() == false) {
				
				// The priority list is always drained before any normal runnable is taken.
				_runnableTuple = this.priorityRunnableList.remove(0);
				
			}
			else {
				
				_runnableTuple = this.runnableList.remove(0);
			}
		}
		
		//Now, execute the runnable (or its cancel runnable once killed)
		
		try {
			
			// Once killed, the remaining entries get their cancel runnable instead of their main
			// one; either may be null.
			if (this.killed) {
				Runnable runnable = _runnableTuple.get2();
				if (runnable != null)
					runnable.run();
			}
			else {
				Runnable runnable = _runnableTuple.get1();
				if (runnable != null)
					runnable.run();
			}
		}
		catch (Throwable e) {
			
			e.printStackTrace();
		}
		
		//Keep looping until killed and both lists are drained
		synchronized(this.syncMutex) {
			// Read under the mutex so a runnable posted just before killed became true is still
			// drained before the thread ends.
			return !this.killed || !this.runnableList.isEmpty() || !this.priorityRunnableList.isEmpty();
		}
	}
	
    /**
     * Method runs a simple task in a new thread
     * @param _doRun the task to run
     */
    private void runSimpleTaskInANewThread(@Nullable Runnable _doRun){
		if (_doRun == null)
			return;
    	// Cancel runnables for a killed queue run in a fresh thread, so the poster never runs them
    	// on its own stack while holding the mutex.
    	new Thread(this.queueThreadName + " createdForCancelThread") {
    		@Override
    		public void run() {
    			_doRun.run();
    		}
    	}.start();
    }

	/**
	 * @return true if we are currently in the queue's thread, false otherwise
	 */
	public final boolean isQueueThread() {
		
		return Thread.currentThread().equals(this.queueThread);
	}
	
	
	/**
	 * Kills this queue. 
	 * Pending runnables get their cancel runnable run instead; runnables posted afterwards get their cancel runnable run in a new thread
	 */
	public final void kill() {
	
		
		//Schedule a kill runnable
		postPriorityRunnable(new Runnable() {
			@Override
			public void run() {
				// Set from the queue thread, so every entry already in the lists when this runs
				// gets only its cancel runnable.
				killed = true;
			}
		});
		
		// Blocks until the notifier has run as main or cancel runnable. Called from the queue
		// thread itself this waits forever, since that thread is the one blocked.
		waitForCurrentRunnablesExecution();
	}
	
	/**
	 * If the routine call is in this queue's thread when this method is invoked, then runs the runnable in that thread
	 * Otherwise, posts the runnable
	 * 
	 * @param _runnable the runnable to run or post 
	 */
	public final void postOrRunNowInQueue(@Nullable Runnable _runnable) {

		if (_runnable == null) {
			//Do nothing
			return;
		}
		
		
		// Running inline avoids the deadlock of a queue thread waiting on its own queue, and keeps
		// the call synchronous.
		if (isQueueThread()) {
			
			//Run the runnable immediatly in this thread
			_runnable.run();
		}
		else {
			//Post the runnable
			postRunnable(_runnable);
		}
	}
	

	/**
	 * Add a priority Runnable to this queue.
	 * 
	 * Priority runnables are executed first in first out, but always run before a non priority runnable would run.
	 * This method can be called from any thread
	 * 
	 * @param _runnable the runnable to add
	 */
	public final void postPriorityRunnable(final Runnable _runnable) {

		postPriorityRunnable(_runnable, null);
	}



	public final void postPriorityRunnable(final Runnable _runnable, final Runnable _cancelRunnable) {

		synchronized(this.syncMutex) {
			
			// Checked under the same mutex that runLoop uses, so an entry is never added after the
			// thread has decided to stop.
			if (this.killed) {
				
	    		//If the queue is killed, run the cancel runnable in a new thread
	    		runSimpleTaskInANewThread(_cancelRunnable);
	    	}
			else {
				
				this.priorityRunnableList.add(new Tuple2<>(_runnable, _cancelRunnable));
				this.syncMutex.notifyAll();
			}
			
		}
	}


	/**
	 * Add a Runnable to this queue.
	 * Runnables are executed first in first out
	 * This method can be called from any thread
	 * 
	 * @param _runnable the runnable to add
	 */
    public final void postRunnable(final Runnable _runnable) {

    	postRunnable(_runnable, null);
    }
    
    
    /**
	 * Add a Runnable to this queue.
	 * Runnables are executed first in first out
	 * This method can be called from any thread
	 * 
	 * @param _runnable The runnable to add
	 * @param _cancelRunnable The runnable to execute if the RunnableQueue is killed before the task could run
	 */
    public final void postRunnable(final Runnable _runnable, final Runnable _cancelRunnable) {
    	
    	synchronized(this.syncMutex) {
    		
    		if (this.killed) {
    			
	    		//If the queue is killed, run the cancel runnable in a new thread
	    		runSimpleTaskInANewThread(_cancelRunnable);
	    	}
    		else {
    			
    			this.runnableList.add(new Tuple2<>(_runnable, _cancelRunnable));
    			this.syncMutex.notifyAll();
    		}
		}
    }
    
	/**
	 * Posts the runnable and blocks until it has run
	 * @param _taskRunnable the runnable to run
	 */
	public final void postRunnableAndWait(final Runnable _taskRunnable) {
		
		final Object waitMutex = new Object();
		
		// Held while posting so the notify cannot fire before wait starts; the queue thread blocks
		// on this lock until wait releases it.
		synchronized (waitMutex) {
			
			final boolean[] done = {false};
			
			final Runnable notifier = new Runnable() {
				@Override
				public void run() {
					synchronized (waitMutex) {
						done[0] = true;
						waitMutex.notifyAll();
					}
				}
			};
			
			postRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						_taskRunnable.run();
					}
					finally {
						// Notifies in finally so the caller wakes even if the task throws. If the
						// queue is killed before it runs, the notifier runs as cancel runnable.
						notifier.run();
					}
				}
			}, notifier);
			
			awaitDone(waitMutex, done);
		}
	}
	
	
	
	/**
	 * Waits for the current runnables to finish
	 * I.e. call will exit once all of the posted Runnables that were pending when the call was started have completed execution
	 * Note that after the call returns, additional runnables could have been posted between then and the execution time
	 * It is the responsibility of the caller to know when they should/could call that method (e.g. while having a lock on some objects, etc.)
	 */
	public final void waitForCurrentRunnablesExecution() {
		
		final Object waitMutex = new Object();
		
		synchronized(waitMutex) {
			
			final boolean[] done = {false};
			
			Runnable notifier = new Runnable() {
				@Override
				public void run() {
					synchronized(waitMutex) {
						done[0] = true;
						waitMutex.notifyAll();
					}
				}
			};

			// Passed as its own cancel runnable so the waiter is released whether the queue runs
			// it normally or after a kill.
			postRunnable(notifier, notifier);
			
			awaitDone(waitMutex, done);
		}
	}
	
	/**
	 * Waits on waitMutex, which the caller holds, until done[0] is set. An interrupt does not end
	 * the wait; the thread's interrupt flag is set again once done.
	 */
	private static void awaitDone(Object waitMutex, boolean[] done) {
		boolean interrupted = false;
		while (!done[0]) {
			try {
				waitMutex.wait();
			}
			catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}
	
}
