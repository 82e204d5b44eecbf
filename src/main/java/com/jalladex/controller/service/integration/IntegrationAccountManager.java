/*
 * Manages one integration's academic account: logging in, removing the account and syncing its
 * data through the web service. All settings live in the "integration_settings" preferences file
 * under keys prefixed with the integration id. Public entry points (login, deleteAccount,
 * retrySync, reset) post their work to taskRunner. The request methods block until their callback
 * has run. The setters also post their writes to taskRunner, so a value set through them lands
 * only when that queued task runs. The inProgress flag turns away a new login, sync or delete
 * while one is marked running, and a successful login queues a sync that hands off to the user,
 * course and event sync tasks.
 */
package com.jalladex.controller.service.integration;

import com.dravizo.androidutils.pref.IntegerPrefFileProperty;
import com.dravizo.controller.service.academicaccount.AcademicAccountPrefFileProperty;
import com.dravizo.androidutils.pref.LongPrefFileProperty;
import com.dravizo.androidutils.pref.StringPrefFileProperty;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.controller.service.REService;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.utils.tuple.Tuple2;

public class IntegrationAccountManager {
	
	final @NonNull REService service;
	private final @NonNull RunnableQueue taskRunner;
	
	/**
	 * This id only builds the preference key prefix; server requests in performLogin use the
	 * cached integration data's id instead.
	 */
	private final int integrationId;
	
	private final @NonNull AcademicAccountPrefFileProperty academicAccountSetting;
	private final @NonNull StringPrefFileProperty usernameSetting;
	private final @NonNull StringPrefFileProperty passwordSetting;
	private final @NonNull IntegerPrefFileProperty accountStatusSetting;
	private final @NonNull LongPrefFileProperty lastSyncSuccessTime;
	private final @NonNull LongPrefFileProperty lastSyncStartedClientTime;
	private final @NonNull LongPrefFileProperty lastSyncStartedServerTime;
	private final @NonNull IntegerPrefFileProperty syncStatusUser;
	private final @NonNull IntegerPrefFileProperty syncStatusEvents;
	private final @NonNull IntegerPrefFileProperty syncStatusCourses;

	/**
	 * Held in memory only and null after construction until setIntegrationData's task runs. While
	 * it is null, performLogin does nothing, runSyncTasks stops early and usesPasswordAuth is
	 * false.
	 */
	private @Nullable IntegrationData cachedIntegrationData = null;
	
	/**
	 * In-memory only, so a new instance starts not busy.
	 */
	private boolean inProgress = false;
	
	public IntegrationAccountManager(@NonNull REService service, @NonNull RunnableQueue taskRunner, int integrationId) {
		this.service = service;
		this.taskRunner = taskRunner;

		this.integrationId = integrationId;

		// The prefix has no separator: integration 12 with suffix "username" gives the key
		// "integration_12username".
		String prefix = "integration_" + integrationId;

		this.academicAccountSetting = new AcademicAccountPrefFileProperty(service, "integration_settings", prefix + "course_academic_account", null);
		this.usernameSetting = new StringPrefFileProperty(service, "integration_settings", prefix  + "username", "");
		this.passwordSetting = new StringPrefFileProperty(service, "integration_settings", prefix + "password_ciphertext", "");
		// Status starts at 1 when nothing is stored.
		this.accountStatusSetting = new IntegerPrefFileProperty(service, "integration_settings", prefix + "account_status", 1);
		// A 3, the value set while a request runs, read back at construction is replaced with 4.
		// This write goes straight to the preference, not through taskRunner.
		if (accountStatusSetting.getValue() == 3) {
			accountStatusSetting.setValue(4);
		}
		// -1 in these time settings means no value yet; getLastSyncTimeText shows it as "never".
		this.lastSyncSuccessTime = new LongPrefFileProperty(service, "integration_settings", prefix + "last_sync_success_time", -1L);
		this.lastSyncStartedClientTime = new LongPrefFileProperty(service, "integration_settings", prefix + "last_sync_started_client_time", -1L);
		this.lastSyncStartedServerTime = new LongPrefFileProperty(service, "integration_settings", prefix + "last_sync_started_server_time", -1L);
		this.syncStatusUser = new IntegerPrefFileProperty(service, "integration_settings", prefix + "sync_status_user", 0);
		this.syncStatusEvents = new IntegerPrefFileProperty(service, "integration_settings", prefix + "sync_status_events", 0);
		this.syncStatusCourses = new IntegerPrefFileProperty(service, "integration_settings", prefix + "sync_status_courses", 0);
	}
	
