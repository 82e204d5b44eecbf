package com.dravizo.studentlifemobileapi.resource.request.callback;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;

/**
 * Hands one request result to several callbacks
 */
public class RequestBatchCallBack<R> extends AbstractRequestCallBack<R> {

	private final AbstractRequestCallBack<R>[] callbacks;

	@SafeVarargs
	public RequestBatchCallBack(AbstractRequestCallBack<R>... callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Each callback gets the whole result (raw HTTP response included)
	 */
	@Override
	protected void requestResult(@NonNull SLMAPIRequestResult<R> result) {
		if (this.callbacks == null) {
			return;
		}
		for (AbstractRequestCallBack<R> callback : this.callbacks) {
			if (callback != null) {
				callback.requestCompleted(result);
			}
		}
	}

	/**
	 * Calls {@link AbstractRequestCallBack#requestCompleted(Object, int, String)} on each non null callback
	 */
	@SafeVarargs
	public static <R> void callRequestCompletedOnCallbacks(R resourceOrNull, int errorCode, String responseBody, AbstractRequestCallBack<R>... callbacks) {
		if (callbacks == null) {
			return;
		}
		for (AbstractRequestCallBack<R> callback : callbacks) {
			if (callback != null) {
				callback.requestCompleted(resourceOrNull, errorCode, responseBody);
			}
		}
	}

	/**
	 * Clears the completed flag of each non null callback before its request is run again
	 */
	public static void callReinitRequestCompletedFlag(AbstractRequestCallBack<?>... callbacks) {
		if (callbacks == null) {
			return;
		}
		for (AbstractRequestCallBack<?> callback : callbacks) {
			if (callback != null) {
				callback.reinitRequestCompletedFlag();
			}
		}
	}
}
