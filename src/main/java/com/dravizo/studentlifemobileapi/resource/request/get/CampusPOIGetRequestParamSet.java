/*
 * Describes a GET request for CampusPOI resources. Two path parameters select either a single
 * building id or a start and end range, and seven query-string parameters filter by school, name,
 * coordinates, campus tour, location type and school campus. Only school_id gets a value at
 * construction, and the rest are set through the public fields. Whether school_id is null fixes
 * the nsRequest flag.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class CampusPOIGetRequestParamSet extends AbstractGetRequestParamSet<CampusPOI> {
	
	//URL parameters
	public final HTTPRequestPathIntegerParam building_id; //get one campus poi
	/**
	 * A range parameter, which holds a start and an end in a single field rather than in two
	 * separate path entries.
	 */
	public final HTTPRequestPathIntegerRangeParam start_end; //get several subsequent campus poi: start & end parameters
	
	//query string parameters
	public final HTTPRequestQueryStringIntegerParam school_id;
	public final HTTPRequestQueryStringStringParam name;
	/**
	 * Latitude and longitude are double parameters, the only values in this set that are neither
	 * integers nor strings.
	 */
	public final HTTPRequestQueryStringDoubleParam latitude;
	public final HTTPRequestQueryStringDoubleParam longitude;
	public final HTTPRequestQueryStringIntegerParam campus_tour_id;
	public final HTTPRequestQueryStringStringParam location_type;
	//get campus poi from a particular campus
	public final HTTPRequestQueryStringIntegerParam school_campus_id;
	
	/**
	 * CampusPOIGetRequestParamSet constructor
	 * @param school_id  can be null
	 */
	public CampusPOIGetRequestParamSet(@Nullable Integer school_id) {
		this.building_id = new HTTPRequestPathIntegerParam();
		// Both path parameters are always created, and both go into the path list: the id first,
		// then the range.
		this.start_end = new HTTPRequestPathIntegerRangeParam();
		
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		this.school_id.setValue(school_id);
		this.name = new HTTPRequestQueryStringStringParam("name");
		this.latitude = new HTTPRequestQueryStringDoubleParam("latitude");
		this.longitude = new HTTPRequestQueryStringDoubleParam("longitude");
		this.campus_tour_id = new HTTPRequestQueryStringIntegerParam("campus_tour_id");
		this.location_type = new HTTPRequestQueryStringStringParam("location_type");
		this.school_campus_id = new HTTPRequestQueryStringIntegerParam("school_campus_id");
		
		// A school id such as 4 makes this an nsRequest, while null leaves it false.
		this.nsRequest = (school_id != null);
		
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		list.add(this.building_id);
		list.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// Adds all seven query parameters in declaration order. Unlike the category param set, it
		// does not call the superclass version.
		list.add(this.school_id);
		list.add(this.name);
		list.add(this.latitude);
		list.add(this.longitude);
		list.add(this.campus_tour_id);
		list.add(this.location_type);
		list.add(this.school_campus_id);
	}
}
