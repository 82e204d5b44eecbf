/*
 * Gathers the values of a new user event as named request params and passes them to the POST base
 * class it extends. Each field is built once with the key it is sent under. The caller sets the
 * values it needs on the public fields. The only member this class overrides is
 * fillListWithRequestEditParams, which hands over all seventeen params, in a fixed order, through
 * the list it is given.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * Creates a user event
 */
public class UserEventPostRequestParamSet extends AbstractPostRequestParamSet<UserEvent> {

	/**
	 * Integer-typed params. Each key comes from the string passed here, so renaming a field does
	 * not change the key that is sent.
	 */
	public final HTTPRequestEditIntegerParam calendar_id = new HTTPRequestEditIntegerParam("calendar_id");
	public final HTTPRequestEditIntegerParam type = new HTTPRequestEditIntegerParam("type");
	public final HTTPRequestEditIntegerParam is_all_day = new HTTPRequestEditIntegerParam("is_all_day");
	public final HTTPRequestEditIntegerParam is_recurring = new HTTPRequestEditIntegerParam("is_recurring");
	public final HTTPRequestEditIntegerParam extra_id = new HTTPRequestEditIntegerParam("extra_id");
	public final HTTPRequestEditIntegerParam ref_id = new HTTPRequestEditIntegerParam("ref_id");
	public final HTTPRequestEditIntegerParam extra_status = new HTTPRequestEditIntegerParam("extra_status");
	public final HTTPRequestEditStringParam title = new HTTPRequestEditStringParam("title");
	public final HTTPRequestEditStringParam description = new HTTPRequestEditStringParam("description");
	public final HTTPRequestEditStringParam image_url = new HTTPRequestEditStringParam("image_url");
	public final HTTPRequestEditStringParam location = new HTTPRequestEditStringParam("location");
	/**
	 * start, end and alert_time are long params, so they can hold values beyond the 32-bit range
	 * of the integer params above.
	 */
	public final HTTPRequestEditLongParam start = new HTTPRequestEditLongParam("start");
	public final HTTPRequestEditLongParam end = new HTTPRequestEditLongParam("end");
	public final HTTPRequestEditLongParam alert_time = new HTTPRequestEditLongParam("alert_time");
	/**
	 * Latitude and longitude are double params, so they keep the fractional values that the
	 * integer params would drop.
	 */
	public final HTTPRequestEditDoubleParam latitude = new HTTPRequestEditDoubleParam("latitude");
	public final HTTPRequestEditDoubleParam longitude = new HTTPRequestEditDoubleParam("longitude");
	/**
	 * times_to_add is the only array-typed param in this set.
	 */
	public final HTTPRequestEditArrayParam times_to_add = new HTTPRequestEditArrayParam("times_to_add");

	/**
	 * Adds every field once, in declaration order. A new field is never handed on unless it gets
	 * its own add call here.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.calendar_id);
		paramsList.add(this.type);
		paramsList.add(this.is_all_day);
		paramsList.add(this.is_recurring);
		paramsList.add(this.extra_id);
		paramsList.add(this.ref_id);
		paramsList.add(this.extra_status);
		paramsList.add(this.title);
		paramsList.add(this.description);
		paramsList.add(this.image_url);
		paramsList.add(this.location);
		paramsList.add(this.start);
		paramsList.add(this.end);
		paramsList.add(this.alert_time);
		paramsList.add(this.latitude);
		paramsList.add(this.longitude);
		paramsList.add(this.times_to_add);
	}
}
