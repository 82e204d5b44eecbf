/*
 * Holds the parameters of a PUT on one user calendar, with the calendar id in the path and five
 * optional body values. The constructor fixes the id. Callers then set whichever public edit
 * params they need on the same instance before the request is sent. The two overrides supply the
 * path param and the body params respectively.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Subscribes to or edits a calendar
 */
public class UserCalendarPutRequestParamSet extends AbstractPutRequestParamSet<UserCalendar> {

	/**
	 * Private with no setter here, so the constructor's resourceId is the only way to choose the
	 * calendar.
	 */
	private final HTTPRequestPathIntegerParam id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestEditIntegerParam subscribe = new HTTPRequestEditIntegerParam("subscribe");
	public final HTTPRequestEditStringParam name = new HTTPRequestEditStringParam("name");
	public final HTTPRequestEditStringParam color = new HTTPRequestEditStringParam("color");
	public final HTTPRequestEditLongParam active_from = new HTTPRequestEditLongParam("active_from");
	public final HTTPRequestEditLongParam active_until = new HTTPRequestEditLongParam("active_until");

	public UserCalendarPutRequestParamSet(int resourceId) {
		this.id.setValue(resourceId);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.id);
	}

	/**
	 * All five edit params are added every time, set or not; this method does not filter by
	 * whether a value was given.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.subscribe);
		paramsList.add(this.name);
		paramsList.add(this.color);
		paramsList.add(this.active_from);
		paramsList.add(this.active_until);
	}
}
