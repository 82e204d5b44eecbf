package com.dravizo.utils.queue;

/**
 * A counter that can be incremented from any thread
 */
public class QueueCounter {
	
	/**
	 * Only read or written inside synchronized methods, so increments from several threads are
	 * never lost.
	 */
	private int nCurrentCounterValue;
	
	/**
	 * @return the current counter value
	 */
	public synchronized int getCurrentCounterValue() {
		
		return this.nCurrentCounterValue;
	}

	
	/**
	 * Thread safe increment
	 * Returns the newly incremented value.
	 * 
	 * @return the newly incremented value
	 */
	public synchronized int incrementCounter() {

		// Not bounded; past Integer.MAX_VALUE the value wraps to a negative number.
		this.nCurrentCounterValue ++;
		
		return this.nCurrentCounterValue;
	}

}
