package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.pref.IntegerPrefFileProperty;
import com.dravizo.androidutils.pref.LongPrefFileProperty;
import com.dravizo.androidutils.pref.StringPrefFileProperty;
import com.dravizo.controller.service.OLLService;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.utils.tuple.Tuple2;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.util.Date;

/**
 * The user's academic account on one integration (the school's system), its status and the status
 * of its three syncs (user, events, courses). Everything is kept in the "AcademicAccountInfo"
 * preferences file under keys suffixed with the integration id. Actions run on the manager's
 * queue, one after another.
 *
 * Account status: 1 no account, 2 account gone from the server, 3 change in progress,
 * 4 account set up, 5 credentials refused.
 * Sync status: 0 never synced, 1 failed, 2 started, 3 finished, 4 still running.
 */
public class AcademicAccountInfo {
	
	private static final String PREF_FILE_NAME = "AcademicAccountInfo";
	
	@NonNull
	final OLLService service;
	
	@NonNull
	private final RunnableQueue actionsQueue;
	
	private final int integrationDataId;
	
	@Nullable
	private IntegrationData integrationData = null;
	
	private boolean accountChangeOccurring = false;
	
	private final AcademicAccountPrefFileProperty academicAccount;
	private final IntegerPrefFileProperty accountStatus;
	private final IntegerPrefFileProperty syncStatusForUser;
	private final IntegerPrefFileProperty syncStatusForEvents;
	private final IntegerPrefFileProperty syncStatusForCourses;
	private final IntegerPrefFileProperty reminderStatus;
	private final StringPrefFileProperty cipherPassword;
	private final LongPrefFileProperty lastSuccessfullSyncTime;
	private final LongPrefFileProperty lastStartedSyncServerTime;
	private final LongPrefFileProperty lastStartedSyncClientTime;
	
	private final AbstractIntegrationSync[] integrationSyncs;
	
	
	public AcademicAccountInfo(@NonNull OLLService service, @NonNull RunnableQueue actionsQueue, int integrationDataId) {
		this.service = service;
		this.actionsQueue = actionsQueue;
		this.integrationDataId = integrationDataId;
		
		this.academicAccount = new AcademicAccountPrefFileProperty(service, PREF_FILE_NAME, "account_" + integrationDataId, null);
		this.accountStatus = new IntegerPrefFileProperty(service, PREF_FILE_NAME, "account_status_" + integrationDataId, 1);
		this.syncStatusForUser = new IntegerPrefFileProperty(service, PREF_FILE_NAME, "sync_status_user_" + integrationDataId, 0);
		this.syncStatusForEvents = new IntegerPrefFileProperty(service, PREF_FILE_NAME, "sync_status_events_" + integrationDataId, 0);
		this.syncStatusForCourses = new IntegerPrefFileProperty(service, PREF_FILE_NAME, "sync_status_courses_" + integrationDataId, 0);
		// 1: the user is reminded to set up the integration
		this.reminderStatus = new IntegerPrefFileProperty(service, PREF_FILE_NAME, "reminder_status_" + integrationDataId, 1);
		this.cipherPassword = new StringPrefFileProperty(service, PREF_FILE_NAME, "cipher_password_" + integrationDataId, "");
		this.lastSuccessfullSyncTime = new LongPrefFileProperty(service, PREF_FILE_NAME, "last_successfull_sync_time_" + integrationDataId, 0L);
		this.lastStartedSyncServerTime = new LongPrefFileProperty(service, PREF_FILE_NAME, "last_started_sync_server_time_" + integrationDataId, 0L);
		this.lastStartedSyncClientTime = new LongPrefFileProperty(service, PREF_FILE_NAME, "last_started_sync_client_time_" + integrationDataId, 0L);
		
		this.integrationSyncs = new AbstractIntegrationSync[] {
			new UserIntegrationSync(this),
			new UserEventsIntegrationSync(this),
			new CourseIntegrationSync(this)
		};
	}
	
	
	//---------- INTEGRATION ----------//
	@Nullable
	public synchronized IntegrationData getIntegrationData() {
		return this.integrationData;
	}
	
	public synchronized void setIntegrationData(@Nullable IntegrationData integrationData) {
		this.integrationData = integrationData;
	}
	
	public int getIntegrationDataId() {
		return this.integrationDataId;
	}
	
	/**
	 * @return true if the user signs in to the integration from the app, so the credentials are
	 * asked again for each sync
	 */
	public boolean isClientSideAuth() {
		IntegrationData data = this.getIntegrationData();
		return data != null && data.auth_method == 1;
	}
	
	
	//---------- ACCOUNT ----------//
	@Nullable
	public synchronized AcademicAccount getAcademicAccount() {
		return this.academicAccount.getValue();
	}
	
