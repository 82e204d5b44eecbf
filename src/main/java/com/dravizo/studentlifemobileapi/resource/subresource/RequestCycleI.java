package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request of the integration cycle: a page opened with the cookies it needs
 */
public class RequestCycleI extends AbstractResource.AbstractSubResource {

	public final String url;
	public final List<String> cookies;
	public final String request_env;

	public RequestCycleI(JSONObject o) throws JSONException {
		super(o);

		this.url = Utils.getJSONOptionalString(o, "url", "");
		this.cookies = Utils.getJSONStringArray(o, "cookies");
		this.request_env = Utils.getJSONOptionalString(o, "request_env", "");
	}

	/**
	 * @return true when the page needs the user's session cookie, so only a signed-in user can open it
	 */
	public boolean hasUserSessionCookieRequirement() {
		return this.cookies.contains(CampusLink.EXTERNAL_WEBAPP_SESSION_ID_COOKIE_NAME);
	}
}
