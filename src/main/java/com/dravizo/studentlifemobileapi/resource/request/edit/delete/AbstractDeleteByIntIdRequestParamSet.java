/*
 * Gives a DELETE request a single integer path param, set once in the constructor, so a subclass
 * only has to pass the id up.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Deletes the resource whose id is given in the path: DELETE /resource/id
 */
public abstract class AbstractDeleteByIntIdRequestParamSet<T extends AbstractResource> extends AbstractDeleteRequestParamSet<T> {

	private final HTTPRequestPathIntegerParam id = new HTTPRequestPathIntegerParam();

	public AbstractDeleteByIntIdRequestParamSet(int id) {
		this.id.setValue(id);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		// Overrides the parent's empty hook: the id is the only path param added. Query string
		// params stay empty unless a subclass adds them.
		paramsList.add(this.id);
	}
}
