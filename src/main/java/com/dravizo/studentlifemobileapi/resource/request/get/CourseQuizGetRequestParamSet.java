/*
 * Carries the one parameter needed to read a course quiz, its integer id in the path. There are no
 * query params, so only the path hook is overridden.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CourseQuiz;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * A course quiz by id
 */
public class CourseQuizGetRequestParamSet extends AbstractGetRequestParamSet<CourseQuiz> {

	public final HTTPRequestPathIntegerParam quiz_id = new HTTPRequestPathIntegerParam();

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.quiz_id);
	}
}
