/*
 * Describes a GET request for Deal resources. A path parameter picks one deal by id, or a range
 * picks a start-to-end run, and two query-string parameters filter by school and store. The school
 * id given to the constructor is stored and also sets nsRequest.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class DealGetRequestParamSet  extends AbstractGetRequestParamSet<Deal> {
	
	//URL parameters
	public final HTTPRequestPathIntegerParam deal_id; //get one deal, give the id of the deal
	public final HTTPRequestPathIntegerRangeParam start_end; //get several subsequent deal: start & end parameters
	

	//query string parameters
	public final HTTPRequestQueryStringIntegerParam school_id;
	public final HTTPRequestQueryStringIntegerParam store_id;
	
	/**
	 * schoolId may be null, and nothing here rejects it.
	 */
	public DealGetRequestParamSet(Integer schoolId) {
		this.deal_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		this.school_id.setValue(schoolId);
		this.store_id = new HTTPRequestQueryStringIntegerParam("store_id");
		
		// An id of 3 gives nsRequest true, and null gives false.
		this.nsRequest = (schoolId != null);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		// The id parameter goes first and the range second; both are always added.
		list.add(this.deal_id);
		list.add(this.start_end);
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// Adds school, then store, without calling the superclass version.
		list.add(this.school_id);
		list.add(this.store_id);
	}
}
