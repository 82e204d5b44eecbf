/*
 * Describes a fetch of UnifiedAttendanceLog resources, addressed only by a start–end range in the
 * path with no single-id path parameter. Query filters cover attendance type, a
 * missing_feedback_only integer flag, a search string and a parent_id. Callers set the public
 * fields, and the base class gathers them through the two fill methods.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class UnifiedAttendanceLogRequestParamSet  extends AbstractGetRequestParamSet<UnifiedAttendanceLog> {

	public final HTTPRequestPathIntegerRangeParam start_end;

	public final HTTPRequestQueryStringStringParam attendance_type;
	public final HTTPRequestQueryStringIntegerParam missing_feedback_only;
	public final HTTPRequestQueryStringStringParam search_str;
	public final HTTPRequestQueryStringIntegerParam parent_id;
	
    /**
     * There is no explicit super() call, but Java still runs the base no-argument constructor
     * first.
     */
    public UnifiedAttendanceLogRequestParamSet(){
        this.start_end = new HTTPRequestPathIntegerRangeParam();
        this.attendance_type = new HTTPRequestQueryStringStringParam("attendance_type");
        // The flag is an integer parameter, so callers pass a number rather than true or false.
        this.missing_feedback_only = new HTTPRequestQueryStringIntegerParam("missing_feedback_only");
        this.search_str = new HTTPRequestQueryStringStringParam("search_str");
        this.parent_id = new HTTPRequestQueryStringIntegerParam("parent_id");
    }

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> requestPathParams){
    	requestPathParams.add(this.start_end);
    }
    
    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> requestQueryStringParams){
    	// Calls the base version first, so any query parameters it adds stay in the list ahead of
    	// these four.
    	super.fillListWithRequestQueryStringParams(requestQueryStringParams);
    	
    	requestQueryStringParams.add(this.attendance_type);
    	requestQueryStringParams.add(this.missing_feedback_only);
    	requestQueryStringParams.add(this.search_str);
    	requestQueryStringParams.add(this.parent_id);
    }

}
