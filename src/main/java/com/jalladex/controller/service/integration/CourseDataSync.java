/*
 * Moves the course sync forward through the account manager's stored statuses. run reads the
 * server's course sync state, and its callback either settles the course status or hands off to
 * startSync, which posts a new sync request. Each path clears the manager's syncing flag and
 * notifies the API controller once at its end. The early return in run leaves that step to
 * startSync's callback.
 */
package com.jalladex.controller.service.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBackAsyncWrapper;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBackAsyncWrapper;

import java.net.HttpURLConnection;

/**
 * Syncs the user's courses from the integration. The server's course sync state is read first;
 * when it is idle, a sync started earlier (status 2) is done (3) if the account's last sync time
 * moved since, else nothing new came (4); with no sync started, one is started with the
 * credentials. Runs on the account manager's task runner and blocks until done. Status 1: a request
 * failed.
 */
class CourseDataSync {
	@NonNull
	final IntegrationAccountManager manager;

	CourseDataSync(@NonNull IntegrationAccountManager manager) {
		this.manager = manager;
	}

	void run(@Nullable final Credentials credentials, final long lastSyncTime, final int previousStatus) {
		final GetRequestCallBackAsyncWrapper<SchoolCourseSync> callback = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<SchoolCourseSync>() {
			@Override
			protected void requestResult(@Nullable SchoolCourseSync result, int code, String errorType) {
				// A forbidden answer drops the saved account and password and sets account status
				// 5, whatever the error type.
				if (code == HttpURLConnection.HTTP_FORBIDDEN) {
					manager.setAcademicAccount(null);
					manager.savePassword("");
					manager.setAccountStatus(5);
				} else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
					manager.setAcademicAccount(null);
					manager.savePassword("");
					manager.setAccountStatus(2);
				} else {
					// Only an OK answer with an idle server state (0) moves the sync on; any other
					// answer just restores the previous account status below.
					if (code == HttpURLConnection.HTTP_OK && result != null && result.course_sync_status == 0) {
						if (manager.getSyncStatusCourses() == 2) {
							// The server's sync time was saved when this sync was started. A
							// different value now means a sync finished since: saved 1000 and now
							// 1200 gives status 3, while 1000 again gives 4.
							if (lastSyncTime != manager.getLastSyncStartedServerTime()) {
								manager.setLastSyncSuccessTime(lastSyncTime);
								manager.setSyncStatusCourses(3);
							} else {
								manager.setSyncStatusCourses(4);
							}
						} else if (credentials != null) {
							// The return skips the reset below, since startSync's callback clears
							// syncing and notifies.
							startSync(credentials, lastSyncTime, previousStatus);
							return;
						}
					}
					manager.setAccountStatus(previousStatus);
				}
				manager.setSyncing(false);
				manager.service.getApiController().notifyStateChanged();
			}
		});
		manager.service.getWebServiceCaller().getSchoolCourseSync(manager.getIntegrationId(), callback);
		// Blocks the task runner until the callback has run, so the statuses are set before run
		// returns.
		callback.runAndWaitAsyncResult();
	}

	private void startSync(@NonNull Credentials credentials, final long lastSyncTime, final int previousStatus) {
		final PostRequestCallBackAsyncWrapper<PlainTextResource> callback = new PostRequestCallBackAsyncWrapper<>(new PostRequestCallBack<PlainTextResource>() {
			@Override
			protected void requestResult(@Nullable PlainTextResource result, int code, String errorType) {
				if (code == HttpURLConnection.HTTP_FORBIDDEN && "account_data".equals(errorType)) {
					manager.setAcademicAccount(null);
					manager.savePassword("");
					manager.setAccountStatus(5);
				} else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
					manager.setAcademicAccount(null);
					manager.savePassword("");
					manager.setAccountStatus(2);
				} else if (code == HttpURLConnection.HTTP_OK) {
					// The server time kept here is what a later run compares the account's last
					// sync time with.
					manager.setLastSyncStartedClientTime(System.currentTimeMillis());
					manager.setLastSyncStartedServerTime(lastSyncTime);
					manager.setAccountStatus(previousStatus);
					manager.setSyncStatusCourses(2);
				} else {
					manager.setAccountStatus(previousStatus);
					manager.setSyncStatusCourses(1);
				}
				manager.setSyncing(false);
				manager.service.getApiController().notifyStateChanged();
			}
		});

		final IntegrationData data = manager.getIntegrationData();
		// Without integration data there is no auth method to send, so the callback runs at once
		// with code -1 and takes the last branch, setting course status 1.
		if (data == null) {
			callback.requestCompleted(null, -1, null);
		} else {
			// With a saved password, that one is sent with the flag set; otherwise the password
			// from the credentials goes.
			final boolean ciphered = manager.hasPassword();
			manager.service.getWebServiceCaller().postSchoolCourseSync(manager.getAccountId(), ciphered ? manager.getSavedPassword() : credentials.password, data.auth_method, ciphered, callback);
			callback.runAndWaitAsyncResult();
		}
	}
}
