package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request of the integration cycle: a page opened with the cookies it needs
 */
public class RequestCycleI extends AbstractResource.AbstractSubResource {

	public final String url;
	/** cookie name to value; a value starting with "$" is a placeholder resolved by the app */
	public final Map<String, String> cookies;
	public final String request_env;

	public RequestCycleI(JSONObject o) throws JSONException {
		super(o);

		this.url = Utils.getJSONOptionalString(o, "url", "");
		this.cookies = Utils.getJSONObjectsMap(o, "cookies");
		this.request_env = Utils.getJSONOptionalString(o, "request_env", "");
	}

	/**
	 * @return true when a cookie carries the user's session key, so only a signed-in user can open the page
	 */
	public boolean hasUserSessionCookieRequirement() {
		return this.cookies.containsValue("$mw_user_session_key");
	}
}
