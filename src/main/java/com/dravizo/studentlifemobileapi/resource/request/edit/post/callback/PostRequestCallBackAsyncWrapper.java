package com.dravizo.studentlifemobileapi.resource.request.edit.post.callback;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

/**
 * Keeps the result of a request so that it is handed to the wrapped callback
 * on the thread calling {@link #runAndWaitAsyncResult()}
 */
public class PostRequestCallBackAsyncWrapper<R extends AbstractResource> extends PostRequestCallBack<R> {

	public PostRequestCallBackAsyncWrapper(PostRequestCallBack<R> wrappedCallBack) {
		this.setAsyncCallback(wrappedCallBack);
	}
}
