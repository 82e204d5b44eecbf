/*
 * Builds the PUT for one event. The event id fills the single path param, and the rating, feedback
 * and attendance verification fields make up the body. The inherited base class supplies the
 * printer that calls fillListWithRequestEditParams and treats 200 as success.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Rates or checks in to a campus event
 */
public class EventPutRequestParamSet extends AbstractPutRequestParamSet<Event> {

	/**
	 * Private, so only the int constructor below gives it a value.
	 */
	private final HTTPRequestPathIntegerParam event_id = new HTTPRequestPathIntegerParam();
	/**
	 * Integer body params, followed by the two string params.
	 */
	public final HTTPRequestEditIntegerParam user_rating_percent = new HTTPRequestEditIntegerParam("user_rating_percent");
	public final HTTPRequestEditIntegerParam attend_verification_method = new HTTPRequestEditIntegerParam("attend_verification_method");
	public final HTTPRequestEditStringParam user_feedback_text = new HTTPRequestEditStringParam("user_feedback_text");
	public final HTTPRequestEditStringParam attend_verification_data = new HTTPRequestEditStringParam("attend_verification_data");

	/**
	 * Leaves event_id without a value, although the path list below still includes it.
	 */
	public EventPutRequestParamSet() {
	}

	/**
	 * For example, new EventPutRequestParamSet(21) puts 21 into the path param.
	 */
	public EventPutRequestParamSet(int eventId) {
		this.event_id.setValue(eventId);
	}

	/**
	 * Added whatever constructor was used, so with the no-argument constructor the param is listed
	 * without a value.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.event_id);
	}

	/**
	 * Body params in the order the printer receives them: the two integers, then the two strings.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.user_rating_percent);
		paramsList.add(this.attend_verification_method);
		paramsList.add(this.user_feedback_text);
		paramsList.add(this.attend_verification_data);
	}
}
