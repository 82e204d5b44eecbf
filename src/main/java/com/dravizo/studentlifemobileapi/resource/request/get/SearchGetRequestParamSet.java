/*
 * Holds the query params for a search: a school id, a string of object types and a search string.
 * As with the exam time set, the constructor sets school_id and the nsRequest flag from one
 * nullable argument.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * Global search of the given object types
 */
public class SearchGetRequestParamSet extends AbstractGetRequestParamSet<Search> {

	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");
	public final HTTPRequestQueryStringStringParam obj_types = new HTTPRequestQueryStringStringParam("obj_types");
	public final HTTPRequestQueryStringStringParam search_str = new HTTPRequestQueryStringStringParam("search_str");

	/**
	 * For example, 3 gives school_id 3 and nsRequest true, while null gives nsRequest false and
	 * passes null to setValue.
	 */
	public SearchGetRequestParamSet(@Nullable Integer schoolIdForNSRequest) {
		this.school_id.setValue(schoolIdForNSRequest);
		this.nsRequest = (schoolIdForNSRequest != null);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.school_id);
		paramsList.add(this.obj_types);
		paramsList.add(this.search_str);
	}
}
