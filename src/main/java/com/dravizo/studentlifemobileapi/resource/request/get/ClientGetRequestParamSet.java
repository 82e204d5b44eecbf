/*
 * Describes a GET request for one Client, chosen by an unnamed integer path parameter whose value
 * callers set on the public field. The nsRequest flag comes straight from the constructor
 * argument.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class ClientGetRequestParamSet extends AbstractGetRequestParamSet<Client> {
	
	//URL parameter
	public final HTTPRequestPathIntegerParam client_id;
	
	/**
	 * ClientGetRequestParamSet constructor
	 * @param isNSRequest
	 */
	public ClientGetRequestParamSet(boolean isNSRequest){
		this.client_id = new HTTPRequestPathIntegerParam();
		this.nsRequest = isNSRequest;
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		// This is the only list this class fills; it overrides no query-string list method.
		list.add(this.client_id);
	}
}
