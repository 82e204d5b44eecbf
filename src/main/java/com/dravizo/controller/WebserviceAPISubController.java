/*
 * Wraps the SLMAPIBridge taken from the service so the rest of the app reaches the backend through
 * one controller that fills in the session's school, client, group and persona ids. Most methods
 * forward straight to the bridge. Others add an internal callback that updates the session
 * manager's current user, the model's user content, feed notifications or new-content counters
 * alongside the caller's callback. Requests that change the current user are bracketed by a
 * modifier token registered on the session manager and removed when the result arrives. init must
 * run before any request because it sets the bridge field, and kill removes the listeners that
 * init added.
 */
package com.dravizo.controller;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.CourseRosterItem;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ExternalSession;
import com.dravizo.studentlifemobileapi.resource.FollettBookstore;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.Grade;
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
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.JobListingGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolGroup;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.utils.tuple.Tuple3NN;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Sub-controller that shares the controller and model passed to AbstractSubController. It can only
 * be built from this package, and it stays unusable until init hands it the bridge. Nearly every
 * public method here is asynchronous: it returns at once, and its outcome arrives later through
 * the callback given to it.
 */
public class WebserviceAPISubController extends AbstractSubController {

	/**
	 * Internal request ids passed to postImage so that the controller's upload-progress calls can
	 * tell which upload an update or end call refers to. CAMPUS_FEED and CHAT are public for
	 * callers outside this package. PROFILE and COVER are only used by the picture handlers below.
	 */
	public static final class ImageUploadRequestId {
		public static final int CAMPUS_FEED = 1;
		public static final int CHAT = 2;
		static final int PROFILE = 3;
		static final int COVER = 4;
	}


	/**
	 * Kept in a field so that kill can remove the exact instance that init registered with the
	 * session manager.
	 */
	private OLLSessionManagerAdapter sessionManagerListener;
	/**
	 * Kept for the same reason: kill removes this same instance from the main activity.
	 */
	private OLLActivityListener activityListener;
	/**
	 * Null until init runs. Nearly every request method dereferences it, so init must come first.
	 */
	private SLMAPIBridge wsAPIBridge;
	/**
	 * Becomes true only once kill has run with a non-null bridge. After that, init returns at once
	 * and further kill calls do nothing. Nothing sets it back to false.
	 */
	private boolean killed = false;


	/**
	 * Does no work beyond the superclass. Listeners and the bridge are wired later in init,
	 * because the bridge comes from the OLLService.
	 */
	WebserviceAPISubController(OLLController controller, OLLModel model) {
		super(controller, model);
	}

	/**
	 * Stores the email on the controller before connecting, so it is cached even if the connection
	 * fails. The login outcome is not returned here. actionLoginWithIntegrationTokenRun observes
	 * it as a change in the session manager's connection state.
	 */
	private void actionLogin(@Nullable Integer schoolGroupId, @Nullable Integer schoolId, @Nullable Integer personaId, String cachedUserEmailAddress, String password) {
		this.controller.cachedUserEmailAddress = cachedUserEmailAddress;
		this.wsAPIBridge.connect(schoolGroupId, schoolId, personaId, cachedUserEmailAddress, password);
	}

	/**
	 * Each id may be null. The group id comes from the controller, the school id is null when the
	 * model holds no school, and the persona id is null when no persona is selected or the
	 * selected one has login_requirement -1.
	 */
	public void actionLogin(String cachedUserEmailAddress, String password) {
		Integer schoolGroupId = this.controller.getCurrentSchoolGroupId();
		School baseSchool = this.controller.getModel().getSchoolInfo().getSchool();
		Integer schoolId = baseSchool == null ? null : baseSchool.id;
		Integer personaId = this.getCurrentLoginAllowedPersonaId();
		this.actionLogin(
				schoolGroupId, schoolId, personaId,
				cachedUserEmailAddress, password);
	}

	/**
	 * Gathers the same ids as actionLogin, but inline, and connects through connectMD5. The
	 * integration-token flow uses this path with the temporary password returned by the token
	 * exchange.
	 */
	public void actionLoginMD5(String cachedUserEmailAddress, String password) {
		this.controller.cachedUserEmailAddress = cachedUserEmailAddress;

		School baseSchool = this.controller.getModel().getSchoolInfo().getSchool();
		Integer personaId = this.getCurrentLoginAllowedPersonaId();
		this.wsAPIBridge.connectMD5(
				this.controller.getCurrentSchoolGroupId(), 
				baseSchool == null ? null : baseSchool.id, personaId, cachedUserEmailAddress, password);
	}


	/**
	 * The run method blocks its thread while it waits for the token exchange and the connection.
	 * It is therefore scheduled as a background task, and the controller shows the "connecting"
	 * wait dialog meanwhile. The result reaches the caller only through _httpResponseCodeCallback.
	 */
	public void actionLoginWithIntegrationToken(final int _schoolGroupId, @Nullable final String _username, @NonNull final String _integrationToken, @Nullable final CallbackNN<Tuple2<AcademicAccount, Integer>> _httpResponseCodeCallback) {
		OLLController.BGTaskParams params = new OLLController.BGTaskParams()
		.setMessageTextResId(com.dravizo.R.string.connecting)
		.setTaskRunnable(new Runnable() {
			@Override
			public void run() {
				actionLoginWithIntegrationTokenRun(_schoolGroupId, _username, _integrationToken, _httpResponseCodeCallback);
			}
		});
		this.controller.runTaskInBackgroundWithWaitDialog(params);
	}
	/**
	 * @param _integrationToken the integration token that is exchanged for the academic account used to log in
	 * @param _httpResponseCodeCallback (AcademicAccount, Integer) tuple. The first element is null in case of error and the integer represents the http response code.
	 */
	private void actionLoginWithIntegrationTokenRun(int _schoolGroupId, @Nullable final String _username, @NonNull final String _integrationToken, @Nullable final CallbackNN<Tuple2<AcademicAccount, Integer>> _httpResponseCodeCallback) {
		//first exchange token for username / password
		final AcademicAccount[] academicAccountRes = new AcademicAccount[]{null};
		// One-element arrays let the anonymous callback write its results into locals that this
		// method reads after waiting. Both stay null until requestResult runs.
		final Integer[] httpCodeRes = new Integer[]{null};
		PutRequestCallBack<AcademicAccount> back = new PutRequestCallBack<AcademicAccount>() {
			@Override
			protected void requestResult(@Nullable AcademicAccount _academicAccount, int _httpResponseCode, String _message) {
				academicAccountRes[0] = _academicAccount;
				httpCodeRes[0] = _httpResponseCode;
			}
		};
		// The put is asynchronous. waitForRequestCompletion then blocks this background thread
		// until requestResult has filled both arrays, so the check below sees the exchange's final
		// outcome.
		this.wsAPIBridge.putAcademicAccountForAuth(_schoolGroupId, _username, _integrationToken, back);

		//after exchange completes, login
		back.waitForRequestCompletion();
		// A null account means the exchange failed. The caller receives (null, http code) and no
		// login is attempted; for example, a 404 from the exchange yields (null, 404).
		if(academicAccountRes[0] == null){
			if(_httpResponseCodeCallback != null){
				_httpResponseCodeCallback.result(new Tuple2<AcademicAccount, Integer>(null, httpCodeRes[0]));
			}
			return;
		}else{
			// Three-valued flag. It is null before any connection-state change. Afterwards it is
			// false while the state is 1 and true for every other state. The wait loop below only
			// ends once it is true.
			final Boolean[] connectionStateConnectingHappened = new Boolean[]{null};
			// Writes the flag and then notifies all waiters under the same monitor the login
			// thread waits on. The while loop re-checks the flag after each wake-up, so a wake-up
			// while the state is still 1 puts the thread back to waiting.
			OLLSessionManagerAdapter loginListener = new OLLSessionManagerAdapter() {

				@Override
				public void connectionStateChanged() {
					byte connectionState = controller.getSessionManager().getConnectionState();
					// state 1 means the connection is still in progress
					connectionStateConnectingHappened[0] = connectionState != 1;
					synchronized (connectionStateConnectingHappened) {
						connectionStateConnectingHappened.notifyAll();
					}
				}
			};
			// The listener is registered before login starts, so no state change that follows the
			// connect call can be missed. It is removed right after the wait, so it does not
			// outlive this call.
			this.controller.getSessionManager().addSessionManagerListener(loginListener);
			// The monitor is held from just before the login call until the loop starts, so the
			// flag check and the start of waiting happen under the lock. The inner block re-enters
			// the same monitor, which Java allows without taking a second lock.
			synchronized (connectionStateConnectingHappened) {
				// The exchanged account supplies the email and temporary password, so the user
				// signs in with credentials the backend just issued for the token rather than
				// anything the user typed.
				this.actionLoginMD5(academicAccountRes[0].app_account_email, academicAccountRes[0].temp_password);
				synchronized (connectionStateConnectingHappened) {
					while(Boolean.TRUE.equals(connectionStateConnectingHappened[0]) == false){
						Utils.waitOnObject(connectionStateConnectingHappened);
					}
				}
			}
			// The loop exits for any state other than 1, including failures. The callback below
			// therefore still reports the exchanged account even if the connection did not end up
			// connected.
			this.controller.getSessionManager().removeSessionManagerListener(loginListener);

		}
		back.waitForRequestCompletion();
		// Reached only after a successful exchange. The tuple carries the exchanged account and
		// the exchange's http code, not a code from the login itself.
		if(_httpResponseCodeCallback != null){
			_httpResponseCodeCallback.result(new Tuple2<>(academicAccountRes[0], httpCodeRes[0]));
		}
	}



	/**
	 * Attempts to delete the current user. requires a password
	 */
	public void deleteCurrentUserAccount(String password, DeleteRequestCallBack<User> back) {
		// The password is passed straight to the bridge. The deletion result arrives only through
		// back, and this method does not change the session state itself.
		this.wsAPIBridge.deleteCurrentUser(password, back);
	}

	/**
	 * The device id may be null when analytics has no identifier. The persona id is the raw
	 * settings selection, not the login-allowed id used when logging in, so a persona with
	 * login_requirement -1 is still sent here.
	 */
	public void postCreateProfile(int schoolId, int sourceId, String email, String password, PostRequestCallBack<User> back) {
		Integer selectedSchoolPersonaId = this.controller.getSettingsManager().getSelectedSchoolPersonaId();
		this.wsAPIBridge.postUser(this.getCurrentDeviceId(), schoolId, selectedSchoolPersonaId, sourceId, email, password, back);
	}

	/**
	 * Same as the source-id overload, except that the profile is created from a first and last
	 * name instead of sourceId.
	 */
	public void postCreateProfile(int schoolId, String firstName, String lastName, String email, String password, PostRequestCallBack<User> back) {
		Integer selectedSchoolPersonaId = this.controller.getSettingsManager().getSelectedSchoolPersonaId();
		this.wsAPIBridge.postUser(this.getCurrentDeviceId(), schoolId, selectedSchoolPersonaId, firstName, lastName, email, password, back);
	}


	/**
	 * Forwards directly. The created session arrives only through back.
	 */
	public void postExternalSession(PostRequestCallBack<ExternalSession> back) {
		this.wsAPIBridge.postExternalSession(back);
	}

	//******************************************************************************
	//***************CAMPUS FEED FUNCTION - THREAD CREATION/EDITION*****************
	//******************************************************************************

