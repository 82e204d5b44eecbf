/*
 * Builds the POST that creates a UserCalendar. The name is fixed by the constructor, while the
 * type, the active range and the colour are public fields the caller may set. All five params go
 * to the json body.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * Creates a calendar (the bridge hands the calendar's name to the constructor)
 */
public class UserCalendarPostRequestParamSet extends AbstractPostRequestParamSet<UserCalendar> {

	/**
	 * Private and set only by the constructor.
	 */
	private final HTTPRequestEditStringParam name = new HTTPRequestEditStringParam("name");
	public final HTTPRequestEditIntegerParam type = new HTTPRequestEditIntegerParam("type");
	/**
	 * The start and end of the active range, both Long values that stay null unless set.
	 */
	public final HTTPRequestEditLongParam active_from = new HTTPRequestEditLongParam("active_from");
	public final HTTPRequestEditLongParam active_until = new HTTPRequestEditLongParam("active_until");
	public final HTTPRequestEditStringParam color = new HTTPRequestEditStringParam("color");

	public UserCalendarPostRequestParamSet(String name) {
		this.name.setValue(name);
	}

	/**
	 * Name, type, active from, active until, then colour.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.name);
		paramsList.add(this.type);
		paramsList.add(this.active_from);
		paramsList.add(this.active_until);
		paramsList.add(this.color);
	}
}
