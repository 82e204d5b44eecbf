package com.dravizo.studentlifemobileapi.resource.request.edit.put.callback;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

/**
 * Keeps the result of a request so that it is handed to the wrapped callback
 * on the thread calling {@link #runAndWaitAsyncResult()}
 */
public class PutRequestCallBackAsyncWrapper<R extends AbstractResource> extends PutRequestCallBack<R> {

	public PutRequestCallBackAsyncWrapper(PutRequestCallBack<R> wrappedCallBack) {
		this.setAsyncCallback(wrappedCallBack);
	}
}
