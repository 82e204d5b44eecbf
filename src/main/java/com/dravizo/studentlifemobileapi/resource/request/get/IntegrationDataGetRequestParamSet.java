/*
 * Describes a fetch of IntegrationData resources that needs token authentication. The path takes a
 * start–end range that callers set, and the query takes a school group id fixed at construction.
 * Only start_end is public, so the group filter cannot be changed after the object is made.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class IntegrationDataGetRequestParamSet extends AbstractGetRequestParamSet<IntegrationData> {

    public final HTTPRequestPathIntegerRangeParam start_end;
    
    private final HTTPRequestQueryStringIntegerParam school_group_id;

    public IntegrationDataGetRequestParamSet(int school_group_id, boolean useIntegrationDevEnv){
    	super();
    	
    	this.start_end = new HTTPRequestPathIntegerRangeParam();
    	
    	// The value comes only from the constructor argument because the field is private and has
    	// no setter here.
    	this.school_group_id = new HTTPRequestQueryStringIntegerParam("school_group_id");
    	this.school_group_id.setValue(school_group_id);
    	
    	// Passes the dev-environment choice to the base class after both parameters exist.
    	this.setIntegrationDevEnv(useIntegrationDevEnv);
        
    }
    
    @Override
    public RequiredAuthenticationType getAuthenticationType(){
        // Overrides the base so that these requests require a token.
        return RequiredAuthenticationType.TOKEN;
    }
    
    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> requestQueryStringParams) {
        requestQueryStringParams.add(this.school_group_id);
    }
    
    @Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> requestPathParams) {
		requestPathParams.add(this.start_end);
	}

}