	/**
	 * Uploads the image and shows the upload progress in the UI
	 */
	public void postImage(int requestId, Bitmap bitmap, int imageType, final PostRequestCallBack<UploadedImage> back) {
		// Shortcut that always shows the upload in the UI's progress display.
		this.postImage(requestId, bitmap, imageType, true, back);
	}
	/**
	 * Saves the image to a temporary png file and uploads it
	 */
	public void postImage(final int _internalAppRequestId, final Bitmap _image, final int _imageType, final boolean _showInUI, final PostRequestCallBack<UploadedImage> _callback) {
		// Progress is set to 0 on the calling thread before any background work, so the UI shows
		// the upload entry immediately, even while compression is still running.
		if(_showInUI){
			this.controller.updateUploadTaskProgress(_internalAppRequestId, 0);
		}
		//compress and upload in the background
		this.controller.runTaskInBackground(new Runnable() {

			@Override
			public void run() {
				try {
					// The bitmap is written to a fresh temporary PNG because the bridge uploads a
					// File. The result and compress-failure paths delete it explicitly, and
					// deleteOnExit covers any path that skips those deletes.
					final File temp = File.createTempFile("img", ".png");
					temp.deleteOnExit();
					FileOutputStream out = new FileOutputStream(temp);
					final boolean recompressedSuccessfully;
					// The finally block closes the stream whether compress returns or throws. An
					// exception from compress or close then falls through to the outer catch,
					// which ends the progress entry and reports a null result.
					try {
						recompressedSuccessfully = _image.compress(Bitmap.CompressFormat.PNG, 100, out);
					} finally {
						out.close();
					}
					// If compression fails, nothing is uploaded; the progress entry is closed and
					// the callback receives a null result.
					if (recompressedSuccessfully) {

						// The bridge receives the internal callback first and the caller's
						// _callback second. The internal one only mirrors progress into the UI and
						// cleans up; the uploaded image and status reach the caller through
						// _callback.
						WebserviceAPISubController.this.wsAPIBridge.postImage(temp, _imageType, new PostRequestCallBack<UploadedImage>() {
							@Override
							public void requestProgress(int progress) {
								// Progress values are forwarded unchanged under the same internal
								// request id used for the initial 0, so they update the entry
								// created above.
								if(_showInUI){
									WebserviceAPISubController.this.controller.updateUploadTaskProgress(_internalAppRequestId, progress);
								}
							}
							@Override
							public void requestResult(UploadedImage uploadedImage, int httpResponseCode, String message) {
								// The temporary file is deleted on every result, successful or
								// not, because the upload has finished with it either way.
								temp.delete();
								if(_showInUI){
									WebserviceAPISubController.this.controller.endUploadTaskProgress(_internalAppRequestId);
								}
							}
						}, _callback);

					}else{
						temp.delete();
						if(_showInUI){
							WebserviceAPISubController.this.controller.endUploadTaskProgress(_internalAppRequestId);
						}
						if(_callback != null){
							// A status of 0 with a null image marks that no request was sent, so
							// callers cannot confuse this with an http error code from the server.
							_callback.requestCompleted(null, 0, null);
						}
					}

				}catch (Throwable e) {
					// Catches any Throwable, including IO failures while creating the temp file.
					// The caller is told the same way as on a compress failure: a null result with
					// status 0, and the progress entry is ended.
					e.printStackTrace();
					if(_showInUI){
						WebserviceAPISubController.this.controller.endUploadTaskProgress(_internalAppRequestId);
					}
					if(_callback != null){
						_callback.requestCompleted(null, 0, null);
					}
				}
			}
		});

	}



	//******************************************************************************
	//******************************BEGIN GRADES************************************
	//******************************************************************************
	/**
	 * Requests the grades list and passes it to the given callback
	 * @param backReference
	 */
	public void getAllGrades(@Nullable Integer personaId, @Nullable GetRequestCallBack<ResourcesListResource<Grade>> backReference) {
		// personaId may be null, and backReference may be null too, in which case the result is
		// dropped.
		this.wsAPIBridge.getAllGrades(personaId, backReference);
	}

	/**
	 * Pages through advisors using start and limit. filterId may be null.
	 */
	public void getAdvisors(int start, int limit, Integer filterId, GetRequestCallBack<ResourcesListResource<Advisor>> backReference) {
		this.wsAPIBridge.getAdvisors(start, limit, filterId, backReference);
	}


	//******************************************************************************
	//******************************************************************************
	//***********************INTERNAL METHODS BEGINS HERE ETC***********************
	//******************************************************************************
	//******************************************************************************

