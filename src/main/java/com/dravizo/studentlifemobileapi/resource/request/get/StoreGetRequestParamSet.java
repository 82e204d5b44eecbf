/*
 * Holds the params of a GET request for stores: a store id or a start-end range in the path, and
 * six optional filters in the query string, among them a position given by latitude and longitude
 * and a search text. The constructor takes the school id and sets the inherited nsRequest flag
 * from whether it is null. The overrides pass each field to the base class lists in declaration
 * order.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * Stores: one by id or a range, filtered by category, distance to a location or name
 */
public class StoreGetRequestParamSet extends AbstractGetRequestParamSet<Store> {

	public final HTTPRequestPathIntegerParam store_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");
	public final HTTPRequestQueryStringIntegerParam category_id = new HTTPRequestQueryStringIntegerParam("category_id");
	/**
	 * Doubles go through String.valueOf, so 45.5 is sent as &latitude=45.5; latitude and longitude
	 * are separate params and each renders on its own even if the other is unset.
	 */
	public final HTTPRequestQueryStringDoubleParam latitude = new HTTPRequestQueryStringDoubleParam("latitude");
	public final HTTPRequestQueryStringDoubleParam longitude = new HTTPRequestQueryStringDoubleParam("longitude");
	public final HTTPRequestQueryStringStringParam search_str = new HTTPRequestQueryStringStringParam("search_str");
	public final HTTPRequestQueryStringIntegerParam use_as_host = new HTTPRequestQueryStringIntegerParam("use_as_host");

	public StoreGetRequestParamSet(@Nullable Integer schoolIdForNSRequest) {
		// Same rule as the other school id constructors: null means no school_id text and
		// nsRequest false.
		this.school_id.setValue(schoolIdForNSRequest);
		this.nsRequest = (schoolIdForNSRequest != null);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.store_id);
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.school_id);
		paramsList.add(this.category_id);
		paramsList.add(this.latitude);
		paramsList.add(this.longitude);
		paramsList.add(this.search_str);
		paramsList.add(this.use_as_host);
	}
}
