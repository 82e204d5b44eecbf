/*
 * Describes a fetch of School resources that uses token authentication and can target the
 * integration dev environment. Path parameters select either one school_id or a start–end range.
 * Query parameters filter by name, by a has_email integer flag and by a latitude/longitude pair
 * held as doubles. Callers set values on the public fields, and the base class pulls them through
 * the two fill methods.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class SchoolGetRequestParamSet extends AbstractGetRequestParamSet<School> {

    public final HTTPRequestPathIntegerParam school_id;
    public final HTTPRequestPathIntegerRangeParam start_end;

    public final HTTPRequestQueryStringStringParam name;
    public final HTTPRequestQueryStringIntegerParam has_email;
    public final HTTPRequestQueryStringDoubleParam latitude;
    public final HTTPRequestQueryStringDoubleParam longitude;

    public SchoolGetRequestParamSet(boolean useIntegrationDevEnv){
    	super();
    	
    	// This runs before the parameter fields are assigned, so anything it triggers that reads
    	// them would see null.
    	this.setIntegrationDevEnv(useIntegrationDevEnv);
    	
        this.school_id = new HTTPRequestPathIntegerParam();
        this.start_end = new HTTPRequestPathIntegerRangeParam();

        this.name = new HTTPRequestQueryStringStringParam("name");
        // has_email is an integer parameter rather than a boolean, so callers supply a number.
        this.has_email = new HTTPRequestQueryStringIntegerParam("has_email");
        this.latitude = new HTTPRequestQueryStringDoubleParam("latitude");
        this.longitude = new HTTPRequestQueryStringDoubleParam("longitude");

    }

    @Override
    public RequiredAuthenticationType getAuthenticationType(){
        // Overrides the base so that these requests require a token.
        return RequiredAuthenticationType.TOKEN;
    }

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> requestPathParams) {
    	requestPathParams.add(this.school_id);
    	requestPathParams.add(this.start_end);
    }

    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> requestQueryStringParams) {
    	// Latitude and longitude are separate parameters, so each one must be set on its own.
    	requestQueryStringParams.add(this.name);
    	requestQueryStringParams.add(this.has_email);
    	requestQueryStringParams.add(this.latitude);
    	requestQueryStringParams.add(this.longitude);
    }

}
