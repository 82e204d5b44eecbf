/*
 * Supplies the parameters for reading campus events. An event id and a range go in the path, and a
 * school id, a search string, a store id and two integer flags go in the query string. The two
 * constructors differ only in whether they set the base class's nsRequest field, and the list
 * hooks then hand all fields over.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * Campus events: one by id or a range, with school, store, search and attendance filters
 */
public class EventGetRequestParamSet extends AbstractGetRequestParamSet<Event> {

	public final HTTPRequestPathIntegerParam event_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");
	public final HTTPRequestQueryStringStringParam search_str = new HTTPRequestQueryStringStringParam("search_str");
	public final HTTPRequestQueryStringIntegerParam store_id = new HTTPRequestQueryStringIntegerParam("store_id");
	/**
	 * no_feedback_only and verified_attended_only are integer params, not booleans, so the caller
	 * picks the number sent.
	 */
	public final HTTPRequestQueryStringIntegerParam no_feedback_only = new HTTPRequestQueryStringIntegerParam("no_feedback_only");
	public final HTTPRequestQueryStringIntegerParam verified_attended_only = new HTTPRequestQueryStringIntegerParam("verified_attended_only");

	/**
	 * Leaves nsRequest at whatever value the base class gives it.
	 */
	public EventGetRequestParamSet() {
	}

	/**
	 * Assigns the base class's nsRequest field; the no-argument constructor leaves it alone.
	 */
	public EventGetRequestParamSet(boolean nsRequest) {
		this.nsRequest = nsRequest;
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.event_id);
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		// Five query params, all taken from the fields above in declaration order.
		paramsList.add(this.school_id);
		paramsList.add(this.search_str);
		paramsList.add(this.store_id);
		paramsList.add(this.no_feedback_only);
		paramsList.add(this.verified_attended_only);
	}
}
