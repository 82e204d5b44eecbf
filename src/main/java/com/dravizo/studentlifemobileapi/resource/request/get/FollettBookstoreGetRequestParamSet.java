/*
 * Describes a GET request for the FollettBookstore resources of one calendar, whose id is a
 * required query-string parameter fixed at construction.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.FollettBookstore;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class FollettBookstoreGetRequestParamSet extends AbstractGetRequestParamSet<FollettBookstore>{
	
	/*
	 * query string parameters
	 */
	
	// A valid calendar id
	private final HTTPRequestQueryStringIntegerParam calendar_id;

	/**
	 * FollettBookstoreGetRequestParamSet constructor
	 * @param calendar_id
	 */
	public FollettBookstoreGetRequestParamSet(int calendar_id) {
		this.calendar_id = new HTTPRequestQueryStringIntegerParam("calendar_id");
		// The argument is an int, so the value is never null. Because the field is private,
		// nothing else in this class changes it.
		this.calendar_id.setValue(calendar_id); //mandatory field
		
		// Set explicitly rather than derived from a parameter, unlike the school-based param sets.
		this.nsRequest = false; //always a normal request
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		//no path parameters
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// The calendar id is the only query entry, and the superclass version is not called.
		list.add(this.calendar_id);
	}
	
}
