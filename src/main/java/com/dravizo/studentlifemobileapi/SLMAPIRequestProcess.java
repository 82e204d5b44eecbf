package com.dravizo.studentlifemobileapi;

import android.support.annotation.NonNull;

import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.dravizo.utils.Utils;

/**
 * Encapsulate a process for doing a request and retry it if it has failed...
 */
abstract class SLMAPIRequestProcess<T extends AbstractResource, R extends AbstractResource> {

    // *************** Fields
    private final SLMAPIBridge apiBridge;

    // *************** Constructor
    /**
     * Constructor
     */
    SLMAPIRequestProcess(final SLMAPIBridge apiBridge) {
        // The bridge supplies the current session, the network executor and the error callback.
        this.apiBridge = apiBridge;
    }

    /**
     * Runs the HTTP call once with the given session id, which is null when no session is used;
     * must never return null.
     */
    @NonNull
    protected abstract SLMAPIWebServiceCaller.SLMAPIRequestResult<R> performRequest(String sessionId, Class<R> responseType);


    /**
     * Runs the request process
     *
     * <p>It will retry the request on a network error, on a service unavailable error, and on an unauthorized error once the session could be renewed.
     * <p>If a session is needed and none is present, it connects from the cached credentials first;
     * if that fails the request completes with the HTTP_STATUS_CODE_UNAUTHORIZED code.
     *
     * @param resourceGetRequestParams a {@link AbstractHTTPRequestParamSet} to perform the request
     * @param callback a {@link AbstractRequestCallBack} to notify the caller of the request success / failure
     */
    public final void runRequestProcess(final Class<T> requestType, final Class<R> responseType, final AbstractHTTPRequestParamSet<T> resourceGetRequestParams, @NonNull final AbstractRequestCallBack<R> callback) {
        // Starts with the full retry budget; the service-unavailable retries also restart from
        // this full budget.
        this.runRequestProcess(requestType, responseType, resourceGetRequestParams, callback, SLMAPIBridge.ON_REQUEST_FAIL_ATTEMPTS_NUMBER);
    }


    /**
     * Runs the request process
     *
     * <p>It will retry the request on a network error, on a service unavailable error, and on an unauthorized error once the session could be renewed.
     * <p>If a session is needed and none is present, it connects from the cached credentials first;
     * if that fails the request completes with the HTTP_STATUS_CODE_UNAUTHORIZED code.
     *
     * @param resourceGetRequestParams a {@link AbstractHTTPRequestParamSet} to perform the request
     * @param callback a {@link AbstractRequestCallBack} to notify the caller of the request success / failure
     * @param remaingAttemptCount the number of remaining attempts on network or unauthorized errors before giving up (0 means no retry left)
     */
    private void runRequestProcess(final Class<T> requestType, final Class<R> responseType, final AbstractHTTPRequestParamSet<T> resourceGetRequestParams, @NonNull final AbstractRequestCallBack<R> callback, final int remaingAttemptCount) {

        // we take the reference to the current session of the slmapi objet (we might need to connect first)
        Session sessionCopy = this.apiBridge.currentSession;

        // Check for problem with session (if a session is needed and is missing)
        if (resourceGetRequestParams.isAuthenticationNeeded() && sessionCopy == null) {
            // This blocks the calling thread while it logs in again.
            sessionCopy = this.apiBridge.connectFromCachedCredentialsBlocking();
            if (sessionCopy == null) {
                //session == null where a login/password is required so we return that we are not logged in
                callback.requestCompleted(null, SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_UNAUTHORIZED, null);
                // The callback receives null resource and body together with the unauthorized
                // code.
                return;
            }
        }

        // Performs the SLMApi Request (with the session if possible)
        final String sessionId = sessionCopy != null ? sessionCopy.id : null;
        final SLMAPIWebServiceCaller.SLMAPIRequestResult<R> performedResponse = this.performRequest(sessionId, responseType);
        // the result handed to the callbacks also tells which session the request was made with
        final SLMAPIWebServiceCaller.SLMAPIRequestResult<R> slmApiFullQueryResponse = new SLMAPIWebServiceCaller.SLMAPIRequestResult<>(performedResponse.resource, performedResponse.rawHttpResponse, sessionId);

        // Success means an exact match with the expected code, so any other 2xx counts as a
        // failure.
        if (resourceGetRequestParams.getExpectedHttpResponseCodeForSuccess() == slmApiFullQueryResponse.rawHttpResponse.responseCode) {
            // request was successful


            /* Logs the successful query */
            OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, slmApiFullQueryResponse.toLogString(resourceGetRequestParams, remaingAttemptCount));

            // A callback exception must not fall into the failure path and resend a request that
            // has already succeeded.
            try {
                // It was successful so it returns the result to the call back...
                callback.requestCompleted(slmApiFullQueryResponse);
            } catch (final Throwable t) {
                // errors thrown by the callback are printed and ignored
                t.printStackTrace();
            }

        } else {

            /* Logs the failed query */
            OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, slmApiFullQueryResponse.toLogString(resourceGetRequestParams, remaingAttemptCount), true);

