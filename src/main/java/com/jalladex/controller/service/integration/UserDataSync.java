package com.jalladex.controller.service.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBackAsyncWrapper;

/**
 * Syncs the user's profile from the integration: the server answers with the updated user, who
 * becomes the signed-in user. Runs on the account manager's task runner and blocks until done.
 * Sync status: 1 failed, 3 done.
 */
class UserDataSync {
	@NonNull
	final IntegrationAccountManager manager;

	UserDataSync(@NonNull IntegrationAccountManager manager) {
		this.manager = manager;
	}

	/**
	 * @param previousStatus account status before this sync, restored when it fails
	 */
	void run(@Nullable Credentials credentials, long lastSyncTime, final int previousStatus) {
		final AcademicAccount account = manager.getAcademicAccount2();
		if (account == null || (credentials == null && !manager.hasPassword())) {
			manager.setAccountStatus(previousStatus);
			manager.setSyncing(false);
			manager.service.getApiController().notifyStateChanged();
			return;
		}

		final PutRequestCallBackAsyncWrapper<User> callback = new PutRequestCallBackAsyncWrapper<>(new PutRequestCallBack<User>() {
			@Override
			protected void requestResult(@Nullable User user) {
				if (user == null) {
					manager.setAccountStatus(previousStatus);
					manager.setSyncStatusUser(1);
				} else {
					manager.service.getUserController().setCurrentUser(user);
					manager.setAccountStatus(4);
					manager.setSyncStatusUser(3);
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
			manager.service.getWebServiceCaller().putUserAcademicAccountSync(account.id, ciphered ? manager.getSavedPassword() : credentials.password, data.auth_method, ciphered, callback);
			callback.runAndWaitAsyncResult();
		}
	}
}
