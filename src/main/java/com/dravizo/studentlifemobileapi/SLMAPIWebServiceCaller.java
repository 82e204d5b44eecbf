package com.dravizo.studentlifemobileapi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.PaginatedResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet.RequiredAuthenticationType;
import com.dravizo.studentlifemobileapi.resource.request.edit.AbstractEditRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.AbstractDeleteRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.AbstractPostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.AbstractGetRequestParamSet;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple3;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.net.URL;
import java.util.TreeMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * This class is responsible for calling the api and returning a SLMAPIRequestResult
 * this SLMAPIRequestResult class will indicate if the operation was successful and return the appropriate resource if appropriate
 * If not successful, the SLMAPIRequestResult class will return the raw HTTP response (code, headers, body) for information purposes
 * 
 *
 */
@SuppressWarnings("InnerClassMayBeStatic")
public class SLMAPIWebServiceCaller {

    //shared http client
    final OkHttpClient okHttpClient;

    // Needs to get some info from the bridge
    private final SLMAPIBridgeProperties bridgeProperties;

    // constants
    private static final String AUTHORIZATION_HEADER_NAME = "Authorization";
    private static final String PAGINATION_LINKS_HEADER_NAME = "Link";

    /**
     * Every caller gets its own OkHttpClient, which is then reused for every request this instance
     * sends, authentication included.
     */
    protected SLMAPIWebServiceCaller(SLMAPIBridgeProperties bridgeProperties) {
        this.bridgeProperties = bridgeProperties;
        this.okHttpClient = new OkHttpClient();
    }


    /**
     * 
     * Represents a result of a Call to the API
     * the result will contain, if any, the resource that the API returned
     * and the raw, full HTTP response (code, headers, body) for information 
     * 
     *
     * @param <R> the type of resource returned
     */
    public static final class SLMAPIRequestResult<R> extends Tuple3<R, String, Integer> {

        /**
         * The resource is null whenever the call did not succeed, and it can also be null on
         * success.
         */
        public final R resource;
        /**
         * This is never null from the methods of this class. Its code holds the HTTP status, -1
         * for a transport failure, or -2 for a body that could not be read.
         */
        public final SLMAPIHTTPRequestResponse rawHttpResponse;
        /**
         * The id of the session the request was made with, null when it was made without one
         */
        @Nullable
        public final String sessionId;

        /**
         * 
         * @param resource the resource or null if none returned
         * @param rawHttpResponse the raw http response
         */
        public SLMAPIRequestResult(R resource, SLMAPIHTTPRequestResponse rawHttpResponse) {
            this(resource, rawHttpResponse, null);
        }

        /**
         * Also the triplet (resource, response body, response code) that {@code waitAndGetResult()} gives
         *
         * @param sessionId the id of the session the request was made with, or null
         */
        public SLMAPIRequestResult(R resource, @NonNull SLMAPIHTTPRequestResponse rawHttpResponse, @Nullable String sessionId) {
            super(resource, rawHttpResponse.responseBody, rawHttpResponse.responseCode);
            this.resource = resource;
            this.rawHttpResponse = rawHttpResponse;
            this.sessionId = sessionId;
        }

        /**
         * A result computed locally, without a request: code 200, no body
         */
        public SLMAPIRequestResult(R resource) {
            this(resource, new SLMAPIHTTPRequestResponse(SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_OK, null), null);
        }

        /**
         * Same HTTP details as {@code result}, another resource (e.g. one element of a returned list)
         */
        public SLMAPIRequestResult(@NonNull SLMAPIRequestResult<?> result, R resource) {
            this(resource, result.rawHttpResponse, result.sessionId);
        }

        @Nullable
        public static <R> R getResource(@Nullable SLMAPIRequestResult<R> result) {
            return result == null ? null : result.resource;
        }

        public int getHttpResponseCode() {
            return this.rawHttpResponse.responseCode;
        }

        @Nullable
        public static Integer getHttpResponseCode(@Nullable SLMAPIRequestResult<?> result) {
            return result == null ? null : result.rawHttpResponse.responseCode;
        }

