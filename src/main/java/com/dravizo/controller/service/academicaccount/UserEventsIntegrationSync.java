/*
 * Runs the user-events part of the integration sync with the same start-then-confirm pattern as
 * the course sync, but performSync sends no status request: it decides from the locally stored
 * events sync status and the server last-sync time it is given. When no started sync is pending
 * and auth data is present, startUpdateEventsSync POSTs a start request whose callback writes
 * account, cipher password, account status and events sync status into the shared
 * AcademicAccountInfo and notifies the model.
 */
package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBackAsyncWrapper;
import com.dravizo.utils.Utils;

import java.net.HttpURLConnection;

class UserEventsIntegrationSync extends AbstractIntegrationSync {

	UserEventsIntegrationSync(@NonNull AcademicAccountInfo _academicAccountInfo) {
		super(_academicAccountInfo);
	}


	@Override
	protected int getSyncStatus() {
		return this.academicAccountInfo.getSyncStatusForEvents();
	}


	@Override
	protected void setSyncStatus(int _sync_status) {
		this.academicAccountInfo.setSyncStatusForEvents(_sync_status);
	}


	/**
	 * Do the POST request to start the user events sync
	 */
	private void startUpdateEventsSync(@NonNull IntegrationAuthData _authData, final long _academicAccountLastSyncTimeMillis, final int _initialAccountStatus) {
		// Here the stored cipher password is used whenever it is non-empty, rather than following
		// the isCipherPassword flag; otherwise the password from _authData is sent.
		boolean useCiphredPassword = !Utils.isStringNullOrEmpty(this.academicAccountInfo.getCipherPassword());
		
		
		PostRequestCallBackAsyncWrapper<PlainTextResource> rcc = new PostRequestCallBackAsyncWrapper<>(new PostRequestCallBack<PlainTextResource>() {

			@Override
			protected void requestResult(PlainTextResource _result, int _responseCode, String _errorType) {
				
				if (_responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
					// Only a 403 tagged account_data drops the account and cipher password; other
					// 403 responses restore the initial status like a generic failure.
					if ("account_data".equals(_errorType)) {
						UserEventsIntegrationSync.this.academicAccountInfo.setAcademicAccount(null);
						UserEventsIntegrationSync.this.academicAccountInfo.setCipherPassword("");
						UserEventsIntegrationSync.this.academicAccountInfo.setAccountStatus(5);
					}
					else {
						UserEventsIntegrationSync.this.academicAccountInfo.setAccountStatus(_initialAccountStatus);
						UserEventsIntegrationSync.this.setSyncStatus(1);
					}
					
				}
				else if (_responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
					UserEventsIntegrationSync.this.academicAccountInfo.setAcademicAccount(null);
					UserEventsIntegrationSync.this.academicAccountInfo.setCipherPassword("");
					UserEventsIntegrationSync.this.academicAccountInfo.setAccountStatus(2);
				}
				else if (_responseCode == HttpURLConnection.HTTP_OK) {
					// The recorded server time is what performSync later compares with to tell a
					// finished sync from one still running.
					UserEventsIntegrationSync.this.academicAccountInfo.setLastStartedSyncClientTime(System.currentTimeMillis());
					UserEventsIntegrationSync.this.academicAccountInfo.setLastStartedSyncServerTime(_academicAccountLastSyncTimeMillis);
					UserEventsIntegrationSync.this.academicAccountInfo.setAccountStatus(_initialAccountStatus);
					UserEventsIntegrationSync.this.setSyncStatus(2);
				}			
				else {
					// something is wrong so put back the initial status
					UserEventsIntegrationSync.this.academicAccountInfo.setAccountStatus(_initialAccountStatus);
					UserEventsIntegrationSync.this.setSyncStatus(1);
				}
				
				
				
				// Every branch ends here, so the change flag is cleared and the model notified for
				// any response.
				UserEventsIntegrationSync.this.academicAccountInfo.setAccountChangeOccurring(false);
				UserEventsIntegrationSync.this.academicAccountInfo.service.getModel().notifyAcademicAccountChanged();

			}

		});
		
		IntegrationData updatedData = this.academicAccountInfo.getIntegrationData();
		
		if (updatedData == null) {
			// No integration data means no POST; code -1 matches none of the tested HTTP codes, so
			// the callback's last branch handles it.
			rcc.requestCompleted(null, -1, null);
		}
		else {
			this.academicAccountInfo.service.getWsAPIBridge().postUserEventIntegrationSync(
					this.academicAccountInfo.getAcademicAccountId(),
					(useCiphredPassword) ? this.academicAccountInfo.getCipherPassword() : _authData.password,
					updatedData.auth_method,
					useCiphredPassword,
					rcc
			);
			
			rcc.runAndWaitAsyncResult();			
		}
	}


	@Override
	public void performSync(@Nullable IntegrationAuthData _authData, long _academicAccountLastSyncTimeMillis, int _initialAccountStatus) {
		
		if (this.getSyncStatus() == 2) {
			
			// Example: started with server time 2000; a later call with 2600 marks the sync done,
			// stores 2600 as the last successful time and starts a full schedule sync, while
			// another call with 2000 sets status 4.
			if (_academicAccountLastSyncTimeMillis != this.academicAccountInfo.getLastStartedSyncServerTime()) {
				// sync has finished
				this.academicAccountInfo.setLastSuccessfullSyncTime(_academicAccountLastSyncTimeMillis);
				this.setSyncStatus(3);
				this.academicAccountInfo.service.getScheduleManager().startFullSync();
			}
			else {
				// sync still in progress
				this.setSyncStatus(4);
			}

		}
		else {
			if (_authData != null) {
				// Returning skips the notification below, which the POST callback performs
				// instead; with null auth data the method falls through and only restores the
				// initial status.
				this.startUpdateEventsSync(_authData, _academicAccountLastSyncTimeMillis, _initialAccountStatus);
				return;
			}
		}
		
		// initial account status doesnt change
		this.academicAccountInfo.setAccountStatus(_initialAccountStatus);
		
		this.academicAccountInfo.setAccountChangeOccurring(false);
		this.academicAccountInfo.service.getModel().notifyAcademicAccountChanged();
	}


}
