/*
 * Sends a PUT that syncs the user against the academic account and, when the server returns a
 * User, makes it the session's current user. The callback sets account status 4 and user sync
 * status 3 on success, or restores the initial account status and sync status 1 on a null result,
 * then clears the account-change flag and notifies the model.
 */
package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBackAsyncWrapper;

class UserIntegrationSync extends AbstractIntegrationSync {

	UserIntegrationSync(@NonNull AcademicAccountInfo _academicAccountInfo) {
		super(_academicAccountInfo);
	}


	@Override
	protected int getSyncStatus() {
		return this.academicAccountInfo.getSyncStatusForUser();
	}


	@Override
	protected void setSyncStatus(int _sync_status) {
		this.academicAccountInfo.setSyncStatusForUser(_sync_status);
	}


	@Override
	public void performSync(@Nullable final IntegrationAuthData _authData, long _academicAccountLastSyncTimeMillis, final int _initialAccountStatus) {
		AcademicAccount academicAccount = this.academicAccountInfo.getAcademicAccount();
		// Without an account or auth data nothing is sent, and the change flag and notification
		// are left untouched.
		if ((academicAccount == null) || (_authData == null)) {
			return;
		}
		
		PutRequestCallBackAsyncWrapper<User> rcc = new PutRequestCallBackAsyncWrapper<>(new PutRequestCallBack<User>() {

			@Override
			protected void requestResult(@Nullable User _result) {
				
				if (_result == null) {
					UserIntegrationSync.this.academicAccountInfo.setAccountStatus(_initialAccountStatus);
					UserIntegrationSync.this.setSyncStatus(1);
				}
				else {
					UserIntegrationSync.this.academicAccountInfo.service.getSessionManager().setCurrentUser(_result);
					UserIntegrationSync.this.academicAccountInfo.setAccountStatus(4);
					UserIntegrationSync.this.setSyncStatus(3);
				}
				
				
				UserIntegrationSync.this.academicAccountInfo.setAccountChangeOccurring(false);
				UserIntegrationSync.this.academicAccountInfo.service.getModel().notifyAcademicAccountChanged();

			}

		});

		
		IntegrationData updatedData = this.academicAccountInfo.getIntegrationData();
		
		if (updatedData == null) {
			// No integration data means no PUT; the wrapper is completed with a null result, the
			// same value the callback treats as failure.
			rcc.requestCompleted(null, -1, null);
		}
		else {
			// The password always comes from _authData here; isCipherPassword is passed only as a
			// flag.
			this.academicAccountInfo.service.getWsAPIBridge().putUserAcademicAccountSync(
					academicAccount.id,
					_authData.password,
					updatedData.auth_method,
					this.academicAccountInfo.isCipherPassword(),
					rcc
			);
			rcc.runAndWaitAsyncResult();
		}				
		
	}
	

}
