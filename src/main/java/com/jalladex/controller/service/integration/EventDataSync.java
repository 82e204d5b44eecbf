package com.jalladex.controller.service.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBackAsyncWrapper;

import java.net.HttpURLConnection;

/**
 * Syncs the user's events from the integration. A first run asks the server to start the sync
 * (status 2, started); a later run sees whether the account's last sync time moved since (status
 * 3, done) or not (status 4, nothing new). Runs on the account manager's task runner and blocks
 * until done. Status 1: the request failed.
 */
class EventDataSync {
	@NonNull
	final IntegrationAccountManager manager;

	EventDataSync(@NonNull IntegrationAccountManager manager) {
		this.manager = manager;
	}

	void run(@Nullable Credentials credentials, long lastSyncTime, int previousStatus) {
		if (manager.getSyncStatusEvents() == 2) {
			if (lastSyncTime != manager.getLastSyncStartedServerTime()) {
				manager.setLastSyncSuccessTime(lastSyncTime);
				manager.setSyncStatusEvents(3);
			} else {
				manager.setSyncStatusEvents(4);
			}
		} else if (credentials != null) {
			startSync(credentials, lastSyncTime, previousStatus);
			return;
		}
		manager.setAccountStatus(previousStatus);
		manager.setSyncing(false);
		manager.service.getApiController().notifyStateChanged();
	}

	private void startSync(@NonNull Credentials credentials, final long lastSyncTime, final int previousStatus) {
		final PostRequestCallBackAsyncWrapper<PlainTextResource> callback = new PostRequestCallBackAsyncWrapper<>(new PostRequestCallBack<PlainTextResource>() {
			@Override
			protected void requestResult(@Nullable PlainTextResource result, int code, String errorType) {
				if (code == HttpURLConnection.HTTP_FORBIDDEN && "account_data".equals(errorType)) {
					// The integration refused the saved account: it must be signed in again.
					manager.setAcademicAccount(null);
					manager.savePassword("");
					manager.setAccountStatus(5);
				} else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
					manager.setAcademicAccount(null);
					manager.savePassword("");
					manager.setAccountStatus(2);
				} else if (code == HttpURLConnection.HTTP_OK) {
					manager.setLastSyncStartedClientTime(System.currentTimeMillis());
					manager.setLastSyncStartedServerTime(lastSyncTime);
					manager.setAccountStatus(previousStatus);
					manager.setSyncStatusEvents(2);
				} else {
					manager.setAccountStatus(previousStatus);
					manager.setSyncStatusEvents(1);
				}
				manager.setSyncing(false);
				manager.service.getApiController().notifyStateChanged();
			}
		});

		final IntegrationData data = manager.getIntegrationData();
		if (data == null) {
			callback.requestCompleted(null, -1, null);
		} else {
			final boolean ciphered = manager.hasPassword();
			manager.service.getWebServiceCaller().postUserEventIntegrationSync(manager.getAccountId(), ciphered ? manager.getSavedPassword() : credentials.password, data.auth_method, ciphered, callback);
			callback.runAndWaitAsyncResult();
		}
	}
}