	synchronized void setAcademicAccount(@Nullable AcademicAccount account) {
		this.academicAccount.setValue(account);
	}
	
	int getAcademicAccountId() {
		AcademicAccount account = this.getAcademicAccount();
		return account == null ? 0 : account.id;
	}
	
	public synchronized int getAccountStatus() {
		return this.accountStatus.getValue();
	}
	
	synchronized void setAccountStatus(int status) {
		this.accountStatus.setValue(status);
	}
	
	synchronized void setAccountChangeOccurring(boolean occurring) {
		this.accountChangeOccurring = occurring;
	}
	
	synchronized String getCipherPassword() {
		return this.cipherPassword.getValue();
	}
	
	synchronized void setCipherPassword(String password) {
		this.cipherPassword.setValue(password);
	}
	
	/**
	 * @return true when the stored password is the server's ciphertext, which the server decrypts
	 */
	synchronized boolean isCipherPassword() {
		String password = this.cipherPassword.getValue();
		return password != null && !password.isEmpty();
	}
	
	/**
	 * @return the credentials kept for the account, or null without account
	 */
	@Nullable
	public synchronized IntegrationAuthData getIntegrationAuthData() {
		AcademicAccount account = this.getAcademicAccount();
		if (account == null) {
			return null;
		}
		return new IntegrationAuthData(account.username, this.getCipherPassword());
	}
	
	public synchronized int getReminderStatus() {
		return this.reminderStatus.getValue();
	}
	
	public synchronized void setReminderStatus(int status) {
		this.reminderStatus.setValue(status);
	}
	
	
	//---------- SYNC STATUS ----------//
	public synchronized int getSyncStatusForUser() {
		return this.syncStatusForUser.getValue();
	}
	
	synchronized void setSyncStatusForUser(int status) {
		this.syncStatusForUser.setValue(status);
	}
	
	public synchronized int getSyncStatusForEvents() {
		return this.syncStatusForEvents.getValue();
	}
	
	synchronized void setSyncStatusForEvents(int status) {
		this.syncStatusForEvents.setValue(status);
	}
	
	public synchronized int getSyncStatusForCourses() {
		return this.syncStatusForCourses.getValue();
	}
	
	synchronized void setSyncStatusForCourses(int status) {
		this.syncStatusForCourses.setValue(status);
	}
	
	synchronized void setLastSuccessfullSyncTime(long timeMillis) {
		this.lastSuccessfullSyncTime.setValue(timeMillis);
	}
	
