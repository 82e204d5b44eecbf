package com.dravizo.studentlifemobileapi.resource.request.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple3;

/**
 * Callback notified when a resource request completes.
 * 
 * The result can be received by overriding {@link #requestResult(Object, int, String)},
 * waited for through {@link #waitAndGetResult()}, or forwarded to an async callback.
 *
 * @param <R>
 */
public class AbstractRequestCallBack<R> {
	
	private boolean requestCompleted = false;

	@Nullable
	private AbstractRequestCallBack<R> asyncCallback = null;
	
	@Nullable
	private R storedResource = null;
	
	@Nullable
	private Integer storedHttpErrorCode = null;

	@Nullable
	private String storedResponseBody;
	
	public AbstractRequestCallBack() {
	}
	

	/**
	 * The result is stored only when an async callback is set; otherwise waitAndGetResult returns
	 * nulls for every field.
	 */
	public final void requestCompleted(@Nullable R resourceOrNull, int errorCode, String responseBody) {
		
		try {
			if (this.asyncCallback != null) {
				this.storedResource = resourceOrNull;
				this.storedHttpErrorCode = errorCode;
				this.storedResponseBody = responseBody;
			}
			requestResult (resourceOrNull, errorCode, responseBody);
		}
		finally {
			// notify all waiting thread for this result
			synchronized (this) {
				// Set in finally so waiters are released even if requestResult throws.
				this.requestCompleted = true;
				this.notifyAll();
			}
		}
	}

	/**
	 * To override. Used to notify the resource request caller of their resource
	 *
	 * @param resourceOrNull : the resource, or null
	 * @param errorCode : the http code of the response
	 * @param responseBody : the response body
	 */
	protected void requestResult(@Nullable R resourceOrNull, int errorCode, String responseBody) {
		// By default drops the code and body and forwards only the resource.
		this.requestResult(resourceOrNull);
	}

	/**
	 * To override. Used to notify the resource request caller of their resource.
	 * By default does nothing.
	 *
	 * @param resourceOrNull : will be null in the case of an error.
	 */
	protected void requestResult(@Nullable R resourceOrNull) {
	}
	
	/**
	 * Sets the callback the stored result is forwarded to by {@link #runAndWaitAsyncResult()}
	 * 
	 * @param asyncCallback : the callback, or null
	 */
	protected void setAsyncCallback(@Nullable AbstractRequestCallBack<R> asyncCallback) {
		this.asyncCallback  = asyncCallback;
	}
	
	protected final void reinitRequestCompletedFlag() {
		// Not synchronized; call it before the request is started again, or a waiter may see the
		// previous completion.
		this.requestCompleted = false;
	}
	
	/**
	 * Blocking method
	 * 
	 * Waits for a result to be provided back, and then forwards it to the async callback
	 */
	public final void runAndWaitAsyncResult() {
		this.waitForRequestCompletion();
		// A null stored code means nothing was stored (no async callback at completion time), so
		// nothing is forwarded.
		if ((this.asyncCallback != null) && (this.storedHttpErrorCode != null)) {
			this.asyncCallback.requestCompleted(storedResource, this.storedHttpErrorCode, this.storedResponseBody);
		}
	}
	
	/**
	 * Blocking method
	 * 
	 * @return a tuple 3 containing the result. Returns immediately if already filled
	 */

	@NonNull
	public final Tuple3<R, String, Integer> waitAndGetResult() {

		this.waitForRequestCompletion();

		return new Tuple3<>(this.storedResource, this.storedResponseBody, this.storedHttpErrorCode);
	}

	public final void waitForRequestCompletion() {

		// Fast path; requestCompleted is written only under the lock and is not volatile, so this
		// read may miss a fresh completion and fall through to the synchronized wait.
		if (this.requestCompleted) { //no need to synchronize
			return;
		}

		// wait for the request result to be provided
		synchronized (this) {
			// Loop guards against spurious wakeups.
			while (!this.requestCompleted) {
				Utils.waitOnObject(this); // wait otherwise
			}
		}
	}

}