	public @Nullable AcademicAccount getAcademicAccount2() {
		return academicAccountSetting.getValue();
	}

	@Nullable
	private String getSavedUsername() {
		return usernameSetting.getValue();
	}

	/** Blocks until the request completes. */
	private void handleAccountResult(int integrationId, @NonNull Credentials credentials, @Nullable AcademicAccount account, int requestResultCode, String requestResultMessage, 
			@Nullable ResultCallback<Tuple2<Integer, String>> resultCallback) {
		// A 409 fetches the integration's existing account and continues from the fetched result.
		// Every other code settles the stored account, username, ciphertext and status directly,
		// clears the busy flag, notifies listeners and reports the code and message to
		// resultCallback.
		if (requestResultCode == 409) { //conflict: fetch the existing account
			GetRequestCallBack<AcademicAccount> accountDetailCallback = new GetRequestCallBack<AcademicAccount>() {
				@Override
				protected void requestResult(@Nullable AcademicAccount account, int requestResultCode, String requestResultMessage) {
					if (account == null) {
						setAcademicAccount(null);
						saveUsername(credentials.username);
						savePassword("");
						setAccountStatus(2);
						setSyncing(false);
						service.getApiController().notifyStateChanged();
						
						ResultCallback.result(resultCallback, new Tuple2<Integer, String>(requestResultCode, requestResultMessage));
					} else {
						setAcademicAccount(account);
						// With password auth the fetched account is stored as if created, so the
						// callback receives 201 with an empty message rather than the 409.
						if (usesPasswordAuth()) {
							handleAccountResult(integrationId, credentials, account, 201, "", resultCallback); //handled like a successful creation
						} else {
							// Otherwise the credentials are sent to the fetched account with
							// updateAccount. Its null previousStatus means a failed update leaves
							// the status as it was.
							taskRunner.postRunnable(new Runnable() {
								public void run() {
									updateAccount(integrationId, credentials, null, resultCallback);
								}
							});
						}
					}
				}
			};
			service.getWebServiceCaller().getAcademicAccount(integrationId, accountDetailCallback);
			accountDetailCallback.waitForRequestCompletion();
		} else {
			// A 201 with an account stores the server's password ciphertext, or "" when it has
			// none, and sets status 4. A 403 with an account clears the account and sets status 5.
			// Anything else, including a 201 with no account, clears it and sets status 2. Each
			// case keeps the typed username.
			if (account != null && requestResultCode == 201) {
				setAcademicAccount(account);
				saveUsername(credentials.username);
				String password = account.password_ciphertext;
				savePassword(password == null ? "" : password);
				setAccountStatus(4);
			} else if (account != null && requestResultCode == 403) {
				setAcademicAccount(null);
				saveUsername(credentials.username);
				savePassword("");
				setAccountStatus(5);
			} else {
				setAcademicAccount(null);
				saveUsername(credentials.username);
				savePassword("");
				setAccountStatus(2);
			}
			setSyncing(false);
			service.getApiController().notifyStateChanged();

			if (resultCallback != null) {
				resultCallback.result(new Tuple2<Integer, String>(requestResultCode, requestResultMessage));
			}
			// A 201 queues a sync even when no account came back; startSync then stops at its
			// account-id and status check.
			if (requestResultCode == 201) {
				// startSync is queued behind the setters above so it reads the values they write.
				taskRunner.postRunnable(new Runnable() {
					public void run() {
						startSync(credentials);
					}
				});
			}
		}
	}
	
	/** Blocks until the request completes. */
	private void createAccount(int integrationId, @NonNull Credentials credentials, @Nullable ResultCallback<Tuple2<Integer, String>> resultCallback) {
		// The POST result, whatever its code, is passed to handleAccountResult.
		PostRequestCallBack<AcademicAccount> postCallback = new PostRequestCallBack<AcademicAccount>() {
			@Override
			protected void requestResult(@Nullable AcademicAccount account, int requestResultCode, String requestResultMessage) {
				handleAccountResult(integrationId, credentials, account, requestResultCode, requestResultMessage, resultCallback);
			}
		};
		service.getWebServiceCaller().postAcademicAccount(integrationId, credentials.username, credentials.password, postCallback);
		postCallback.waitForRequestCompletion();
	}