        @Nullable
        public static String getHttpResponseBody(@Nullable SLMAPIRequestResult<?> result) {
            return result == null ? null : result.rawHttpResponse.responseBody;
        }
        
        /**
         *
         *
         * @param requeedtParamsSet the request param set to call the ws
         * @param remainingAttemps the remaining attempts count
         * @return a log with some information about this request response
         */
        public String toLogString (AbstractHTTPRequestParamSet<?> requeedtParamsSet, int remainingAttemps) {
            // When the verbose level is 0, no log text is built at all and an empty string is
            // returned.
            if (OLLLogsManager.LOGS_VERBOSE_LEVEL == 0) {
                return "";
            }
            StringBuilder logString = new StringBuilder();
            try {
                logString.append("======================================").append("\n");
                // A response without a body or URL still logs. Any exception while building the
                // text is appended as a line instead of being thrown.
                logString.append("| query URL: ").append(this.rawHttpResponse.initialQueryURL).append("\n");
                logString.append("| remaining attemps counts: ").append(remainingAttemps).append("\n");
                // The param set is optional. Callers may pass null, and then only the response
                // details are logged.
                if (requeedtParamsSet != null) {
                    logString.append(requeedtParamsSet.toString()).append("\n");
                }
                logString.append("| query HTTP response code: ");
                logString.append(this.rawHttpResponse.responseCode).append("\n");

                if (this.resource == null) {
                    logString.append ("| resource null, could not be read").append("\n");
                }
                else {
                    logString.append ("| resource not null, could be read properly").append("\n");
                }
                String queryHttpBody = this.rawHttpResponse.responseBody;
                boolean isJson = true;
                try {
                    // The body is pretty-printed with an indent of 1, first as a JSON object and
                    // then as a JSON array. If neither parse succeeds, the raw body is logged as
                    // it is.
                    JSONObject json = new JSONObject(queryHttpBody);
                    queryHttpBody = json.toString(1);
                }
                catch (Throwable t) {
                    isJson = false;
                }
                
                if (!isJson) {
                    try {
                        JSONArray json = new JSONArray(queryHttpBody);
                        queryHttpBody = json.toString(1);
                    }
                    catch (Throwable t) {}
                }
                logString.append("| query HTTP response body:");
                logString.append (queryHttpBody).append("\n");
            }
            catch (Throwable t) {
                logString.append("| query log exception : ").append(t.getMessage()).append("\n");
            }
            logString.append("======================================").append("\n");
            return logString.toString();
        }
    }

    //**************************************************************************************************************************************************
    //************************************************************ AUTHENTICATE     ********************************************************************
    //**************************************************************************************************************************************************

    /**
     * 
     * Attempts to authenticate with the provided arguments
     *  
     * @param schoolGroupId the school group ID or null
     * @param schoolId the school id or null
     * @param username the username
     * @param password the password (clear text)
     * @return SLMAPIRequestResult containing the Session object if successful
     * -1 status if an Exception occurred
     * -2 status if an Exception occurred in the JSON returned 
     */
    protected SLMAPIRequestResult<Session> authenticate (Integer schoolGroupId, Integer schoolId, String username, String password) {
        return this.authenticateRun (schoolGroupId, schoolId, username, password);
    }

