/*
 * Runs the course part of an academic-account integration sync in two steps against the web
 * service. performSync fetches the course sync state and either judges an earlier started sync
 * finished or still running, or, given auth data, calls startUpdateCoursesSync to POST a new start
 * request. Both callbacks write their outcome into the shared AcademicAccountInfo (account, cipher
 * password, account status, course sync status, sync times), then clear the account-change flag
 * and notify the model. Each request blocks in runAndWaitAsyncResult until its callback has run.
 */
package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBackAsyncWrapper;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBackAsyncWrapper;

import java.net.HttpURLConnection;

class CourseIntegrationSync extends AbstractIntegrationSync {

	CourseIntegrationSync(@NonNull AcademicAccountInfo _academicAccountInfo) {
		super(_academicAccountInfo);
	}


	@Override
	protected int getSyncStatus() {
		return this.academicAccountInfo.getSyncStatusForCourses();
	}


	@Override
	protected void setSyncStatus(int _sync_status) {
		this.academicAccountInfo.setSyncStatusForCourses(_sync_status);
	}


	/**
	 * Do the POST request to start the course sync
	 */
	private void startUpdateCoursesSync(@NonNull IntegrationAuthData _authData, final long _academicAccountLastSyncTimeMillis, final int _initialAccountStatus) {
		// The isCipherPassword flag picks between the stored cipher password and the password in
		// _authData, and is also sent to the server with it.
		boolean useCiphredPassword = this.academicAccountInfo.isCipherPassword();
		
		
		
		PostRequestCallBackAsyncWrapper<PlainTextResource> rcc = new PostRequestCallBackAsyncWrapper<>(new PostRequestCallBack<PlainTextResource>() {

			@Override
			protected void requestResult(PlainTextResource _result, int _responseCode, String _errorType) {
				
				if (_responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
					// Only a 403 tagged account_data drops the stored account and cipher password;
					// any other 403 is handled like a generic failure.
					if ("account_data".equals(_errorType)) {
						CourseIntegrationSync.this.academicAccountInfo.setAcademicAccount(null);
						CourseIntegrationSync.this.academicAccountInfo.setCipherPassword("");
						CourseIntegrationSync.this.academicAccountInfo.setAccountStatus(5);
					}
					else {
						CourseIntegrationSync.this.academicAccountInfo.setAccountStatus(_initialAccountStatus);
						CourseIntegrationSync.this.setSyncStatus(1);
					}
					
					
				}
				else if (_responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
					CourseIntegrationSync.this.academicAccountInfo.setAcademicAccount(null);
					CourseIntegrationSync.this.academicAccountInfo.setCipherPassword("");
					CourseIntegrationSync.this.academicAccountInfo.setAccountStatus(2);
				}
				else if (_responseCode == HttpURLConnection.HTTP_OK) {
					// Recording the server's last-sync time here lets a later performSync see the
					// sync as finished once the server reports a different value.
					CourseIntegrationSync.this.academicAccountInfo.setLastStartedSyncClientTime(System.currentTimeMillis());
					CourseIntegrationSync.this.academicAccountInfo.setLastStartedSyncServerTime(_academicAccountLastSyncTimeMillis);
					CourseIntegrationSync.this.academicAccountInfo.setAccountStatus(_initialAccountStatus);
					CourseIntegrationSync.this.setSyncStatus(2);
				}
				else {
					// something is wrong so put back the initial status
					CourseIntegrationSync.this.academicAccountInfo.setAccountStatus(_initialAccountStatus);
					CourseIntegrationSync.this.setSyncStatus(1);
				}
				
				
				
				// Runs after every branch, so the change flag is cleared and listeners are
				// notified whatever the response.
				CourseIntegrationSync.this.academicAccountInfo.setAccountChangeOccurring(false);
				CourseIntegrationSync.this.academicAccountInfo.service.getModel().notifyAcademicAccountChanged();

			}

		});

		
		IntegrationData updatedData = this.academicAccountInfo.getIntegrationData();
		
		if (updatedData == null) {
			// With no integration data no POST is sent; the callback is completed with code -1,
			// which matches no tested HTTP code and so lands in its final branch.
			rcc.requestCompleted(null, -1, null);
		}
		else {
			this.academicAccountInfo.service.getWsAPIBridge().postSchoolCourseSync(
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
	public void performSync(@Nullable final IntegrationAuthData _authData, final long _academicAccountLastSyncTimeMillis, final int _initialAccountStatus) {
		GetRequestCallBackAsyncWrapper<SchoolCourseSync> rcc = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<SchoolCourseSync>() {

			@Override
			protected void requestResult(SchoolCourseSync _result, int _responseCode, String _errorType) {
				

				// Unlike the POST callback, any 403 here drops the account, whatever the error
				// type.
				if (_responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
					CourseIntegrationSync.this.academicAccountInfo.setAcademicAccount(null);
					CourseIntegrationSync.this.academicAccountInfo.setCipherPassword("");
					CourseIntegrationSync.this.academicAccountInfo.setAccountStatus(5);
				}
				else if (_responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
					CourseIntegrationSync.this.academicAccountInfo.setAcademicAccount(null);
					CourseIntegrationSync.this.academicAccountInfo.setCipherPassword("");
					CourseIntegrationSync.this.academicAccountInfo.setAccountStatus(2);
				}
				else {
					// Short-circuiting keeps _result from being read unless the response is OK;
					// any other code, or a nonzero course_sync_status, skips to restoring the
					// initial account status.
					if ((_responseCode == HttpURLConnection.HTTP_OK) && (_result.course_sync_status == 0)) {
						
						// Status 2 is what startUpdateCoursesSync sets after its POST succeeded.
						if (CourseIntegrationSync.this.getSyncStatus() == 2) {
							
							// Example: the POST recorded server time 1000; if this call passes
							// 1500, the sync is done, 1500 becomes the last successful time and a
							// full schedule sync starts; if it passes 1000 again, status 4 is set
							// instead.
							if (_academicAccountLastSyncTimeMillis != CourseIntegrationSync.this.academicAccountInfo.getLastStartedSyncServerTime()) {
								// sync has finished
								CourseIntegrationSync.this.academicAccountInfo.setLastSuccessfullSyncTime(_academicAccountLastSyncTimeMillis);
								CourseIntegrationSync.this.setSyncStatus(3);
								CourseIntegrationSync.this.academicAccountInfo.service.getScheduleManager().startFullSync();
							}
							else {
								// sync still in progress
								CourseIntegrationSync.this.setSyncStatus(4);
							}
							
							
						}
						else {
							// Without auth data no new sync can be started and the method falls
							// through; the return skips the notification below because the POST
							// callback does it.
							if (_authData != null) {
								CourseIntegrationSync.this.startUpdateCoursesSync(_authData, _academicAccountLastSyncTimeMillis, _initialAccountStatus);
								return;
							}
						}
					}
					
					// initial account status doesnt change
					CourseIntegrationSync.this.academicAccountInfo.setAccountStatus(_initialAccountStatus);
				}
				
				
				CourseIntegrationSync.this.academicAccountInfo.setAccountChangeOccurring(false);
				CourseIntegrationSync.this.academicAccountInfo.service.getModel().notifyAcademicAccountChanged();

			}
		});


		// The GET is keyed by the integration data id, while the POST uses the academic account
		// id.
		this.academicAccountInfo.service.getWsAPIBridge().getSchoolCourseSync(this.academicAccountInfo.getIntegrationDataId(), rcc);
		rcc.runAndWaitAsyncResult(); //Assumes we are not on the UI Thread

	}

}