	/**
	 * @return the date and time of the last finished sync, or "-" if none finished yet
	 */
	public synchronized String getLastSuccessfullSyncTimeToString() {
		long timeMillis = this.lastSuccessfullSyncTime.getValue();
		if (timeMillis <= 0) {
			return "-";
		}
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(timeMillis));
	}
	
	synchronized long getLastStartedSyncServerTime() {
		return this.lastStartedSyncServerTime.getValue();
	}
	
	synchronized void setLastStartedSyncServerTime(long timeMillis) {
		this.lastStartedSyncServerTime.setValue(timeMillis);
	}
	
	synchronized void setLastStartedSyncClientTime(long timeMillis) {
		this.lastStartedSyncClientTime.setValue(timeMillis);
	}
	
	
	//---------- ACTIONS ----------//
	
	/**
	 * Creates or updates the account with the given credentials on the server; without credentials,
	 * reloads the account the server holds for this integration.
	 * @param callback given (http code, response body) when the server refused the credentials,
	 * null when the account is set up
	 */
	public void configureAcademicAccount(@Nullable final IntegrationAuthData authData, @Nullable final Callback<Tuple2<Integer, String>> callback) {
		this.actionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				configureAcademicAccountRun(authData, callback);
			}
		});
	}
	
	private void configureAcademicAccountRun(@Nullable IntegrationAuthData authData, @Nullable Callback<Tuple2<Integer, String>> callback) {
		int initialStatus = this.getAccountStatus();
		this.setAccountChangeOccurring(true);
		this.setAccountStatus(3);
		this.service.getModel().notifyAcademicAccountChanged();
		
		AcademicAccount account = this.getAcademicAccount();
		SLMAPIRequestResult<AcademicAccount> result;
		if (authData == null) {
			GetRequestCallBack<AcademicAccount> getCallback = new GetRequestCallBack<>();
			this.service.getWsAPIBridge().getAcademicAccount(this.integrationDataId, getCallback);
			result = getCallback.waitAndGetResult();
		}
		else if (account == null) {
			PostRequestCallBack<AcademicAccount> postCallback = new PostRequestCallBack<>();
			this.service.getWsAPIBridge().postAcademicAccount(this.integrationDataId, authData.username, authData.password, postCallback);
			result = postCallback.waitAndGetResult();
		}
		else {
			PutRequestCallBack<AcademicAccount> putCallback = new PutRequestCallBack<>();
			this.service.getWsAPIBridge().putAcademicAccount(account.id, authData.username, authData.password, putCallback);
			result = putCallback.waitAndGetResult();
		}
		
		int responseCode = result.rawHttpResponse.responseCode;
		Tuple2<Integer, String> error = null;
		if (result.resource != null) {
			this.setAcademicAccount(result.resource);
			this.setCipherPassword(result.resource.password_ciphertext == null ? "" : result.resource.password_ciphertext);
			this.setAccountStatus(4);
		}
		else if (authData == null && responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
			this.setAcademicAccount(null);
			this.setCipherPassword("");
			this.setAccountStatus(account == null ? 1 : 2);
		}
		else {
			this.setAccountStatus(initialStatus);
			error = new Tuple2<>(responseCode, result.rawHttpResponse.responseBody);
		}
		
		this.setAccountChangeOccurring(false);
		this.service.getModel().notifyAcademicAccountChanged();
		
		if (callback != null) {
			callback.result(error);
		}
	}
	
	/**
	 * Starts (or polls) the user, events and courses syncs the integration has data for
	 * @param authData the credentials to sync with; null only polls the syncs already started
	 */
	public void startAcademicAccountSync(@Nullable final IntegrationAuthData authData) {
		this.actionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				startAcademicAccountSyncRun(authData);
			}
		});
	}
	
	private void startAcademicAccountSyncRun(@Nullable IntegrationAuthData authData) {
		IntegrationData data = this.getIntegrationData();
		AcademicAccount account = this.getAcademicAccount();
		if (data == null || account == null) {
			return;
		}
		
		// reload the account for its last sync time
		GetRequestCallBack<AcademicAccount> getCallback = new GetRequestCallBack<>();
		this.service.getWsAPIBridge().getAcademicAccount(this.integrationDataId, getCallback);
		AcademicAccount updatedAccount = getCallback.waitAndGetResult().resource;
		if (updatedAccount != null) {
			this.setAcademicAccount(updatedAccount);
			account = updatedAccount;
		}
		
		boolean[] hasData = new boolean[] { data.has_user_data, data.has_user_event_data, data.has_course_data };
		for (int i = 0; i < this.integrationSyncs.length; i++) {
			if (!hasData[i] || this.getAcademicAccount() == null) {
				continue;
			}
			int initialStatus = this.getAccountStatus();
			this.setAccountChangeOccurring(true);
			this.setAccountStatus(3);
			this.integrationSyncs[i].performSync(authData, account.last_successful_sync_time * 1000, initialStatus);
			
			// a sync that could not start leaves the status as it was
			if (this.getAccountStatus() == 3) {
				this.setAccountStatus(initialStatus);
				this.setAccountChangeOccurring(false);
			}
		}
		this.service.getModel().notifyAcademicAccountChanged();
	}
	
	/**
	 * Deletes the account on the server, then forgets it here
	 */
	public void deleteAcademicAccount() {
		this.actionsQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				AcademicAccount account = getAcademicAccount();
				if (account != null) {
					DeleteRequestCallBack<AcademicAccount> deleteCallback = new DeleteRequestCallBack<>();
					service.getWsAPIBridge().deleteAcademicAccount(account.id, deleteCallback);
					deleteCallback.waitForRequestCompletion();
				}
				clearAcademicAccountInfo();
				service.getModel().notifyAcademicAccountChanged();
			}
		});
	}
	
	/**
	 * Forgets the account and every status (on logout, or when the integration is gone)
	 */
	public synchronized void clearAcademicAccountInfo() {
		this.setAcademicAccount(null);
		this.setCipherPassword("");
		this.setAccountStatus(1);
		this.setSyncStatusForUser(0);
		this.setSyncStatusForEvents(0);
		this.setSyncStatusForCourses(0);
		this.setReminderStatus(1);
		this.setLastSuccessfullSyncTime(0);
		this.setLastStartedSyncServerTime(0);
		this.setLastStartedSyncClientTime(0);
		this.accountChangeOccurring = false;
	}
	
}
