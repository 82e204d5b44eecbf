/*
 * Builds the parameters of a PUT that changes one social post category. The category id fills the
 * path, and receive_notification is the only body value a caller can set. The id is fixed at
 * construction, while the public edit param is filled afterwards, before the request is built.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Sets the notifications of a social post category
 */
public class SocialPostCategoryPutRequestParamSet extends AbstractPutRequestParamSet<SocialPostCategory> {

	/**
	 * Private and with no setter in this class, so the target category can only be chosen through
	 * the constructor.
	 */
	private final HTTPRequestPathIntegerParam id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestEditIntegerParam receive_notification = new HTTPRequestEditIntegerParam("receive_notification");

	public SocialPostCategoryPutRequestParamSet(int resourceId) {
		this.id.setValue(resourceId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.id);
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.receive_notification);
	}
}
