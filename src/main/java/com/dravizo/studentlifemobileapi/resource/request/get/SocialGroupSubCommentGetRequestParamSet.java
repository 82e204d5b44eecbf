/*
 * Describes a fetch of SocialGroupSubComment resources: either a single sub_comment_id or a
 * start–end range goes in the path. The query can restrict results to one comment_id and can pass
 * an order_by string. Callers set the public fields, and the base class collects them through the
 * two fill methods. Authentication and environment are not overridden here, so they come from the
 * base class.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class SocialGroupSubCommentGetRequestParamSet extends AbstractGetRequestParamSet<SocialGroupSubComment> {


    public final HTTPRequestPathIntegerParam sub_comment_id;
    public final HTTPRequestPathIntegerRangeParam start_end;

    /**
     * comment_id is sent as a query key, while sub_comment_id goes in the path.
     */
    public final HTTPRequestQueryStringIntegerParam comment_id;
    public final HTTPRequestQueryStringStringParam order_by;


    public SocialGroupSubCommentGetRequestParamSet(){
        super();

        this.sub_comment_id = new HTTPRequestPathIntegerParam();
        this.start_end = new HTTPRequestPathIntegerRangeParam();

        this.comment_id = new HTTPRequestQueryStringIntegerParam("comment_id");
        // order_by is sent as free text under that key, and no values are checked here.
        this.order_by = new HTTPRequestQueryStringStringParam("order_by");
    }


    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> requestPathParams) {
    	// Adds the single-id parameter ahead of the range.
    	requestPathParams.add(this.sub_comment_id);
    	requestPathParams.add(this.start_end);
    }

    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> requestQueryStringParams) {
    	requestQueryStringParams.add(this.comment_id);
    	requestQueryStringParams.add(this.order_by);
    }

}