    /**
     * 
     * Attempts to authenticate with the provided arguments
     *  
     * @param schoolGroupId the school group ID or null
     * @param schoolId the school id or null
     * @param username the username
     * @param password the password (clear text)
     * @return SLMAPIRequestResult containing the Session object if successful
     * -1 status if an Exception occurred
     * -2 status if an Exception occurred in the JSON returned 
     */
    private SLMAPIRequestResult<Session> authenticateRun (Integer schoolGroupId, Integer schoolId, String username, String password) {

        // Unlike the other queries, this URL carries only the version parameter and no language
        // parameter, and it ignores any URL override.
        String queryURL = this.bridgeProperties.getServiceURL() + ResourceFactory.getResourcePath(Session.class) + "?ver=" + this.bridgeProperties.getAppVersion();

        JSONObject sessionProperties = new JSONObject();
        try {
            // The school group id takes precedence; the school id is sent only when the group id
            // is null. When both are null the posted body is the empty JSON object "{}".
            if (schoolGroupId != null) {
                sessionProperties.put("school_group_id", schoolGroupId);
            }
            else if (schoolId != null) {
                sessionProperties.put("school_id", schoolId);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        Request.Builder requestBuilder = new Request.Builder().url(queryURL);

        // The API key and credentials are joined with colons after the "OToke " prefix. For key K,
        // user "bob" and password "pw" the value is "OToke K:bob:pw".
        String authHeaderValue = "OToke " + this.bridgeProperties.getAPIKey() + ':' + username + ':' + password;
        requestBuilder.header(AUTHORIZATION_HEADER_NAME, authHeaderValue);

        requestBuilder.post(AbstractEditRequestParamSet.getRequestBody(sessionProperties.toString()));

        SLMAPIHTTPRequestResponse httpResponse = this.buildAndExecuteHttpRequest(requestBuilder);

        // Authentication succeeds only on 201. Any other code, including -1, returns a null
        // Session with the raw response unchanged.
        if (httpResponse.responseCode == 201) {
            // Custom JSON exception catching
            try {
                // If HTTP Response code is 201 -> parse response body into Session resource
                Session resource = new Session(httpResponse.responseBody);
                return new SLMAPIRequestResult<Session>(resource, httpResponse);
            }
            catch (Throwable t){
                // If exception could not build Session resource from JSON object
                return new SLMAPIRequestResult<Session>(null, new SLMAPIHTTPRequestResponse(httpResponse.initialQueryURL, -2, httpResponse.responseHeadersMap, httpResponse.responseBody));
            }
        }

        // If HTTP Response code is not 201
        return new SLMAPIRequestResult<Session>(null, httpResponse);

    }

    //**************************************************************************************************************************************************
    //************************************************************ GET             ********************************************************************
    //**************************************************************************************************************************************************

    /**
     * 
     * Returns the resource GET query result
     * 
     * @param sessionId the session id to use for authentication or null if not applicable
     * @param requestParamSet the query param set
     * @return the SLMAPIRequestResult object, for information, please read the SLMAPIRequestResult class java doc 
     */
    @NonNull
    protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResult<R> getResource (String sessionId, Class<R> resourceClass, AbstractGetRequestParamSet<T> requestParamSet) {

        SLMAPIHTTPRequestResponse httpResponse = this.getGetQueryResponse (sessionId, requestParamSet);

        try {
            // Success is decided by the code expected by the param set, not by a fixed value. A -1
            // transport failure or any other code returns a null resource with the raw response.
            if (httpResponse.responseCode == requestParamSet.getExpectedHttpResponseCodeForSuccess()) {
                // The resource if any or null if it should be null for such request, remember, a resource can be null if does not exist (it's not an error)!
                R resource = ResourceFactory.createResourceFromJSON (resourceClass, httpResponse.responseBody);
                return new SLMAPIRequestResult<R> (resource, httpResponse);
            }
            else {
                return new SLMAPIRequestResult<R> (null, httpResponse);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            // If JSON exception occurred
            return new SLMAPIRequestResult<R> (null, new SLMAPIHTTPRequestResponse(httpResponse.initialQueryURL, -2, httpResponse.responseHeadersMap, httpResponse.responseBody));
        }

    }

    /**
     * 
     * Returns the resource LIST GET query result
     * 
     * @param sessionId the session id to use for authentication or null if not applicable
     * @param requestParamSet the query param set
     * @return the SLMAPIRequestResult object, for information, please read the SLMAPIRequestResult class java doc 
     */
    @NonNull
    protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResult<ResourcesListResource<R>> getResourceList(String sessionId, Class<R> resourceClass, AbstractGetRequestParamSet<T> requestParamSet) {

        SLMAPIHTTPRequestResponse httpResponse = this.getGetQueryResponse (sessionId, requestParamSet);

        try {
            // The same rules as in getResource apply: only the expected code is parsed, and a
            // parse exception is reported as -2.
            if (httpResponse.responseCode == requestParamSet.getExpectedHttpResponseCodeForSuccess()) {
                // The resource Lists
                ResourcesListResource<R> resourceLists = new ResourcesListResource<>(ResourceFactory.createResourcesListFromJSON(resourceClass, httpResponse.responseBody));

                return new SLMAPIRequestResult<ResourcesListResource<R>> (resourceLists, httpResponse);
            }
            else {
                return new SLMAPIRequestResult<ResourcesListResource<R>> (null, httpResponse);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            // If JSON exception occurred
            return new SLMAPIRequestResult<ResourcesListResource<R>> (null, new SLMAPIHTTPRequestResponse(httpResponse.initialQueryURL, -2, httpResponse.responseHeadersMap, httpResponse.responseBody));
        }

    }

    /**
     * 
     * Returns the resource LIST GET query result along with the received pagination information
     * 
     * @param sessionId the session id to use for authentication or null if not applicable
     * @param requestParamSet the query param set
     * @return the SLMAPIRequestResult object containing the resource Lists and the pagination string returned by the API for further calls
     */
    @NonNull
    protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResult<PaginatedResourcesListResource<R>> getPaginatedResourceList(String sessionId, Class<R> resourceClass, AbstractGetRequestParamSet<T> requestParamSet) {

        SLMAPIHTTPRequestResponse httpResponse = this.getGetQueryResponse (sessionId, requestParamSet);

        try {
            // Parsing the list and reading the pagination header both happen inside the try block,
            // so a failure in either gives the -2 response.
            if (httpResponse.responseCode == requestParamSet.getExpectedHttpResponseCodeForSuccess()) {
                // The response HTTP headers
                String paginationLinks = httpResponse.responseHeadersMap.get(PAGINATION_LINKS_HEADER_NAME);
                // The resource Lists
                PaginatedResourcesListResource<R> paginatedResourceLists = new PaginatedResourcesListResource<R>(ResourceFactory.createResourcesListFromJSON(resourceClass, httpResponse.responseBody), paginationLinks);

                return new SLMAPIRequestResult<PaginatedResourcesListResource<R>> (paginatedResourceLists, httpResponse);
            }
            else {
                return new SLMAPIRequestResult<PaginatedResourcesListResource<R>> (null, httpResponse);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            // If JSON exception occurred
            return new SLMAPIRequestResult<PaginatedResourcesListResource<R>> (null, new SLMAPIHTTPRequestResponse(httpResponse.initialQueryURL, -2, httpResponse.responseHeadersMap, httpResponse.responseBody));
        }
    }

    //**************************************************************************************************************************************************
    //************************************************************ POST            ********************************************************************
    //**************************************************************************************************************************************************

    /**
     * 
     * Returns the resource POST query result
     * 
     * @param sessionId the session id to use for authentication or null if not applicable
     * @param requestParamSet the query param set
     * @return the SLMAPIRequestResult object, for information, please read the SLMAPIRequestResult class java doc 
     */
    @NonNull
    protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResult<R> postResource (String sessionId, Class<R> resourceClass, AbstractPostRequestParamSet<T> requestParamSet) {

        SLMAPIHTTPRequestResponse httpResponse = this.getPostQueryResponse (sessionId, requestParamSet);

        try {
            // Same rules as for GET: only the expected code is parsed, and parse failures become
            // -2 with the raw body kept.
            if (httpResponse.responseCode == requestParamSet.getExpectedHttpResponseCodeForSuccess()) {
                // The resource if any or null if it should be null for such request, remember, a resource can be null if does not exist (it's not an error)!
                R resource = ResourceFactory.createResourceFromJSON (resourceClass, httpResponse.responseBody);
                return new SLMAPIRequestResult<R> (resource, httpResponse);
            }
            else {
                return new SLMAPIRequestResult<R> (null, httpResponse);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            // If JSON exception occurred
            return new SLMAPIRequestResult<R> (null, new SLMAPIHTTPRequestResponse(httpResponse.initialQueryURL, -2, httpResponse.responseHeadersMap, httpResponse.responseBody));
        }

    }

    /**
     * 
     * Returns the resource LIST POST query result
     * 
     * @param sessionId the session id to use for authentication or null if not applicable
     * @param requestParamSet the query param set
     * @return the SLMAPIRequestResult object, for information, please read the SLMAPIRequestResult class java doc 
     */
    @NonNull
    protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResult<ResourcesListResource<R>> postResourceList(String sessionId, Class<R> resourceClass, AbstractPostRequestParamSet<T> requestParamSet) {

        SLMAPIHTTPRequestResponse httpResponse = this.getPostQueryResponse (sessionId, requestParamSet);

        try {
            // Same handling as getResourceList, applied to the POST response.
            if (httpResponse.responseCode == requestParamSet.getExpectedHttpResponseCodeForSuccess()) {
                // The resource Lists
                ResourcesListResource<R> resourceLists = new ResourcesListResource<>(ResourceFactory.createResourcesListFromJSON(resourceClass, httpResponse.responseBody));

                return new SLMAPIRequestResult<ResourcesListResource<R>> (resourceLists, httpResponse);
            }
            else {
                return new SLMAPIRequestResult<ResourcesListResource<R>> (null, httpResponse);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            // If JSON exception occurred
            return new SLMAPIRequestResult<ResourcesListResource<R>> (null, new SLMAPIHTTPRequestResponse(httpResponse.initialQueryURL, -2, httpResponse.responseHeadersMap, httpResponse.responseBody));
        }

    }

    //**************************************************************************************************************************************************
    //************************************************************ PUT             ********************************************************************
    //**************************************************************************************************************************************************

    /**
     * 
     * Returns the resource PUT query result
     * 
     * @param sessionId the session id to use for authentication or null if not applicable
     * @param requestParamSet the query param set
     * @return the SLMAPIRequestResult object, for information, please read the SLMAPIRequestResult class java doc 
     */
    @NonNull
    protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResult<R> putResource (String sessionId, Class<R> resourceClass, AbstractPutRequestParamSet<T> requestParamSet) {

        SLMAPIHTTPRequestResponse httpResponse = this.getPutQueryResponse (sessionId, requestParamSet);


        try {
            // Same handling as getResource, applied to the PUT response.
            if (httpResponse.responseCode == requestParamSet.getExpectedHttpResponseCodeForSuccess()) {
                // The resource if any or null if it should be null for such request, remember, a resource can be null if does not exist (it's not an error)!
                R resource = ResourceFactory.createResourceFromJSON (resourceClass, httpResponse.responseBody);
                return new SLMAPIRequestResult<R> (resource, httpResponse);
            }
            else {
                return new SLMAPIRequestResult<R> (null, httpResponse);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            // If JSON exception occurred
            return new SLMAPIRequestResult<R> (null, new SLMAPIHTTPRequestResponse(httpResponse.initialQueryURL, -2, httpResponse.responseHeadersMap, httpResponse.responseBody));
        }

    }

    /**
     * 
     * Returns the resource LIST PUT query result
     * 
     * @param sessionId the session id to use for authentication or null if not applicable
     * @param requestParamSet the query param set
     * @return the SLMAPIRequestResult object, for information, please read the SLMAPIRequestResult class java doc 
     */
    @NonNull
    protected <T extends AbstractResource, R extends AbstractResource> SLMAPIRequestResult<ResourcesListResource<R>> putResourceList(String sessionId, Class<R> resourceClass, AbstractPutRequestParamSet<T> requestParamSet) {

        SLMAPIHTTPRequestResponse httpResponse = this.getPutQueryResponse (sessionId, requestParamSet);

        try {
            // Same handling as getResourceList, applied to the PUT response.
            if (httpResponse.responseCode == requestParamSet.getExpectedHttpResponseCodeForSuccess()) {
                // The resource Lists
                ResourcesListResource<R> resourceLists = new ResourcesListResource<>(ResourceFactory.createResourcesListFromJSON(resourceClass, httpResponse.responseBody));

                return new SLMAPIRequestResult<ResourcesListResource<R>> (resourceLists, httpResponse);
            }
            else {
                return new SLMAPIRequestResult<ResourcesListResource<R>> (null, httpResponse);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            // If JSON exception occurred
            return new SLMAPIRequestResult<ResourcesListResource<R>> (null, new SLMAPIHTTPRequestResponse(httpResponse.initialQueryURL, -2, httpResponse.responseHeadersMap, httpResponse.responseBody));
        }

    }

    //**************************************************************************************************************************************************
    //************************************************************ DELETE          ********************************************************************
    //**************************************************************************************************************************************************

    /**
     * 
     * Returns the resource DELETE query result
     * 
     * @param sessionId the session id to use for authentication or null if not applicable
     * @param requestParamSet the query param set
     * @return the SLMAPIRequestResult object, for information, please read the SLMAPIRequestResult class java doc 
     */
    @NonNull
    protected <T extends AbstractResource> SLMAPIRequestResult<T> deleteResource (String sessionId, AbstractDeleteRequestParamSet<T> requestParamSet) {

        // Sending the DELETE query to the API
        SLMAPIHTTPRequestResponse httpResponse = this.getDeleteQueryResponse (sessionId, requestParamSet);

        // There is no parsing for the received body
        return new SLMAPIRequestResult<T> (null, httpResponse);
    }

    /**
     * Build the HTTP URL of the query to API, using the overrides if set
     *
     * @param requestParamSet request parameter set
     * @return the HTTP query path for a specific query
     */
    private String buildQueryHttpUrl (@NonNull AbstractHTTPRequestParamSet requestParamSet) {
        // if set: overridden HTTP URL
        String fullHttpUrlOverride = requestParamSet.getFullHttpURLOverride();
        // A full URL override is used as given. It skips the service URL, the path, and the
        // version, language and request query parameters.
        if (fullHttpUrlOverride != null) {
            return fullHttpUrlOverride;
        }

        // Else: Add query path to API service URL
        String wsurlOverride = requestParamSet.getWSURLOverride();
        // A web service URL override replaces only the base. The resource path, path params and
        // query string are still appended.
        String baseWsURL = wsurlOverride != null ? wsurlOverride : this.bridgeProperties.getServiceURL();

        // Build request URL with path params and query string params
        return baseWsURL + requestParamSet.getResourcePath() + requestParamSet.getPathParams() + buildQueryStringParams(requestParamSet);
    }

    /**
     * Build the query string for version and language params
     * 
     * @return the query string for the version param and language param
     */
    private <T extends AbstractResource> String buildQueryStringParams (@NonNull AbstractHTTPRequestParamSet<T> requestParamSet) {
        // Version and language params
        String params = "?ver=" + this.bridgeProperties.getAppVersion() + "&lang=" + Utils.getSystemLangage();
        // Requet param set query parameters
        return params + requestParamSet.getQueryStringParams();
    }


    /**
     * 
     * Builds the GET query and return the raw HTTP response
     * 
     * @param sessionId the session id to use for authentication or null if not applicable
     * @param requestParamSet the query param set
     * @return the raw HTTP response
     */
    private <T extends AbstractResource> SLMAPIHTTPRequestResponse getGetQueryResponse (String sessionId,  AbstractGetRequestParamSet<T> requestParamSet) {

        // Build request URL with path params and query string params
        String queryUrl = this.buildQueryHttpUrl(requestParamSet);

        // Building a Okhttp request builder instance and adding the URL
        Request.Builder requestBuilder = new Request.Builder().url(queryUrl);

        // Adding the wanted authentication to the new query's headers
        String authHeaderValue = RequiredAuthenticationType.SESSION.equals(requestParamSet.getAuthenticationType()) ? sessionIdToAuthHeaderValue(sessionId) : RequiredAuthenticationType.TOKEN.equals(requestParamSet.getAuthenticationType()) ? getTokenAuthHeaderValue(requestParamSet) : "";
        // The Authorization header is always set. When the authentication type is neither SESSION
        // nor TOKEN, it is sent with an empty value.
        requestBuilder.header (AUTHORIZATION_HEADER_NAME, authHeaderValue);

        // Adding the get method to the new query
        requestBuilder.get();

        // Executing the query
        return this.buildAndExecuteHttpRequest(requestBuilder);
    }

    /**
     * 
     * Builds the POST query and return the raw HTTP response
     * 
     * @param sessionId the session id to use for authentication or null if not applicable
     * @param requestParamSet the query param set
     * @return the raw HTTP response
     */
    private <T extends AbstractResource> SLMAPIHTTPRequestResponse getPostQueryResponse (String sessionId, AbstractPostRequestParamSet<T> requestParamSet) {

        // Build request URL with path params and query string params
        String queryUrl = this.buildQueryHttpUrl(requestParamSet);

        // Building a Okhttp request builder instance and adding the URL
        Request.Builder requestBuilder = new Request.Builder().url(queryUrl);

        // Adding the wanted authentication to the new query's headers
        String authHeaderValue = RequiredAuthenticationType.SESSION.equals(requestParamSet.getAuthenticationType()) ? sessionIdToAuthHeaderValue(sessionId) : RequiredAuthenticationType.TOKEN.equals(requestParamSet.getAuthenticationType()) ? getTokenAuthHeaderValue(requestParamSet) : "";
        // Same authentication rule as for GET: SESSION uses the session id, TOKEN uses the API
        // key, and any other type sends an empty value.
        requestBuilder.header (AUTHORIZATION_HEADER_NAME, authHeaderValue);

        // Adding the post method to the new query
        requestBuilder.post(requestParamSet.getRequestBody());

        // Executing the query
        return this.buildAndExecuteHttpRequest(requestBuilder);
    }

    /**
     * 
     * Builds the PUT query and return the raw HTTP response
     * 
     * @param sessionId the session id to use for authentication or null if not applicable
     * @param requestParamSet the query param set
     * @return the raw HTTP response
     */
    private <T extends AbstractResource> SLMAPIHTTPRequestResponse getPutQueryResponse (String sessionId, AbstractPutRequestParamSet<T> requestParamSet) {

        // Build request URL with path params and query string params
        String queryUrl = this.buildQueryHttpUrl(requestParamSet);

        // Building a Okhttp request builder instance and adding the URL
        Request.Builder requestBuilder = new Request.Builder().url(queryUrl);

        // Adding the wanted authentication to the new query's headers
        String authHeaderValue = RequiredAuthenticationType.SESSION.equals(requestParamSet.getAuthenticationType()) ? sessionIdToAuthHeaderValue(sessionId) : RequiredAuthenticationType.TOKEN.equals(requestParamSet.getAuthenticationType()) ? getTokenAuthHeaderValue(requestParamSet) : "";
        // Same authentication rule as for GET, applied to the PUT request.
        requestBuilder.header (AUTHORIZATION_HEADER_NAME, authHeaderValue);

        // Adding the put method to the new query
        requestBuilder.put(requestParamSet.getRequestBody());

        // Executing the query
        return this.buildAndExecuteHttpRequest(requestBuilder);
    }

    /**
     * 
     * Builds the DELETE query and return the raw HTTP response
     * 
     * @param sessionId the session id to use for authentication or null if not applicable
     * @param requestParamSet the query param set
     * @return the raw HTTP response
     */
    private <T extends AbstractResource> SLMAPIHTTPRequestResponse getDeleteQueryResponse (String sessionId, AbstractDeleteRequestParamSet<T> requestParamSet) {

        // Build request URL with path params and query string params
        String queryUrl = this.buildQueryHttpUrl(requestParamSet);

        // Building a Okhttp request builder instance and adding the URL
        Request.Builder requestBuilder = new Request.Builder().url(queryUrl);

        // Adding the wanted authentication to the new query's headers
        String authHeaderValue = RequiredAuthenticationType.SESSION.equals(requestParamSet.getAuthenticationType()) ? sessionIdToAuthHeaderValue(sessionId) : RequiredAuthenticationType.TOKEN.equals(requestParamSet.getAuthenticationType()) ? getTokenAuthHeaderValue(requestParamSet) : "";
        // Same authentication rule as for GET, applied to the DELETE request.
        requestBuilder.header (AUTHORIZATION_HEADER_NAME, authHeaderValue);

        // Adding the delete method to the new query
        requestBuilder.delete();

        // Executing the query
        return this.buildAndExecuteHttpRequest(requestBuilder);

    }

    /**
     * 
     * Builds the http_query from the params requestBuilder and execute it.
     * 
     * @param requestBuilder the request builder, with the URL, the headers and the HTTP method already set
     * @return the wrapped query result; response code is -1 if the query could not be executed
     */
    private SLMAPIHTTPRequestResponse buildAndExecuteHttpRequest (Request.Builder requestBuilder) {
        Response okHttpResponse;
        // The code stays -1 unless execute() returns a response. Headers and body then stay null,
        // so callers can tell a transport failure (-1) apart from a parse failure (-2) and from
        // any real HTTP status.
        int httpResponseCode = -1;
        String httpResponseBody = null;
        Map<String, String> responseHeadersMap = null;

        // The request is built outside the try block, so an invalid URL or header set on the
        // builder throws to the caller instead of becoming -1.
        Request httpRequest = requestBuilder.build();

        try {
            okHttpResponse = this.okHttpClient.newCall(httpRequest).execute();

            httpResponseCode = okHttpResponse.code();

            // Store the response headers in a map
            responseHeadersMap = this.getOKHttpResponseHeadersMap (okHttpResponse);

            // The body is read last, so the status code and headers are already kept if reading
            // the body throws. In that case the result has a real code with a null body.
            httpResponseBody = okHttpResponse.body().string();
        }
        catch (Throwable t) {
            // Failures are only logged here and never rethrown. Callers always get a response
            // object back and must check the code.
            OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, "SLMAPIHTTPRequestResponse.executeHttpQuery - Exception occurred in HTTP Query: " + t.getMessage(), true);
        }

        // Get query URL (needed for debugging)
        URL httpRequestURL = httpRequest.url();

        String httpRequestUrlStr = "";
        if (httpRequestURL != null) {
            httpRequestUrlStr = httpRequestURL.toString();
        }

        // The query URL is taken from the built request, not from the response. It is therefore
        // present even when the call failed with -1.
        return new SLMAPIHTTPRequestResponse (httpRequestUrlStr, httpResponseCode, responseHeadersMap, httpResponseBody);
    }

    //**************************************************************************************************************************************************
    //************************************************************ UTILS           ********************************************************************
    //**************************************************************************************************************************************************


    /**
     * 
     * @param sessionId the session id
     * @return "OSess Some-hex-Session-Id"
     */
    private static String sessionIdToAuthHeaderValue (String sessionId) {
        // String concatenation turns a null session id into "OSess null". No check is made here
        // for a missing session.
        return "OSess " + sessionId;
    }

    /**
     * 
     * Return the token authentication header value, using the API key override
     * if set, else the bridge API key
     * 
     * @param requestParamSet the query param set
     * @return "OToke " followed by the API key
     */
    private String getTokenAuthHeaderValue (@NonNull AbstractHTTPRequestParamSet requestParamSet) {
        String apiKeyOverride = requestParamSet.getAPIKeyOverride();
        // The override is used only when it is neither null nor empty. Otherwise the bridge API
        // key is sent, for example "OToke K" for bridge key K.
        return "OToke " + (Utils.isStringNullOrEmpty(apiKeyOverride) ? this.bridgeProperties.getAPIKey() : apiKeyOverride);

    }

    /**
     * 
     * Retrieves the headers from an OKHttp response
     * 
     * @param okHttpResponse the okhttp response
     * @return a map representing the response headers
     */
    @Nullable
    private Map<String, String> getOKHttpResponseHeadersMap (@Nullable Response okHttpResponse) {
        // A null response gives a null map, not an empty one.
        if (okHttpResponse == null) {
            return null;
        }

        Map<String, String> responseHeadersMap =  new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Headers httpHeaders;
        try {
            httpHeaders = okHttpResponse.headers();
            if (httpHeaders == null) {
                // A null header set also gives null. An exception thrown during the loop instead
                // returns the map with the entries read so far.
                return null;
            }

            for (String headerName : httpHeaders.names()) {
                // Only one value is kept per header name. For a repeated header, OkHttp's
                // Headers.get returns the last value, so earlier values are dropped.
                responseHeadersMap.put(headerName, httpHeaders.get(headerName));
            }

        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        return responseHeadersMap;
    }
}
