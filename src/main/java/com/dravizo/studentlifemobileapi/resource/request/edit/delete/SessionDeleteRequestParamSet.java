/*
 * Ends a session by putting its string id in the request path, where the other deletes use integer
 * ids.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathStringParam;

import java.util.List;

/**
 * Closes a session (logout)
 */
public class SessionDeleteRequestParamSet extends AbstractDeleteRequestParamSet<Session> {

	/**
	 * Private and set only by the constructor, so each instance targets exactly one session.
	 */
	private final HTTPRequestPathStringParam session_id = new HTTPRequestPathStringParam();

	public SessionDeleteRequestParamSet(String sessionId) {
		this.session_id.setValue(sessionId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.session_id);
	}
}
