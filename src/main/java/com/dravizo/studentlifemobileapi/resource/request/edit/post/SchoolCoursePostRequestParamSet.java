/*
 * Builds the POST that creates a SchoolCourse. The term comes from the constructor, while the
 * course and program names are set by the caller.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * Creates a course of a term
 */
public class SchoolCoursePostRequestParamSet extends AbstractPostRequestParamSet<SchoolCourse> {

	/**
	 * Private, so the term is fixed once the set is built.
	 */
	private final HTTPRequestEditStringParam term = new HTTPRequestEditStringParam("term");
	public final HTTPRequestEditStringParam course_name = new HTTPRequestEditStringParam("course_name");
	public final HTTPRequestEditStringParam program_name = new HTTPRequestEditStringParam("program_name");

	public SchoolCoursePostRequestParamSet(String term) {
		this.term.setValue(term);
	}

	/**
	 * Term first, then the course name and the program name.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.term);
		paramsList.add(this.course_name);
		paramsList.add(this.program_name);
	}
}
