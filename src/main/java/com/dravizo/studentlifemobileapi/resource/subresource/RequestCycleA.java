package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request of the authentication cycle of an integration, run by the app
 */
public class RequestCycleA extends AbstractResource.AbstractSubResource {

	public final String url;
	public final String method;

	public RequestCycleA(JSONObject o) throws JSONException {
		super(o);

		this.url = Utils.getJSONOptionalString(o, "url", "");
		this.method = Utils.getJSONOptionalString(o, "method", "GET");
	}
}