	private void saveUsername(@NonNull final String username) {
		taskRunner.postRunnable(new Runnable() {
			@Override
			public void run() {
				usernameSetting.setValue(username);
			}
		});
	}
	
	//---------------------

	/**
	 * @param credentials credentials to pass to the sync tasks
	 */
	private void startSync(@Nullable Credentials credentials) {
		// Syncing needs a stored account id and status 4. Otherwise the busy flag is released and
		// listeners are notified without a request.
		if (inProgress) {
			service.getApiController().notifyStateChanged();
			return;
		}
		setSyncing(true);
		
		if (getAccountId() == 0 || getAccountStatus() != 4) {
			setSyncing(false);
			service.getApiController().notifyStateChanged();
			return;
		}
		int accountId = getAccountId();
		
		// Because the check above passed, previousStatus is 4 here.
		final int previousStatus = getAccountStatus();
		setAccountStatus(3);
		service.getApiController().notifyStateChanged();
		
		GetRequestCallBack<AcademicAccount> accountDetailCallback = new GetRequestCallBack<AcademicAccount>() {
			@Override
			protected void requestResult(@Nullable AcademicAccount account, int requestResultCode, String requestResultMessage) {
				if (account == null) {
					// A -1 code restores the previous status and keeps the account. Any other
					// failure clears the account and ciphertext and sets status 5.
					if (requestResultCode == -1) {
						setAccountStatus(previousStatus);
					} else {
						setAcademicAccount(null);
						savePassword("");
						setAccountStatus(5);
					}
					setSyncing(false);
					service.getApiController().notifyStateChanged();
				} else {
					setAcademicAccount(account);
					runSyncTasks(account, credentials, previousStatus);
				}
			}
		};
		service.getWebServiceCaller().getAcademicAccountById(accountId, accountDetailCallback);
		accountDetailCallback.waitForRequestCompletion();
	}
	
	/**
	 * @param previousStatus account status before this request
	 */
	private void runSyncTasks(@NonNull AcademicAccount account, @Nullable Credentials credentials, int previousStatus) {
		// Without cached integration data, no sync task runs, the status is restored and the
		// in-progress flag is released.
		IntegrationData integrationData = getIntegrationData();
		if (integrationData == null) {
			setAccountStatus(previousStatus);
			setSyncing(false);
			service.getApiController().notifyStateChanged();
			return;
		}
		if (integrationData.has_user_data) {
			// The server time is in seconds and becomes milliseconds, so 5 becomes 5000. Each
			// enabled task receives the same time and previousStatus, and the tasks run in the
			// order user, course, event.
			long t = account.last_successful_sync_time * 1000L;
			new UserDataSync(this).run(credentials, t, previousStatus);
		}
		if (integrationData.has_course_data) {
			long t = account.last_successful_sync_time * 1000L;
			new CourseDataSync(this).run(credentials, t, previousStatus);
		}
		if (integrationData.has_user_event_data) {
			long t = account.last_successful_sync_time * 1000L;
			new EventDataSync(this).run(credentials, t, previousStatus);
		}
	}

	/**
	 * Used by a login without new credentials. On success it adopts the server's account and
	 * username, clears the stored ciphertext and sets status 4; on failure it restores
	 * previousStatus. No result callback is involved.
	 */
	private void fetchAccount(int integrationId, final int previousStatus) {
		GetRequestCallBack<AcademicAccount> accountDetailCallback = new GetRequestCallBack<AcademicAccount>() {
			@Override
			protected void requestResult(@Nullable AcademicAccount account, int requestResultCode, String requestResultMessage) {
				if (account == null) {
					setAccountStatus(previousStatus);
				} else {
					setAcademicAccount(account);
					saveUsername(account.username);
					savePassword("");
					setAccountStatus(4);
				}
				setSyncing(false);
				service.getApiController().notifyStateChanged();
			}
		};
		service.getWebServiceCaller().getAcademicAccount(integrationId, accountDetailCallback);
		accountDetailCallback.waitForRequestCompletion();
	}

