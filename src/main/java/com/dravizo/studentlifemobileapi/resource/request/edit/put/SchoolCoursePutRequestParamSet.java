/*
 * Builds the PUT for one school course. The constructor's id fills the path. Four integer params
 * and two array params make up the body. The inherited base class prints the body through
 * fillListWithRequestEditParams and treats 200 as success.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Adds a course to (or removes it from) the timetable, with its times
 */
public class SchoolCoursePutRequestParamSet extends AbstractPutRequestParamSet<SchoolCourse> {

	/**
	 * Private, so only the constructor below gives it a value.
	 */
	private final HTTPRequestPathIntegerParam id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestEditIntegerParam calendar_id = new HTTPRequestEditIntegerParam("calendar_id");
	/**
	 * add_to_timetable and remove_from_timetable are separate integer params, and nothing here
	 * stops both from being set at once.
	 */
	public final HTTPRequestEditIntegerParam add_to_timetable = new HTTPRequestEditIntegerParam("add_to_timetable");
	public final HTTPRequestEditIntegerParam remove_from_timetable = new HTTPRequestEditIntegerParam("remove_from_timetable");
	public final HTTPRequestEditIntegerParam auto_leave_group = new HTTPRequestEditIntegerParam("auto_leave_group");
	/**
	 * times and course_time_ids are the two array-typed params.
	 */
	public final HTTPRequestEditArrayParam times = new HTTPRequestEditArrayParam("times");
	public final HTTPRequestEditArrayParam course_time_ids = new HTTPRequestEditArrayParam("course_time_ids");

	/**
	 * For example, new SchoolCoursePutRequestParamSet(30) puts 30 into the path param.
	 */
	public SchoolCoursePutRequestParamSet(int resourceId) {
		this.id.setValue(resourceId);
	}

	/**
	 * The course id is the only path param.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.id);
	}

	/**
	 * Body params in the order the printer receives them: the four integers, then times, then
	 * course_time_ids.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.calendar_id);
		paramsList.add(this.add_to_timetable);
		paramsList.add(this.remove_from_timetable);
		paramsList.add(this.auto_leave_group);
		paramsList.add(this.times);
		paramsList.add(this.course_time_ids);
	}
}
