/*
 * Builds the POST for a batch of AppEvent records. The caller sets the device and user ids and
 * fills an array of events; the body lists them in that order.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AppEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

/**
 * Sends a batch of app events (analytics)
 */
public class AppEventPostRequestParamSet extends AbstractPostRequestParamSet<AppEvent> {

	public final HTTPRequestEditIntegerParam device_identifier = new HTTPRequestEditIntegerParam("device_identifier");
	public final HTTPRequestEditIntegerParam user_id = new HTTPRequestEditIntegerParam("user_id");
	/**
	 * The caller builds this value as a PrimitiveObjectsArray, one item per event.
	 */
	public final HTTPRequestEditArrayParam app_events = new HTTPRequestEditArrayParam("app_events");

	/**
	 * These three params are all this request sends; path and query lists stay empty.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.device_identifier);
		paramsList.add(this.user_id);
		paramsList.add(this.app_events);
	}
}