	/**
	 * The PUT targets the stored account id, not integrationId. On success the account is cleared
	 * and then set again by handleAccountResult with code 201. Both writes are queued in that
	 * order, so the returned account is what remains.
	 */
	private void updateAccount(int integrationId, @NonNull Credentials credentials, Integer previousStatus, @Nullable ResultCallback<Tuple2<Integer, String>> resultCallback) {
		PutRequestCallBack<AcademicAccount> putCallback = new PutRequestCallBack<AcademicAccount>() {
			@Override
			protected void requestResult(@Nullable AcademicAccount account, int requestResultCode, String requestResultMessage) {
				if (account == null) {
					if (previousStatus != null) {
						setAccountStatus(previousStatus);
					}
					setSyncing(false);
					service.getApiController().notifyStateChanged();

					ResultCallback.result(resultCallback, new Tuple2<Integer, String>(requestResultCode, requestResultMessage));
				} else {
					setAcademicAccount(null);
					handleAccountResult(integrationId, credentials, account, 201, requestResultMessage, resultCallback);
				}
			}
		};
		service.getWebServiceCaller().putAcademicAccount(getAccountId(), credentials.username, credentials.password, putCallback);
		putCallback.waitForRequestCompletion();
	}

	/**
	 * A missing integration-data cache or a running operation returns without calling
	 * resultCallback. The fetchAccount path never calls resultCallback either.
	 */
	private void performLogin(@Nullable Credentials newCredentials, @Nullable ResultCallback<Tuple2<Integer, String>> resultCallback) {
		IntegrationData integrationData = getIntegrationData();
		if (integrationData == null) {
			return;
		}
		if (inProgress) {
			service.getApiController().notifyStateChanged();
			return;
		}
		setSyncing(true);
		
		int integrationCode = integrationData.id;
		final int previousStatus = getAccountStatus();
		setAccountStatus(3);

		if (newCredentials == null) {
			fetchAccount(integrationCode, previousStatus);
		} else {
			// Account id 0 means no account is stored, so one is created; otherwise the existing
			// one is updated with the new credentials.
			if (getAccountId() == 0) {
				createAccount(integrationCode, newCredentials, resultCallback);
			} else {
				updateAccount(integrationCode, newCredentials, previousStatus, resultCallback);
			}
		}
	}

	/**
	 * A -1 response restores the previous status and keeps the account. Any other response clears
	 * the account and ciphertext and sets status 1. The username is kept in both cases.
	 */
	private void deleteAccountRemote() {
		if (inProgress) {
			service.getApiController().notifyStateChanged();
			return;
		}
		setSyncing(true);
		if (getAccountId() == 0) {
			setSyncing(false);
			service.getApiController().notifyStateChanged();
			return;
		}
		
		final int previousStatus = getAccountStatus();
		setAccountStatus(3);
		
		DeleteRequestCallBack<AcademicAccount> deleteCallback = new DeleteRequestCallBack<AcademicAccount>() {
			@Override
			protected void requestResult(@NonNull SLMAPIWebServiceCaller.SLMAPIRequestResult<AcademicAccount> requestResult) {
				if (requestResult.getHttpResponseCode() == -1) {
					setAccountStatus(previousStatus);
				} else {
					setAcademicAccount(null);
					savePassword("");
					setAccountStatus(1);
				}
				setSyncing(false);
				service.getApiController().notifyStateChanged();
			}
		};
		service.getWebServiceCaller().deleteAcademicAccount(getAccountId(), deleteCallback);
		deleteCallback.waitForRequestCompletion();
	}

	//---------------------
	
	int getAccountId() {
		AcademicAccount account = academicAccountSetting.getValue();
		// 0 stands for "no account" throughout this class.
		return account == null ? 0 : account.id;
	}

	public int getAccountStatus() {
		return accountStatusSetting.getValue();
	}

	@NonNull
	public Credentials getCredentials() {
		String username = getSavedUsername();
		// A null saved username becomes "". The password is the stored ciphertext, which is ""
		// when none is held.
		return new Credentials(username == null ? "" : username, getSavedPassword());
	}

	@Nullable
	public IntegrationData getIntegrationData() {
		return cachedIntegrationData;
	}
	
	public int getIntegrationId() {
		return integrationId;
	}
	
	long getLastSyncStartedServerTime() {
		return lastSyncStartedServerTime.getValue();
	}

	public String getLastSyncTimeText() {
		long time = lastSyncSuccessTime.getValue();
		return time == -1 ? service.getString(R.string.never) : RETimeFormatter.dateTimeToString(service, RETimeFormatter.Timestamp.fromMillis(time));
	}
	
	public int getSyncStatusCourses() {
		return syncStatusCourses.getValue();
	}

