package com.dravizo.studentlifemobileapi.resource.request.callback;

/**
 * Hands one request result to several callbacks
 */
public class RequestBatchCallBack<R> extends AbstractRequestCallBack<R> {

	private final AbstractRequestCallBack<R>[] callbacks;

	@SafeVarargs
	public RequestBatchCallBack(AbstractRequestCallBack<R>... callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	protected void requestResult(R resourceOrNull, int errorCode, String responseBody) {
		callRequestCompletedOnCallbacks(resourceOrNull, errorCode, responseBody, this.callbacks);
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
