package com.dravizo.studentlifemobileapi.resource.request.get.callback;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

/**
 * Keeps the result of a request so that it is handed to the wrapped callback
 * on the thread calling {@link #runAndWaitAsyncResult()}
 */
public class GetRequestCallBackAsyncWrapper<R extends AbstractResource> extends GetRequestCallBack<R> {

	public GetRequestCallBackAsyncWrapper(GetRequestCallBack<R> wrappedCallBack) {
		this.setAsyncCallback(wrappedCallBack);
	}
}