            // Failures are classified by status code to decide between retry, session renewal or
            // giving up.
            performFailedRequestResult(requestType, responseType, resourceGetRequestParams, callback, remaingAttemptCount, slmApiFullQueryResponse);

        }

    }

    /**
     * Each retry is posted to the network executor as a new task, so the callback may run on a
     * later task than the first call.
     */
    private void performFailedRequestResult(final Class<T> requestType, final Class<R> responseType, final AbstractHTTPRequestParamSet<T> resourceGetRequestParams, @NonNull final AbstractRequestCallBack<R> callback, final int remaingAttemptCount,
            final SLMAPIWebServiceCaller.SLMAPIRequestResult<R> slmApiFullQueryResponse) {
        // Request has failed

        boolean sessionRenewalNeeded = false;

        switch (slmApiFullQueryResponse.rawHttpResponse.responseCode) {
            // Gives up after the retry budget is used; with the default budget N the request runs
            // at most N+1 times.
            case SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_NETWORK:
                // this is when we could not even reach the server
                if (remaingAttemptCount <= 0) {
                    // We give up now
                    callback.requestCompleted(slmApiFullQueryResponse);

                    // The bridge is told about a network error only after the last attempt fails,
                    // so intermediate failures stay silent.
                    this.apiBridge.callback.networkErrorOccurred();

                    return;// NOTE return!!! <- not try again
                }

                // This sleep blocks the current executor thread before the retry is queued.
                Utils.sleep(500); //we wait half a second before redoing the request
                this.apiBridge.networkActionsExecutor.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        SLMAPIRequestProcess.this.runRequestProcess(requestType, responseType, resourceGetRequestParams, callback, remaingAttemptCount - 1);
                    }
                });

                return;// NOTE return!!!

            // The callback always gets the 403 first; the verify signal is an extra notification.
            case SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_FORBIDDEN:
                callback.requestCompleted(slmApiFullQueryResponse);
                // a forbidden request with the "user_verify" body means the user has to be verified
                if ("user_verify".equals(slmApiFullQueryResponse.rawHttpResponse.responseBody)) {
                    this.apiBridge.callback.userVerifyErrorOccurred();
                }
                return;// NOTE return!!!

            // A 503 is retried with no limit, one second apart, until a different code comes back.
            case SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_SERVICE_UNAVAILABLE:
                // the service is unavailable so we try again later
                Utils.sleep(1000); //we wait a second before redoing the request
                this.apiBridge.networkActionsExecutor.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        SLMAPIRequestProcess.this.runRequestProcess(requestType, responseType, resourceGetRequestParams, callback);
                    }
                });
                return;     // NOTE return!!!

            // A 401 that comes back right after a fresh login is retried only while the attempt
            // budget lasts.
            case SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_UNAUTHORIZED:
                // Revoked/Expired access mean we should renew session and retry
                sessionRenewalNeeded = true;
                break;
        }

        if (sessionRenewalNeeded && remaingAttemptCount > 0) {
            // The session returned by this call is ignored; validity is checked on the bridge
            // instead.
            this.apiBridge.connectFromCachedCredentialsBlocking();
            if (this.apiBridge.isSessionValid()) {
                //login was successful so we try the request again

                this.apiBridge.networkActionsExecutor.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        SLMAPIRequestProcess.this.runRequestProcess(requestType, responseType, resourceGetRequestParams, callback, remaingAttemptCount - 1);
                    }
                });
                return;// NOTE return!!!
            }
        }

        // we give up
        callback.requestCompleted(slmApiFullQueryResponse);
    }


}