	public void init(final OLLService _ollService) {
		// Calling init after kill does nothing, so a killed sub-controller cannot be revived.
		if (this.killed) {
			return;
		}
		// The bridge is owned by the service. This class only borrows it, and killWSAPIBridge is
		// the separate call that shuts it down.
		this.wsAPIBridge = _ollService.getWsAPIBridge();


		this.sessionManagerListener = new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {


				// state 2 means connected
				if (WebserviceAPISubController.this.controller.getSessionManager().getConnectionState() == 2) {
					WebserviceAPISubController.this.controller.saveAppState();
				}


			}
		};
		// Registered once per init call. Calling init twice without kill would register a second
		// listener, and kill only removes the one held in the field.
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);

		this.activityListener = new OLLActivityAdapter() {
			@Override
			public void activityForegroundStatusChanged(boolean _inForeground) {
				// Returning to the foreground triggers two independent refreshes: the current
				// user, and the notification center's data from the backend. Going to the
				// background does nothing.
				if (_inForeground) {

					WebserviceAPISubController.this.refreshCurrentUserFromWS();
					_ollService.getNotificationCenterManager().refreshFromBackend();

				}
			}

			@Override
			public void imageSelected(@NonNull OLLActivityListener.SelectedImageInfo _selectedImageInfo) {
				// pictureType 1 goes to the cover handler and 2 to the profile handler. Any other
				// value is ignored. A null bitmap is dropped inside each handler.
				if (_selectedImageInfo.pictureType == 1) {
					WebserviceAPISubController.this.processBitmapResultForCoverPicture(_selectedImageInfo.selectedBitmap);
				}
				else if (_selectedImageInfo.pictureType == 2) {
					WebserviceAPISubController.this.processBitmapResultForProfilePicture(_selectedImageInfo.selectedBitmap);
				}
			}
		};
		// This requires the controller's main activity to exist when init runs, because the
		// listener is added to it directly.
		this.controller.getMainActivity().addOLLActivityListener(this.activityListener);

	}

	@Override
	void kill(boolean _forceNetworkDisconnection) {
		if (this.killed == false) {

			if (this.wsAPIBridge == null) {
				return;
			}

			// killed is set before the listeners are removed, so a second kill call does nothing
			// even if one of the removals below throws.
			this.killed = true;


			this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
			this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);

			// Logout happens only on request. Otherwise the bridge's session stays as it is, and
			// only this sub-controller stops listening.
			if (_forceNetworkDisconnection) {
				this.wsAPIBridge.logout();
			}

		}
	}

	/**
	 * Shuts down the bridge itself, separately from kill. It requires init to have set the bridge
	 * first.
	 */
	void killWSAPIBridge() {
		this.wsAPIBridge.kill();
	}

	/**
	 * Returns null before init.
	 */
	public SLMAPIBridge getWsAPIBridge() {
		return this.wsAPIBridge;
	}

	/**
	 * Returns the ID to be used to indicate the device that is using the app
	 */
	@Nullable
	private String getCurrentDeviceId() {
		// Example: an identifier id of 42 becomes "42", while 0 becomes null, so a postUser call
		// sends no device id at all.
		int id = this.controller.getMainActivity().getService().getAnalyticsManager().getDeviceIdentifierId();
		//id 0 means there is no device identifier, null is returned instead
		return id == 0 ? null : Integer.toString(id);
	}

	/**
	 * Returns the ID to be used for the current persona if there is one, or null if no persona selected
	 * or if the selected persona doesn't allow logins.
	 */
	private Integer getCurrentLoginAllowedPersonaId() {
		// Example: no selected persona gives null; a persona with login_requirement -1 gives null;
		// any other value gives that persona's id.
		SchoolPersona selecteSchoolPersona = this.controller.getSettingsManager().getSelectedSchoolPersona();
		if(selecteSchoolPersona == null || selecteSchoolPersona.login_requirement == -1){
			return null;
		}else{
			return selecteSchoolPersona.id;
		}
	}



	/**
	 * Create a callback that has a temporary effect on the SessionManager
	 */
	private PutRequestCallBack<User> createIntermediateUserPutCallback() {

		// The token is registered when the callback is created, which happens just before the
		// bridge request is sent. It is removed when the result arrives. Each call creates a new
		// token and callback, so concurrent edits hold separate tokens.
		final Object modifierObject = new Object();
		this.controller.getSessionManager().addCurrentUserModifierObject(modifierObject);

		return new PutRequestCallBack<User>() {

			@Override
			public void requestResult(User userInput, int httpResponseCode, String message) {
				//need to update user model!

				WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);

				// Only a non-null response replaces the session's current user. On failure the
				// user is left unchanged, but the token is still removed above.
				if (userInput != null) {
					WebserviceAPISubController.this.controller.getSessionManager().setCurrentUser(userInput);
				}

			}

		};
	}

	/**
	 * Updates the current user's full information with the latest information obtained from the backend
	 */
	void refreshCurrentUserFromWS() {
		// Passes no caller callback. The only effect is the internal update of the session's
		// current user.
		this.getCurrentUser(null);
	}

	/**
	 * The internal callback always runs and stores a non-null user in the session. The caller's
	 * back may be null and then receives nothing.
	 */
	private void getCurrentUser(GetRequestCallBack<User> back) {
		this.wsAPIBridge.getCurrentUser(
				new GetRequestCallBack<User>() {
					@Override
					public void requestResult(User userInput, int httpResponseCode, String message) {
						if (userInput != null) {
							//update the current user in the session manager
							WebserviceAPISubController.this.controller.getSessionManager().setCurrentUser(userInput);
						}
					}
				},
				back
				);
	}


	/**
	 * Method is called upon successful return from picture taking.
	 * 
	 * @param bitmap the selected picture, null if none was selected
	 */
	private void processBitmapResultForProfilePicture(Bitmap bitmap) {
		// The early return happens before any token is registered, so a cancelled selection leaves
		// nothing to clean up.
		if (bitmap == null) {
			//happens if the user canceled the picture selection
			return;
		}

		// This token spans both the upload and the following profile put. It is removed on upload
		// failure, or when the put returns.
		final Object modifierObject = new Object();
		this.controller.getSessionManager().addCurrentUserModifierObject(modifierObject);

		// Uploads under the PROFILE request id with image type 2, and the UI shows progress
		// because the four-argument postImage is used.
		this.postImage(ImageUploadRequestId.PROFILE, bitmap, 2, new PostRequestCallBack<UploadedImage>() {
			@Override
			public void requestResult(UploadedImage uploadedImage, int httpResponseCode, String message) {
				// A failed or skipped upload, including a compress failure reported with status 0,
				// ends the flow here after removing the token.
				if (uploadedImage == null) {
					// cancel java lock modifier
					WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
					return;
				}

				// Both the full image and the thumbnail URL are sent. The put registers its own
				// second token through createIntermediateUserPutCallback, so two tokens are held
				// until the put completes.
				WebserviceAPISubController.this.controller.getWebserviceAPISubController()
				.putCurrentUserProfilePicture(uploadedImage.image_url, uploadedImage.image_thumb_url, new PutRequestCallBack<User>() {
					@Override
					public void requestResult(User user, int httpResponseCode, String message) {
						WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
					}
				});
			}
		});
	}

	/**
	 * Mirrors the profile flow with the COVER request id and image type 3. The put sends only the
	 * full image URL, and its token is removed in the one-argument requestResult.
	 */
	private void processBitmapResultForCoverPicture(Bitmap bitmap) {
		if (bitmap == null) {
			//happens if the user canceled the picture selection
			return;
		}

		final Object modifierObject = new Object();
		this.controller.getSessionManager().addCurrentUserModifierObject(modifierObject);

		// The upload is started through the controller's sub-controller getter instead of calling
		// this.postImage, with the same arguments and the UI display on.
		this.controller.getWebserviceAPISubController().postImage(ImageUploadRequestId.COVER, bitmap, 3, new PostRequestCallBack<UploadedImage>() {
			@Override
			public void requestResult(UploadedImage uploadedImage, int httpResponseCode, String message) {
				if (uploadedImage == null) {
					// cancel java lock modifier
					WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
					return;
				}

				WebserviceAPISubController.this.controller.getWebserviceAPISubController()
				.putCurrentUserCoverPicture(uploadedImage.image_url, new PutRequestCallBack<User>() {

					@Override
					protected void requestResult(User userInput) {
						// Removes the outer token whether or not the put succeeded. The
						// intermediate callback has already handled updating the session's current
						// user.
						WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
					}

				});
			}
		});
	}










	// ******************************************************************************
	// ******************************************************************************
	// *******************************UPDATED METHOD STARTS HERE*********************
	// ******************************************************************************
	// ******************************************************************************

	/**
	 * Function used to post a friend request
	 */
	public void postFriendRequest(int toUserId, PostRequestCallBack<FriendRequest> backReference) {
		// Sends the request for toUserId. The created request arrives only through backReference,
		// and no counters are refreshed here.
		this.wsAPIBridge.postFriendRequest(toUserId, backReference);
	}

	/**
	 * Function used to get incoming friend requests
	 */
	public void getFriendRequestIncoming(int userFriendId, GetRequestCallBack<ResourcesListResource<FriendRequest>> backReference) {
		// This overload filters by one user's friend id, while the next overload pages the full
		// incoming list.
		this.wsAPIBridge.getFriendRequestIncoming(userFriendId, backReference);
	}

	/**
	 * Pages through all incoming friend requests using start and limit.
	 */
	public void getFriendRequestIncoming(int start, int limit, GetRequestCallBack<ResourcesListResource<FriendRequest>> backReference) {
		this.wsAPIBridge.getFriendRequestIncoming(start, limit, backReference);
	}

	public void putFriendRequest(int userFriendId, boolean accept, PutRequestCallBack<PlainTextResource> backReference) {
		// The internal callback runs alongside backReference. An accepted request that succeeds
		// refreshes the current user from the backend, and the friends counter update starts on
		// every result, including a failure or a decline.
		this.wsAPIBridge.putFriendRequest(userFriendId, accept, new PutRequestCallBack<PlainTextResource>() {
			@Override
			public void requestResult(PlainTextResource plainTextResource, int httpResponseCode, String message) {
				if (accept && plainTextResource != null) {
					WebserviceAPISubController.this.refreshCurrentUserFromWS();
				}
				WebserviceAPISubController.this.controller.getNewContentCounterViewsController().startUpdateCounterFriends();
			}
		}, backReference);
	}

	/**
	 * offset and start are both forwarded unchanged; this method gives them no meaning of its own.
	 */
	public void getUserFriends(int userId, int offset, int start, int limit, GetRequestCallBack<ResourcesListResource<User>> backReference) {
		this.wsAPIBridge.getUserFriends(userId, offset, start, limit, backReference);
	}


	public void putAppConfigurationRequestResetPassword(String _emailAddress, PutRequestCallBack<PlainTextResource> backReference) {
		// The school group id may be null, and it is forwarded as is.
		Integer schoolGroupId = this.controller.getCurrentSchoolGroupId();
		this.wsAPIBridge.putAppConfigurationRequestResetPassword(schoolGroupId, _emailAddress, backReference);
	}

	void putSendVerificationLinkRequest(String emailToVerify, PutRequestCallBack<PlainTextResource> backReference) {
		// Uses the session's used school id rather than the NS-request school id used by most
		// reads.
		Integer schoolId = this.controller.getSessionManager().getUsedSchoolId();
		this.wsAPIBridge.putSendVerificationLinkRequest(schoolId, emailToVerify, backReference);
	}

	public void getAppConfiguration(int schoolId, int personaId, GetRequestCallBack<AppConfiguration> back) {
		// Passes a null client id, so the 401 handling of the overload below never applies to this
		// call.
		this.wsAPIBridge.getAppConfiguration(null, schoolId, personaId, back);
	}

	/**
	 * @param _appDisabledCallback called instead of _callback when the request for the current client returns 401
	 */
	public void getAppConfiguration(@Nullable Integer personaId, @Nullable final Callback<Void> _appDisabledCallback, final GetRequestCallBack<AppConfiguration> _callback) {
		// Example: with client id 7 and an http 401, only _appDisabledCallback fires. With a null
		// client id, or no disabled callback, the 401 result goes to _callback like any other
		// result.
		final Integer clientId = this.getClientIdToUseForNSRequest();
		Integer schoolId = this.getSchoolIdToUseForNSRequest();
		this.wsAPIBridge.getAppConfiguration(clientId, schoolId, personaId, new GetRequestCallBack<AppConfiguration>() {
			@Override
			protected void requestResult(@Nullable AppConfiguration _appConfiguration, int _httpResponseCode, String _message) {
				if (_appDisabledCallback != null && clientId != null && _httpResponseCode == 401) {
					_appDisabledCallback.result(null);
				}else{
					_callback.requestCompleted(_appConfiguration, _httpResponseCode, _message);
				}
			}
		});
	}

	/**
	 * @param _callback null in case something goes wrong
	 */
	public void getClient(@Nullable Integer _schoolGroupId, @Nullable Integer _schoolId, @NonNull final Callback<Tuple2NN<Client, List<IntegrationData>>> _callback) {
		// A sandbox client from settings takes priority over both arguments. Its first sandbox
		// school group is used without any network lookup of the client.
		final Client simulatedClient = this.controller.getSettingsManager().getSandboxClientData();
		if(simulatedClient != null){
			this.getClientDataData(simulatedClient, simulatedClient.getFirstSandboxSchoolGroup(), _callback);
			return;
		}
		// With neither id there is nothing to look up, so the result is null right away.
		if(_schoolGroupId == null && _schoolId == null){
			_callback.result(null);
			return;
		}
		if(_schoolGroupId == null){
			// School branch: fetches the school and calls getClient again with the school's
			// client_id as the first argument, so the second round takes the group branch. If
			// client_id is null, that round returns null.
			this.wsAPIBridge.getSchool(_schoolId, new GetRequestCallBack<School>() {
				@Override
				protected void requestResult(@Nullable School _school) {
					if(_school == null){
						_callback.result(null);
					}else{
						getClient(_school.client_id, null, _callback);
					}
				}
			});
		}else{//_schoolGroupId != null
			// Group branch: fetches the client and continues with its first production school
			// group. A null group gives a null result in getClientDataData.
			this.wsAPIBridge.getClient(_schoolGroupId, new GetRequestCallBack<Client>() {
				@Override
				protected void requestResult(@Nullable Client _client) {
					if(_client == null){
						_callback.result(null);
					}else{
						getClientDataData(_client, _client.getFirstProdSchoolGroup(), _callback);
					}
				}
			});
		}
	}
	/**
	 * @param _callback null in case something goes wrong
	 */
	public void getClientBySchoolId(final int _schoolId, @NonNull final Callback<Tuple3NN<Client, School, List<IntegrationData>>> _callback) {
		// A missing school, a null client_id or a client_id of 0 all give null without a second
		// request. Otherwise the result combines the client, this school and the integration data.
		this.wsAPIBridge.getSchool(_schoolId, new GetRequestCallBack<School>() {
			@Override
			protected void requestResult(@Nullable final School _school) {
				if(_school == null || _school.client_id == null || _school.client_id.intValue() == 0){
					_callback.result(null);
				}else{
					getClient(_school.client_id, null, new Callback<Tuple2NN<Client,List<IntegrationData>>>(){
						@Override
						public void result(@Nullable Tuple2NN<Client, List<IntegrationData>> _res) {
							if(_res == null){
								_callback.result(null);
							}else{
								_callback.result(new Tuple3NN<>(_res.get1(), _school, _res.get2()));
							}
						}
					});
				}
			}
		});
	}
	/**
	 * The integration data is fetched as a full list for one school group. The fetcher tells the
	 * bridge how to request one page for given start and limit values. A failure at any point
	 * yields null; on success, the client is returned with the list.
	 */
	private void getClientDataData(final @Nullable Client _client, final @Nullable SchoolGroup _schoolGroup, @NonNull final Callback<Tuple2NN<Client, List<IntegrationData>>> _callback) {
		if(_client == null || _schoolGroup == null){
			_callback.result(null);
			return;
		}
		this.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<IntegrationData>(){
			@Override
			public void getResourceList(int start, int limit, GetRequestCallBack<ResourcesListResource<IntegrationData>> back) {
				WebserviceAPISubController.this.wsAPIBridge.getIntegrationData(_schoolGroup.id, start, limit, back);
			}
		}, new GetRequestCallBack<ResourcesListResource<IntegrationData>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<IntegrationData> _resource) {
				if(_resource == null){
					_callback.result(null);
				}else{
					_callback.result(new Tuple2NN<>(_client, _resource.resourcesList));
				}
			}
		});
	}



	/**
	 * Looks up schools by code and returns a list, unlike the id-based lookups below.
	 */
	public void getSchool(final String schoolCode, GetRequestCallBack<ResourcesListResource<School>> back) {
		this.wsAPIBridge.getSchool(schoolCode, back);
	}

	/**
	 * Every supplied callback is handed to the bridge, so several listeners can receive the same
	 * school result.
	 */
	public void getSchoolById(int schoolId, GetRequestCallBack<School>... _backs) {
		this.wsAPIBridge.getSchool(schoolId, _backs);
	}

	/**
	 * @param _callback null in case something goes wrong
	 */
	public void getSchool(int _schoolId, @NonNull final Callback<Tuple2NN<School, List<SchoolPersona>>> _callback) {
		// Two requests in a row: the school, then its personas. If either fails, the result is
		// null, so a tuple is only delivered when both succeed.
		this.wsAPIBridge.getSchool(_schoolId, new GetRequestCallBack<School>() {
			@Override
			protected void requestResult(@Nullable final School _school) {
				if(_school == null){
					_callback.result(null);
				}else{
					WebserviceAPISubController.this.wsAPIBridge.getAllSchoolPersonas(_schoolId, new GetRequestCallBack<ResourcesListResource<SchoolPersona>>() {
						@Override
						protected void requestResult(@Nullable ResourcesListResource<SchoolPersona> _resource) {
							if(_resource == null){
								_callback.result(null);
							}else{
								_callback.result(new Tuple2NN<>(_school, _resource.resourcesList));
							}
						}
					});
				}
			}
		});
	}

	@Deprecated
	void putCurrentUserSchoolIdDev(final int _schoolId, final @NonNull CallbackNN<Tuple2NN<SchoolPersona, List<SchoolPersona>>> _callback) {
		this.wsAPIBridge.getAllSchoolPersonas(_schoolId, new GetRequestCallBack<ResourcesListResource<SchoolPersona>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SchoolPersona> _resource) {
				if (_resource == null) {
					return;
				}

				List<SchoolPersona> uniformsList = new ArrayList<>();
				SchoolPersona uniformCandidate = null;
				for (SchoolPersona schoolPersona : _resource.resourcesList) {
					if (schoolPersona.login_requirement == -1) {
						continue;
					}
					uniformsList.add(schoolPersona);
					// The strict comparison keeps the earlier persona on a tie, so the order of
					// the list decides between equal ranks.
					if (uniformCandidate == null || uniformCandidate.rank > schoolPersona.rank) {
						uniformCandidate = schoolPersona;
					}
				}

				if (uniformCandidate == null) {
					return;
				}

				final SchoolPersona usedSchoolPersona = uniformCandidate;
				// Both the intermediate callback and the reporting callback receive the put
				// result. The reporting callback only delivers the tuple when the user comes back
				// non-null.
				WebserviceAPISubController.this.wsAPIBridge.putUserSchoolId(_schoolId, usedSchoolPersona.id, createIntermediateUserPutCallback(), new PutRequestCallBack<User>() {
					@Override
					protected void requestResult(@Nullable User userInput) {
						if (userInput == null) {
							return;
						}
						_callback.result(new Tuple2NN<>(usedSchoolPersona, uniformsList));
					}
				});
			}
		});
	}

	public void putCurrentUserSchoolIdAndPersona(int schoolId, int personaId, @Nullable PutRequestCallBack<User> back) {
		// The notification center is refreshed on every result, including a null user, because
		// userInput is not checked. The caller's back may be null.
		this.wsAPIBridge.putUserSchoolId(schoolId, personaId, this.createIntermediateUserPutCallback(), new PutRequestCallBack<User>() {

			@Override
			protected void requestResult(@Nullable User userInput) {
				WebserviceAPISubController.this.controller.getNotificationCenterManager().refreshFromBackend();
			}

		}, back);
	}

	public void putCurrentUserSchoolPersonaId(int personaId, PutRequestCallBack<User> back) {
		// The current user in the session is replaced with the response once the put succeeds.
		this.wsAPIBridge.putUserSchoolPersonaId(personaId, this.createIntermediateUserPutCallback(), back);
	}

	public void getAllSchoolPersonas(int schoolId, GetRequestCallBack<ResourcesListResource<SchoolPersona>> backReference) {
		this.wsAPIBridge.getAllSchoolPersonas(schoolId, backReference);
	}

	public void putCurrentPassword(String oldPassword, String newPassword, PutRequestCallBack<User> back) {
		// No intermediate callback here. A password change does not register a token or replace
		// the session's current user.
		this.wsAPIBridge.putUserPassword(oldPassword, newPassword, back);
	}

	public void putCurrentUserFirstName(String firstName, PutRequestCallBack<User> back) {
		// Like the other profile-field puts that follow, this one holds a modifier token until the
		// result arrives and stores a non-null returned user in the session.
		this.wsAPIBridge.putUserFirstName(firstName, this.createIntermediateUserPutCallback(), back);
	}

	public void putCurrentUserSecondaryEmailAdd(String email, PutRequestCallBack<User> back) {
		this.wsAPIBridge.putCurrentUserSecondaryEmailAdd(email, this.createIntermediateUserPutCallback(), back);
	}
	
	public void putCurrentUserSecondaryEmailRemove(String email) {
		// There is no caller callback, so the outcome is visible only through the session's
		// current user being updated.
		this.wsAPIBridge.putCurrentUserSecondaryEmailRemove(email, this.createIntermediateUserPutCallback());
	}

	public void putCurrentUserLastName(String lastName, PutRequestCallBack<User> back) {
		this.wsAPIBridge.putUserLastName(lastName, this.createIntermediateUserPutCallback(), back);
	}

	public void putCurrentUserLookingFor(String lookingFor, PutRequestCallBack<User> back) {
		this.wsAPIBridge.putUserLookingFor(lookingFor, this.createIntermediateUserPutCallback(), back);
	}

	public void putCurrentUserReceiveSocialEmails(boolean value, PutRequestCallBack<User> back) {
		this.wsAPIBridge.putCurrentUserReceiveSocialEmails(value, this.createIntermediateUserPutCallback(), back);
	}

	public void putCurrentUserNotifPrefGlobal(boolean notifGlobal, PutRequestCallBack<User> back) {
		this.wsAPIBridge.putCurrentUserNotifPrefGlobal(notifGlobal, this.createIntermediateUserPutCallback(), back);
	}

	public void putCurrentUserNotifPrefAnnouncements(boolean notifAnnouncements, PutRequestCallBack<User> back) {
		this.wsAPIBridge.putCurrentUserNotifPrefAnnouncements(notifAnnouncements, this.createIntermediateUserPutCallback(), back);
	}

	public void putCurrentUserNotifPrefChat(boolean notifChat, PutRequestCallBack<User> back) {
		this.wsAPIBridge.putCurrentUserNotifPrefChat(notifChat, this.createIntermediateUserPutCallback(), back);
	}

	public void putCurrentUserNotifPrefCampusWall(boolean notifCampusWall, PutRequestCallBack<User> back) {
		this.wsAPIBridge.putCurrentUserNotifPrefCampusWall(notifCampusWall, this.createIntermediateUserPutCallback(), back);
	}

	public void putCurrentUserNotifPrefGroupWall(boolean notifGroupWall, PutRequestCallBack<User> back) {
		this.wsAPIBridge.putCurrentUserNotifPrefGroupWall(notifGroupWall, this.createIntermediateUserPutCallback(), back);
	}

	private void putCurrentUserProfilePicture(String imageUrl, String imageThumbUrl, PutRequestCallBack<User> back) {
		// Called only from the profile picture flow, after a successful upload, with both URLs
		// taken from the uploaded image.
		this.wsAPIBridge.putUserProfilePicture(imageUrl, imageThumbUrl, this.createIntermediateUserPutCallback(), back);
	}

	private void putCurrentUserCoverPicture(String imageUrl, PutRequestCallBack<User> back) {
		// Called only from the cover picture flow. It sends the full image URL alone.
		this.wsAPIBridge.putUserCoverPicture(imageUrl, this.createIntermediateUserPutCallback(), back);
	}

	public void getUserChatMessages(int userId, final int _start, int limit, GetRequestCallBack<ResourcesListResource<UserChatMessage>> back) {
		// The inbox counter update starts only when the first page (start 1) loads successfully.
		// Later pages and failures leave it alone.
		this.wsAPIBridge.getUserChatMessages(userId, _start, limit, back, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
			@Override
			public void requestResult(ResourcesListResource<UserChatMessage> userChatMessageList, int httpResponseCode, String message) {
				if (userChatMessageList != null && _start == 1) {
					WebserviceAPISubController.this.controller.getNewContentCounterViewsController().startUpdateCounterInbox();
				}
			}
		});
	}

	public void deleteChatMessage(int chatMessageId, DeleteRequestCallBack<UserChatMessage> back) {
		// Deletes a single message. No counter or model update follows here.
		this.wsAPIBridge.deleteChatMessage(chatMessageId, back);
	}


	public void deleteChatMessageBulk(int userId, DeleteRequestCallBack<UserChatMessage> back) {
		// The bulk delete is keyed by userId, not by a message id. As with the single delete, no
		// counter or model update follows.
		this.wsAPIBridge.deleteChatMessageBulk(userId, back);
	}

	public void getCurrentUserInbox(int start, int limit, GetRequestCallBack<ResourcesListResource<UserInbox>> backReference) {
		// Pages through the inbox list with no side effects; compare
		// getCurrentUserInboxUnreadCount, which reads one fixed page.
		this.wsAPIBridge.getCurrentUserInboxList(start, limit, backReference);
	}

	public void getCurrentUserInboxById(int inboxId, GetRequestCallBack<UserInbox> backReference) {
		this.wsAPIBridge.getCurrentUserInboxById(inboxId, backReference);
	}

	/**
	 * Sums the unread messages of the first 100 inboxes, 0 if the request failed
	 */
	void getCurrentUserInboxUnreadCount(final CallbackNN<Integer> _callback) {
		// Reads one page of at most 100 inboxes, so unread messages in inboxes beyond the first
		// 100 are not counted. Example: inboxes with 2, 0 and 5 unread report 7.
		this.wsAPIBridge.getCurrentUserInboxList(1, 100, new GetRequestCallBack<ResourcesListResource<UserInbox>>() {
			@Override
			protected void requestResult(ResourcesListResource<UserInbox> _inboxList) {
				int unreadCount = 0;
				// A failed request reports 0, so callers cannot tell a failure apart from having
				// no unread messages.
				if (_inboxList == null) {
					if (_callback != null) {
						_callback.result(0);
					}
					return;
				}
				for (UserInbox inbox : _inboxList.resourcesList) {
					unreadCount += inbox.num_unread;
				}
				if (_callback != null) {
					_callback.result(unreadCount);
				}
			}
		});
	}
	

	public void getUserFromId(final int userId, GetRequestCallBack<User> back) {
		//call special method for current user
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		// The current user's own id goes through getCurrentUser, so that fetch also refreshes the
		// session's current user. Other ids are fetched without touching the session.
		if (currentUser != null && currentUser.id == userId) {
			this.getCurrentUser(back);
		}
		else {
			this.wsAPIBridge.getUserFromId(userId, back);
		}
	}

	public void getUserListFromName(String filter, GetRequestCallBack<ResourcesListResource<User>> backReferenceResource) {
		// The result size is fixed at 50 users, whatever filter is given.
		this.wsAPIBridge.getUserListFromName(filter, 50, backReferenceResource);
	}

	public void getSchoolTerms(GetRequestCallBack<ResourcesListResource<SchoolTerm>> backReference) {
		// Takes no school or paging argument; the bridge decides which terms to return.
		this.wsAPIBridge.getSchoolTerms(backReference);
	}

	public void getSchoolCourseRosters(int rosterId, GetRequestCallBack<ResourcesListResource<CourseRosterItem>> backReference) {
		// The roster id is forwarded unchanged as the course-roster lookup key.
		this.wsAPIBridge.getSchoolCourseRoster(rosterId, backReference);
	}

	public void getCurrentUserSchoolCourses(GetRequestCallBack<ResourcesListResource<SchoolCourse>> backReference) {
		// Fetches the current user's courses with no paging; the whole list arrives in one result.
		this.wsAPIBridge.getCurrentUserSchoolCourses(backReference);
	}


	//******************************************************************************
	//****************************BEGIN CAMPUS OFFERS********************************
	//******************************************************************************
	public void getDeals(@Nullable Integer dealsCategoryid, int start, int limit, GetRequestCallBack<ResourcesListResource<Deal>> backReference) {
		// The NS-request school id may be null and is passed through as is. dealsCategoryid may
		// also be null.
		this.wsAPIBridge.getDeals(this.getSchoolIdToUseForNSRequest(), dealsCategoryid, start, limit, backReference);
	}

	public void getDealById(int dealId, GetRequestCallBack<Deal> backReference) {
		// Looks up a single deal by id, scoped to the same NS-request school id as the list.
		this.wsAPIBridge.getDealById(this.getSchoolIdToUseForNSRequest(), dealId, backReference);
	}




	//******************************************************************************
	//******************************************************************************
	//********************************BEGIN SOCIAL POSTS****************************
	//******************************************************************************
	//******************************************************************************

	void getCampusFeedPostCategories(GetRequestCallBack<ResourcesListResource<SocialPostCategory>> back) {
		// Asks for categories 1 to 1000 in a single page, with no paging beyond that.
		this.wsAPIBridge.getSocialPostCategoriesForCampusFeed(1, 1000, back);
	}



	public void getCampusWallThreads(final int _start, int limit, String filter, String feedCategory, boolean myPosts, GetRequestCallBack<ResourcesListResource<CampusWallThread>> backReference) {
		// When the first page is requested, the wall post categories are refreshed on every
		// result, including a failed one, because the list is not checked for null.
		this.wsAPIBridge.getCampusWallThreads(_start, limit, filter, feedCategory, myPosts, backReference, new GetRequestCallBack<ResourcesListResource<CampusWallThread>>() {

			@Override
			protected void requestResult(ResourcesListResource<CampusWallThread> campusWallThreadsList) {
				if (_start == 1) {
					WebserviceAPISubController.this.controller.schoolInfoController.performUpdateWallPostCategories();
				}
			}

		});
	}

	public void getCampusWallThread(int campusWallThreadId, GetRequestCallBack<CampusWallThread> backReference) {
		// Fetches one thread by id. No model notification follows, unlike the post and edit calls.
		this.wsAPIBridge.getCampusWallThread(campusWallThreadId, backReference);
	}

	public void putCampusWallThreadContent(int campusWallThreadId, String message, List<String> attachmentsImagesUrls, PutRequestCallBack<CampusWallThread> backReference) {
		// The model is notified only for a successfully edited thread. The caller's backReference
		// receives every result.
		this.wsAPIBridge.putCampusWallThreadContent(campusWallThreadId, message, attachmentsImagesUrls, new PutRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(@Nullable CampusWallThread thread, int statusCode, String message) {
				if(thread == null){
					return;
				}
				controller.getModelImpl().notifyCampusWallThreadEdited(thread);
			}
		}, backReference);
	}

	public void postCampusWallThread(int categoryId, String message, List<String> attachmentsImagesUrls, PostRequestCallBack<CampusWallThread> backReference) {
		// A successful post is pushed to the model, so open feed views can show it without
		// reloading.
		this.wsAPIBridge.postCampusWallThread(categoryId, message, attachmentsImagesUrls, new PostRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(CampusWallThread thread) {
				if(thread == null){
					return;
				}
				controller.getModelImpl().notifyCampusWallThreadPosted(thread);
			}
		}, backReference);
	}
	public void putLikeCampusWallComment(int campusWallThreadCommentID, Boolean likeIt) {
		// There is no callback, so the like or unlike result is never observed here.
		this.wsAPIBridge.putLikeCampusWallComment(campusWallThreadCommentID, likeIt, null);
	}

	public void deleteCampusWallThread(final int campusWallThreadID) {
		// The model drops the thread only when the delete succeeded. There is no caller callback.
		this.wsAPIBridge.deleteCampusWallThread(campusWallThreadID, new DeleteRequestCallBack<CampusWallThread>() {
			@Override
			public void requestResult(boolean callbackAnswer){
				if(callbackAnswer){
					WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallThreadDeleted(campusWallThreadID);
				}
			}
		});
	}

	public void deleteCampusWallComment(final int campusWallThreadId, final int campusWallThreadCommentID) {
		// The delete request needs only the comment id. The thread id is kept so the model can
		// find the comment.
		this.wsAPIBridge.deleteCampusWallComment(campusWallThreadCommentID, new DeleteRequestCallBack<CampusWallComment>() {
			@Override
			public void requestResult(boolean callbackAnswer){
				if(callbackAnswer){
					WebserviceAPISubController.this.controller.getModelImpl().notifyCampusWallThreadCommentDeleted(campusWallThreadId, campusWallThreadCommentID);
				}
			}
		});
	}


	public void postCampusWallComment(int campusWallThreadId, String message, List<String> imagesUrl, PostRequestCallBack<CampusWallComment> backReference) {
		// Adds nothing to the model on failure. On success the model receives the comment, which
		// carries its own thread.
		this.wsAPIBridge.postCampusWallComment(campusWallThreadId, message, imagesUrl, new PostRequestCallBack<CampusWallComment>() {
			@Override
			protected void requestResult(CampusWallComment campusWallComment) {
				if(campusWallComment == null){
					return;
				}
				controller.getModelImpl().notifyCampusWallCommentPosted(campusWallComment);
			}
		}, backReference);
	}

	public void getCampusWallComment(int campusWallThreadCommentId, GetRequestCallBack<CampusWallComment> backReference) {
		// Fetches a single comment by id with no side effects.
		this.wsAPIBridge.getCampusWallComment(campusWallThreadCommentId, backReference);
	}

	public void getCampusWallComments(final int _campusWallThreadId, final int start, int limit, GetRequestCallBack<ResourcesListResource<CampusWallComment>> backReference) {
		// The internal callback exists only for the first page (start 1), and it notifies the
		// model only when that page arrives. Other pages pass null to the bridge.
		GetRequestCallBack<ResourcesListResource<CampusWallComment>> lastPage = start == 1 ? new GetRequestCallBack<ResourcesListResource<CampusWallComment>>() {
			@Override
			protected void requestResult(ResourcesListResource<CampusWallComment> resourcesList) {
				if(resourcesList == null){
					return;
				}
				controller.getModelImpl().notifyCampusWallCommentsFetched(_campusWallThreadId);
			}
		} : null;
		this.wsAPIBridge.getCampusWallComments(_campusWallThreadId, start, limit, backReference, lastPage);
	}

	public void putCampusWallThreadLike(int campusWallThreadID, Boolean likeIt) {
		// Likes or unlikes a thread, with no callback of any kind, so the outcome is never
		// observed here.
		this.wsAPIBridge.putCampusWallThreadLike(campusWallThreadID, likeIt);
	}

	public void getCampusWallThreadLikes(int campusWallThreadID, int start, int limit, GetRequestCallBack<ResourcesListResource<SimpleUser>> backReference) {
		// Pages through the users who liked a thread, using start and limit.
		this.wsAPIBridge.getCampusWallThreadLikes(campusWallThreadID, start, limit, backReference);
	}

	public void getCampusWallCommentLikes(int campusWallThreadCommentID, int start, int limit, GetRequestCallBack<ResourcesListResource<SimpleUser>> backReference) {
		// Same paging as the thread likes above, keyed by comment id instead.
		this.wsAPIBridge.getCampusWallCommentLikes(campusWallThreadCommentID, start, limit, backReference);
	}





	//******************************************************************************
	//****************************BEGIN CAMPUS ANNOUNCEMENTS********************************
	//******************************************************************************


	public void getStoreAnnouncements(int start, int limit, GetRequestCallBack<ResourcesListResource<StoreAnnouncement>> backReference) {
		// Like the other campus reads in this file, this one is scoped by the session's NS-request
		// school id, which may be null.
		this.wsAPIBridge.getStoreAnnouncements(this.getSchoolIdToUseForNSRequest(), start, limit, backReference);
	}

	public void getSchoolCampaign(int campaignId, GetRequestCallBack<SchoolCampaign> backReference) {
		// Fetches one campaign by id, scoped to the NS-request school id.
		this.wsAPIBridge.getSchoolCampaign(this.getSchoolIdToUseForNSRequest(), campaignId, backReference);
	}

	public void getSchoolCampaigns(int start, int limit, GetRequestCallBack<ResourcesListResource<SchoolCampaign>> backReference) {
		this.wsAPIBridge.getSchoolCampaigns(this.getSchoolIdToUseForNSRequest(), start, limit, backReference);
	}

	public void getCampusTours(int start, int limit, GetRequestCallBack<ResourcesListResource<CampusTour>> backReference) {
		// Pages through tours, scoped to the NS-request school id.
		this.wsAPIBridge.getCampusTours(this.getSchoolIdToUseForNSRequest(), start, limit, backReference);
	}

	public void getCampusTour(int tourId, GetRequestCallBack<CampusTour> backReference) {
		this.wsAPIBridge.getCampusTour(this.getSchoolIdToUseForNSRequest(), tourId, backReference);
	}


	public void getCampusServices(String searchText, String serviceType, String uniformCategory, int start, int limit, GetRequestCallBack<ResourcesListResource<CampusService>> backReference) {
		// The search text, service type and category filter are all forwarded as is; this method
		// does not check them.
		this.wsAPIBridge.getCampusServices(this.getSchoolIdToUseForNSRequest(), searchText, serviceType, uniformCategory, start, limit, backReference);
	}

	public void getCampusService(int campusServiceId, GetRequestCallBack<CampusService> backReference) {
		this.wsAPIBridge.getCampusService(this.getSchoolIdToUseForNSRequest(), campusServiceId, backReference);
	}

	public void getCampusServiceByStoreId(int storeId, GetRequestCallBack<CampusService> backReference) {
		// The lookup is keyed by store id rather than service id, and the result is a single
		// service.
		this.wsAPIBridge.getCampusServiceByStoreId(this.getSchoolIdToUseForNSRequest(), storeId, backReference);
	}

	public void getCampusServicesCategories(GetRequestCallBack<ResourcesListResource<CampusServiceCategory>> backReference) {
		// Fetches every service category for the school, with no paging.
		this.wsAPIBridge.getCampusServicesCategories(this.getSchoolIdToUseForNSRequest(), backReference);
	}




	public void getCampusLinks(int offset, int limit, List<Integer> categories, String search, GetRequestCallBack<ResourcesListResource<CampusLink>> backReference) {
		// The category list and search text are forwarded unchanged; this method does not check
		// them.
		this.wsAPIBridge.getCampusLinks(this.getSchoolIdToUseForNSRequest(), offset, limit, categories, search, backReference);
	}

	public void getCampusLink(int campusLinkId, GetRequestCallBack<CampusLink> backReference) {
		// Fetches one link by id, scoped to the NS-request school id.
		this.wsAPIBridge.getCampusLink(this.getSchoolIdToUseForNSRequest(), campusLinkId, backReference);
	}


	//******************************************************************************
	//*******************************BEGIN SOCIAL GROUPS****************************
	//******************************************************************************

	public void getSocialGroup(int socialGroupId, GetRequestCallBack<SocialGroup> backReference) {
		// Fetches one group by id with no side effects.
		this.wsAPIBridge.getSocialGroup(socialGroupId, backReference);
	}

	public void getSocialGroupByCalendarId(int calendarId, GetRequestCallBack<ResourcesListResource<SocialGroup>>... _callback) {
		// Each callback passed is handed to the bridge, so several listeners can receive the same
		// lookup.
		this.wsAPIBridge.getSocialGroupByCalendarId(calendarId, _callback);
	}

	public void getSocialGroupByStoreId(int storeId, int limit, GetRequestCallBack<ResourcesListResource<SocialGroup>>... _callback) {
		// Forwards the limit and every callback unchanged, keyed by store id.
		this.wsAPIBridge.getSocialGroupByStoreId(storeId, limit, _callback);
	}

	public void getSocialGroupBySchoolCourseId(int identifier, GetRequestCallBack<ResourcesListResource<SocialGroup>>... _callback) {
		// The identifier is passed as the school course id. Every callback is forwarded.
		this.wsAPIBridge.getSocialGroupBySchoolCourseId(identifier, _callback);
	}

	/**
	 * Fetches the current user's list of joined social groups
	 * @param _callback receives null if the request failed
	 */
	void getUserSocialGroups(@NonNull final Callback<List<SocialGroup>> _callback) {
		// Uses a null filter in every page request. The caller receives null on failure and the
		// plain list on success.
		this.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<SocialGroup>() {
			@Override
			public void getResourceList(int start, int limit, GetRequestCallBack<ResourcesListResource<SocialGroup>> back) {
				WebserviceAPISubController.this.wsAPIBridge.getSocialGroups(start, limit, null, back);
			}
		}, new GetRequestCallBack<ResourcesListResource<SocialGroup>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SocialGroup> _socialGroupResourceList) {
				if (_socialGroupResourceList == null) {
					_callback.result(null);
				}
				else {
					_callback.result(_socialGroupResourceList.resourcesList);
				}
			}
		});
	}

	public void actionSetSocialGroupMembership(int socialGroupId, boolean join, final Callback<Boolean> _callback) {
		final Object modifierObject = new Object();
		// The token stays registered through the membership put, and on success also through the
		// social-group counter refresh. It is removed just before the caller learns the result.
		this.controller.getSessionManager().addCurrentUserModifierObject(modifierObject);
		
		this.actionJoinSocialGroup_s(socialGroupId, join, new Callback<Boolean>() {

			@Override
			public void result(@Nullable Boolean _succeeded) {
				// Example: a successful join waits for startUpdateSocialGroups to finish before
				// the caller gets TRUE. A failure, which includes a null result, skips the refresh
				// and passes the value straight through.
				if (Boolean.TRUE.equals(_succeeded)) {
					WebserviceAPISubController.this.controller.getNewContentCounterViewsController().startUpdateSocialGroups(new Callback<Void>() {
						
						@Override
						public void result(@Nullable Void _void) {
							WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
							_callback.result(Boolean.TRUE);
						}
					});
				}else {
					WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
					_callback.result(_succeeded);
				}
			}
		});
	}

	private void actionJoinSocialGroup_s(int socialGroupId, final boolean shouldJoin, final Callback<Boolean> _callback) {
		// Both branches reject an id of zero or less without any request and report false. Only
		// the join flag sent to the put differs between them.
		if (shouldJoin) {
			if(socialGroupId <= 0){
				_callback.result(false);
				return;
			}
			this.actionJoinSocialGroupPut(socialGroupId, true, _callback);
		}else {
			if(socialGroupId <= 0){
				_callback.result(false);
				return;
			}
			this.actionJoinSocialGroupPut(socialGroupId, false, _callback);
		}
	}

	/**
	 * @param _callback true if successfully modified, false otherwise
	 */
	private void actionJoinSocialGroupPut(int socialGroupId, final boolean shouldJoin, final Callback<Boolean> _callback) {
		this.actionSetSocialGroupMemberShipPut(socialGroupId, shouldJoin, new PutRequestCallBack<SocialGroup>() {
			@Override
			protected void requestResult(SocialGroup socialGroup) {
				// Success means the backend returned a group. The group itself is dropped, and the
				// caller only gets a boolean.
				_callback.result(socialGroup != null);
			}
		});
	}


	private void actionSetSocialGroupMemberShipPut(int socialGroupId, final boolean joined, PutRequestCallBack<SocialGroup> backReference) {
		// Sends the joined flag as given; the caller's callback gets the returned group or null.
		this.wsAPIBridge.putSocialGroupMembership(socialGroupId, joined, backReference);
	}

	public void putSocialGroupReceiveNotifications(int socialGroupId, boolean receiveNotif, PutRequestCallBack<SocialGroup> backReference) {
		// Changes only this group's notification setting, with no token or counter update.
		this.wsAPIBridge.putSocialGroupReceiveNotifications(socialGroupId, receiveNotif, backReference);
	}

	public void putSocialGroupMembershipVisibility(int socialGroupId, boolean visibility, PutRequestCallBack<SocialGroup> backReference) {
		// Forwarded unchanged. The updated group arrives only through backReference.
		this.wsAPIBridge.putSocialGroupMembershipVisibility(socialGroupId, visibility, backReference);
	}

	public void getSocialGroupThreads(final int socialGroupId, final int _start, int limit, String category, GetRequestCallBack<ResourcesListResource<SocialGroupThread>> back) {
		// The internal callback is passed after the caller's back, and it refreshes the counters
		// only when the first page loads successfully.
		this.wsAPIBridge.getSocialGroupThreads(socialGroupId, _start, limit, category, back, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
			@Override
			protected void requestResult(ResourcesListResource<SocialGroupThread> socialGroupThreadsList) {
				if (socialGroupThreadsList != null && _start == 1) { //upgrade counter if we are displaying first thread here
					WebserviceAPISubController.this.controller.getNewContentCounterViewsController().startUpdateSocialGroups();
				}
			}
		});
	}

	public void getSocialGroupThreadLikes(int socialGroupThreadId, int start, int limit, GetRequestCallBack<ResourcesListResource<SimpleUser>> backReference) {
		// Pages through the users who liked a group thread.
		this.wsAPIBridge.getSocialGroupThreadLikes(socialGroupThreadId, start, limit, backReference);
	}

	public void getSocialGroupThreadCommentLikes(int socialGroupThreadCommentId, int start, int limit, GetRequestCallBack<ResourcesListResource<SimpleUser>> backReference) {
		// Same paging as the thread likes above, keyed by comment id instead.
		this.wsAPIBridge.getSocialGroupThreadCommentLikes(socialGroupThreadCommentId, start, limit, backReference);
	}

	public void getUsersFromSocialGroupId(int socialGroupId, int type, int limit, GetRequestCallBack<ResourcesListResource<User>> backReference) {
		// The type and limit are forwarded unchanged; this method gives type no meaning of its
		// own.
		this.wsAPIBridge.getUsersFromSocialGroupId(socialGroupId, type, limit, backReference);
	}


	public void postSocialGroupThread(int socialGroupId, String message, List<String> imagesUrl, PostRequestCallBack<SocialGroupThread> backReference) {
		// The model learns of a new thread only on success. The caller's backReference is called
		// on every result.
		this.wsAPIBridge.postSocialGroupThread(socialGroupId, message, imagesUrl, new PostRequestCallBack<SocialGroupThread>() {
			@Override
			protected void requestResult(SocialGroupThread socialGroupThread) {
				if(socialGroupThread == null){
					return;
				}
				controller.getModelImpl().notifySocialGroupThreadPosted(socialGroupThread);
			}
		}, backReference);
	}

	public void getSocialGroupThread(int socialGroupThreadId, GetRequestCallBack<SocialGroupThread> backReference) {
		// Fetches one group thread by id with no model update.
		this.wsAPIBridge.getSocialGroupThread(socialGroupThreadId, backReference);
	}

	public void putSocialGroupThread(int socialGroupThreadId, String message, List<String> imagesUrl, PutRequestCallBack<SocialGroupThread> backReference) {
		// Notifies the model of the edit only when the put returns a thread.
		this.wsAPIBridge.putSocialGroupThread(socialGroupThreadId, message, imagesUrl, new PutRequestCallBack<SocialGroupThread>() {
			@Override
			protected void requestResult(@Nullable SocialGroupThread thread) {
				if(thread == null){
					return;
				}
				controller.getModelImpl().notifySocialGroupThreadEdited(thread);
			}
		}, backReference);
	}

	public void postSocialGroupThreadComment(@Nullable Integer parentCommentID, int socialGroupThreadId, String message, List<String> imagesUrl, PostRequestCallBack<SocialGroupComment> backReference) {
		// parentCommentID may be null. The model is notified only of a comment that was actually
		// created.
		this.wsAPIBridge.postSocialGroupThreadComment(parentCommentID, socialGroupThreadId, message, imagesUrl, new PostRequestCallBack<SocialGroupComment>() {
			@Override
			protected void requestResult(SocialGroupComment comment) {
				if(comment == null){
					return;
				}
				controller.getModelImpl().notifySocialGroupThreadCommentPosted(comment);
			}
		}, backReference);
	}

	public void getSocialGroupThreadComment(int commentId, GetRequestCallBack<SocialGroupComment> backReference) {
		// Fetches one comment by id with no side effects.
		this.wsAPIBridge.getSocialGroupThreadComment(commentId, backReference);
	}

	public void getSocialGroupThreadComments(final int _socialGroupThreadId, final int _start, int limit, GetRequestCallBack<ResourcesListResource<SocialGroupComment>> backReference) {
		// As with the campus wall comments, the model is told comments were fetched only for a
		// successful first page (start 1).
		GetRequestCallBack<ResourcesListResource<SocialGroupComment>> lastPage = _start == 1 ? new GetRequestCallBack<ResourcesListResource<SocialGroupComment>>() {
			@Override
			protected void requestResult(ResourcesListResource<SocialGroupComment> resourcesList) {
				if(resourcesList == null){
					return;
				}
				controller.getModelImpl().notifySocialGroupThreadCommentsFetched(_socialGroupThreadId);
			}
		} : null;
		this.wsAPIBridge.getSocialGroupThreadComments(_socialGroupThreadId, _start, limit, backReference, lastPage);
	}

	public void postSocialGroupThreadSubComment(@Nullable Integer parentSubCommentID, int socialGroupThreadCommentId, String message, PostRequestCallBack<SocialGroupSubComment> backReference) {
		// parentSubCommentID may be null. A successful reply is pushed to the model before the
		// exchange ends.
		this.wsAPIBridge.postSocialGroupThreadSubComment(parentSubCommentID, socialGroupThreadCommentId, message, new PostRequestCallBack<SocialGroupSubComment>() {
			@Override
			protected void requestResult(@Nullable SocialGroupSubComment subComment) {
				if(subComment == null){
					return;
				}
				controller.getModelImpl().notifySocialGroupThreadSubCommentPosted(subComment);
			}
		}, backReference);
	}

	public void getSocialGroupCommentSubComments(int socialGroupThreadCommentId, int start, int limit, GetRequestCallBack<ResourcesListResource<SocialGroupSubComment>> backReference) {
		// Pages through the sub-comments of one comment, using start and limit.
		this.wsAPIBridge.getSocialGroupCommentSubComments(socialGroupThreadCommentId, start, limit, backReference);
	}

	public void getAllSocialGroupCommentSubComments(int socialGroupThreadCommentId, GetRequestCallBack<ResourcesListResource<SocialGroupSubComment>> backReference) {
		// Fetches every sub-comment at once, without the caller paging.
		this.wsAPIBridge.getAllSocialGroupCommentSubComments(socialGroupThreadCommentId, backReference);
	}

	public void putSocialGroupThreadCommentLike(int socialGroupThreadCommentID, Boolean AddToList) {
		// The callback is null, so the result of the like change is not observed.
		this.wsAPIBridge.putSocialGroupThreadCommentLike(socialGroupThreadCommentID, AddToList, null);
	}

	public void putSocialPostCategoryReceiveNotifications(int socialpostCategoryid, boolean shouldReceiveNotif, PutRequestCallBack<SocialPostCategory> backReference) {
		// Changes whether notifications arrive for one post category; the updated category arrives
		// only through backReference.
		this.wsAPIBridge.putSocialPostCategoryReceiveNotifications(socialpostCategoryid, shouldReceiveNotif, backReference);
	}

	public void putSocialGroupThreadLike(int socialGroupThreadID, Boolean AddToList) {
		// Likes or unlikes a group thread, with no callback of any kind.
		this.wsAPIBridge.putSocialGroupThreadLike(socialGroupThreadID, AddToList);
	}


	public void deleteSocialGroupThread(final int socialGroupThreadID) {
		// The model drops the thread only when the delete succeeded. There is no caller callback.
		this.wsAPIBridge.deleteSocialGroupThread(socialGroupThreadID, new DeleteRequestCallBack<SocialGroupThread>() {
			@Override
			public void requestResult(boolean callbackAnswer){
				if(callbackAnswer){
					WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadDeleted(socialGroupThreadID);
				}
			}
		});
	}

	public void deleteSocialGroupThreadComment(final int socialGroupThreadId, final int socialGroupThreadCommentId) {
		// The delete is keyed by comment id alone. Both ids reach the model only on success.
		this.wsAPIBridge.deleteSocialGroupThreadComment(socialGroupThreadCommentId, new DeleteRequestCallBack<SocialGroupComment>() {
			@Override
			public void requestResult(boolean callbackAnswer){
				if(callbackAnswer){
					WebserviceAPISubController.this.controller.getModelImpl().notifySocialGroupThreadCommentDeleted(socialGroupThreadId, socialGroupThreadCommentId);
				}
			}
		});
	}

	//******************************************************************************
	//****************************BEGIN CALENDAR************************************
	//******************************************************************************


	public void getUserCurriculum(int userId, int start, int limit, GetRequestCallBack<ResourcesListResource<UserCurriculum>> backReference) {
		// Pages through a user's curriculum, using start and limit.
		this.wsAPIBridge.getUserCurriculum(userId, start, limit, backReference);
	}


	public void getAllUserCalendars(GetRequestCallBack<ResourcesListResource<UserCalendar>> backReference) {
		// Fetches every calendar of the current user in one result.
		this.wsAPIBridge.getAllUserCalendars(backReference);
	}

	public void getSchoolCalendars(int calendarType, int start, int limit, GetRequestCallBack<ResourcesListResource<UserCalendar>> backReference) {
		// School calendars are scoped by the NS-request school id and filtered by the calendar
		// type given.
		this.wsAPIBridge.getSchoolCalendars(this.getSchoolIdToUseForNSRequest(), calendarType, start, limit, backReference);
	}

	public void getUserCalendarsByType(int type, GetRequestCallBack<ResourcesListResource<UserCalendar>> backReference) {
		// Filters the current user's calendars by type, with no school scoping.
		this.wsAPIBridge.getUserCalendarsByType(type, backReference);
	}

	public void getUserCalendarFromId(int calendarId, GetRequestCallBack<UserCalendar> backReference) {
		// Looks up one calendar by id, scoped to the NS-request school id.
		this.wsAPIBridge.getUserCalendar(this.getSchoolIdToUseForNSRequest(), calendarId, backReference);
	}


	public void getAllUserEvents(GetRequestCallBack<ResourcesListResource<UserEvent>> backReference) {
		// Fetches every event of the current user in one result.
		this.wsAPIBridge.getAllUserEvents(backReference);
	}

	public void getUserEvent(int userEventId, GetRequestCallBack<UserEvent> backReference) {
		// Only whether an NS-request school id exists is passed, not the id itself: a school id of
		// 12 and one of 3 both send true, and null sends false.
		this.wsAPIBridge.getUserEvent(this.getSchoolIdToUseForNSRequest() != null, userEventId, backReference);
	}


	public void putUserEventAssessmentFeedback(int userEventId, int rating, String comment, PutRequestCallBack<UserEvent> back) {
		// Sends the rating and comment as basic feedback for one user event.
		this.wsAPIBridge.putUserEventBasicFeedback(userEventId, rating, comment, back);
	}


	/**
	 * Returns all userEvents for a given calendar user is subscribed to.
	 */
	public void getAllUserEventsForCalendarId(int userCalendarId, GetRequestCallBack<ResourcesListResource<UserEvent>> backReference) {
		// Scoped by the NS-request school id, which may be null.
		this.wsAPIBridge.getAllUserEventsForCalendarId(this.getSchoolIdToUseForNSRequest(), userCalendarId, backReference);
	}

	/**
	 * Fetches all attended user events of the given calendar.
	 */
	public void getAllAttendedUserEventsForCalendar(int dataSourceId, GetRequestCallBack<ResourcesListResource<UserEvent>> backReference) {
		// The dataSourceId argument selects the calendar. The NS-request school id is passed
		// alongside it.
		this.wsAPIBridge.getAllAttendedUserEventsForCalendar(this.getSchoolIdToUseForNSRequest(), dataSourceId, backReference);
	}



	public void postUserFavorite(@NonNull UserFavorite _favori, @Nullable PostRequestCallBack<UserFavorite> back) {
		final Object modifierObject = new Object();
		// The token is held until the post returns. On success the new favorite is added to the
		// model's user content before the token is removed.
		this.controller.getSessionManager().addCurrentUserModifierObject(modifierObject);

		this.wsAPIBridge.postUserFavorite(
				_favori.obj_type, _favori.obj_id, new PostRequestCallBack<UserFavorite>() {

					@Override
					protected void requestResult(@Nullable UserFavorite _userFavorite, int _statusCode, String _message) {
						if (_userFavorite != null) {
							// Only a created favorite reaches the model, so a failed post leaves
							// the local list unchanged.
							WebserviceAPISubController.this.controller.getModel().getUserContent().addUserFavorite(_userFavorite);
						}
						WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
					}
				},
				back
				);
	}


	void getUserFavorites(boolean refreshList, GetRequestCallBack<ResourcesListResource<UserFavorite>>... back) {
		// The refreshList flag and every callback are handed to the bridge unchanged.
		this.wsAPIBridge.getUserFavorites(refreshList, back);
	}


	public void putUserFavoritesOrder(@NonNull List<Integer> _orderedListUserFavoriteIds, final @Nullable CallbackNN<Integer> _callback) {
		final Object modifierObject = new Object();
		this.controller.getSessionManager().addCurrentUserModifierObject(modifierObject);

		this.wsAPIBridge.putUserFavoritesOrder(
				_orderedListUserFavoriteIds,
				new PutRequestCallBack<ResourcesListResource<UserFavorite>>() {
					// The status code is passed to _callback before the model is updated,
					// including failures with a null list. On success the returned list replaces
					// the model's favorites, so the backend order wins.
					@Override
					protected void requestResult(@Nullable ResourcesListResource<UserFavorite> _userFavoritesList, int _statusCode, String _message) {
						if (_callback != null) {
							_callback.result(_statusCode);
						}
						if (_userFavoritesList != null) {
							WebserviceAPISubController.this.controller.getModel().getUserContent().setUserFavorites(_userFavoritesList.resourcesList);
						}
						WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
					}
				}
				);

	}


	public void deleteUserFavorite(final int _userFavoriteId, final @Nullable DeleteRequestCallBack<UserFavorite> back) {
		final Object modifierObject = new Object();
		this.controller.getSessionManager().addCurrentUserModifierObject(modifierObject);

		// The favorite is removed from the model only after the backend confirms the delete. The
		// token is removed in every case.
		this.wsAPIBridge.deleteUserFavorite(
				_userFavoriteId, 
				new DeleteRequestCallBack<UserFavorite>() {
					@Override
					public void requestResult(boolean callbackAnswer){
						if (callbackAnswer) {
							WebserviceAPISubController.this.controller.getModel().getUserContent().removeUserFavorite(_userFavoriteId);
						}
						WebserviceAPISubController.this.controller.getSessionManager().removeCurrentUserModifierObject(modifierObject);
					}

				},
				back
				);
	}

	public void getUserFinance(GetRequestCallBack<UserFinance> back) {
		// Fetches the current user's finance data with no side effects.
		this.wsAPIBridge.getUserFinance(back);
	}







	//************************* UNIFIED EVENTS

	public void getEvent(int eventId, GetRequestCallBack<Event> back) {
		// Fetches one event, scoped to the NS-request school id.
		this.wsAPIBridge.getEvent(this.getSchoolIdToUseForNSRequest(), eventId, back);
	}

	public void getEventsForStoreId(int storeId, int start, int limit, GetRequestCallBack<ResourcesListResource<Event>> back) {
		// Pages through one store's events, scoped to the NS-request school id.
		this.wsAPIBridge.getEventsForStoreId(this.getSchoolIdToUseForNSRequest(), storeId, start, limit, back);
	}

	public void getAllAttendedEventsForStoreId(int storeId, GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>> back) {
		// Keyed by store id alone, without the NS-request school id.
		this.wsAPIBridge.getAllAttendedEventsForStoreId(storeId, back);
	}

	public void putEventAssessmentFeedback(int eventId, int rating, String comment, PutRequestCallBack<Event> back) {
		// Sends the rating and comment as basic feedback for one event.
		this.wsAPIBridge.putEventBasicFeedback(eventId, rating, comment, back);
	}



	/**
	 * Passes a list that only includes events with the field rating_scale_maximum != -1, or null if the request failed
	 */
	public void getAllEventVerifiedAttendedNotRated(final @NonNull Callback<List<Event>> _callback) {
		// The bridge drives the fetcher with start and limit values, and each page request goes to
		// getEventVerifiedAttended.
		this.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<Event>() {

			@Override
			public void getResourceList(int start, int limit, GetRequestCallBack<ResourcesListResource<Event>> back) {
				WebserviceAPISubController.this.wsAPIBridge.getEventVerifiedAttended(start, limit, back);
			}
		},
		new GetRequestCallBack<ResourcesListResource<Event>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<Event> _eventResourcesList) {
				List<Event> eventList = null;
				// Example: events whose rating_scale_maximum is 5, -1 and 10 give a list of the
				// first and third. A failed fetch passes null, while a successful one with nothing
				// left passes an empty list.
				if (_eventResourcesList != null) {
					eventList = new ArrayList<>();
					for (Event event : _eventResourcesList.resourcesList) {
						if (event.rating_scale_maximum != -1) {
							eventList.add(event);
						}
					}
				}
				_callback.result(eventList);
			}
		});
	}

	/**
	 * Passes a list that only includes userEvents with the field rating_scale_maximum != -1, or null if the request failed
	 */
	public void getAllUserEventVerifiedAttendedNotRated(final @NonNull Callback<List<UserEvent>> _callback) {
		// Same filtering as the event version above, but over user events fetched through
		// getUserEventVerifiedAttended.
		this.wsAPIBridge.getFullResourceList(new SLMAPIBridge.FullResourceListFetcher<UserEvent>() {

			@Override
			public void getResourceList(int start, int limit, GetRequestCallBack<ResourcesListResource<UserEvent>> back) {
				WebserviceAPISubController.this.wsAPIBridge.getUserEventVerifiedAttended(start, limit, back);
			}
		},
		new GetRequestCallBack<ResourcesListResource<UserEvent>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserEvent> _userEventsResourcesList) {
				List<UserEvent> userEventsList = null;
				if (_userEventsResourcesList != null) {
					userEventsList = new ArrayList<>();
					for (UserEvent event : _userEventsResourcesList.resourcesList) {
						if (event.rating_scale_maximum != -1) {
							userEventsList.add(event);
						}
					}
				}
				_callback.result(userEventsList);
			}
		});
	}



	public void getAllServiceProviderFeedbackNotRated(final @NonNull Callback<List<CampusServiceProvider>> _callback) {
		// Unlike the two event versions, the provider list is passed through without any
		// filtering. It is null only on failure.
		this.wsAPIBridge.getAllServiceProviderFeedbackNotRated(new GetRequestCallBack<ResourcesListResource<CampusServiceProvider>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<CampusServiceProvider> _campusServiceProvidersResourcesList) {
				List<CampusServiceProvider> campusServiceProvidersList = null;
				if (_campusServiceProvidersResourcesList != null) {
					campusServiceProvidersList = _campusServiceProvidersResourcesList.resourcesList;
				}
				_callback.result(campusServiceProvidersList);
			}
		});
	}




	//***********************Search endPoints

	public void getSearch(String searchText, GetRequestCallBack<ResourcesListResource<Search>> backReference) {
		// The flag sent is the negation of whether chat is enabled for the school, so it is true
		// exactly when chat is off.
		this.wsAPIBridge.getSearch(this.getSchoolIdToUseForNSRequest(), searchText, !this.controller.getModel().getSchoolInfo().isChatEnabled(), backReference);
	}

	public void getCampusEvents(int start, int limit, @Nullable String _search, GetRequestCallBack<ResourcesListResource<Event>> backReference) {
		// _search may be null. The results are scoped to the NS-request school id.
		this.wsAPIBridge.getCampusEvents(this.getSchoolIdToUseForNSRequest(), start, limit, _search, backReference);
	}
	public void getCampusPOIs(int start, int limit, String filter, GetRequestCallBack<ResourcesListResource<CampusPOI>> backReference) {
		// Pages through points of interest with a filter, scoped to the NS-request school id.
		this.wsAPIBridge.getCampusPOIs(this.getSchoolIdToUseForNSRequest(), start, limit, filter, backReference);
	}
	public void getCampusPOI(int poiId, Integer fromDataSourceId, GetRequestCallBack<CampusPOI> backReference) {
		// fromDataSourceId may be null and is forwarded unchanged.
		this.wsAPIBridge.getCampusPOI(this.getSchoolIdToUseForNSRequest(), poiId, fromDataSourceId, backReference);
	}

	/**
	 * @param _callback receives the sanitized categories and POIs, or null if a request failed
	 */
	public void getLocations(final Callback<Tuple2NN<List<CampusPOICategory>, List<CampusPOI>>> _callback) {
		// The school id is read once and reused for both requests, so the categories and the POIs
		// refer to the same school even if the session changes between them.
		final Integer schoolIdForNSRequest = this.getSchoolIdToUseForNSRequest();
		this.wsAPIBridge.getCampusPOICategories(schoolIdForNSRequest, new GetRequestCallBack<ResourcesListResource<CampusPOICategory>>() {
			@Override
			protected void requestResult(@Nullable final ResourcesListResource<CampusPOICategory> _poiCategoriesListResource) {
				if (_poiCategoriesListResource == null) {
					_callback.result(null);
					return;
				}
				// The POIs are requested only after the categories succeed. A failure at either
				// step gives null and skips the image cache update.
				WebserviceAPISubController.this.wsAPIBridge.getAllCampusPOIs(schoolIdForNSRequest, new GetRequestCallBack<ResourcesListResource<CampusPOI>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<CampusPOI> _poisListResource) {
						if (_poisListResource == null) {
							_callback.result(null);
							return;
						}
						Tuple2NN<List<CampusPOICategory>, List<CampusPOI>> locationsData = WebserviceAPISubController.this.getSanitizedLocationsData(_poiCategoriesListResource, _poisListResource);
						// The image cache is updated with the filtered categories before the
						// caller receives the data.
						WebserviceAPISubController.this.controller.getCachedLocationsImagesSubController().performCacheUpdate(locationsData.get1());
						_callback.result(locationsData);
					}
				});
			}
		});
	}

	/**
	 * Keeps only the building, dining and location categories that have POIs, and only the POIs of kept categories
	 */
	@NonNull
	private Tuple2NN<List<CampusPOICategory>, List<CampusPOI>> getSanitizedLocationsData(@NonNull ResourcesListResource<CampusPOICategory> _poiCategoriesListResource, @NonNull ResourcesListResource<CampusPOI> _poisListResource) {
		// Works in place: both lists belong to the resources passed in, so those resources are
		// filtered too.
		List<CampusPOICategory> categoriesList = _poiCategoriesListResource.resourcesList;
		List<CampusPOI> poisList = _poisListResource.resourcesList;
		Set<Integer> usedCategoryIds = new TreeSet<>();
		// Example: POIs in categories 4 and 9, where category 4 is a building and 9 is of another
		// type, keep category 4 and its POIs. Category 9 and all its POIs are dropped.
		for (CampusPOI poi : poisList) {
			usedCategoryIds.add(poi.category_id);
		}
		Iterator<CampusPOICategory> categoriesIterator = categoriesList.iterator();
		while (categoriesIterator.hasNext()) {
			CampusPOICategory category = categoriesIterator.next();
			if (usedCategoryIds.contains(category.id) && (category.category_type_id == CampusPOICategory.CategoryType.BUILDING.categoryType
					|| category.category_type_id == CampusPOICategory.CategoryType.DINING.categoryType
					|| category.category_type_id == CampusPOICategory.CategoryType.LOCATION.categoryType)) {
				continue;
			}
			categoriesIterator.remove();
			// Removing the id here, and not only the category, is what makes the POI loop below
			// drop the POIs of a rejected category.
			usedCategoryIds.remove(category.id);
		}
		Iterator<CampusPOI> poisIterator = poisList.iterator();
		while (poisIterator.hasNext()) {
			// POIs whose category id was never in the category list keep their id in the set, so
			// they survive this loop.
			if (!usedCategoryIds.contains(poisIterator.next().category_id)) {
				poisIterator.remove();
			}
		}
		return new Tuple2NN<>(categoriesList, poisList);
	}

	public void getCampusJobListing(int start, int limit, JobListingGetRequestParamSet params, GetRequestCallBack<ResourcesListResource<JobListing>> backReference) {
		// The paging values and the parameter set are forwarded unchanged.
		this.wsAPIBridge.getJobListings(start, limit, params, backReference);
	}
	public void getCampusJobListing(int jobListingId, GetRequestCallBack<JobListing> backReference) {
		// Looks up one listing by id through the bridge's single-listing overload.
		this.wsAPIBridge.getJobListings(jobListingId, backReference);
	}

	public void getStores(Integer categoryId, int start, int limit, String _filter, GetRequestCallBack<ResourcesListResource<Store>> backReference) {

		Double latitude;
		Double longitude;

		//stores of categories 0 and 16 are requested without a location
		if (categoryId != null && (categoryId == 0 || categoryId == 16)) {
			latitude = null;
			longitude = null;
		}
		else {
			School school = this.controller.getModel().getSchoolInfo().getSchool();
			if (school == null) {
				latitude = 0D;
				longitude = 0D;
			}
			else {
				latitude = school.latitude;
				longitude = school.longitude;
			}
		}

		// The school coordinates may themselves be null, since latitude and longitude are Double.
		// The values are passed on as they are.
		this.wsAPIBridge.getStores(this.getSchoolIdToUseForNSRequest(), categoryId, latitude, longitude, start, limit, _filter, backReference);
	}

	public void getStore(int storeId, GetRequestCallBack<Store> backReference) {
		// Fetches one store, scoped to the NS-request school id.
		this.wsAPIBridge.getStore(this.getSchoolIdToUseForNSRequest(), storeId, backReference);
	}

	public void getUnifiedAttendanceLog(@Nullable UnifiedAttendanceLog.UnifiedAttendanceLogType _type, String _filter, int _start, int _limit, GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>> _backReference) {
		// _type may be null and is forwarded with the filter and paging values.
		this.wsAPIBridge.getUnifiedAttendanceLog(_type, _filter, _start, _limit, _backReference);
	}

	@Nullable
	private Integer getSchoolIdToUseForNSRequest() {
		// Every campus-scoped read in this file goes through here, so they all use the session
		// manager's current answer at the moment of the call, which may be null.
		return this.controller.getSessionManager().getSchoolIdToUseForNSRequest();
	}
	@Nullable
	private Integer getClientIdToUseForNSRequest() {
		// Read by the session-aware getAppConfiguration overload; a null value turns off its 401
		// handling.
		return this.controller.getSessionManager().getClientIdToUseForNSRequest();
	}

	public void getFollettBookStore(int bookstoreId, GetRequestCallBack<FollettBookstore> backReference) {
		// The bookstore id is forwarded unchanged, with no school scoping.
		this.wsAPIBridge.getFollettBookstore(bookstoreId, backReference);
	}

	/**
	 * Will get the information about the course materials of the given course codes
	 */
	public void getCourseMaterialList(Set<String> course_code, GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>> backReference) {
		// Sends both the NS-request school id and the session's used school id, which may differ,
		// together with the set of course codes.
		this.wsAPIBridge.getSchoolCourseMaterial(
				this.getSchoolIdToUseForNSRequest(), 
				this.controller.getSessionManager().getUsedSchoolId(), 
				course_code,
				backReference);
	}



	public void getSchoolCourseById(int courseId, GetRequestCallBack<SchoolCourse> backReference) {
		// Looks up one course by id with no school scoping.
		this.wsAPIBridge.getSchoolCoursesById(courseId, backReference);
	}


	public void getSchoolCourseByName(String fullName, GetRequestCallBack<ResourcesListResource<SchoolCourse>> backReference) {
		// Matches courses by their full name and returns a list.
		this.wsAPIBridge.getSchoolCoursesByName(fullName, backReference);
	}

	public void getSchoolCourseExamTimes(Set<Integer> userCurriculumIds, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> backResult) {
		// Keyed by a set of curriculum ids and scoped to the NS-request school id.
		this.wsAPIBridge.getSchoolCourseExamTimes(this.getSchoolIdToUseForNSRequest(), userCurriculumIds, backResult);
	}

	public void getSchoolCourseExamTimes(String courseCode, GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> backReference) {
		// Keyed by one course code, with the same school scoping as the overload above.
		this.wsAPIBridge.getSchoolCourseExamTimes(this.getSchoolIdToUseForNSRequest(), courseCode, backReference);
	}


	public void getSchoolOnOtherEnv(String envName, String envUrl, int sourceId, GetRequestCallBack<School> backReference) {
		// Looks up a school by source id on the environment named by envName and envUrl instead of
		// the current one.
		this.wsAPIBridge.getSchoolOnOtherEnv(envName, envUrl, sourceId, backReference);
	}

	public void putCurrentUserMemberShipVisibility(int _id) {
		// There is no caller callback. The outcome is seen only through the session's current user
		// being replaced on success.
		this.wsAPIBridge.putCurrentUserMemberShipVisibility(_id, this.createIntermediateUserPutCallback());
	}

	public void getAllAttendedServiceProvidersByServiceId(int campusServiceId, GetRequestCallBack<ResourcesListResource<CampusServiceProvider>> back) {
		// Lists the attended providers for one campus service.
		this.wsAPIBridge.getAllAttendedServiceProvidersByServiceId(campusServiceId, back);
	}

	public void putCampusServiceProviderFeedback(int campusServiceProviderId, int helpfulness, int rating, @Nullable String comment, PutRequestCallBack<CampusServiceProvider> backReference) {
		// comment may be null. Helpfulness and rating are forwarded unchanged, with no range check
		// here.
		this.wsAPIBridge.putCampusServiceProviderFeedback(campusServiceProviderId, helpfulness, rating, comment, backReference);
	}


	public void putUserEventQRAttendance(String code, PutRequestCallBack<UserEvent> backReference) {
		// The scanned code is sent as is; the updated user event comes back through backReference.
		this.wsAPIBridge.putUserEventQRAttendance(code, backReference);
	}

	public void putEventQRAttendance(String code, PutRequestCallBack<Event> backReference) {
		// Same as the user-event version, but for a unified event.
		this.wsAPIBridge.putEventQRAttendance(code, backReference);
	}


	public void putCampusServiceProviderQRContent(String code, PutRequestCallBack<CampusServiceProvider> backReference) {
		// Sends the scanned code for a service provider; the result arrives only through
		// backReference.
		this.wsAPIBridge.putCampusServiceProviderQRContent(code, backReference);
	}



	public void getSchoolCourseAnnouncement(int announcementId, GetRequestCallBack<SchoolCourseAnnouncement> backReference) {
		// Fetches one course announcement by id.
		this.wsAPIBridge.getSchoolCourseAnnouncement(announcementId, backReference);
	}

	public void getSchoolCourseAnnouncements(Set<Integer> courseAnnouncementIds, int start, int limit, GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>> backReference) {
		// Pages through the announcements whose ids are in the given set.
		this.wsAPIBridge.getSchoolCourseAnnouncements(courseAnnouncementIds, start, limit, backReference);
	}
	public void getSchoolCourseAnnouncements(int schoolCourseId, int start, int limit, GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>> backReference) {
		// Pages through one course's announcements, keyed by course id.
		this.wsAPIBridge.getSchoolCourseAnnouncements(schoolCourseId, start, limit, backReference);
	}

	public void getCurrentUserBlockList(GetRequestCallBack<ResourcesListResource<User>> backReference) {
		// Fetches the whole block list at once.
		this.wsAPIBridge.getCurrentUserBlockList(backReference);
	}

	public void putUserBlock(int userId, PutRequestCallBack<User> backReference) {
		// A successful block refreshes the current user from the backend through a separate
		// request. The caller's backReference is also handed to the bridge.
		this.wsAPIBridge.putUserBlock(userId, new PutRequestCallBack<User>() {
			@Override
			public void requestResult(User userInput, int httpResponseCode, String message){
				if(userInput != null){
					WebserviceAPISubController.this.refreshCurrentUserFromWS();
				}
			}
		}, backReference);
	}

	public void putUserUnblock(int userId, PutRequestCallBack<User> backReference) {
		// Unlike blocking and unfriending, unblocking does not refresh the current user afterward.
		this.wsAPIBridge.putUserUnblock(userId, backReference);
	}

	public void putUserUnfriend(int userId, PutRequestCallBack<User> backReference) {
		// A successful unfriend refreshes the current user, the same way blocking does.
		this.wsAPIBridge.putUserUnfriend(userId, new PutRequestCallBack<User>() {
			@Override
			public void requestResult(User userInput, int httpResponseCode, String message){
				if(userInput != null){
					WebserviceAPISubController.this.refreshCurrentUserFromWS();
				}
			}
		}, backReference);
	}

}
