/*
 * Collects the parameters of a PUT on a user event: the event id goes in the path. The body may
 * carry event details, timing, position, a rating with feedback, check-in data and replacement
 * times. One instance can combine any of these, since every public edit param is passed on in each
 * call to the fill method. The event id is written only by the int constructor.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Edits, rates or checks in to a user event
 */
public class UserEventPutRequestParamSet extends AbstractPutRequestParamSet<UserEvent> {

	/**
	 * Named event_id rather than id as in the sibling sets; only the int constructor writes it.
	 */
	private final HTTPRequestPathIntegerParam event_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestEditIntegerParam is_all_day = new HTTPRequestEditIntegerParam("is_all_day");
	public final HTTPRequestEditIntegerParam is_recurring = new HTTPRequestEditIntegerParam("is_recurring");
	public final HTTPRequestEditIntegerParam extra_id = new HTTPRequestEditIntegerParam("extra_id");
	public final HTTPRequestEditIntegerParam ref_id = new HTTPRequestEditIntegerParam("ref_id");
	public final HTTPRequestEditIntegerParam extra_status = new HTTPRequestEditIntegerParam("extra_status");
	public final HTTPRequestEditStringParam title = new HTTPRequestEditStringParam("title");
	public final HTTPRequestEditStringParam description = new HTTPRequestEditStringParam("description");
	public final HTTPRequestEditStringParam image_url = new HTTPRequestEditStringParam("image_url");
	public final HTTPRequestEditStringParam location = new HTTPRequestEditStringParam("location");
	public final HTTPRequestEditLongParam start = new HTTPRequestEditLongParam("start");
	public final HTTPRequestEditLongParam end = new HTTPRequestEditLongParam("end");
	public final HTTPRequestEditLongParam alert_time = new HTTPRequestEditLongParam("alert_time");
	public final HTTPRequestEditDoubleParam latitude = new HTTPRequestEditDoubleParam("latitude");
	public final HTTPRequestEditDoubleParam longitude = new HTTPRequestEditDoubleParam("longitude");
	/**
	 * An integer param; nothing in this class limits the range of the value a caller gives it.
	 */
	public final HTTPRequestEditIntegerParam user_rating_percent = new HTTPRequestEditIntegerParam("user_rating_percent");
	public final HTTPRequestEditIntegerParam attend_verification_method = new HTTPRequestEditIntegerParam("attend_verification_method");
	public final HTTPRequestEditStringParam user_feedback_text = new HTTPRequestEditStringParam("user_feedback_text");
	public final HTTPRequestEditStringParam attend_verification_data = new HTTPRequestEditStringParam("attend_verification_data");
	/**
	 * The only array-valued param in this set; in the notification setting set, a param of this
	 * type is given a PrimitiveObjectsArray of JSON objects.
	 */
	public final HTTPRequestEditArrayParam times_to_replace = new HTTPRequestEditArrayParam("times_to_replace");

	/**
	 * Leaves event_id untouched, so the path param keeps whatever state its own constructor gave
	 * it.
	 */
	public UserEventPutRequestParamSet() {
	}

	/**
	 * Writes the id into the private path param, where it cannot be changed later from outside
	 * this class.
	 */
	public UserEventPutRequestParamSet(int eventId) {
		this.event_id.setValue(eventId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.event_id);
	}

	/**
	 * Adds all nineteen edit params in declaration order, whether or not a caller set them; a new
	 * public param must also be added here, or this method never supplies it.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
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
		paramsList.add(this.user_rating_percent);
		paramsList.add(this.attend_verification_method);
		paramsList.add(this.user_feedback_text);
		paramsList.add(this.attend_verification_data);
		paramsList.add(this.times_to_replace);
	}
}
