package com.dravizo.studentlifemobileapi.resource.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.utils.Utils;
import com.squareup.okhttp.MediaType;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHTTPRequestParamSet<T extends AbstractResource> {

	public static enum RequiredAuthenticationType {
		/** session based authentication **/
		SESSION,

		/** token based authentication */
		TOKEN;
	}

	/**
	 * @return the http code expected from the server as a result of this request to succeed.
	 */
	public abstract int getExpectedHttpResponseCodeForSuccess();

	protected static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

	/** Integration env status. null means integration_env_status param not used */
	@Nullable
	private Integer integrationEnvStatus = null;

	protected boolean nsRequest = false;

	protected final void setIntegrationDevEnv(@NonNull Boolean devEnv) {
		// Inverted mapping: a dev environment sends 0 and any other value sends 1; a null Boolean
		// also gives 1 rather than failing.
		this.integrationEnvStatus = Boolean.TRUE.equals(devEnv) ? 0 : 1;
	}

	/** if not null, used to override the WS base url */
	@Nullable
	private String wsURLOverride = null;

	/** if not null, used to override the API key */
	@Nullable
	private String apiKeyOverride = null;


	/**
	 * Method used to fill the list with the various URL path params
	 * add the params in the right order!
	 *
	 * @param paramsList : the non null list to add parameters to
	 */
	protected abstract void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList);

	/**
	 * Method used to fill the list with the various query string params
	 *
	 * @param paramsList : the non null list to add parameters to
	 */
	protected abstract void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList);

	/**
	 * @return the list of {@link AbstractHTTPRequestPathParam} ordered
	 */
	private List<AbstractHTTPRequestPathParam<?>> getPathParamsList() {
		List<AbstractHTTPRequestPathParam<?>> paramsList = new ArrayList<AbstractHTTPRequestPathParam<?>>();
		this.fillListWithRequestPathParams(paramsList);
		return paramsList;
	}

	/**
	 * @return the list of {@link AbstractHTTPRequestQueryStringParam} ordered, with the integration env status appended if set
	 */
	private List<AbstractHTTPRequestQueryStringParam<?>> getQueryStringParamsList() {
		List<AbstractHTTPRequestQueryStringParam<?>> paramsList = new ArrayList<AbstractHTTPRequestQueryStringParam<?>>();
		this.fillListWithRequestQueryStringParams(paramsList);


		// Appended after the subclass params, so integration_env_status is always the last query
		// string param when set.
		if (this.integrationEnvStatus != null) {
			final HTTPRequestQueryStringIntegerParam qsParamEnv = new HTTPRequestQueryStringIntegerParam("integration_env_status");
			qsParamEnv.setValue(this.integrationEnvStatus);
			paramsList.add(qsParamEnv);
		}

		return paramsList;
	}


	/**
	 * @return the type of the resource that will be returned by this resource request, as deduced from this class parameterization
	 */
	@SuppressWarnings("unchecked")
	private Class<T> getResultingResourceClass() {
		Class<?> clazz = this.getClass();
		// Resolves the resource type from this class's generic parameter, so a subclass must bind
		// T to a concrete type for the path lookup to work.
		return (Class<T>) Utils.getClassGenericTypeParameter(clazz);
	}

	/**
	 * @return true if this request targets the "ns_" prefixed resource path and uses token authentication
	 */
	private boolean isNSRequest() {
		return this.nsRequest;
	}

	/**
	 * @return the url path param value.
	 */
	public String getPathParams() {

		StringBuilder builder = new StringBuilder();
		List<AbstractHTTPRequestPathParam<?>> pathParamsList = this.getPathParamsList();

		// Only the first non-null path param is used; later ones are ignored even if set, which is
		// why the fill order matters.
		for (AbstractHTTPRequestPathParam<?> pathParam : pathParamsList) {
			String urlParam = pathParam.paramToString();
			if (urlParam != null) {
				builder.append(urlParam);
				break; // only take in consideration the first not null
			}
		}

		return builder.toString();
	}

	/**
	 * @return the query string param value.
	 */
	public String getQueryStringParams() {

		StringBuilder builder = new StringBuilder();
		List<AbstractHTTPRequestQueryStringParam<?>> queryStringList = this.getQueryStringParamsList();

		// Param strings are concatenated as-is, so each param's paramToString must carry its own
		// separator.
		for (AbstractHTTPRequestQueryStringParam<?> qsParam : queryStringList) {
			String qsParamString = qsParam.paramToString();
			if (qsParamString != null) {
				builder.append(qsParamString);
			}
		}

		return builder.toString();
	}

	/**
	 * @return the generated path of this resource, as deduced from the resulting class resource {@link T} related to this param set
	 */
	public final String getResourcePath() {
		String path = ResourceFactory.getResourcePath(this.getResultingResourceClass());
		if (path == null) {
			// No known path for the resource gives an empty string rather than null, so callers
			// can concatenate safely.
			return "";
		}

		if (this.isNSRequest()) {// replaces /foo with /ns_foo
			// Assumes the path starts with a single leading character such as "/": "/users"
			// becomes "/ns_users". An empty path would throw here.
			return "/ns_" + path.substring(1, path.length());
		}

		return path;
	}

	/**
	 * @return the full http url override, null by default
	 */
	@Nullable
	public String getFullHttpURLOverride() {
		return null;
	}

	/**
	 * @return the string value of the ws base url to use if it has to be overriden
	 */
	@Nullable
	public String getWSURLOverride() {
		return this.wsURLOverride;
	}

	/**
	 * @return the string value of the api key to use if it has to be overriden
	 */
	@Nullable
	public String getAPIKeyOverride() {
		return this.apiKeyOverride;
	}

	/**
	 * @return true if this request requires session authentication
	 */
	public final boolean isAuthenticationNeeded() {
		// Only SESSION counts; token-authenticated requests report false even though they still
		// authenticate.
		return RequiredAuthenticationType.SESSION.equals(getAuthenticationType());
	}

	public RequiredAuthenticationType getAuthenticationType() {
		// The nsRequest flag drives both the "ns_" path prefix and token authentication, so the
		// two always change together unless a subclass overrides this.
		return this.isNSRequest() ? RequiredAuthenticationType.TOKEN : RequiredAuthenticationType.SESSION;
	}

	public void setWSURLOverride(String wsURLOverride) {
		this.wsURLOverride = wsURLOverride;
	}

	public void setAPIKeyOverride (String apiKeyOverride) {
		this.apiKeyOverride = apiKeyOverride;
	}

	@Override
	public String toString() {

		String fullURLOverride = this.getFullHttpURLOverride();
		if (fullURLOverride == null) {
			// Path and query params are only shown when no full URL override is set, since the
			// override replaces the whole URL.
			return 	"| request path params : "+this.getPathParams()+"\n"+
					"| request query params : "+this.getQueryStringParams();
		}
		else {
			return "| request overriden path: "+fullURLOverride;
		}
	}
}