	public int getSyncStatusEvents() {
		return syncStatusEvents.getValue();
	}

	public int getSyncStatusUser() {
		return syncStatusUser.getValue();
	}

	String getSavedPassword() {
		return passwordSetting.getValue();
	}
	
	boolean hasPassword() {
		return !Utils.isStringNullOrEmpty(getSavedPassword());
	}

	//---------------------
	// Setters run on the task runner
	
	public boolean usesPasswordAuth() {
		IntegrationData data = getIntegrationData();
		// True only when integration data is cached and its auth_method is 1.
		return data != null && data.auth_method == 1;
	}
	
	void setAcademicAccount(@Nullable AcademicAccount academicAccount) {
		taskRunner.postRunnable(new Runnable() {
			public void run() {
				academicAccountSetting.setValue(academicAccount);
			}
		});
	}
	
	void setSyncing(boolean syncing) {
		taskRunner.postRunnable(new Runnable() {
			public void run() {
				inProgress = syncing;
			}
		});
	}
	
	void setAccountStatus(int newStatus) {
		taskRunner.postRunnable(new Runnable() {
			public void run() {
				accountStatusSetting.setValue(newStatus);
			}
		});
	}
	
	/**
	 * Keeps the username typed for the integration, or forgets it when null. The password setting
	 * holds only the server's ciphertext (the syncs send it as such), so the typed password is not
	 * kept there: any ciphertext held is forgotten, and the syncs send the typed password instead.
	 */
	public void saveCredentials(@Nullable Credentials credentials) {
		saveUsername(credentials == null ? "" : credentials.username);
		savePassword("");
	}
	
	void savePassword(@NonNull String password) {
		taskRunner.postRunnable(new Runnable() {
			public void run() {
				passwordSetting.setValue(password);
			}
		});
	}
	
	public void setIntegrationData(@Nullable IntegrationData integrationData) {
		taskRunner.postRunnable(new Runnable() {
			public void run() {
				cachedIntegrationData = integrationData;
			}
		});
	}
	
	void setLastSyncStartedClientTime(long time) {
		taskRunner.postRunnable(new Runnable() {
			public void run() {
				lastSyncStartedClientTime.setValue(time);
			}
		});
	}
	
	void setLastSyncStartedServerTime(long time) {
		taskRunner.postRunnable(new Runnable() {
			public void run() {
				lastSyncStartedServerTime.setValue(time);
			}
		});
	}
	
	void setLastSyncSuccessTime(long lastSyncTime) {
		taskRunner.postRunnable(new Runnable() {
			public void run() {
				lastSyncSuccessTime.setValue(lastSyncTime);
			}
		});
	}
	
	void setSyncStatusCourses(int state) {
		taskRunner.postRunnable(new Runnable() {
			public void run() {
				syncStatusCourses.setValue(state);
			}
		});
	}
	
	void setSyncStatusEvents(int state) {
		taskRunner.postRunnable(new Runnable() {
			public void run() {
				syncStatusEvents.setValue(state);
			}
		});
	}
	
	void setSyncStatusUser(int state) {
		taskRunner.postRunnable(new Runnable() {
			public void run() {
				syncStatusUser.setValue(state);
			}
		});
	}
	
	//---------------------
	
	/**
	 * @param credentials may be null
	 */
	public void retrySync(@Nullable Credentials credentials) {
		taskRunner.postRunnable(new Runnable() {
			public void run() {
				startSync(credentials);
			}
		});
	}
	
	/** Resets the stored account data. */
	public final void reset() {
		// The task posts the five writes as further tasks, so they land behind anything already
		// queued when reset runs. The username, sync statuses and sync start times are not
		// touched.
		taskRunner.postRunnable(new Runnable() {
			public void run() {
				setLastSyncSuccessTime(-1);
				setIntegrationData(null);
				setAcademicAccount(null);
				savePassword("");
				setAccountStatus(1);
			}
		});
	}

	public void login(@Nullable Credentials newCredentials, @Nullable ResultCallback<Tuple2<Integer, String>> resultCallback) {
		taskRunner.postRunnable(new Runnable() {
			public void run() {
				performLogin(newCredentials, resultCallback);
			}
		});
	}

	public void deleteAccount() {
		taskRunner.postRunnable(new Runnable() {
			public void run() {
				deleteAccountRemote();
			}
		});
	}
}
