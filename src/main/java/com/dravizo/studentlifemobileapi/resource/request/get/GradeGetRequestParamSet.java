/*
 * Describes a fetch of Grade resources: callers set values on the public parameter objects, and
 * the base class calls the two fill methods to collect them when it builds the request. Path
 * parameters carry either a single grade id or a start–end range. Query parameters filter by
 * school term, calendar, course, a course list and a user event.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.Grade;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class GradeGetRequestParamSet extends AbstractGetRequestParamSet<Grade> {

    public final HTTPRequestPathIntegerParam grade_id;
    public final HTTPRequestPathIntegerRangeParam start_end;

    public final HTTPRequestQueryStringIntegerParam school_term_id;
    public final HTTPRequestQueryStringIntegerParam calendar_id;
    public final HTTPRequestQueryStringIntegerParam course_id;
    public final HTTPRequestQueryStringStringParam course_ids;
    public final HTTPRequestQueryStringIntegerParam user_event_id;

    /**
     * Defaults the request flag to false, so new GradeGetRequestParamSet() behaves the same as new
     * GradeGetRequestParamSet(false).
     */
    public GradeGetRequestParamSet(){
        this(false);
    }
    public GradeGetRequestParamSet(boolean nsRequest){
    	super();
        // Assigned after super() returns, so the inherited field holds the value passed here once
        // construction ends.
        this.nsRequest = nsRequest;

        this.grade_id = new HTTPRequestPathIntegerParam();
        this.start_end = new HTTPRequestPathIntegerRangeParam();

        // Each query parameter is built with the key it is sent under, so renaming a string here
        // changes the request. course_ids is a string parameter while course_id is an integer one.
        this.school_term_id = new HTTPRequestQueryStringIntegerParam("school_term_id");
        this.calendar_id = new HTTPRequestQueryStringIntegerParam("calendar_id");
        this.course_id = new HTTPRequestQueryStringIntegerParam("course_id");
        this.course_ids = new HTTPRequestQueryStringStringParam("course_ids");
        this.user_event_id = new HTTPRequestQueryStringIntegerParam("user_event_id");
    }

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> requestPathParams) {
    	// Adds the single-id parameter ahead of the range.
    	requestPathParams.add(this.grade_id);
    	requestPathParams.add(this.start_end);
    }

    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> requestQueryStringParams) {
    	requestQueryStringParams.add(this.school_term_id);
    	requestQueryStringParams.add(this.calendar_id);
    	requestQueryStringParams.add(this.course_id);
    	requestQueryStringParams.add(this.course_ids);
    	requestQueryStringParams.add(this.user_event_id);
    }

}
