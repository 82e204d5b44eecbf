/*
 * Describes a GET request for CampusService resources. A path parameter picks one service by id,
 * or a range parameter picks a start-to-end run. Eight query-string parameters filter by school,
 * store, name, category lists, a service id list and a featured flag. Only school_id is filled at
 * construction, and whether it is null sets nsRequest; callers set all other values on the public
 * fields.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class CampusServiceGetRequestParamSet extends AbstractGetRequestParamSet<CampusService> {
	
	//URL parameters
	public final HTTPRequestPathIntegerParam campus_service_id; //get one campus service, give the service_id
	public final HTTPRequestPathIntegerRangeParam start_end; //get several subsequent campus service: start & end parameters
	
	//query string parameters
	public final HTTPRequestQueryStringIntegerParam school_id;
	public final HTTPRequestQueryStringIntegerParam store_id;
	/**
	 * An integer flag, as is is_featured, since this set has no boolean parameters.
	 */
	public final HTTPRequestQueryStringIntegerParam category_only;
	public final HTTPRequestQueryStringStringParam name;
	/**
	 * The id lists are string parameters, so several ids are passed as one string value.
	 * category_ids and x_category_ids are separate query keys.
	 */
	public final HTTPRequestQueryStringStringParam category_ids;
	public final HTTPRequestQueryStringStringParam x_category_ids;
	public final HTTPRequestQueryStringStringParam campus_service_ids;
	public final HTTPRequestQueryStringIntegerParam is_featured;
	
	/**
	 * CampusServiceGetRequestParamSet constructor
	 * @param school_id  can be null
	 */
	public CampusServiceGetRequestParamSet(@Nullable Integer school_id){
		this.campus_service_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		// May be null. The null test a few lines below reuses the same argument.
		this.school_id.setValue(school_id);
		
		this.store_id = new HTTPRequestQueryStringIntegerParam("store_id");
		this.category_only = new HTTPRequestQueryStringIntegerParam("category_only");
		this.name = new HTTPRequestQueryStringStringParam("name");
		this.category_ids = new HTTPRequestQueryStringStringParam("category_ids");
		this.x_category_ids = new HTTPRequestQueryStringStringParam("x_category_ids");
		this.campus_service_ids = new HTTPRequestQueryStringStringParam("campus_service_ids");
		this.is_featured = new HTTPRequestQueryStringIntegerParam("is_featured");
		
		// For example, a school id of 7 gives nsRequest true, and null gives false.
		this.nsRequest = (school_id != null);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		// Adds the single-id parameter before the range parameter, and adds both every time.
		list.add(this.campus_service_id);
		list.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// Adds the eight query parameters in declaration order without calling the superclass
		// version.
		list.add(this.school_id);
		list.add(this.store_id);
		list.add(this.category_only);
		list.add(this.name);
		list.add(this.category_ids);
		list.add(this.x_category_ids);
		list.add(this.campus_service_ids);
		list.add(this.is_featured);
	}
}
