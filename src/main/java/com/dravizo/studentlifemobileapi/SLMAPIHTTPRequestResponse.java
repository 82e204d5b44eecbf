package com.dravizo.studentlifemobileapi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Contain information about a SLMApi HTTP request response
 *
 * <p>It holds the initial query URL, the response code, the response headers and the response body
 */
public class SLMAPIHTTPRequestResponse {

    // *************** HTTP status codes:

    public static final int HTTP_STATUS_CODE_OK = 200;
    /**
     * Success codes are compared with each request's expected success code, so a create request
     * may expect 201 instead of 200.
     */
    public static final int HTTP_STATUS_CODE_CREATED = 201;
    public static final int HTTP_STATUS_CODE_NO_CONTENT = 204;
    public static final int HTTP_STATUS_CODE_CONFLICT = 409;

    /**
     * A 401 makes the request process renew the session and retry; a 403 is returned without a
     * retry.
     */
    public static final int HTTP_STATUS_CODE_UNAUTHORIZED = 401;
    public static final int HTTP_STATUS_CODE_FORBIDDEN = 403;
    public static final int HTTP_STATUS_CODE_NOT_FOUND = 404;

    /**
     * Only 503 is retried by the request process; 504 is treated as a plain failure.
     */
    public static final int HTTP_STATUS_CODE_SERVER_ERROR = 504;
    public static final int HTTP_STATUS_CODE_SERVICE_UNAVAILABLE = 503;

    // pseudo status codes for failures without an HTTP response
    public static final int HTTP_STATUS_CODE_NETWORK = -1;
    /**
     * Negative values can never collide with real HTTP codes; only the network code triggers
     * retries.
     */
    public static final int HTTP_STATUS_CODE_PARSING = -2;


    // ***************************** HTTP Message Body:

    public static final String HTTP_MESSAGE_BODY_ATTENDANCE_ALREADY_CHECKED_IN  = "attend verification - checked in";
    public static final String HTTP_MESSAGE_BODY_ATTENDANCE_ALREADY_CHECKED_OUT = "attend verification - checked out";
    public static final String HTTP_MESSAGE_BODY_ATTENDANCE_QR_DISABLED         = "attend verification - qr disabled";
    /**
     * These strings are compared with response bodies, so they must match the server text exactly,
     * including case and spacing.
     */
    public static final String HTTP_MESSAGE_BODY_ACCOUNT_DATA                   = "account_data";
    public static final String HTTP_MESSAGE_BODY_USERNAME                       = "username";
    public static final String HTTP_MESSAGE_BODY_FORBIDDEN                      = "Forbidden";
    public static final String HTTP_MESSAGE_BODY_FORM_RESPONSE_ALREADY_COMPLETED = "form response - already completed";

    // *************************** Fields:

    public final String initialQueryURL;
    public final int responseCode;
    /**
     * The body is null when no response body was received.
     */
    @Nullable
    public final String responseBody;
    @NonNull
    public final Map<String, String> responseHeadersMap;


    /**
     * Constructor
     * @param initialQueryURL the initial query URL of the request
     * @param responseCode the http response code
     * @param responseHeaders the http response headers
     * @param responseBody the http response body
     */
    public SLMAPIHTTPRequestResponse(final String initialQueryURL, final int responseCode, @Nullable final Map<String, String> responseHeaders, @Nullable final String responseBody) {
        this.initialQueryURL = initialQueryURL;
        this.responseCode = responseCode;
        // A null header map becomes an empty map so readers never have to null-check it.
        this.responseHeadersMap = responseHeaders == null ? new HashMap<>() : responseHeaders;
        this.responseBody = responseBody;
    }

    /**
     * @return true when the server refused form block responses because the form response was
     * already completed
     */
    public static boolean isFormResponseAlreadyCompletedError(int responseCode, @Nullable String responseBody) {
        return responseCode == HTTP_STATUS_CODE_CONFLICT && responseBody != null && responseBody.contains(HTTP_MESSAGE_BODY_FORM_RESPONSE_ALREADY_COMPLETED);
    }

    /**
     * A response made without a request (no URL, no headers)
     */
    public SLMAPIHTTPRequestResponse(final int responseCode, @Nullable final String responseBody) {
        this(null, responseCode, null, responseBody);
    }

}
