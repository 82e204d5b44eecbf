/*
 * Describes a GET request for CampusPOICategory resources, filtered by an optional school id sent
 * in the query string. The same school id also decides the nsRequest flag.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class CampusPOICategoryGetRequestParamSet extends AbstractGetRequestParamSet<CampusPOICategory> {
	
	// param
	public final HTTPRequestQueryStringIntegerParam school_id;
	
	
	/**
	 * CampusPOICategoryGetRequestParamSet constructor
	 * @param school_id  can be null
	 */
	public CampusPOICategoryGetRequestParamSet(@Nullable Integer school_id) {
		this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
		
		// Stores the id even when it is null. The null test below, on the same argument, decides
		// nsRequest.
		this.school_id.setValue(school_id);
		
		// For example, an id of 12 gives nsRequest true, and null gives false.
		this.nsRequest = (school_id != null);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		//no URL parameters for this param set
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// Lets the superclass add its query entries first, so school_id comes after them in the
		// list.
		super.fillListWithRequestQueryStringParams(list);
		
		list.add(this.school_id);
	}
}
