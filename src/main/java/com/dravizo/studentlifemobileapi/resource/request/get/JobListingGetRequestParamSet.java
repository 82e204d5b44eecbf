/*
 * Builds the parameters for reading job listings. A listing id and a range go in the path, and
 * seven integer job-kind flags and a search string go in the query string. Callers set only the
 * fields they need on the public final params, and the two hooks give the whole set to the base
 * class, path params in one list and query params in the other.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * Job listings: one by id or a range, filtered by job kind flags (1/0) and a search string
 */
public class JobListingGetRequestParamSet extends AbstractGetRequestParamSet<JobListing> {

	public final HTTPRequestPathIntegerParam job_listing_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	/**
	 * Each flag is its own query param, so several may be set in one request; the class does not
	 * check them against one another.
	 */
	public final HTTPRequestQueryStringIntegerParam is_full_time = new HTTPRequestQueryStringIntegerParam("is_full_time");
	public final HTTPRequestQueryStringIntegerParam is_part_time = new HTTPRequestQueryStringIntegerParam("is_part_time");
	public final HTTPRequestQueryStringIntegerParam is_summer = new HTTPRequestQueryStringIntegerParam("is_summer");
	public final HTTPRequestQueryStringIntegerParam is_internship = new HTTPRequestQueryStringIntegerParam("is_internship");
	public final HTTPRequestQueryStringIntegerParam is_credited = new HTTPRequestQueryStringIntegerParam("is_credited");
	public final HTTPRequestQueryStringIntegerParam is_volunteer = new HTTPRequestQueryStringIntegerParam("is_volunteer");
	public final HTTPRequestQueryStringIntegerParam is_oncampus = new HTTPRequestQueryStringIntegerParam("is_oncampus");
	/**
	 * The only text param, registered after the seven flags.
	 */
	public final HTTPRequestQueryStringStringParam search_str = new HTTPRequestQueryStringStringParam("search_str");

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		// The id is registered before the range. Neither hook looks at the values, so both are
		// added whether or not they were set.
		paramsList.add(this.job_listing_id);
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		// Order follows the field declarations.
		paramsList.add(this.is_full_time);
		paramsList.add(this.is_part_time);
		paramsList.add(this.is_summer);
		paramsList.add(this.is_internship);
		paramsList.add(this.is_credited);
		paramsList.add(this.is_volunteer);
		paramsList.add(this.is_oncampus);
		paramsList.add(this.search_str);
	}
}
