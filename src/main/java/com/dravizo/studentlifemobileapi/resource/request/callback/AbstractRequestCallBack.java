package com.dravizo.studentlifemobileapi.resource.request.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.dravizo.utils.Utils;

/**
 * Callback notified when a resource request completes.
 * 
 * The result can be received by overriding {@link #requestResult(Object, int, String)},
 * waited for through {@link #waitAndGetResult()}, or forwarded to an async callback.
 *
 * @param <R>
 */
public class AbstractRequestCallBack<R> {
	
	private volatile boolean requestCompleted = false;

	@Nullable
	private AbstractRequestCallBack<R> asyncCallback = null;
	
	@Nullable
	private SLMAPIRequestResult<R> storedResult = null;
	
	public AbstractRequestCallBack() {
	}
	

	public final void requestCompleted(@Nullable R resourceOrNull, int errorCode, String responseBody) {
		this.requestCompleted(new SLMAPIRequestResult<>(resourceOrNull, new SLMAPIHTTPRequestResponse(errorCode, responseBody), null));
	}

	/**
	 * The result is stored for waitAndGetResult and for the async callback
	 */
	public final void requestCompleted(@NonNull SLMAPIRequestResult<R> result) {
		
		try {
			this.storedResult = result;
			requestResult (result);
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
	 * To override. Used to notify the resource request caller of the whole result (resource and
	 * raw HTTP response). By default forwards resource, code and body.
	 */
	protected void requestResult(@NonNull SLMAPIRequestResult<R> result) {
		this.requestResult(result.resource, result.rawHttpResponse.responseCode, result.rawHttpResponse.responseBody);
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
		if ((this.asyncCallback != null) && (this.storedResult != null)) {
			this.asyncCallback.requestCompleted(this.storedResult);
		}
	}
	
	/**
	 * Blocking method
	 * 
	 * @return the result, also a tuple 3 (resource, body, code). Returns immediately if already filled
	 */

	@NonNull
	public final SLMAPIRequestResult<R> waitAndGetResult() {

		this.waitForRequestCompletion();

		return this.storedResult;
	}

	public final void waitForRequestCompletion() {

		// Fast path; requestCompleted is volatile, so seeing it set also makes the stored result
		// visible. A missed fresh completion falls through to the synchronized wait.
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
