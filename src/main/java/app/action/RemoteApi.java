/*
 * Fronts the student-life web API for the app by wrapping an SLMAPIBridge taken from the
 * background service. Most methods forward a request, either unchanged or with the current session
 * id or the acting member identity added. Many also give the bridge an extra callback that updates
 * a local model (the current user, favorites, social content or community counts) next to the
 * caller's own callback. attachService must run before any request, because the bridge stays null
 * until then; setActive later removes the listeners it registers. User edits hold a pending-update
 * token in the session manager until their response arrives, and a few flows chain requests or
 * block a worker thread.
 */
package app.action;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.components.AppComponents;

import com.oohlalamobiledsu.R;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.controller.mainactivity.events.MainActivityEventSource;
import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.ArticleResource;
import com.dravizo.studentlifemobileapi.resource.AttendanceEntryInterface;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProviderScan;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.dravizo.studentlifemobileapi.resource.ChannelComment;
import com.jalladex.studentlifemobileapi.resource.ChannelMember;
import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.dravizo.studentlifemobileapi.resource.ChannelPostInteraction;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.dravizo.studentlifemobileapi.resource.CourseQuiz;
import com.dravizo.studentlifemobileapi.resource.CourseRosterItem;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ExternalSession;
import com.dravizo.studentlifemobileapi.resource.FollettBookstore;
import com.jalladex.studentlifemobileapi.resource.Form;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.dravizo.studentlifemobileapi.resource.FormBlockId;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.studentlifemobileapi.resource.FormResponse;
import com.dravizo.studentlifemobileapi.resource.FormResponseId;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.Grade;
import com.dravizo.studentlifemobileapi.resource.HealthPass;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SchoolTerm;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.studentlifemobileapi.resource.UserFinance;
import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.jalladex.studentlifemobileapi.resource.UserNotificationCategory;
import com.jalladex.studentlifemobileapi.resource.UserNotificationSetting;
import com.dravizo.studentlifemobileapi.resource.UserOnboarding;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserNotificationSettingPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.UserOnboardingPutRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolGroup;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple3;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.health.AddDataController;
import com.jalladex.view.health.GlobalConfig;
import com.jalladex.view.health.SetUserCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RemoteApi extends ActionHandler {
	/**
	 * Set by attachService and read by almost every method. It is null before that call, so any
	 * forwarding method used earlier fails with a NullPointerException.
	 */
	SLMAPIBridge bridge;
	/**
	 * Both listener fields keep the exact instances registered by attachService, so that setActive
	 * can unregister those same objects.
	 */
	private SessionManagerListener sessionListener;
	private MainActivityEventSource activityListener;
	/**
	 * A one-way flag. Once setActive has detached the listeners it stays true, and attachService
	 * then returns at once, so a disposed instance can never be attached again.
	 */
	private boolean disposed = false;

	RemoteApi(MainController controller, AppComponents components) {
		super(controller, components);
	}

	/**
	 * Binds this handler to a service. It takes the service's web-service caller as the bridge,
	 * hooks session and activity events, and ends with a current-user reload. That reload needs
	 * the bridge, so it has to come after the assignment.
	 */
	public void attachService(final REService service) {
		if (disposed) return;

		bridge = service.getWebServiceCaller();

		sessionListener = new SessionManagerListener() {
			@Override
			public void onSessionStateChanged() {
				// Reacts only to session state 2. The controller's expiry handler runs first, and
				// then a user sync is requested through the service captured by attachService.
				if (controller.getSessionManager().getSessionState() == 2) {
					controller.onSessionExpired();
					service.getSyncManager().getUserSync().requestSync();
				}
			}
		};
		// The listener closes over the service argument, so later syncs go to the sync manager of
		// the service passed here, not one looked up again.
		controller.getSessionManager().addListener(sessionListener);
		activityListener = new ActivityListener() {
			@Override
			public void onForegroundChanged(final boolean isForegroundActivity) {
				// Only the move into the foreground does anything. The current user is reloaded, a
				// user sync is requested and push state is refreshed, so data changed while the
				// activity was in the background is fetched again.
				if (isForegroundActivity) {
					reloadCurrentUser();
					service.getSyncManager().getUserSync().requestSync();
					controller.getPushController().refresh();
				}
			}

			@Override
			public void onActivityResult(@NonNull MainActivityEventSource.ActivityResult activityResult) {
				// Request code 1 sends the returned bitmap down the single-image upload path, and
				// code 2 down the path that also saves a thumbnail; every other code is ignored.
				// Both paths accept a null bitmap and report it as a failure.
				int requestType = activityResult.requestCode;
				if (requestType == 1) {
					RemoteApi.this.uploadProfileBitmap(activityResult.bitmap);
				}
				else if (requestType == 2) {
					RemoteApi.this.uploadProfileBitmapWithThumbnail(activityResult.bitmap);
				}
			}
		};
		controller.getActivity().addActivityListener(activityListener);
		// Runs after both listeners are registered, so any session or user change caused by this
		// reload is already observed by them.
		reloadCurrentUser();
	}

	/**
	 * Needs attachService to have set the bridge; called earlier it throws a NullPointerException.
	 */
	void killBridge() {
		bridge.kill();
	}

	@Override
	void setActive(boolean force) {
		if (!disposed && bridge != null) {
			disposed = true;
			controller.getSessionManager().removeListener(sessionListener);
			controller.getActivity().removeActivityListener(activityListener);

			if (force) {
				bridge.logout();
			}
		}
	}

	/**
	 * Second stage of client resolution. With both a client and a school group it fetches that
	 * group's integration data and pairs it with the client. A missing client, a missing group or
	 * a failed request each yield null through the callback, and the first two send no request.
	 */
	private void loadIntegrationData(final @Nullable Client client, final @Nullable SchoolGroup schoolGroup, final @NonNull ResultCallback<Tuple2<Client, List<IntegrationData>>> callback) {
		if (client != null && schoolGroup != null)
			bridge.getAllIntegrationData(schoolGroup.id, new GetRequestCallBack<ResourcesListResource<IntegrationData>>() {
				@Override
				protected void requestResult(@Nullable ResourcesListResource<IntegrationData> result) {
					if (result == null) {
						callback.result(null);
						return;
					}
					callback.result(new Tuple2<>(client, result.resourcesList));
				}
			});
		else
			callback.result(null);
	}

	/**
	 * Resolves a client in order: the client kept in the settings for the test environment (sandbox),
	 * then clientId, then the school's client_id. Null goes to callback when nothing can be resolved.
	 */
	public void loadClientOrSchoolData(@Nullable final Integer clientId, @Nullable final Integer schoolId, @Nullable final ResultCallback<Void> criticalFailureCallback, @NonNull final ResultCallback<Tuple2<Client, List<IntegrationData>>> callback) {
		Client productionClient = controller.getAppSettings().getSandboxClientData();
		if (productionClient != null) {
			// In the test environment the kept client short-cuts all network lookups and uses its
			// first sandbox school group.
			loadIntegrationData(productionClient, productionClient.getFirstSandboxSchoolGroup(), callback);
			return;
		}
		// With neither id there is nothing to look up, so null is delivered at once without a
		// request. Recursive calls from the school branch can also land here.
		if (clientId == null && schoolId == null) {
			callback.result(null);
			return;
		}
		
		// School-only case: the school is fetched, then this method calls itself with the school's
		// client_id and no school id. Example: schoolId 7 whose school has client_id 12 leads to a
		// second pass with clientId 12. If client_id is null, the second pass reaches the no-id
		// branch and delivers null.
		if (clientId == null) {
			// The callback is wrapped in a raw array because Java cannot create an array of a
			// parameterized type, and the bridge takes its callbacks as varargs.
			bridge.getSchool(schoolId.intValue(), new GetRequestCallBack[]{new GetRequestCallBack<School>() {
				@Override
				protected void requestResult(@NonNull SLMAPIWebServiceCaller.SLMAPIRequestResult<School> result) {
					School school = result.resource;
					if (school == null) {
						ResultCallback.result(callback, null);
						// An HTTP 401 with no session id in the result is also reported to
						// criticalFailureCallback. That happens after the normal null result, so
						// the caller first sees the failure and then the critical signal.
						if (result.getHttpResponseCode() == 401 && result.sessionId == null) {
							ResultCallback.result(criticalFailureCallback, null);
						}
					} else
						loadClientOrSchoolData(school.client_id, null, criticalFailureCallback, callback);
				}
			}});
			return;
		}
		
		// Client case: the client is fetched and its first production school group feeds the
		// integration-data stage. A failed fetch yields null, plus the same 401 check as the
		// school path.
		bridge.getClient(clientId, new GetRequestCallBack<Client>() {
			@Override
			protected void requestResult(@NonNull SLMAPIWebServiceCaller.SLMAPIRequestResult<Client> result) {
				Client client = result.resource;
				if (client == null) {
					callback.result(null);
					if (result.getHttpResponseCode() == 401 && result.sessionId == null) {
						ResultCallback.result(criticalFailureCallback, null);
					}
				} else
					loadIntegrationData(client, client.getFirstProdSchoolGroup(), callback);
			}
		});
	}

	/**
	 * Chains school, client and integration data into one triple. A school with a null or zero
	 * client_id ends with null and sends no further request. The inner lookup still prefers the
	 * sandbox client from the settings. It gets no critical-failure callback, so a 401 only shows
	 * up here as null.
	 */
	public void loadSchoolClientData(int schoolId, final @NonNull ResultCallback<Tuple3<Client, School, List<IntegrationData>>> callback) {
		bridge.getSchool(schoolId, new GetRequestCallBack[]{new GetRequestCallBack<School>() {
			@Override
			protected void requestResult(@Nullable final School school) {
				if (school != null) {
					Integer clientId = school.client_id;
					if (clientId != null && clientId.intValue() != 0) {
						loadClientOrSchoolData(school.client_id, null, null, new ResultCallback<Tuple2<Client, List<IntegrationData>>>() {
							@Override
							public void result(@Nullable Tuple2<Client, List<IntegrationData>> clientData) {
								if (clientData == null)
									callback.result(null);
								else
									callback.result(new Tuple3<>(clientData.get1(), school, clientData.get2()));
							}
						});
						return;
					}
				}
				callback.result(null);
			}
		}});
	}

	public void getClient(int clientId, @NonNull GetRequestCallBack<Client> callBack) {
		bridge.getClient(clientId, callBack);
	}
	
	public void uploadProfileBitmap(@Nullable Bitmap bitmap) {
		uploadBitmap(bitmap, true, null);
	}

	/**
	 * Two-step upload: the bitmap is posted as an image, then its image_url is saved through the
	 * account controller's updateCoverPicture. The callback gets false for a null bitmap or a
	 * failed post; otherwise it gets whether the user update returned a user.
	 */
	public void uploadBitmap(final @Nullable Bitmap bitmap, final boolean isProfilePicture, final @Nullable ResultCallback2<Boolean> callback) {
		if (bitmap == null) {
			ResultCallback2.result(callback, false);
			return;
		}
		
		// A fresh object serves as this upload's pending-update token, distinct from every other.
		// The null check above returns before the token is added, and after that the token is
		// removed on both outcomes: in the failure branch and in the update callback.
		final Object waitForUserUpdate = new Object();
		controller.getSessionManager().addPendingUpdate(waitForUserUpdate);
		controller.getAccountController().postImage(4, bitmap, 3, isProfilePicture, new PostRequestCallBack<UploadedImage>() {
			@Override
			public void requestResult(UploadedImage image, int responseCode, String responseMsg) {
				if (image == null) {
					controller.getSessionManager().removePendingUpdate(waitForUserUpdate);
					if (callback != null) callback.result(false);
				}
				else
					controller.getAccountController().updateCoverPicture(image.image_url,
					new PutRequestCallBack<User>() {
						@Override
						protected void requestResult(User user) {
							controller.getSessionManager().removePendingUpdate(waitForUserUpdate);
							if (callback != null) callback.result(user != null);
						}
					});
			}
		});
	}

	public void uploadProfileBitmapWithThumbnail(@Nullable Bitmap bitmap) {
		uploadBitmapWithThumbnail(bitmap, true, null);
	}

	/**
	 * Works like uploadBitmap, but posts through this class's postImage and then saves both the
	 * full image URL and the thumbnail URL as the profile picture. In each branch the pending
	 * token is released before the callback runs.
	 */
	public void uploadBitmapWithThumbnail(final Bitmap bitmap, final boolean updateProfilePicture, @Nullable final ResultCallback2<Boolean> callback) {
		if (bitmap == null) {
			ResultCallback2.result(callback, false);
			return;
		}
		
		final Object waitForUserUpdate = new Object();
		controller.getSessionManager().addPendingUpdate(waitForUserUpdate);
		postImage(3, bitmap, 2, updateProfilePicture, new PostRequestCallBack<UploadedImage>() {
			@Override
			public void requestResult(UploadedImage image, int responseCode, String responseMsg) {
				if (image == null) {
					controller.getSessionManager().removePendingUpdate(waitForUserUpdate);
					if (callback != null) callback.result(false);
				} else
					controller.getAccountController().updateProfilePicture(image.image_url, image.image_thumb_url, new PutRequestCallBack<User>() {
						@Override
						public void requestResult(final User user, int responseCode, String responseMsg) {
							controller.getSessionManager().removePendingUpdate(waitForUserUpdate);
							if (callback != null) callback.result(user != null);
						}
					});
			}
		});
	}

	/**
	 * Shorthand for postImage with progress tracking switched on.
	 */
	public void uploadImage(int contextEntityType, Bitmap bitmap, int bitmapIntent, PostRequestCallBack<UploadedImage> callback) {
		postImage(contextEntityType, bitmap, bitmapIntent, true, callback);
	}

	/**
	 * When tracking is on, resets the controller's counter for this entity type to 0 before the
	 * upload starts. The work then goes to a background ImageUploadRunnable, so this method
	 * returns before any upload happens.
	 */
	public void postImage(int contextEntityType, Bitmap bitmap, int bitmapIntent, boolean trackProgress, PostRequestCallBack<UploadedImage> callback) {
		if (trackProgress) {
			controller.updateCounter(contextEntityType, 0);
		}
		controller.runInBackground(new ImageUploadRunnable(this, bitmap, bitmapIntent, trackProgress, contextEntityType, callback));
	}

	/**
	 * Fire-and-forget reload: only the session manager's stored current user is updated.
	 */
	void reloadCurrentUser() {
		refreshCurrentUser(null);
	}

	/**
	 * The built-in callback stores any returned user in the session manager. The caller's
	 * callback, which may be null, is passed to the bridge alongside it, so both see the same
	 * response. A failed request leaves the stored user as it was.
	 */
	private void refreshCurrentUser(@Nullable final GetRequestCallBack<User> callBack) {
		bridge.getCurrentUser(new GetRequestCallBack<User>() {
			@Override
			public void requestResult(User result, int responseCode, String responseMsg) {
				if (result != null)
					controller.getSessionManager().setCurrentUser(result);

			}
		},callBack);
	}

	/**
	 * Records the email on the controller before connecting, so the email is already set while the
	 * connection is in progress.
	 */
	public void connect(final @Nullable Integer requestedAccountId, final @Nullable Integer requestedSchoolId,
						final @Nullable Integer requestedPersonaId,
						final String email, final String password) {
		controller.userEmail = email;
		bridge.connect(requestedAccountId, requestedSchoolId, requestedPersonaId, email, password);
	}
	
	/**
	 * Sends the loaded school's id, or null when no school is loaded, together with the persona
	 * chosen by loginPersonaId and the app id.
	 */
	public void connectWithMd5(String email, String md5) {
		controller.userEmail = email;
		final School chosenSchool = controller.getDataSource().getSchoolSession().getSchool();
		final Integer personaId = loginPersonaId();
		bridge.connectMD5(controller.getAppId(), (chosenSchool == null ? null : Integer.valueOf(chosenSchool.id)), personaId, email, md5);
	}
	
	/**
	 * Resolves account, school and persona from the current app state in the same way as
	 * connectWithMd5, then delegates to connect, which also records the email.
	 */
	public void connectWithCurrentSchool(String email, String md5) {
		final Integer requestedAccountId = controller.getAppId();
		final School chosenSchool = controller.getDataSource().getSchoolSession().getSchool();
		final Integer requestedPersonId = loginPersonaId();
		
		connect(requestedAccountId, (chosenSchool == null ? null : Integer.valueOf(chosenSchool.id)), requestedPersonId, email, md5);
	}

	private Integer loginPersonaId() {
		/* Only a persona that requires a login is used to connect */
		SchoolPersona chosenPersona = controller.getAppSettings().getSelectedSchoolPersona();
		// Example: a selected persona with id 4 and login_requirement 0 yields 4. A
		// login_requirement of -1, or no selected persona, yields null, and the connect call then
		// carries no persona.
		return (chosenPersona != null && chosenPersona.login_requirement != -1) ? Integer.valueOf(chosenPersona.id) : null;
	}

	/**
	 * Runs the academic-account login inside a progress task that shows the connecting message.
	 * The runnable first does the blocking connect and only then polls for session data. Both
	 * steps block, so the task's thread is held until login and session loading finish.
	 */
	public void loginWithAcademicAccount(final int academicAccountId, final @Nullable String userName, final @NonNull String password,
										 final @Nullable ResultCallback2<Tuple2<AcademicAccount, Integer>> callback) {
		controller.postTask(new MainController.ProgressTask().setMessageResId(R.string.connecting).setRunnable(new Runnable() {
			@Override
			public void run() {
				connectWithAcademicAccount(academicAccountId, userName, password, callback);
				waitForSessionAndOpenHome();
			}
		}));
	}

	/* Blocking: registers the academic account, then logs in with its credentials and waits for the login to finish */
	private void connectWithAcademicAccount(int academicAccountId, @Nullable String userName, @NonNull String password,
											@Nullable ResultCallback2<Tuple2<AcademicAccount, Integer>> callback) {
		// One-element arrays let the anonymous callbacks write results back, since captured local
		// variables must be effectively final.
		final AcademicAccount[] account = {null};
		final Integer[] responseCode = {null};
		PutRequestCallBack<AcademicAccount> accountCallback = new PutRequestCallBack<AcademicAccount>() {
			@Override
			protected void requestResult(@Nullable AcademicAccount result, int code, String message) {
				account[0] = result;
				responseCode[0] = code;
			}
		};
		bridge.putAcademicAccountForAuth(academicAccountId, userName, password, accountCallback);
		// account[0] is read right after this call, so the code relies on waitForRequestCompletion
		// returning only once the account callback has stored its result.
		accountCallback.waitForRequestCompletion();
		// A failed registration reports a null account with the server's response code and skips
		// the login step entirely.
		if (account[0] == null) {
			ResultCallback2.result(callback, new Tuple2<AcademicAccount, Integer>(null, responseCode[0]));
			return;
		}

		final Boolean[] loginFinished = {null};
		final SessionManagerListener loginListener = new SessionManagerListener() {
			@Override
			public void onSessionStateChanged() {
				byte status = controller.getSessionManager().getSessionState();
				// Any state other than 1 counts as finished, whether the login succeeded or not.
				// The flag is written before notifyAll, so a woken waiter sees the new value.
				loginFinished[0] = status != 1;
				synchronized (loginFinished) {
					loginFinished.notifyAll();
				}
			}
		};
		controller.getSessionManager().addListener(loginListener);
		// The monitor is held across the connect call and the flag check. A listener firing on
		// another thread therefore cannot notify in the gap between the check and the wait.
		synchronized (loginFinished) {
			connectWithMd5(account[0].app_account_email, account[0].temp_password);
			// The loop checks the flag again after each wake-up, so a spurious wake-up, or a state
			// change that stays at 1, keeps it waiting.
			while (!Boolean.TRUE.equals(loginFinished[0])) {
				Utils.waitOnObject(loginFinished);
			}
		}
		// Removed once the wait ends, so later session changes no longer write to these local
		// arrays.
		controller.getSessionManager().removeListener(loginListener);
		accountCallback.waitForRequestCompletion();
		// Hands over the registered account and its response code whatever the login outcome was;
		// the session state carries success or failure.
		if (callback != null) {
			callback.result(new Tuple2<>(account[0], responseCode[0]));
		}
	}

	/* Polls until the session data is loaded, then opens the home page if it is the default tab */
	private void waitForSessionAndOpenHome() {
		// Loops while the session state is not 0 and sleeps 15 ms between checks. Once
		// configuration, current user and selected persona are all present, it opens the home page
		// on the UI thread if the configuration makes home the default tab, then stops. If the
		// state reaches 0 first, it returns without opening anything.
		while (controller.getSessionManager().getSessionState() != 0) {
			AppConfiguration configuration = controller.getDataSource().getSchoolSession().getConfiguration();
			User user = controller.getSessionManager().getCurrentUser();
			SchoolPersona persona = controller.getAppSettings().getSelectedSchoolPersona();
			if (configuration != null && user != null && persona != null) {
				if (configuration.is_home_default_tab) {
					controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MainViewManager viewManager = controller.getPageNavigator();
							viewManager.addPage(new HomePage(viewManager));
						}
					});
				}
				break;
			}
			Utils.sleep(15L);
		}
	}

	/**
	 * Non-blocking version of the first step of connectWithAcademicAccount; the caller gets the
	 * raw response and no login follows.
	 */
	public void requestAcademicAccount(int academicAccountId, @Nullable String userName, @NonNull String password, PutRequestCallBack<AcademicAccount> callBack) {
		bridge.putAcademicAccountForAuth(academicAccountId, userName, password, callBack);
	}

	@Deprecated
	public void createSession(int accountId, int schoolId, String email, String password, @Nullable PostRequestCallBack<Session> callBack) {
		bridge.postSession(accountId, schoolId, email, password, callBack);
	}

	public void createExternalSession(PostRequestCallBack<ExternalSession> callBack) {
		bridge.postExternalSession(callBack);
	}
	
	public void createUser(final int schoolId, final int personaId, final String email, final String password,
						   final PostRequestCallBack<User> callback) {
		// Read from the user controller at call time; as an Integer it may be null and is passed
		// on to the bridge unchanged.
		final Integer clientId = controller.getUserController().getClientId();

		bridge.postUser(schoolId, clientId, personaId, email, password, callback);
	}
	
	public void createUserWithDetails(final int schoolId, final String firstName, final String lastName, final String email, final String password,
									  final PostRequestCallBack<User> callBack) {
		final Integer clientId = controller.getUserController().getClientId();

		bridge.postUser(schoolId, clientId, firstName, lastName, email, password, callBack);
	}
	
	/**
	 * When the school session reports that it delivered a cached configuration for this app, no
	 * request is made. Otherwise the configuration is fetched for the given app and client.
	 */
	public void getAppConfiguration(int appId, int clientId, GetRequestCallBack<AppConfiguration> callBack) {
		if (controller.getDataSource().getSchoolSession().deliverCachedForApp(appId, callBack))
			return;

		bridge.getAppConfiguration(appId, clientId, callBack);
	}

	/**
	 * Cache first, this time keyed on the session. On a miss the request carries the current
	 * session id, and the whole result, response code included, is forwarded through
	 * requestCompleted.
	 */
	public void getAppConfigurationCached(@Nullable Integer appId, final GetRequestCallBack<AppConfiguration> callBack) {
		if (controller.getDataSource().getSchoolSession().deliverCachedForSession(callBack))
			return;

		final Integer sessionId = currentSessionId();
		bridge.getAppConfiguration(sessionId, appId, new GetRequestCallBack<AppConfiguration>() {
			@Override
			protected void requestResult(@NonNull SLMAPIWebServiceCaller.SLMAPIRequestResult<AppConfiguration> result) {
				callBack.requestCompleted(result);
			}
		});
	}
	
	public void requestPasswordReset(String resetID, PutRequestCallBack<PlainTextResource> callBack) {
		final Integer appConfigId = controller.getAppId();
		bridge.putAppConfigurationRequestResetPassword(appConfigId, resetID, callBack);
	}
	
	public void getSchoolsById(int schoolId, GetRequestCallBack<School>... callbacks) {
		bridge.getSchool(schoolId, callbacks);
	}
	
	public void getSchoolByName(String schoolName, GetRequestCallBack<ResourcesListResource<School>> callBack) {
		bridge.getSchool(schoolName, callBack);
	}

	/**
	 * Two requests in sequence: the school, then its personas. The persona request is only sent
	 * once the school exists, and a failure at either step yields null.
	 */
	public void loadSchoolWithPersonas(final int schoolId, final @NonNull ResultCallback<Tuple2<School, List<SchoolPersona>>> callback) {
		bridge.getSchool(schoolId, new GetRequestCallBack[]{new GetRequestCallBack<School>() {
			@Override
			protected void requestResult(@Nullable final School school) {
				if (school == null)
					callback.result(null);
				else
					bridge.getAllSchoolPersonas(schoolId, new GetRequestCallBack<ResourcesListResource<SchoolPersona>>() {
						@Override
						protected void requestResult(@Nullable ResourcesListResource<SchoolPersona> result) {
							if (result == null)
								callback.result(null);
							else
								callback.result(new Tuple2<>(school, result.resourcesList));
						}
					});
			}
		}});
	}

	public void getSchoolPersonas(int schoolId, GetRequestCallBack<ResourcesListResource<SchoolPersona>> callBack) {
		bridge.getAllSchoolPersonas(schoolId, callBack);
	}

	/* Assigns the current user to the first persona of the school that requires a login */
	@Deprecated
	void loadPersonas(final int schoolId, final ResultCallback2<Tuple2<SchoolPersona, List<SchoolPersona>>> callback) {
		bridge.getAllSchoolPersonas(schoolId, new GetRequestCallBack<ResourcesListResource<SchoolPersona>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SchoolPersona> result) {
				// A failed persona request, a list without any login persona, or a failed user
				// update all end without calling the callback.
				if (result == null) return;
				// Example: personas A with login_requirement -1, B with 0 and C with 2 give
				// loginPersonas [B, C], and B is selected.
				final List<SchoolPersona> loginPersonas = new ArrayList<>();
				SchoolPersona firstPersona = null;
				for (SchoolPersona persona : result.resourcesList) {
					if (persona.login_requirement == -1)
						continue;
					loginPersonas.add(persona);
					if (firstPersona == null)
						firstPersona = persona;
				}
				if (firstPersona == null) return;
				final SchoolPersona selectedPersona = firstPersona;
				// The shared user updater keeps the stored current user in step with the school
				// change before the callback reports the selection.
				bridge.putUserSchoolId(schoolId, selectedPersona.id, createUserUpdateCallback(), new PutRequestCallBack<User>() {
					@Override
					protected void requestResult(@Nullable User user) {
						if (user == null) return;
						callback.result(new Tuple2<>(selectedPersona, loginPersonas));
					}
				});
			}
		});
	}
	
	void loadSchool(String schoolName, String userEmail, int schoolEnv, GetRequestCallBack<School> callBack) {
		bridge.getSchoolOnOtherEnv(schoolName, userEmail, schoolEnv, callBack);
	}
	
	public void getUserCalendarsByType(int filterCalendarIds, GetRequestCallBack<ResourcesListResource<UserCalendar>> callBack) {
		bridge.getUserCalendarsByType(filterCalendarIds, callBack);
	}

	public void getUserEvent(int eventId, GetRequestCallBack<UserEvent> callBack) {
		// Passes whether a session exists, rather than the session id itself.
		bridge.getUserEvent(currentSessionId() != null, eventId, callBack);
	}

	public void getUserCalendar(int calendarId, GetRequestCallBack<UserCalendar> callBack) {
		bridge.getUserCalendar(currentSessionId(), calendarId, callBack);
	}
	
	public void getUserEventsForCalendarId(int calendarId, GetRequestCallBack<ResourcesListResource<UserEvent>> callBack) {
		bridge.getAllUserEventsForCalendarId(currentSessionId(), calendarId, callBack);
	}
	
	public void getAllUserEvents(GetRequestCallBack<ResourcesListResource<UserEvent>> callBack) {
		bridge.getAllUserEvents(callBack);
	}
	
	public void getFollettBookstore(int id, GetRequestCallBack<FollettBookstore> callBack) {
		bridge.getFollettBookstore(id, callBack);
	}
	
	public void searchResources(String searchString, GetRequestCallBack<ResourcesListResource<Search>> callBack) {
		// The last flag is the inverse of the school session's social setting, so it is true when
		// social features are off.
		bridge.getSearch(currentSessionId(), searchString, !controller.getDataSource().getSchoolSession().isSocialEnabled(), callBack);
	}
	
	public void updatePassword(String currentPassword, String newPassword,
							   PutRequestCallBack<User> callBack) {
		bridge.putUserPassword(currentPassword, newPassword, callBack);
	}
	
	public void updateSchoolPersona(int userSchoolPersonaId, PutRequestCallBack<User> callBack) {
		// Goes through the shared user updater, so the stored current user follows the persona
		// change on success.
		bridge.putUserSchoolPersonaId(userSchoolPersonaId, createUserUpdateCallback(), callBack);
	}
	
	public void updateUserSchool(int userSchoolId, int userPersonaId, @Nullable PutRequestCallBack<User> callBack) {
		// Three callbacks get the same response: the shared user updater; a notification-center
		// refresh that runs whether or not the update worked; and the caller's callback, which may
		// be null.
		bridge.putUserSchoolId(userSchoolId, userPersonaId, createUserUpdateCallback(), new PutRequestCallBack<User>() {
			@Override
			protected void requestResult(@Nullable User result) {
				controller.getNotificationCenter().refresh();
			}
		}, callBack);
	}
	
	public void loginToSchool(int schoolId, int personaId, @NonNull final ResultCallback2<User> callback) {
		// Moves the signed-in user to the chosen school and persona; the updated user, or null on
		// failure, goes to the callback.
		updateUserSchool(schoolId, personaId, new PutRequestCallBack<User>() {
			@Override
			protected void requestResult(@Nullable User user, int code, String body) {
				// On failure, showApiError receives the response code before the callback is given
				// null.
				if (user == null)
					controller.showApiError(code);
				callback.result(user);
			}
		});
	}
	
	public void deleteCurrentUser(final String currentPassword, final boolean accountOnly, final DeleteRequestCallBack<User> callBack) {
		bridge.deleteCurrentUser(currentPassword, accountOnly, callBack);
	}
	
	public void deleteCampusWallThread(final int threadId, final @NonNull DeleteRequestCallBack<CampusWallThread> callback) {
		// The caller's callback comes first and the model callback second. The social content
		// model drops the thread only after a successful delete.
		bridge.deleteCampusWallThread(threadId, callback,
		new DeleteRequestCallBack<CampusWallThread>() {
			@Override
			public void requestResult(boolean success) {
				if (success)
					controller.getSocialContentModel().onCampusWallThreadDeleted(threadId);
			}
		});
	}
	
	public void getArticleResourcesForStore(int storeId, int pageNumber, int resourcesPerPage, @Nullable String searchTerm, GetRequestCallBack<ResourcesListResource<ArticleResource>> callBack) {
		bridge.getArticleResourcesForStore(currentSessionId(), storeId, pageNumber, resourcesPerPage, searchTerm, callBack);
	}
	
	public void getArticleResourcesForCalendar(int calendarId, int pageNumber, int resourcesPerPage, @Nullable String searchTerm, GetRequestCallBack<ResourcesListResource<ArticleResource>>... callbacks) {
		bridge.getArticleResourcesForCalendar(currentSessionId(),  calendarId, pageNumber, resourcesPerPage, searchTerm, callbacks);
	}
	
	public void getArticleResource(int articleId, GetRequestCallBack<ArticleResource> callBack) {
		bridge.getArticleResourceById(currentSessionId(), articleId, callBack);
	}
	
	public void getAdvisors(int calendarId, int pageNumber, Integer resourcesPerPage, GetRequestCallBack<ResourcesListResource<Advisor>> callBack) {
		bridge.getAdvisors(calendarId, pageNumber, resourcesPerPage, callBack);
	}
	
	public void getUserFavorites(boolean includeItemDetails, GetRequestCallBack<ResourcesListResource<UserFavorite>>... callBacks) {
		bridge.getUserFavorites(includeItemDetails, callBacks);
	}
	
	/**
	 * Reuses the bulk path with a one-item list and narrows the list result to one favorite. A
	 * failed request or an empty list gives a result with a null resource; otherwise the first
	 * returned favorite is used. The original response details are kept in both cases.
	 */
	public void addFavorite(@NonNull UserFavorite favorite, @Nullable final PostRequestCallBack<UserFavorite> callback) {
		addFavorites(Collections.singletonList(favorite), new PostRequestCallBack<ResourcesListResource<UserFavorite>>() {
			@Override
			protected void requestResult(@NonNull SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<UserFavorite>> result) {
				if (callback != null)
					callback.requestCompleted(result.resource == null || result.resource.resourcesList.isEmpty() ? new SLMAPIWebServiceCaller.SLMAPIRequestResult<UserFavorite>(result, null) :
												  new SLMAPIWebServiceCaller.SLMAPIRequestResult<UserFavorite>(result, result.resource.resourcesList.get(0)));
			}
		});
	}
	
	public void addFavorites(@NonNull final List<UserFavorite> favorites, @Nullable final PostRequestCallBack<ResourcesListResource<UserFavorite>> callback) {
		final Object waitForUserUpdate = new Object();
		controller.getSessionManager().addPendingUpdate(waitForUserUpdate);
		// The request body is built from (obj_type, obj_id) pairs. For example, two favorites of
		// type 3 with ids 10 and 11 become [(3,10),(3,11)].
		ArrayList<Tuple2<Integer, Integer>> objectTypeIds = new ArrayList<>();
		for (final UserFavorite favorite : favorites)
			objectTypeIds.add(new Tuple2<>(favorite.obj_type, favorite.obj_id));
		
		bridge.postUserFavorite(objectTypeIds, new PostRequestCallBack<ResourcesListResource<UserFavorite>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserFavorite> result, int responseCode, String responseMsg) {
				// Each favorite the server returns is added to the local user data. The pending
				// token is then released whether or not the request succeeded.
				if (result != null) {
					for (UserFavorite favorite : result.resourcesList) {
						controller.getModel().getUserData().addFavorite(favorite);
					}
				}
				controller.getSessionManager().removePendingUpdate(waitForUserUpdate);
			}
		}, callback);
	}
	
	public void removeFavorite(final int favoriteId, @Nullable final DeleteRequestCallBack<UserFavorite> callback) {
		final Object waitForUserUpdate = new Object();
		controller.getSessionManager().addPendingUpdate(waitForUserUpdate);
		// The local favorite is removed only on success. The token is released in every case, and
		// the caller's callback receives the same response.
		bridge.deleteUserFavorite(favoriteId, new DeleteRequestCallBack<UserFavorite>() {
			@Override
			public void requestResult(boolean isSuccess) {
				if (isSuccess)
					controller.getModel().getUserData().removeFavorite(favoriteId);
				controller.getSessionManager().removePendingUpdate(waitForUserUpdate);
			}
		}, callback);
	}
	
	public void getUserFinance(GetRequestCallBack<UserFinance> callBack) {
		bridge.getUserFinance(callBack);
	}
	
	public void getFormBlocks(int formId, GetRequestCallBack<ResourcesListResource<FormBlock>> callBack) {
		bridge.getFormBlocks(formId, callBack);
	}
	
	public void getUserNotificationSettings(GetRequestCallBack<ResourcesListResource<UserNotificationSetting>> callBack) {
		bridge.getUserNotificationSettings(callBack);
	}
	
	public void updateUserNotificationSettings(int categoryId, List<UserNotificationSettingPutRequestParamSet.NotificationSettingParamEntry> paramEntries, PutRequestCallBack<PlainTextResource> callback) {
		bridge.putUserNotificationSettings(categoryId, paramEntries, callback);
	}
	
	public void getUserNotificationCategories(@NonNull GetRequestCallBack<ResourcesListResource<UserNotificationCategory>> callBack) {
		bridge.getUserNotificationCategories(callBack);
	}
	
	public void getCurrentUserBlockList(GetRequestCallBack<ResourcesListResource<User>> callBack) {
		bridge.getCurrentUserBlockList(callBack);
	}
	
	public void getCurrentUserSchoolCourses(GetRequestCallBack<ResourcesListResource<SchoolCourse>> callBack) {
		bridge.getCurrentUserSchoolCourses(callBack);
	}
	
	public void updateUserFavoritesOrder(@NonNull List<Integer> orderedFavoritesIds, @Nullable final ResultCallback2<Integer> callback) {
		final Object waitForUserUpdate = new Object();
		controller.getSessionManager().addPendingUpdate(waitForUserUpdate);
		// The caller hears the response code first. When a list comes back, the local favorites
		// are replaced by the server's ordering, and the token is released last.
		bridge.putUserFavoritesOrder(orderedFavoritesIds, new PutRequestCallBack<ResourcesListResource<UserFavorite>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserFavorite> result, int responseCode, String responseMsg) {
				ResultCallback2.result(callback, responseCode);
				if (result != null)
					controller.getModel().getUserData().setFavorites(result.resourcesList);
				controller.getSessionManager().removePendingUpdate(waitForUserUpdate);
			}
		});
	}

	public void updateFirstName(String firstName, PutRequestCallBack<User> userPutRequestCallBack) {
		// The name, looking-for, email and terms updates all share createUserUpdateCallback, so on
		// success the stored current user is replaced by the server's copy.
		bridge.putUserFirstName(firstName, createUserUpdateCallback(), userPutRequestCallBack);
	}

	public void updateLastName(String lastName, PutRequestCallBack<User> userPutRequestCallBack) {
		bridge.putUserLastName(lastName, createUserUpdateCallback(), userPutRequestCallBack);
	}

	public void updateLookingFor(String lookingFor, PutRequestCallBack<User> userPutRequestCallBack) {
		bridge.putUserLookingFor(lookingFor, createUserUpdateCallback(), userPutRequestCallBack);
	}

	public void addSecondaryEmail(String email, PutRequestCallBack<User> callback) {
		bridge.putCurrentUserSecondaryEmailAdd(email, createUserUpdateCallback(), callback);
	}

	public void removeSecondaryEmail(String email) {
		// Sends only the shared user updater, so nothing reports back to a caller.
		bridge.putCurrentUserSecondaryEmailRemove(email, createUserUpdateCallback());
	}

	/**
	 * A successful block triggers a full reload of the current user from the server, on top of the
	 * caller's callback.
	 */
	public void blockUser(int blockedUserId, PutRequestCallBack<User> callback) {
		bridge.putUserBlock(blockedUserId,
		new PutRequestCallBack<User>() {
			@Override
			public void requestResult(User user, int responseCode, String responseMessage) {
				if (user != null)
					reloadCurrentUser();
			}
		}, callback);
	}

	public void unblockUser(int blockedUserId, PutRequestCallBack<User> callback) {
		bridge.putUserUnblock(blockedUserId, callback);
	}

	public void unfriendUser(int unfriendedUserId, PutRequestCallBack<User> callback) {
		// Like blockUser: a successful unfriend reloads the current user.
		bridge.putUserUnfriend(unfriendedUserId,
		new PutRequestCallBack<User>() {
			@Override
			public void requestResult(User user, int responseCode, String responseMessage) {
				if (user != null)
					reloadCurrentUser();
			}
		}, callback);
	}

	/**
	 * When the id is the signed-in user's, the request goes through refreshCurrentUser, so the
	 * stored current user is updated too. Any other id is fetched without touching the session.
	 */
	public void getUserById(int userId, GetRequestCallBack<User> callBack) {
		User currentUser = controller.getSessionManager().getCurrentUser();
		if (currentUser != null && currentUser.id == userId)
			refreshCurrentUser(callBack);
		else
			bridge.getUserFromId(userId, callBack);
	}

	public void searchUsersByName(String name, GetRequestCallBack<ResourcesListResource<User>> callBack) {
		bridge.getUserListFromName(name, 50, callBack);
	}

	public void getUserFriends(int pageNumber, int resourcesPerPage, int searchSimilarity, int activeSimilarity, GetRequestCallBack<ResourcesListResource<User>> callBack) {
		bridge.getUserFriends(pageNumber, resourcesPerPage, searchSimilarity, activeSimilarity, callBack);
	}

	public void getFriendRequestsIncoming(int pageNumber, GetRequestCallBack<ResourcesListResource<FriendRequest>> callBack) {
		bridge.getFriendRequestIncoming(pageNumber, callBack);
	}

	public void respondFriendRequest(int friendId, final boolean acceptRequest, PutRequestCallBack<PlainTextResource> callBack) {
		// Only an accepted request that succeeded reloads the current user. The notification
		// center refreshes for both accept and decline, whether or not the request worked.
		bridge.putFriendRequest(friendId, acceptRequest,
		new PutRequestCallBack<PlainTextResource>() {
			@Override
			public void requestResult(PlainTextResource result, int responseCode, String responseMessage) {
				if (acceptRequest && result != null) reloadCurrentUser();
				controller.getNotificationCenter().refresh();
			}
		}, callBack);
	}

	public void createFriendRequest(int friendId, PostRequestCallBack<FriendRequest> callback) {
		bridge.postFriendRequest(friendId, callback);
	}

	/**
	 * With channels disabled, an empty list is returned without a request. Null instead means the
	 * request failed, so callers can tell the two cases apart.
	 */
	public void getUserChannelInvites(final ResultCallback<List<ChannelMembershipRequest>> callback) {
		if (!controller.getDataSource().getSchoolSession().isChannelsEnabled()) {
			callback.result(new ArrayList<ChannelMembershipRequest>());
			return;
		}

		bridge.getUserChannelInvites(new GetRequestCallBack<ResourcesListResource<ChannelMembershipRequest>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<ChannelMembershipRequest> result) {
				if (result == null)
					callback.result(null);
				else
					callback.result(result.resourcesList);
			}
		});
	}

	/**
	 * Same contract as getUserChannelInvites: an empty list when channels are off, null on
	 * failure.
	 */
	public void getUserChannels(final @NonNull ResultCallback<List<Channel>> callback) {
		if (!controller.getDataSource().getSchoolSession().isChannelsEnabled()) {
			callback.result(new ArrayList<Channel>());
			return;
		}

		bridge.getUserChannels(new GetRequestCallBack<ResourcesListResource<Channel>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<Channel> result) {
				if (result == null)
					callback.result(null);
				else
					callback.result(result.resourcesList);
			}
		});
	}
	
	public void respondChannelInvite(final int membershipRequestId, final boolean acceptInvite, @NonNull PutRequestCallBack<PlainTextResource> callBack) {
		bridge.putUserChannelInviteResponse(membershipRequestId, acceptInvite, new ChannelInviteCallback(this, callBack));
	}
	
	public void updateChannelComment(final int commentId, final String commentText, final List<String> urlAttachments, final PutRequestCallBack<ChannelComment> callback) {
		// Edits are made under the member identity currently chosen in the community model. A
		// successful edit is also passed to the social content model.
		bridge.putChannelComment(currentUseAsMember(), commentId, commentText, urlAttachments, new PutRequestCallBack<ChannelComment>() {
			@Override
			protected void requestResult(@Nullable ChannelComment result) {
				if (result == null) return;
				controller.getSocialContentModel().onChannelCommentUpdated(result);
			}
		}, callback);
	}
	
	public void getChannel(int channelId, GetRequestCallBack<Channel> callback) {
		bridge.getChannel(currentUseAsMember(), channelId, callback); 
	} 

	public void getChannelComments(final int channelId, final int parentChannelCommentId, final int pageNumber, final int resourcesPerPage, GetRequestCallBack<ResourcesListResource<ChannelComment>> callback) {
		// A read marker is attached only for page 1, so opening comments marks them read once and
		// further paging does not. For later pages null is passed in its place.
		GetRequestCallBack<ResourcesListResource<ChannelComment>> onFirstPage = pageNumber == 1 ? new GetRequestCallBack<ResourcesListResource<ChannelComment>>() {
			@Override
			protected void requestResult(ResourcesListResource<ChannelComment> result) {
					if (result == null) return;
					controller.getSocialContentModel().onChannelCommentsRead(parentChannelCommentId);
			}
		} : null;
		bridge.getChannelComments(currentUseAsMember(), channelId, parentChannelCommentId, pageNumber, resourcesPerPage, callback, onFirstPage);
	}
	
	public void deleteChannelComment(final int channelId, final int channelCommentId, final @NonNull DeleteRequestCallBack<ChannelComment> callback) {
		// channelId is used only to tell the model where the comment was; the server request needs
		// just the comment id. The model is updated only on success.
		bridge.deleteChannelComment(channelCommentId, callback,
		new DeleteRequestCallBack<ChannelComment>() {
			@Override
			public void requestResult(boolean success) {
				if (success)
					controller.getSocialContentModel().onChannelCommentDeleted(channelId, channelCommentId);
			}
		});
	}
	
	public void getChannelMembershipRequest(int channelMembershipRequestId, GetRequestCallBack<ChannelMembershipRequest> callback) {
		bridge.getChannelMembershipRequest(channelMembershipRequestId, callback);
	}
	
	public void createChannelMembershipRequest(final int channelId, final PostRequestCallBack<PlainTextResource> callBack) {
		// The result is held back until the community model has reloaded channels. When the caller
		// hears back, even on failure, the channel list already reflects the request.
		bridge.postChannelMembershipRequest(channelId, new PostRequestCallBack<PlainTextResource>() {
			@Override
			protected void requestResult(@NonNull final SLMAPIWebServiceCaller.SLMAPIRequestResult<PlainTextResource> result) {
				controller.getCommunityModel().reloadChannels(new ResultCallback<Void>() {
					@Override
					public void result(@Nullable Void param) {
						callBack.requestCompleted(result);
					}
				});
			}
		});
	}
	
	public void deleteChannelMembershipRequest(int channelMembershipRequestId, DeleteRequestCallBack<ChannelMembershipRequest> callback) {
		bridge.deleteChannelMembershipRequest(channelMembershipRequestId, callback);
	}
	
	public void deleteChannelMember(int channelMemberId, final @NonNull DeleteRequestCallBack<ChannelMember> callBack) {
		// Same hold-back as membership requests: channels reload before the caller sees the delete
		// result.
		bridge.deleteChannelMember(channelMemberId, new DeleteRequestCallBack<ChannelMember>() {
			@Override
			protected void requestResult(@NonNull final SLMAPIWebServiceCaller.SLMAPIRequestResult<ChannelMember> result) {
				controller.getCommunityModel().reloadChannels(new ResultCallback<Void>() {
					@Override
					public void result(@Nullable Void param) {
						callBack.requestCompleted(result);
					}
				});
			}
		});
	}
	
	public void getChannelMembers(int channelId, int pageNumber, int resourcesPerPage, @Nullable String searchString, GetRequestCallBack<ResourcesListResource<ChannelMember>> callback) {
		bridge.getChannelMembers(channelId, pageNumber, resourcesPerPage, searchString, callback);
	}
	
	public void getChannels(int currentPage, int resourcesPerPage, @Nullable String searchTerm, GetRequestCallBack<ResourcesListResource<Channel>> callback) {
		bridge.getChannels(currentUseAsMember(),currentPage, resourcesPerPage, false,  searchTerm, callback);
	}
	
	/**
	 * Explicit member info lets a caller list channels for an identity other than the current
	 * acting one. Null means the request failed.
	 */
	public void getChannelsAsMember(@Nullable final CommunityMemberInterface.UseAsMemberInfo parsedUseAsMemberInfo, final @NonNull ResultCallback<List<Channel>> callback) {
		bridge.getAllChannelsAsMember(parsedUseAsMemberInfo, new GetRequestCallBack<ResourcesListResource<Channel>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<Channel> result) {
				if (result == null)
					callback.result(null);
				else
					callback.result(result.resourcesList);
			}
		});
	}
	
	public void createChannelComment(final int channelId, final int linkedChannelCommentId, String commentText, final List<String> urlAttachments, final PostRequestCallBack<ChannelComment> callback) {
		// Posted under the current acting identity; a created comment is also handed to the social
		// content model.
		bridge.postChannelComment(currentUseAsMember(), channelId, linkedChannelCommentId, commentText, urlAttachments, new PostRequestCallBack<ChannelComment>() {
			@Override
			protected void requestResult(ChannelComment result) {
				if (result == null) return;
				controller.getSocialContentModel().onChannelCommentCreated(result);
			}
		}, callback);
	}

	public void deleteChannelPost(final int channelPostId, final @NonNull DeleteRequestCallBack<ChannelPost> callback) {
		// The model drops the post only when the server confirms the delete.
		bridge.deleteChannelPost(channelPostId, callback,
		new DeleteRequestCallBack<ChannelPost>() {
			@Override
			public void requestResult(boolean success) {
				if (success)
					controller.getSocialContentModel().onChannelPostDeleted(channelPostId);
			}
		});
	}

	public void getChannelPost(int channelPostId, GetRequestCallBack<ChannelPost> callback) {
		bridge.getChannelPost(currentUseAsMember(), channelPostId, callback);
	}

	public void getChannelPosts(int channelId, int currentPage, int resourcesPerPage, String searchTerm, GetRequestCallBack<ResourcesListResource<ChannelPost>> callback) {
		bridge.getChannelPosts(currentUseAsMember(), channelId, currentPage, resourcesPerPage, searchTerm, callback);
	}

	/**
	 * Likes come back as channel members and are converted to community members by
	 * deliverCommunityMembers.
	 */
	public void getChannelPostLikes(int channelId, int channelCommentId, int pageNumber, int resourcesPerPage, @NonNull final ResultCallback<List<CommunityMemberInterface>> callback) {
		bridge.getChannelPostLikes(channelId, channelCommentId, pageNumber, resourcesPerPage, new GetRequestCallBack<ResourcesListResource<ChannelMember>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<ChannelMember> result) {
				deliverCommunityMembers(result, callback);
			}
		});
	}

	/**
	 * Liking posts a like and unliking deletes it. Both report through onDone, which tells the
	 * caller first and then, on success, calls onChannelPostLiked for likes and unlikes alike.
	 */
	public void setChannelPostLiked(final int channelPostId, boolean isLiked, @NonNull final ResultCallback2<Boolean> callback) {
		final ResultCallback2<Boolean> onDone = new ResultCallback2<Boolean>() {
			@Override
			public void result(@NonNull Boolean param) {
				ResultCallback2.result(callback, param);
				if (param) {
					controller.getSocialContentModel().onChannelPostLiked(channelPostId);
				}
			}
		};

		if (isLiked)
			bridge.postChannelPostLike(channelPostId, new PostRequestCallBack<ChannelPostInteraction>() {
				@Override
				protected void requestResult(@Nullable ChannelPostInteraction result) {
					onDone.result(result != null);
				}
			});
		else
			bridge.deleteChannelPostLikeReaction(channelPostId, new DeleteRequestCallBack<ChannelPostInteraction>() {
				@Override
				public void requestResult(boolean success) {
					onDone.result(success);
				}
			});
	}

	public void updateChannelPost(int channelPostId, String postText, List<String> urlAttachments, PutRequestCallBack<ChannelPost> callback) {
		// Edits use the current acting identity; a successful edit updates the social content
		// model.
		bridge.putChannelPost(currentUseAsMember(), channelPostId, postText, urlAttachments, new PutRequestCallBack<ChannelPost>() {
			@Override
			protected void requestResult(@Nullable ChannelPost result) {
				if (result == null) return;
				controller.getSocialContentModel().onChannelPostUpdated(result);
			}
		}, callback);
	}

	public void createChannelPost(int channelId, String postText, List<String> urlAttachments, PostRequestCallBack<ChannelPost> callback) {
		// A created post goes to the social content model; the caller's callback gets the same
		// response.
		bridge.postChannelPost(currentUseAsMember(), channelId, postText, urlAttachments, new PostRequestCallBack<ChannelPost>() {
			@Override
			protected void requestResult(ChannelPost result) {
				if (result == null) return;
				controller.getSocialContentModel().onChannelPostCreated(result);
			}
		}, callback);
	}

	public void flagChannelPost(int channelPostId) {
		bridge.postChannelPostFlag(channelPostId);
	}

	public void getUserChatMessages(final int receivingUserId, final int pageNumber, final int resourcesPerPage, GetRequestCallBack<ResourcesListResource<UserChatMessage>> getApiRequestCallBack) {
		// The read marker is raised only when the first page arrives successfully, so loading
		// older pages does not count as reading new messages.
		bridge.getUserChatMessages(receivingUserId, pageNumber, resourcesPerPage, getApiRequestCallBack, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
			@Override
			public void requestResult(ResourcesListResource<UserChatMessage> result, int responseCode, String responseMessage) {
				if (result != null && pageNumber == 1) {
					controller.getCommunityModel().onChatMessagesRead();
				}
			}
		});
	}
	
	public void deleteChatMessage(int chatMessageId, DeleteRequestCallBack<UserChatMessage> deleteRequestCallBack) {
		bridge.deleteChatMessage(chatMessageId, deleteRequestCallBack);
	}
	
	public void deleteChatMessageBulk(int receiverId, DeleteRequestCallBack<UserChatMessage> deleteRequestCallBack) {
		bridge.deleteChatMessageBulk(receiverId, deleteRequestCallBack);
	}
	
	public void acceptTermsOfUse(long affirmationId, @NonNull PutRequestCallBack<User> callBack) {
		// Goes through the shared user updater, so the stored user reflects the accepted terms
		// once the server answers.
		bridge.putUserTOUAccepted(affirmationId, createUserUpdateCallback(), callBack);
	}

	public void getSchoolCourseMaterials(Set<String> courseKeys, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>> callback) {
		// Adds the current session id and school id, and wraps the callback in an array for the
		// bridge's varargs parameter.
		bridge.getSchoolCourseMaterial(currentSessionId(), controller.getSessionManager().getSchoolId(), courseKeys, new GetRequestCallBack[]{callback});
	}
	
	public void getStore(int storeId, GetRequestCallBack<Store> callBack) {
		bridge.getStore(currentSessionId(), storeId, callBack);
	}
	
	public void getStores(Integer schoolId, int pageNumber, int resultsPerPage, String searchTerm, GetRequestCallBack<ResourcesListResource<Store>> callBack) {
		// Picks the coordinates sent with the store query. Example: schoolId 16 sends null
		// coordinates. schoolId 5 with a loaded school at 40.1, -88.2 sends those coordinates.
		// With no loaded school, 0.0, 0.0 is sent. A null schoolId takes the second branch.
		final Double schoolLatitude, schoolLongitude;
		if (schoolId != null && (schoolId.intValue() == 0 || schoolId.intValue() == 16)) {
			schoolLatitude = null;
			schoolLongitude = null;
		}
		else {
			School currentSchool = controller.getDataSource().getSchoolSession().getSchool();
			if (currentSchool == null) {
				schoolLatitude = 0.0;
				schoolLongitude = 0.0;
			}
			else {
				schoolLatitude = currentSchool.latitude;
				schoolLongitude = currentSchool.longitude;
			}
		}
		
		bridge.getStores(currentSessionId(), schoolId, schoolLatitude, schoolLongitude,
						 pageNumber, resultsPerPage, searchTerm, callBack);
	}
	
	public void getSchoolTerms(GetRequestCallBack<ResourcesListResource<SchoolTerm>> callBack) {
		bridge.getSchoolTerms(callBack);
	}
	
	public void submitEventBasicFeedback(int eventId, int rating, String comment, PutRequestCallBack<Event> callback) {
		bridge.putEventBasicFeedback(eventId, rating, comment, callback);

	}
	
	public void putEventAttendance(@NonNull AttendanceEntryInterface.AttendanceMethod attendanceMethod, String manualCode, PutRequestCallBack<Event> callback) {
		bridge.putEventAttendance(attendanceMethod, manualCode, callback);
	}
	
	public void putUserEventAttendance(@NonNull AttendanceEntryInterface.AttendanceMethod attendanceMethod, String manualCode, PutRequestCallBack<UserEvent> callback) {
		bridge.putUserEventAttendance(attendanceMethod, manualCode, callback);
	}
	
	public void updateUserEventFeedback(int eventId, int rating, String comment, PutRequestCallBack<UserEvent> callback) {
		bridge.putUserEventBasicFeedback(eventId, rating, comment, callback);
	}
	
	public void getEventsVerifiedAttended(final ResultCallback<List<Event>> callback) {
		// getFullResourceList is given a fetcher that requests one page at a time and a callback
		// for the resulting list. Inside getResourceList the parameter named callback shadows the
		// outer ResultCallback and means the page callback.
		bridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<Event>() {
			@Override
			public void getResourceList(int currentPage, int resourcesPerPage, GetRequestCallBack<ResourcesListResource<Event>> callback) {
				bridge.getEventVerifiedAttended(currentPage, resourcesPerPage, callback);
			}
		},
		new GetRequestCallBack<ResourcesListResource<Event>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<Event> result) {
				if (result == null) {
					callback.result(null);
					return;
				}
				// Example: events with rating_scale_maximum values 5, -1 and 10 keep the first and
				// third; a failed request gives null instead of a list.
				List<Event> unratedEvents = new ArrayList<>();
				for (Event event : result.resourcesList)
					if (event.rating_scale_maximum != -1L) /* Keep only events that have a rating scale */
						unratedEvents.add(event);
				callback.result(unratedEvents);
			}
		});
	}
	
	public void getUserEventsVerifiedAttended(final ResultCallback<List<UserEvent>> callback) {
		bridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<UserEvent>() {
			@Override
			public void getResourceList(int currentPage, int resourcesPerPage, GetRequestCallBack<ResourcesListResource<UserEvent>> callback) {
				bridge.getUserEventVerifiedAttended(currentPage, resourcesPerPage, callback);
			}
		},
		new GetRequestCallBack<ResourcesListResource<UserEvent>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserEvent> result) {
				if (result == null) {
					callback.result(null);
					return;
				}
				// Same filter for user events: e.g. values 3 and -1 keep only the first.
				List<UserEvent> unratedEvents = new ArrayList<>();
				for (UserEvent event : result.resourcesList)
					if (event.rating_scale_maximum != -1) /* Keep only events that have a rating scale */
						unratedEvents.add(event);
				callback.result(unratedEvents);
			}
		});
	}
	
	public void getEvent(final int eventId, GetRequestCallBack<Event> callback) {
		bridge.getEvent(currentSessionId(), eventId, callback);
	}
	
	public void getEventsForStore(int storeId, int currentPage, int resourcesPerPage, GetRequestCallBack<ResourcesListResource<Event>> callback) {
		bridge.getEventsForStoreId(currentSessionId(), storeId, currentPage, resourcesPerPage, callback);
	}
	
	public void getAttendedEventsForStore(int storeId, GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>> callback) {
		bridge.getAllAttendedEventsForStoreId(storeId, callback);
	}
	
	public void getAttendedUserEventsForCalendar(int userCalendarId, GetRequestCallBack<ResourcesListResource<UserEvent>> callback) {
		bridge.getAllAttendedUserEventsForCalendar(currentSessionId(), userCalendarId, callback);
	}
	
	public void getAttendedServiceProviders(int campusServiceProviderId, GetRequestCallBack<ResourcesListResource<CampusServiceProvider>> callback) {
		bridge.getAllAttendedServiceProvidersByServiceId(campusServiceProviderId, callback);
	}
	
	public void getDeals(@Nullable Integer storeIdSeedValue, int currentPage, int resourcesPerPage, GetRequestCallBack<ResourcesListResource<Deal>> callback) {
		bridge.getDeals(currentSessionId(), storeIdSeedValue, currentPage, resourcesPerPage, callback);
	}
	
	public void getDealById(int dealId, GetRequestCallBack<Deal> callback) {
		bridge.getDealById(currentSessionId(), dealId, callback);
	}
	
	public void getStoreAnnouncements(int storeId, int currentPage, GetRequestCallBack<ResourcesListResource<StoreAnnouncement>> callback) {
		bridge.getStoreAnnouncements(currentSessionId(), storeId, currentPage, callback);
	}
	
	public void getCampusLinks(int currentPage, int resourcesPerPage, List<Integer> campusLinkIds, GetRequestCallBack<ResourcesListResource<CampusLink>> callback) {
		bridge.getCampusLinks(currentSessionId(), currentPage, resourcesPerPage, campusLinkIds, callback);
	}
	
	public void getCampusLink(int campusLinkId, GetRequestCallBack<CampusLink> callback) {
		bridge.getCampusLink(currentSessionId(), campusLinkId, callback);
	}
	
	public void getCampusLinkFromDeepLink(@NonNull String deepLink, GetRequestCallBack<CampusLink> callback) {
		bridge.getCampusLinkFromDeepLink(currentSessionId(), deepLink, callback);
	}
	
	public void getCampusEvents(int currentPage, int resourcesPerPage, String searchString, GetRequestCallBack<ResourcesListResource<Event>> callback) {
		bridge.getCampusEvents(currentSessionId(), currentPage, resourcesPerPage, searchString, callback);
	}
	
	public void getCampusService(int campusServiceId, GetRequestCallBack<CampusService> callback) {
		bridge.getCampusService(currentSessionId(), campusServiceId, callback);
	}
	
	public void getCampusPois(int currentPage, int resourcesPerPage, String searchString, GetRequestCallBack<ResourcesListResource<CampusPOI>> callback) {
		bridge.getCampusPOIs(currentSessionId(), currentPage, resourcesPerPage, searchString, callback);
	}

	public void loadCampusPoiCategories(final ResultCallback<Tuple2<List<CampusPOICategory>, List<CampusPOI>>> callback) {
		// The session id is read once and reused for both requests, so the categories and POIs are
		// fetched with the same session.
		final Integer sessionId = currentSessionId();
		bridge.getCampusPOICategories(sessionId, new GetRequestCallBack<ResourcesListResource<CampusPOICategory>>() {
			@Override
			protected void requestResult(@Nullable final ResourcesListResource<CampusPOICategory> campusPoiCategories) {
				// Categories must load before POIs are requested; a failure at either step yields
				// null, and the map model is left untouched.
				if (campusPoiCategories == null) {
					callback.result(null);
					return;
				}
				
				bridge.getAllCampusPOIs(sessionId, new GetRequestCallBack<ResourcesListResource<CampusPOI>>() {
					@Override
					protected void requestResult(@Nullable final ResourcesListResource<CampusPOI> pois) {
						if (pois == null) {
							callback.result(null);
							return;
						}
						
						// The filtered categories go to the map model before the caller is told,
						// so the map already has them when the callback runs.
						final Tuple2<List<CampusPOICategory>, List<CampusPOI>> result = filterCampusPoiCategories(campusPoiCategories, pois);
						controller.getMapModel().setPoiCategories(result.get1());
						
						callback.result(result);
					}
				});
			}
		});
	}
	
	/* Keeps only building, dining and location categories that have POIs, and only the POIs of those categories */
	@NonNull
	private Tuple2<List<CampusPOICategory>, List<CampusPOI>> filterCampusPoiCategories(final @NonNull ResourcesListResource<CampusPOICategory> campusPoiCategories, final @NonNull ResourcesListResource<CampusPOI> pois) {
		final List<CampusPOICategory> campusPoiCategoriesList = campusPoiCategories.resourcesList;
		final List<CampusPOI> poiList = pois.resourcesList;
		
		// Collects every category id referenced by a POI. A category survives only if it is in
		// this set and of building, dining or location type. Each dropped category's id is taken
		// out of the set, so that category's POIs are removed in the next loop.
		Set<Integer> linkedCategoryIds = new TreeSet<>();
		for (final CampusPOI poi : poiList)
			linkedCategoryIds.add(poi.category_id);
		for (final Iterator<CampusPOICategory> iterator = campusPoiCategoriesList.iterator(); iterator.hasNext(); ) {
			final CampusPOICategory category = iterator.next();
			if (linkedCategoryIds.contains(category.id) &&
				(category.category_type_id == CampusPOICategory.CategoryType.BUILDING.categoryType ||
				 category.category_type_id == CampusPOICategory.CategoryType.DINING.categoryType ||
				 category.category_type_id == CampusPOICategory.CategoryType.LOCATION.categoryType))
				continue;
			iterator.remove();
			linkedCategoryIds.remove(category.id);
		}
		// Example: POIs in categories 1, 2, 2 and 5, with categories 1 BUILDING, 2 of another
		// type, 3 DINING and 5 LOCATION. Categories 1 and 5 remain (2 has the wrong type, 3 has no
		// POIs), along with the POIs of 1 and 5.
		for (Iterator<CampusPOI> iterator = poiList.iterator(); iterator.hasNext(); ) {
			final CampusPOI poi = iterator.next();
			if (!linkedCategoryIds.contains(poi.category_id))
				iterator.remove();
		}
		
		// Both lists are the ones held inside the input resources and were edited in place through
		// their iterators, so the inputs reflect the filtering too.
		return new Tuple2<>(campusPoiCategoriesList, poiList);
	}
	
	public void getCampusPoi(int campusPOIId, final Integer userLocationId, GetRequestCallBack<CampusPOI> callback) {
		bridge.getCampusPOI(currentSessionId(), campusPOIId, userLocationId, callback);
	}
	
	public void getCampusServiceCategories(GetRequestCallBack<ResourcesListResource<CampusServiceCategory>> callback) {
		bridge.getCampusServicesCategories(currentSessionId(), callback);
	}
	
	public void getCampusServicesByIds(@NonNull List<Integer> campusServiceIds, GetRequestCallBack<ResourcesListResource<CampusService>> callback) {
		bridge.getCampusServices(currentSessionId(), campusServiceIds, callback);
	}
	
	public void getCampusServiceByStoreId(int storeId, GetRequestCallBack<CampusService> callback) {
		bridge.getCampusServiceByStoreId(currentSessionId(), storeId, callback);
	}
	
	public void getCampusServicesByFilter(String campusServiceCategoryId, String loungeId, String searchString, int currentPage, int resourcesPerPage, GetRequestCallBack<ResourcesListResource<CampusService>> callback) {
		bridge.getCampusServices(currentSessionId(), campusServiceCategoryId, loungeId, searchString, currentPage, resourcesPerPage, callback);
	}
	
	public void submitServiceProviderFeedback(int campusServiceId, int campusServiceProviderId, int rating, @Nullable String comment, PutRequestCallBack<CampusServiceProvider> callback) {
		bridge.putCampusServiceProviderFeedback(campusServiceId, campusServiceProviderId, rating, comment, callback);
	}
	
	public void putCampusServiceProviderAttendance(@NonNull AttendanceEntryInterface.AttendanceMethod attendanceMethod, String manualCode, PutRequestCallBack<CampusServiceProviderScan> callback) {
		bridge.putCampusServiceProviderAttendance(attendanceMethod, manualCode, callback);
	}
	
	public void getServiceProvidersFeedbackNotRated(final ResultCallback<List<CampusServiceProvider>> callback) {
		// Null means the request failed; otherwise the unrated service providers are passed on as
		// a plain list.
		bridge.getAllServiceProviderFeedbackNotRated(
		new GetRequestCallBack<ResourcesListResource<CampusServiceProvider>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<CampusServiceProvider> result) {
				if (result == null)
					callback.result(null);
				else
					callback.result(result.resourcesList);
			}
		});
	}
	
	public void getCompletedFormResponses(@Nullable Integer completionConditionValue, int currentPage, int resourcesPerPage, @Nullable Integer formStatus, @Nullable Integer insertIfAppropriateFormId, GetRequestCallBack<ResourcesListResource<FormResponse>> callback) {
		bridge.getCompletedFormResponses(completionConditionValue, currentPage, resourcesPerPage, formStatus, insertIfAppropriateFormId, callback);
	}
	
	public void getCompletedForms(@Nullable Integer formSeedValue, @Nullable Integer completionConditionValue, GetRequestCallBack<ResourcesListResource<Form>> callback) {
		bridge.getCompletedForms(formSeedValue, completionConditionValue, callback);
	}
	
	public void getUnifiedAttendanceLog(final @Nullable UnifiedAttendanceLog.UnifiedAttendanceLogType unifiedAttendanceLogType, final @Nullable Integer genericLogIdOrNegatedLogIdInsertIfAppropriateValues, String searchText, final int currentPage, final int resourcesPerPage, GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>> callback) {
		bridge.getUnifiedAttendanceLog(unifiedAttendanceLogType, genericLogIdOrNegatedLogIdInsertIfAppropriateValues, searchText, currentPage, resourcesPerPage, callback);
	}
	
	public void getUserOnboarding(GetRequestCallBack<UserOnboarding> callback) {
		bridge.getUserOnboarding(callback);
	}
	
	public void updateUserOnboarding(@NonNull UserOnboardingPutRequestParamSet paramSet) {
		bridge.putUserOnboarding(paramSet);
	}
	
	public void getUserCurriculum(int userId, final int currentPage, int resourcesPerPage, GetRequestCallBack<ResourcesListResource<UserCurriculum>> callback) {
		bridge.getUserCurriculum(userId, currentPage, resourcesPerPage, callback);
	}
	
	public void getJobListings(final int currentPage, int resourcesPerPage, @Nullable String keywords, GetRequestCallBack<ResourcesListResource<JobListing>> callback) {
		bridge.getJobListings(currentPage, resourcesPerPage, keywords, callback);
	}
	
	public void getJobListing(int jobListingId, GetRequestCallBack<JobListing> callback) {
		bridge.getJobListings(jobListingId, callback);
	}
	
	public void getNextFormBlock(int formId, int previousFormBlockId, String serializedResponse, GetRequestCallBack<FormBlockId> callback) {
		bridge.getNextFormBlock(formId, previousFormBlockId, serializedResponse, callback);
	}
	
	public void getNextFormBlockByContentIds(int formId, int previousFormBlockId, Collection<Integer> previousFormBlockContentIds, GetRequestCallBack<FormBlockId> callback) {
		bridge.getNextFormBlockByBlockContentId(formId, previousFormBlockId, previousFormBlockContentIds, callback);
	}
	
	public void submitFormBlockResponses(int formId, @NonNull List<FormBlockResponse> formBlockResponses, PostRequestCallBack<PlainTextResource> callback) {
		bridge.postFormBlockResponses(formId, formBlockResponses, callback);
	}
	
	public void getForm(@NonNull String formId, GetRequestCallBack<Form> callback) {
		bridge.getForm(formId, callback);
	}

	public void getFormResponse(int formResponseId, GetRequestCallBack<FormResponse> callback) {
		bridge.getFormResponse(formResponseId, callback);
	}

	public void createFormResponse(int formId, final PostRequestCallBack<FormResponseId> callback) {
		bridge.postFormResponse(formId, callback);
	}
	
	public void getSchoolCampaigns(int currentPage, int resourcesPerPage, GetRequestCallBack<ResourcesListResource<SchoolCampaign>> callback) {
		bridge.getSchoolCampaigns(currentSessionId(), currentPage, resourcesPerPage, callback);
	}
	
	public void getSchoolCampaign(int schoolCampaignId, GetRequestCallBack<SchoolCampaign> callback) {
		bridge.getSchoolCampaign(currentSessionId(), schoolCampaignId, callback);
	}
	
	public void getSchoolCalendars(int schoolId, int currentPage, int resourcesPerPage, GetRequestCallBack<ResourcesListResource<UserCalendar>> callback) {
		bridge.getSchoolCalendars(currentSessionId(), schoolId, currentPage, resourcesPerPage, callback);
	}
	
	public void createCampusWallThread(final int schoolId, final String bodyText, final List<String> urlAttachments, PostRequestCallBack<CampusWallThread> callback) {
		// A successful thread creation is added to the social content model; the caller's callback
		// gets the same response.
		bridge.postCampusWallThread(schoolId, bodyText, urlAttachments, new PostRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(CampusWallThread result) {
				if (result == null) return;
				controller.getSocialContentModel().onCampusWallThreadCreated(result);
			}
		}, callback);
	}
	
	public void updateCampusWallThread(final int campusWallThreadId, String bodyText, List<String> urlAttachments, PutRequestCallBack<CampusWallThread> callback) {
		bridge.putCampusWallThreadContent(campusWallThreadId, bodyText, urlAttachments, new PutRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(@Nullable CampusWallThread result, int responseCode, String responseMessage) {
				if (result == null) return;
				controller.getSocialContentModel().onCampusWallThreadUpdated(result);
			}
		}, callback);
	}
	
	public void likeCampusWallThread(final int campusWallThreadId, @Nullable Boolean shouldLike, @Nullable final ResultCallback2<Boolean> callback) {
		// shouldLike may be null and is passed to the bridge as is. The caller is told first, and
		// the model is notified only when the server returned the thread.
		bridge.putCampusWallThreadLike(campusWallThreadId, shouldLike,
		new PutRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(@Nullable CampusWallThread result) {
				final boolean success = result != null;
				ResultCallback2.result(callback, success);
				if (success)
					controller.getSocialContentModel().onCampusWallThreadLiked(campusWallThreadId);
			}
		});
	}
	
	public void getCampusWallThreads(final int currentPage, int resourcesPerPage, String searchString, String sortOption, boolean onlyMine, GetRequestCallBack<ResourcesListResource<CampusWallThread>> callback) {
		bridge.getCampusWallThreads(currentPage, resourcesPerPage, searchString, sortOption, onlyMine, callback,
		new GetRequestCallBack<ResourcesListResource<CampusWallThread>>() {
			@Override
			protected void requestResult(ResourcesListResource<CampusWallThread> result) {
				// The campus wall is marked read whenever page 1 completes, without looking at the
				// result.
				if (currentPage == 1) {
					controller.getCommunityModel().onCampusWallThreadsRead();
				}
			}
		});
	}
	
	public void getCampusWallThread(int campusWallThreadId, GetRequestCallBack<CampusWallThread> callback) {
		bridge.getCampusWallThread(campusWallThreadId, callback);
	}

	public void createCampusWallComment(final int campusWallThreadId, final String bodyText, final List<String> urlAttachments, PostRequestCallBack<CampusWallComment> callback) {
		// A created comment goes to the social content model when the server returns it.
		bridge.postCampusWallComment(campusWallThreadId, bodyText, urlAttachments, new PostRequestCallBack<CampusWallComment>() {
			@Override
			protected void requestResult(CampusWallComment result) {
				if (result == null) return;
				controller.getSocialContentModel().onCampusWallCommentCreated(result);
			}
		}, callback);
	}

	public void updateCampusWallComment(final int campusWallCommentId, String bodyText, List<String> urlAttachments, PutRequestCallBack<CampusWallComment> callback) {
		bridge.putCampusWallThreadComment(campusWallCommentId, bodyText, urlAttachments, new PutRequestCallBack<CampusWallComment>() {
			@Override
			protected void requestResult(@Nullable CampusWallComment result) {
				if (result == null) return;
				controller.getSocialContentModel().onCampusWallCommentUpdated(result);
			}
		}, callback);
	}

	public void getCampusWallComment(final int campusWallCommentId, GetRequestCallBack<CampusWallComment> callback) {
		 bridge.getCampusWallComment(campusWallCommentId, callback);
	}

	public void likeCampusWallComment(int campusWallCommentId, @Nullable Boolean shouldLike, @Nullable final ResultCallback2<Boolean> callback) {
		// Comment likes only report success or failure; no model is notified.
		bridge.putLikeCampusWallComment(campusWallCommentId, shouldLike,
		new PutRequestCallBack<CampusWallComment>() {
			@Override
			protected void requestResult(@Nullable CampusWallComment result) {
				ResultCallback2.result(callback, result != null);
			}
		});
	}
	
	public void getCampusWallThreadLikes(final int campusWallThreadId, int currentPage, int resourcesPerPage, @Nullable final ResultCallback<List<CommunityMemberInterface>> callback) {
		// Thread and comment likes arrive as simple users and are converted by
		// deliverCommunityMembers; a null callback drops the result.
		bridge.getCampusWallThreadLikes(campusWallThreadId, currentPage, resourcesPerPage, new GetRequestCallBack<ResourcesListResource<SimpleUser>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SimpleUser> result) {
				deliverCommunityMembers(result, callback);
			}
		});
	}
	
	public void getCampusWallCommentLikes(final int campusWallCommentId, int currentPage, int resourcesPerPage, @Nullable final ResultCallback<List<CommunityMemberInterface>> callback) {
		bridge.getCampusWallCommentLikes(campusWallCommentId, currentPage, resourcesPerPage, new GetRequestCallBack<ResourcesListResource<SimpleUser>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SimpleUser> result) {
				deliverCommunityMembers(result, callback);
			}
		});
	}

	public void getCampusWallComments(final int campusWallThreadId, final int currentPage, final int resourcesPerPage, GetRequestCallBack<ResourcesListResource<CampusWallComment>> callback) {
		// As with channel comments, only page 1 carries a read marker, and it fires only on
		// success.
		GetRequestCallBack<ResourcesListResource<CampusWallComment>> onFirstPage = currentPage == 1 ? new GetRequestCallBack<ResourcesListResource<CampusWallComment>>() {
			@Override
			protected void requestResult(ResourcesListResource<CampusWallComment> result) {
				if (result == null) return;
				controller.getSocialContentModel().onCampusWallCommentsRead(campusWallThreadId);
			}
		} : null;
		bridge.getCampusWallComments(campusWallThreadId, currentPage, resourcesPerPage, callback, onFirstPage);
	}

	/**
	 * postId is used only to tell the model which thread lost the comment; the request itself
	 * needs just commentId.
	 */
	public void deleteCampusWallComment(final int postId, final int commentId, final DeleteRequestCallBack<CampusWallComment> callback) {
		bridge.deleteCampusWallComment(commentId,
		new DeleteRequestCallBack<CampusWallComment>() {
			@Override
			public void requestResult(boolean success) {
				if (success)
					controller.getSocialContentModel().onCampusWallCommentDeleted(postId, commentId);
			}
		}, callback);
	}
	
	public void getCurrentUserInboxList(final int currentPage, final int resourcesPerPage, GetRequestCallBack<ResourcesListResource<UserInbox>> callBack) {
		bridge.getCurrentUserInboxList(currentPage, resourcesPerPage,
		new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserInbox> result) {
				if (result == null) return;
				// Every inbox list load also refreshes the unread count kept by the community
				// model, on top of the caller's callback.
				final int unreadCount = countUnreadInbox(result);
				controller.getCommunityModel().setUnreadInboxCount(unreadCount);
			}
		},callBack);
	}
	
	void fetchUnreadInboxCount(final ResultCallback2<Integer> callback) {
		// Counts unread messages from the first page of up to 100 inboxes. A failed request
		// reports 0 rather than null.
		bridge.getCurrentUserInboxList(1, 100,
		new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
			@Override
			protected void requestResult(ResourcesListResource<UserInbox> result) {
				if (result == null) {
					if (callback != null) callback.result(0);
					return;
				}
				final int unreadCount = countUnreadInbox(result);
				if (callback != null) callback.result(unreadCount);
			}
		});
	}
	
	/**
	 * Sums num_unread over the inboxes; for example 2, 0 and 5 give 7.
	 */
	private static int countUnreadInbox(@NonNull ResourcesListResource<UserInbox> result) {
		int unreadCount = 0;
		for (UserInbox inbox : result.resourcesList)
			unreadCount += inbox.num_unread;
		return unreadCount;
	}
	
	public void getCurrentUserInboxById(int inboxId, GetRequestCallBack<UserInbox> callBack) {
		bridge.getCurrentUserInboxById(inboxId, callBack);
	}

	@Deprecated
	public SLMAPIBridge getBridge() {
		return bridge;
	}
	
	private Integer currentSessionId() {
		// Taken from the session manager at each call; as an Integer it may be null, and callers
		// pass it to the bridge unchanged.
		return controller.getSessionManager().getSessionId();
	}

	@Nullable
	private CommunityMemberInterface.UseAsMemberInfo currentUseAsMember() {
		// A new UseAsMemberInfo is built from the type and id of the first tuple element, so
		// callers never hold the model's own instance. It is null when the model has no acting
		// identity.
		Tuple2<CommunityMemberInterface.UseAsMemberInfo, List<Channel>> memberAs = controller.getCommunityModel().getUseAsMemberInfo();
		return memberAs == null ? null : new CommunityMemberInterface.UseAsMemberInfo(memberAs.get1().memberType, memberAs.get1().memberId);
	}

	/**
	 * Drops the result when there is no callback. Otherwise a failure becomes null and a success
	 * becomes the converted member list.
	 */
	private void deliverCommunityMembers(@Nullable ResourcesListResource<? extends AbstractResource> result, @Nullable ResultCallback<List<CommunityMemberInterface>> callback) {
		if (callback == null) return;
		callback.result(result == null ? null : CommunityMemberInterface.toCommunityMembers(result.resourcesList));
	}

	public void getUseAsStores(int currentPage, int resourcesPerPage, String keywords, @NonNull final GetRequestCallBack<ResourcesListResource<Store>> getRequestCallBack) {
		User currentUser = controller.getSessionManager().getCurrentUser();
		// Only users with a CC admin id query hosts. Everyone else gets a synthetic successful
		// result with an empty list and HTTP 200, so callers handle both cases the same way.
		if (currentUser != null && currentUser.hasCCAdminId())
			bridge.getUseAsHosts(currentPage, resourcesPerPage, keywords, getRequestCallBack);
		else
			getRequestCallBack.requestCompleted(new SLMAPIWebServiceCaller.SLMAPIRequestResult<>(new ResourcesListResource<Store>(new ArrayList<Store>()), new SLMAPIHTTPRequestResponse(200, null), null));
	}

	/**
	 * Reports false without a request when channels are off. Otherwise it asks for one store on
	 * one page, which is enough to tell empty from non-empty, and reports null when the request
	 * fails.
	 */
	void hasUseAsStores(final @NonNull ResultCallback<Boolean> callback) {
		if (!controller.getDataSource().getSchoolSession().isChannelsEnabled()) {
			callback.result(false);
			return;
		}

		/* A single result is enough to know whether there is at least one Store */
		getUseAsStores(1, 1, null, new GetRequestCallBack<ResourcesListResource<Store>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<Store> result) {
				if (result == null)
					callback.result(null);
				else
					callback.result(!result.resourcesList.isEmpty());
			}
		});
	}
	
	/**
	 * Mirrors the campus wall like: the caller is told first, and the model is notified only when
	 * the server returned the thread.
	 */
	public void likeSocialGroupThread(final int socialGroupThreadId, @Nullable Boolean shouldLike, @Nullable final ResultCallback2<Boolean> callback) {
		bridge.putSocialGroupThreadLike(socialGroupThreadId, shouldLike,
		new PutRequestCallBack<SocialGroupThread>() {
			@Override
			protected void requestResult(@Nullable SocialGroupThread result) {
				final boolean success = result != null;
				ResultCallback2.result(callback, success);
				if (success)
					controller.getSocialContentModel().onSocialGroupThreadLiked(socialGroupThreadId);
			}
		});
	}

	public void likeSocialGroupThreadComment(int socialGroupCommentId, @Nullable Boolean shouldLike, @Nullable final ResultCallback2<Boolean> callback) {
		bridge.putSocialGroupThreadCommentLike(socialGroupCommentId, shouldLike,
		new PutRequestCallBack<SocialGroupComment>() {
			@Override
			protected void requestResult(@Nullable SocialGroupComment result) {
				ResultCallback2.result(callback, result != null);
			}
		});
	}
	
	public void getSocialGroupThreadCommentLikes(final int socialGroupCommentId, int currentPage, int resourcesPerPage, @Nullable final ResultCallback<List<CommunityMemberInterface>> callback) {
		bridge.getSocialGroupThreadCommentLikes(socialGroupCommentId, currentPage, resourcesPerPage, new GetRequestCallBack<ResourcesListResource<SimpleUser>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SimpleUser> result) {
				deliverCommunityMembers(result, callback);
			}
		});
	}

	public void getSocialGroupThreadLikes(int socialGroupThreadId, int pageNumber, int resourcesPerPage, @Nullable final ResultCallback<List<CommunityMemberInterface>> callback) {
		bridge.getSocialGroupThreadLikes(socialGroupThreadId, pageNumber, resourcesPerPage, new GetRequestCallBack<ResourcesListResource<SimpleUser>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SimpleUser> result) {
				deliverCommunityMembers(result, callback);
			}
		});
	}

	public void updateProfilePicture(@Nullable final String newProfilePhotoUrl, @Nullable final String newProfileThumbPhotoUrl, final PutRequestCallBack<User> callback) {
		bridge.putUserProfilePicture(newProfilePhotoUrl, newProfileThumbPhotoUrl, createUserUpdateCallback(), callback);
	}

	private void updateCoverPicture(@Nullable String newCoverPhotoUrl, final PutRequestCallBack<User> callback) {
		bridge.putUserCoverPicture(newCoverPhotoUrl, createUserUpdateCallback(), callback);
	}

	/**
	 * Registers the pending-update token as soon as this is called, not when the request goes out.
	 * Each call must therefore be followed by a request whose response reaches this callback. The
	 * token is removed before the returned user is stored.
	 */
	private PutRequestCallBack<User> createUserUpdateCallback() {
		final Object waitForUserUpdate = new Object();
		controller.getSessionManager().addPendingUpdate(waitForUserUpdate);
		return new PutRequestCallBack<User>() {
			@Override
			public void requestResult(User result, int responseCode, String responseMsg) {
				controller.getSessionManager().removePendingUpdate(waitForUserUpdate);
				if (result != null) controller.getSessionManager().setCurrentUser(result);
			}
		};
	}

	void sendVerificationLink(String userEmail, final PutRequestCallBack<PlainTextResource> callback) {
		Integer user_id = controller.getSessionManager().getSchoolId();
		bridge.putSendVerificationLinkRequest(user_id, userEmail, callback);
	}

	void getSocialPostCategories(@NonNull final GetRequestCallBack<ResourcesListResource<SocialPostCategory>> getRequestCallBack) {
		// Without a campus, an empty successful result is delivered and no request is sent;
		// otherwise the campus feed categories are requested in a single call.
		if (!controller.getDataSource().getSchoolSession().hasCampus()) {
			getRequestCallBack.requestCompleted(new SLMAPIWebServiceCaller.SLMAPIRequestResult<>(new ResourcesListResource<SocialPostCategory>(new ArrayList<SocialPostCategory>()), new SLMAPIHTTPRequestResponse(200, null), null));
			return;
		}

		bridge.getSocialPostCategoriesForCampusFeed(1, 1000, getRequestCallBack);
	}
	
	public void getSocialGroup(int socialGroupId, GetRequestCallBack<SocialGroup> callBack) {
		bridge.getSocialGroup(socialGroupId, callBack);
	}
	
	public void getUsersFromSocialGroup(int socialGroupId, int pageNumber, int resourcesPerPage, GetRequestCallBack<ResourcesListResource<User>> callBack) {
		bridge.getUsersFromSocialGroupId(socialGroupId, pageNumber, resourcesPerPage, callBack);
	}
	
	public void getSocialGroupThreadComments(final int socialGroupThreadId, final int currentPage, final int resourcesPerPage, GetRequestCallBack<ResourcesListResource<SocialGroupComment>> callBack) {
		// Only page 1 carries the read marker, and it fires only for a successful response.
		GetRequestCallBack<ResourcesListResource<SocialGroupComment>> onFirstPage = currentPage == 1 ? new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>() {
			@Override
			protected void requestResult(ResourcesListResource<SocialGroupComment> result) {
				if (result == null) return;
				controller.getSocialContentModel().onSocialGroupCommentsRead(socialGroupThreadId);
			}
		} : null;
		bridge.getSocialGroupThreadComments(socialGroupThreadId, currentPage, resourcesPerPage, callBack, onFirstPage);
	}
	
	public void getSocialGroupCommentSubComments(int socialGroupThreadId, int socialGroupCommentId, int currentPage, GetRequestCallBack<ResourcesListResource<SocialGroupSubComment>> callBack) {
		bridge.getSocialGroupCommentSubComments(socialGroupThreadId, socialGroupCommentId, currentPage, callBack);
	}
	
	public void getSocialGroupsByCalendarId(int calendarId, GetRequestCallBack<ResourcesListResource<SocialGroup>>... callbacks) {
		bridge.getSocialGroupByCalendarId(calendarId, callbacks);
	}
	
	public void getSocialGroupsBySchoolCourseId(int calendarId, GetRequestCallBack<ResourcesListResource<SocialGroup>>... callbacks) {
		bridge.getSocialGroupBySchoolCourseId(calendarId, callbacks);
	}
	
	public void getSocialGroupsByStoreId(int socialGroupId, int calendarId, GetRequestCallBack<ResourcesListResource<SocialGroup>>... callbacks) {
		bridge.getSocialGroupByStoreId(socialGroupId, calendarId, callbacks);
	}
	
	public void loadSocialGroups(final @NonNull ResultCallback<List<SocialGroup>> callback) {
		// With no groups feature, an empty list is returned without a request. Otherwise all pages
		// of groups are gathered through getFullResourceList with no search term, and null means
		// failure.
		if (!controller.getDataSource().getSchoolSession().hasGroups()) {
			callback.result(new ArrayList<SocialGroup>());
			return;
		}

		bridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<SocialGroup>() {
			@Override
			public void getResourceList(int currentPage, int resourcesPerPage, GetRequestCallBack<ResourcesListResource<SocialGroup>> callback) {
				bridge.getSocialGroups(currentPage, resourcesPerPage, null, callback);
			}
		},
		new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SocialGroup> result) {
				if (result == null)
					callback.result(null);
				else
					callback.result(result.resourcesList);
			}
		});
	}
	
	public void getSocialGroupThread(int socialGroupThreadId, GetRequestCallBack<SocialGroupThread> callBack) {
		bridge.getSocialGroupThread(socialGroupThreadId, callBack);
	}

	public void getSocialGroupThreadComment(int socialGroupCommentId, GetRequestCallBack<SocialGroupComment> callBack) {
		bridge.getSocialGroupThreadComment(socialGroupCommentId, callBack);
	}
	
	public void createSocialGroupThread(final int socialGroupId, final String bodyText, final List<String> urlAttachments, PostRequestCallBack<SocialGroupThread> callback) {
		// Created threads, comments and sub-comments are each handed to the social content model
		// when the server returns them.
		bridge.postSocialGroupThread(socialGroupId, bodyText, urlAttachments,
		new PostRequestCallBack<SocialGroupThread>() {
			@Override
			protected void requestResult(SocialGroupThread result) {
				if (result == null) return;
				controller.getSocialContentModel().onSocialGroupThreadCreated(result);
			}
		}, callback);
	}
	
	public void createSocialGroupThreadComment(@Nullable final Integer parentCommentId, final int socialGroupThreadId, final String bodyText, final List<String> urlAttachments, PostRequestCallBack<SocialGroupComment> callback) {
		bridge.postSocialGroupThreadComment(parentCommentId, socialGroupThreadId, bodyText, urlAttachments,
		new PostRequestCallBack<SocialGroupComment>() {
			@Override
			protected void requestResult(SocialGroupComment result) {
				if (result == null) return;
				controller.getSocialContentModel().onSocialGroupCommentCreated(result);
			}
		}, callback);
	}
	
	public void createSocialGroupSubComment(@Nullable final Integer parentSubCommentId, final int socialGroupCommentId, final String bodyText, PostRequestCallBack<SocialGroupSubComment> callback) {
		bridge.postSocialGroupThreadSubComment(parentSubCommentId, socialGroupCommentId, bodyText,
		new PostRequestCallBack<SocialGroupSubComment>() {
			@Override
			protected void requestResult(@Nullable SocialGroupSubComment result) {
				if (result == null) return;
				controller.getSocialContentModel().onSocialGroupSubCommentCreated(result);
			}
		}, callback);
	}
	
	public void updateSocialGroupThread(final int socialGroupThreadId, String bodyText, List<String> urlAttachments, PutRequestCallBack<SocialGroupThread> callback) {
		// A successful edit replaces the thread in the social content model.
		bridge.putSocialGroupThread(socialGroupThreadId, bodyText, urlAttachments,
		new PutRequestCallBack<SocialGroupThread>() {
			@Override
			protected void requestResult(@Nullable SocialGroupThread result) {
				if (result == null) return;
				controller.getSocialContentModel().onSocialGroupThreadUpdated(result);
			}
		}, callback);
	}
	
	public void updateSocialGroupThreadComment(final int socialGroupCommentId, String bodyText, List<String> urlAttachments, PutRequestCallBack<SocialGroupComment> callback) {
		bridge.putSocialGroupThreadComment(socialGroupCommentId, bodyText, urlAttachments,
		new PutRequestCallBack<SocialGroupComment>() {
			@Override
			protected void requestResult(@Nullable SocialGroupComment result) {
				if (result == null) return;
				controller.getSocialContentModel().onSocialGroupCommentUpdated(result);
			}
		}, callback);
	}
	
	/**
	 * socialGroupId only tells the model where the comment was; just the comment id goes to the
	 * server.
	 */
	public void deleteSocialGroupThreadComment(final int socialGroupId, final int socialGroupCommentId, @NonNull final DeleteRequestCallBack<SocialGroupComment> callback) {
		bridge.deleteSocialGroupThreadComment(socialGroupCommentId, callback,
		new DeleteRequestCallBack<SocialGroupComment>() {
			@Override
			public void requestResult(boolean success) {
				if (success)
					controller.getSocialContentModel().onSocialGroupCommentDeleted(socialGroupId, socialGroupCommentId);
			}
		});
	}
	
	public void deleteSocialGroupThread(final int SocialGroupThreadId, @NonNull final DeleteRequestCallBack<SocialGroupThread> callback) {
		bridge.deleteSocialGroupThread(SocialGroupThreadId, callback,
		new DeleteRequestCallBack<SocialGroupThread>() {
			@Override
			public void requestResult(boolean success) {
				if (success)
					controller.getSocialContentModel().onSocialGroupThreadDeleted(SocialGroupThreadId);
			}
		});
	}
	
	public void getSocialGroupThreads(final int socialGroupId, final int currentPage, final int resourcesPerPage, final String sortParam, GetRequestCallBack<ResourcesListResource<SocialGroupThread>> callBack) {
		bridge.getSocialGroupThreads(socialGroupId, currentPage, resourcesPerPage, sortParam, callBack,
		new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
			@Override
			protected void requestResult(ResourcesListResource<SocialGroupThread> result) {
				// Unlike campus wall threads, the read marker here waits for a successful first
				// page.
				if (result != null && currentPage == 1) {
					controller.getCommunityModel().onSocialGroupThreadsRead();
				}
			}
		});
	}
	
	/**
	 * Holds a pending-update token for the whole operation. On success it is released only after
	 * social groups have reloaded, just before the model-change notice and the true result. On
	 * failure or an invalid id it is released at once, and the callback gets false.
	 */
	public void applySocialGroupMembershipWithSync(int socialGroupId, boolean shouldMember, final ResultCallback<Boolean> callback) {
		final Object waitForUserUpdate = new Object();
		controller.getSessionManager().addPendingUpdate(waitForUserUpdate);
		applySocialGroupMembershipIfValid(socialGroupId, shouldMember,
		new ResultCallback<Boolean>() {
			@Override
			public void result(@Nullable Boolean isSuccess) {
				if (Boolean.TRUE.equals(isSuccess))
					controller.getCommunityModel().reloadSocialGroups(new ResultCallback<Void>() {
						@Override
						public void result(@Nullable Void param) {
							controller.getSessionManager().removePendingUpdate(waitForUserUpdate);
							// a membership joined or left: pages showing it (a club's store page) follow the model
							components.onModelChanged();
							callback.result(true);
						}
					});
				else {
					controller.getSessionManager().removePendingUpdate(waitForUserUpdate);
					callback.result(isSuccess);
				}
			}
		});
	}
	
	private void applySocialGroupMembership(int socialGroupId, boolean shouldMember, final ResultCallback<Boolean> callback) {
		requestSocialGroupMembership(socialGroupId, shouldMember,
		new PutRequestCallBack<SocialGroup>() {
			@Override
			protected void requestResult(SocialGroup result) {
				callback.result(result != null);
			}
		});
	}
	
	/**
	 * Ids of zero or below get false without a request, whether joining or leaving.
	 */
	private void applySocialGroupMembershipIfValid(int socialGroupId, boolean shouldMember, final ResultCallback<Boolean> callback) {
		if (shouldMember) {
			if (socialGroupId <= 0) {
				callback.result(false);
				return;
			}
		}
		else {
			if (socialGroupId <= 0) {
				callback.result(false);
				return;
			}
		}
		
		applySocialGroupMembership(socialGroupId, shouldMember, callback);
	}
	
	private void requestSocialGroupMembership(int socialGroupId, boolean shouldMember, PutRequestCallBack<SocialGroup> putRequestCallBack) {
		bridge.putSocialGroupMembership(socialGroupId, shouldMember, putRequestCallBack);
	}
	
	public void updateSocialGroupMembershipVisibility(int socialGroupId, boolean shouldHide, PutRequestCallBack<SocialGroup> callback) {
		bridge.putSocialGroupMembershipVisibility(socialGroupId, shouldHide, callback);
	}

	public void getCampusTour(int campusTourId, GetRequestCallBack<CampusTour> callback) {
		bridge.getCampusTour(currentSessionId(), campusTourId, callback);
	}
	
	public void getCampusTours(int schoolId, int currentPage, GetRequestCallBack<ResourcesListResource<CampusTour>> callback) {
		bridge.getCampusTours(currentSessionId(), schoolId, currentPage, callback);
	}
	
	public void getAllUserCalendars(GetRequestCallBack<ResourcesListResource<UserCalendar>> callback) {
		bridge.getAllUserCalendars(callback);
	}
	
	public void getSchoolCourseAnnouncement(int announcementId, GetRequestCallBack<SchoolCourseAnnouncement> callback) {
		bridge.getSchoolCourseAnnouncement(announcementId, callback);
	}
	
	public void getSchoolCourseAnnouncements(int calendarId, int currentPage, int resourcesPerPage, GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>> callback) {
		bridge.getSchoolCourseAnnouncements(calendarId, currentPage, resourcesPerPage, new GetRequestCallBack[]{callback});
	}
	
	public void getSchoolCourseAnnouncementsBySet(Set<Integer> calendarIds, int currentPage, int resourcesPerPage, GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>> callback) {
		bridge.getSchoolCourseAnnouncements(calendarIds, currentPage, resourcesPerPage, new GetRequestCallBack[]{callback});
	}
	
	public void getSchoolCourseExamTimes(String examTimesVersion, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> callback) {
		bridge.getSchoolCourseExamTimes(currentSessionId(), examTimesVersion, callback);
	}
	
	public void getSchoolCourseExamTimesBySet(Set<Integer> calendarIds, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> callback) {
		bridge.getSchoolCourseExamTimes(currentSessionId(), calendarIds, callback);
	}
	
	public void getSchoolCourseRoster(int calendarId, GetRequestCallBack<ResourcesListResource<CourseRosterItem>> callback) {
		bridge.getSchoolCourseRoster(calendarId, callback);
	}
	
	public void getSchoolCoursesByName(String courseName, GetRequestCallBack<ResourcesListResource<SchoolCourse>> callback) {
		bridge.getSchoolCoursesByName(courseName, callback);
	}
	
	public void getSchoolCourseById(int calendarId, GetRequestCallBack<SchoolCourse> callback) {
		bridge.getSchoolCoursesById(calendarId, callback);
	}
	
	public void getAllSocialGroupSubComments(int calendarId, GetRequestCallBack<ResourcesListResource<SocialGroupSubComment>> callback) {
		bridge.getAllSocialGroupCommentSubComments(calendarId, callback);
	}
	
	public void getHealthPass(GetRequestCallBack<HealthPass> callback) {
		bridge.getHealthPass(callback);
	}
	
	/**
	 * Reloads the user's config (the health pass) and hands it to the callback with the current user.
	 */
	public void refreshUserConfig(@NonNull final SetUserCallback callback) {
		// The health pass result is handed over on the UI thread, together with the current user,
		// a success flag, whether the activity is resumed and the response code. The GlobalConfig
		// is built from the result even when it is null.
		getHealthPass(new GetRequestCallBack<HealthPass>() {
			@Override
			protected void requestResult(@Nullable final HealthPass result, final int responseCode, String responseBody) {
				// the page binds the pass on the UI thread
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.afterConfigSet(controller.getUserController().getCurrentUser(), result != null, controller.getActivity().isResumed(), new GlobalConfig(result), new AddDataController.AddDataResult(responseCode));
					}
				});
			}
		});
	}
	
	public void getAllGrades(@NonNull Set<Integer> gradeContexts, @Nullable final GetRequestCallBack<ResourcesListResource<Grade>> callback) {
		bridge.getAllGrades(gradeContexts, callback);
	}
	
	public void getCourseQuiz(int quizId, GetRequestCallBack<CourseQuiz> callback) {
		bridge.getCourseQuiz(quizId, callback);
	}
}
