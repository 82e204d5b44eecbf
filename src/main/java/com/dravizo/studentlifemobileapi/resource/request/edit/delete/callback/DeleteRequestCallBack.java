package com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Callback of a DELETE request: a delete returns no resource, only whether it succeeded
 */
public class DeleteRequestCallBack<R extends AbstractResource> extends AbstractRequestCallBack<R> {

	@Override
	protected void requestResult(R resourceOrNull, int errorCode, String responseBody) {
		this.requestResult(errorCode >= 200 && errorCode < 300);
	}

	/**
	 * To override. By default does nothing.
	 *
	 * @param success : true if the resource was deleted
	 */
	public void requestResult(boolean success) {
	}
}
