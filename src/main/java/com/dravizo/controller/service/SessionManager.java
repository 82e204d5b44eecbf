package com.dravizo.controller.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.reminder.ReminderManager;
import com.dravizo.controller.service.session.listener.OLLSessionManagerFireer;
import com.dravizo.controller.service.session.listener.OLLSessionManagerListener;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * This class main purpose is to maintain the Current User Model
 */
public class SessionManager extends AbstractOLLServiceManager {
	
	// Pref file name of the file we are writing current user's model to
	private static final String PREF_FILE_NAME = "SessionStatus";
	
	// Key used to store the user's Model
	private static final String KEY_CURRENT_USER = "model_current_user";
	
	//the key used to store the cached credentials to the preference file (String)
	// for user credentials
	private static final String KEY_CACHED_CREDENTIALS = "userCredentials";
	
	
	// OLD WAY TO SAVE USER CREDENTIALS
	private static final String OLD_CREDENTIALS_PREF_FILE_NAME = "OHLALACachedData"; //the name of the pref file that contains the cached cookies/credentials (String)
	private static final String OLD_KEY_CACHED_CREDENTIALS = "currentUserCachedData";
	
	
	// The current user that we cached.
	private User currentUser;
	
	/**
	 * Keep a list of objects that are modifying or that are about to modify
	 * the current user's model.
	 * This can be used by other classes to determine if the user's model is being modified (by someone else) during an operation.
	 */
	private final List<Object> currentUserModifiers;
	
	
	// All Listener that wish to be notified of: current user changed, connection state changed, errors
	private final OLLSessionManagerFireer fireer = new OLLSessionManagerFireer();
	
	
	// 0: no connection
	// 1: trying to connect to the webservice API
	// 2: logged in/connected to web service API (initial state if the cached credentials were accepted)
	private byte connectionState = 0;
	

	/**
	 * Creates a new SessionManager with the given service
	 * @param service the service of this session manager 
	 */
	public SessionManager(OLLService service) {
		super(service);
		this.currentUserModifiers = new ArrayList<>();
	}
	
	
	
	/*
	 * Current User Model Methods
	 */
	
	/**
	 * @param user the user (can be null)
	 * @return the user id of the given user (0 if user is null)
	 */
	public static int getUserId(@Nullable User user) {
		// The value 0 doubles as "no user". Callers cannot tell a null user from a user whose id
		// is 0.
		return (user == null) ? 0 : user.id;
	}
	
	
	
	/**
	 * Reads the current user model from the preference file
	 * @param context the context used to access the preference file
	 * @return the cached current user in the Pref File, or null
	 */
	public static User readCurrentUser(@NonNull Context context) {
		
		User result = null;
		
		String data = AndroidUtils.getSharedPreferenceString(context, PREF_FILE_NAME, KEY_CURRENT_USER, null);
		try {
			if (data != null && !"".equals(data)) {
				// A corrupt or unparsable entry is caught below, so callers get null instead of an
				// exception.
				result = new User(data);
				
				// Make sure we don't return a facebook session this way.
				if (result.is_facebook) {
					result = null;
				}
			}
			
		} catch(Throwable e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	

	/**
	 * @return the current user or null if user is not logged in
	 */
	@Nullable
	public User getCurrentUser() { // current user can be null
		return this.currentUser;
	}
	
	/**
	 * @return the id of the current user.
	 * The id of the current user is 0 if the current user is null (i.e. not logged in)
	 */
	public int getUserId() {
		return getUserId(this.currentUser);
	}
	
	
	
	
	/**
	 * Sets the current user.
	 * Fires a currentUserChanged if its new value is different from the previous one
	 * @param currentUser the new current user (can be null if the user
	 * 			was just logged out for example)
	 */
	public void setCurrentUser(@Nullable User currentUser) {
		
		// Do nothing if the new value is the same as the current value
		if (this.currentUser == currentUser) {
			return;
		}
		// Do nothing if the new value is the same as the current value
		if ((this.currentUser != null) && this.currentUser.equals(currentUser)) {
			return;
		}
		
		
		// This has to be read before the field is overwritten. It is true only for a
		// null-to-non-null transition, which is treated as a login.
		boolean first = this.currentUser == null; // Whether this is the first time we set the current user (new login)
		
		// Update local variable
		this.currentUser = currentUser;
		
		
		// Update pref file
		try {
			// An empty string is stored for a null user. readCurrentUser treats "" like a missing
			// value, so a logout reads back as null.
			AndroidUtils.writeStringSharedPreference(service, PREF_FILE_NAME, KEY_CURRENT_USER, this.currentUser == null ? "" : this.currentUser.toJSONString());
		} catch(Throwable e) {
			e.printStackTrace();
		}
		
		
		
		if (this.currentUser != null) {

			// Try to select the persona of the new current user
			// If this is the first time we set the current user (i.e. logging in),
			// we send the selected school persona if it is set.
			// If it is the case, we will get an updated User model as a response from sending that persona.
			// Otherwise, if we are not logging in, or if the selected persona is not set, update the selected persona
			SchoolPersona selected = service.getSettingsManager().getSelectedSchoolPersona();
			
			// Only a first non-null user with a persona already chosen pushes that persona to the
			// server. The reply re-enters setCurrentUser, and since first is then false, the else
			// branch runs and the round trip cannot repeat.
			if (first && selected != null) {
				
				// Send the selected school to the server to save it
				service.getWsAPIBridge().putUserSchoolPersonaId(selected.id, new PutRequestCallBack<User>() {
					
					@Override
					protected void requestResult(@Nullable User result) {
						if (result == null) {
							return;
						}
						// Update the current user so that it has in it the correct persona
						setCurrentUser(result);
					}
					
				});

			} else {
				// Otherwise select the persona present in the current user model

				// Get the current persona from the loaded School ids
				SchoolPersona persona = service.getModel().getSchoolInfo().getSchoolPersonaById(this.currentUser.school_persona_id);
				// The persona comes from the loaded school info for the user's school_persona_id,
				// and this value replaces whatever was selected locally.
				service.settingsManager.setSelectedSchoolPersona(persona);
			}
			
			
			// Update the current user id in the reminder manager
			ReminderManager.getInstance(this.service).setCurrentUserId(this.currentUser.id);
		}
		

		// This fires on every accepted change, including the change to null. For a login with a
		// persona it can fire twice: once now and again when the server reply arrives.
		this.fireer.currentUserChanged();
		
	}
	
	
	
	
	
	/*
	 * Current User Modifiers management / Multi Threading / Synchronization
	 */
	
	/**
	 * Adds the given modifier to the list.
	 * This can be used for example when someone is updating or is going to update the current user but does not want to be logged out
	 * because it is considered during this time that the user model is in between two states.
	 * Note that if the given modifier was already added, it will be added again
	 * @param currentUserModifier the modifier that is about to modify the current user's model / trying to restore the current user
	 * 								later in the future (it is assumed that the modifier already has a valid reference to the user to restore)
	 */
	public void addCurrentUserModifierObject(Object currentUserModifier) {
		
		// The listener is notified while this lock is held. A listener that calls back into these
		// methods from another thread and waits for it would block.
		synchronized(this.currentUserModifiers) {
			// The ongoing(true) event fires only on the empty-to-non-empty transition. For
			// example, two adds give one event, and ongoing(false) fires only after both are
			// removed. Duplicates count separately, so each add needs its own remove.
			boolean wasEmpty = this.currentUserModifiers.isEmpty();

			this.currentUserModifiers.add(currentUserModifier);
			
			if (wasEmpty) {
				// If the list was empty before, fire the modification is on going
				this.fireer.currentUserModificationOnGoing(true);
			}
		}
		
		
	}
	
	/**
	 * Remove one occurrence of the given modifier from the list.
	 * @param currentUserModifier the modifier that was added
	 * 			with {@link #addCurrentUserModifierObject(Object)}
	 * 			that should now be removed
	 */
	public void removeCurrentUserModifierObject(Object currentUserModifier) {
		
		synchronized(this.currentUserModifiers) {
			// An extra remove on an empty list returns early, so ongoing(false) never fires twice.
			if (this.currentUserModifiers.isEmpty()) {
				return;
			}

			// Removing an object that was never added leaves the list unchanged and fires nothing
			// unless the list is already empty.
			this.currentUserModifiers.remove(currentUserModifier);
			
			if (this.currentUserModifiers.isEmpty()) {
				// If the list is empty now, fire the modification is done
				this.fireer.currentUserModificationOnGoing(false);
			}
		}
		
		
	}
	
	/**
	 * @return true if the current user is  being modified by another object,
	 * 			meaning: if there are object that added via 
	 * 			{@link #addCurrentUserModifierObject(Object)} and did not removed it yet via
	 * 			{@link #removeCurrentUserModifierObject(Object)}
	 */
	public boolean isCurrentUserModificationOnGoing() {
		
		synchronized(this.currentUserModifiers) {
			return !this.currentUserModifiers.isEmpty();
		}
		
	}
	
	
	
	
	/*
	 * Connection State Methods
	 */
	
	/**
	 * Sets the connectionState as defined by the constants above.
	 * 
	 * @param connectionState the new connection state
	 * @param callbackIfStateChanged may be null, executed after the state is set
	 */
	public void setConnectionState(byte connectionState, @Nullable Runnable callbackIfStateChanged) {
		
		// When connected or disconnected, persist the credentials cache
		if (connectionState == 2 || connectionState == 0) {
			
			//getting the cache data from the web service api bridge to the pref file
			String cacheData = service.wsAPIBridge.getCurrentUserCredentialsCacheToString();
			AndroidUtils.writeStringSharedPreference(service, PREF_FILE_NAME, KEY_CACHED_CREDENTIALS, cacheData);
			
		}
		
		// The callback and the event fire even when the new state equals the old one. Nothing here
		// checks for a change.
		this.connectionState = connectionState;
		
		if (callbackIfStateChanged != null) {
			callbackIfStateChanged.run();
		}
		
		this.fireer.connectionStateChanged();
		
	}
	
	/**
	 * @return the state of the connection (0: not connected, 1: trying to connect, 2: connected)
	 */
	public byte getConnectionState() {
		return this.connectionState;
	}
	
	public void userVerifyErrorOccurred() {
		this.fireer.userVerifyErrorOccurred();
	}
	
	public void networkErrorOccurred() {
		this.fireer.networkErrorOccurred();
	}
	
	public void connectionErrorOccurred(int requestId, Object resourceObject) {
		this.fireer.connectionErrorOccurred(requestId, resourceObject);
	}
	
	
	
	@Override
	void onCreate() {
		//calling readCurrentUser in the beginning to read the cached info about the account currently logged in
		this.currentUser = readCurrentUser(this.service);
		
		//reading the string of the data
		
		String cachedCredentialsString = AndroidUtils.getSharedPreferenceString(service, PREF_FILE_NAME, KEY_CACHED_CREDENTIALS, null);
		
		//OLD WAY:
		if (cachedCredentialsString == null) {
			// try the old way
			cachedCredentialsString = AndroidUtils.getSharedPreferenceString(this.service, OLD_CREDENTIALS_PREF_FILE_NAME, OLD_KEY_CACHED_CREDENTIALS, null);
		}
		
		
		//passing the app version code to setCurrentUserCredentialsCache
		int appVersionCode = OLLAppConstants.getAppVersionCode(this.service);
		
		// setting the cache to write services
		if(this.service.wsAPIBridge.setCurrentUserCredentialsCache(cachedCredentialsString,appVersionCode)){
			// A cache accepted by the bridge starts the manager as connected (2) without firing
			// connectionStateChanged, since listeners cannot have registered yet. Otherwise the
			// state stays 0.
			this.connectionState = 2;
		
		}
		
	}
	
	
	@Override
	void onUserLogout() {
		this.setCurrentUser(null);
	}
	
	
	
	//Session Listener
	
	/**
	 * Adds the given session manager listener
	 * @param listener
	 */
	public void addSessionManagerListener(OLLSessionManagerListener listener) {
		this.fireer.addListener(listener);
	}
	
	/**
	 * Removes the given session manager listener
	 * @param listener
	 */
	public void removeSessionManagerListener(OLLSessionManagerListener listener) {
		this.fireer.removeListener(listener);
	}
	
	
	
	
	/**
	 * Gets the session that is currently used (or last used) to communicate between the
	 * app and the server
	 * @return the current/last used session
	 */
	@Nullable
	public Session getCurrentSession() {
		return service.wsAPIBridge.getCurrentSession();
	}
	
	/**
	 * @return the current client id to use during non-standalone requests (NS requests)
	 * or null if no actual client id needs to be provided
	 */
	@Nullable
	public Integer getClientIdToUseForNSRequest() {
		
		Integer clientId = this.getUsedClientId();
		// The client id is only provided when we are not logged in
		boolean provideClientId = !service.wsAPIBridge.hasLoginCredentials() && getConnectionState() != 2 && clientId != null;
		if (!provideClientId) {
			clientId = null;
		}
		
		return clientId;
	}
	
	
	/**
	 * @return the current school id to use during non-standalone requests (NS requests)
	 * or null if no actual school id needs to be provided
	 */
	public Integer getSchoolIdToUseForNSRequest() {
		
		Integer schoolId = this.getUsedSchoolId();
		// The school id is only provided when we are not logged in
		boolean provideSchoolId = !service.wsAPIBridge.hasLoginCredentials() && getConnectionState() != 2 && schoolId != null;
		if (!provideSchoolId) {
			schoolId = null;
		}
		
		return schoolId;
	}
	
	
	
	
	
	// WARNING : BE CAREFUL WHEN CALLING THOSE METHODS
	// GET THE CLIENT ID
	// 		Consider using service.getModel().getSchoolInfo().getClient().id ... or this.getUsedClientId()
	//		instead of OLLAppConstants.getClientId(this.service) : this one only returns the client id from the app config
	//		(it is the default).
	//		This is especially important when requesting data that is supposed to be from the right school only!
	//		(e.g. People list, popular apps, etc)
	// GET THE SCHOOL ID
	
	
	/**
	 * @return the client id that should be used across the application.
	 * This id depends on what the model contains and the client id given in the app config.
	 * This method should be used instead of OLLAppConstants.getClientId that only depends on the app config.
	 */
	@Nullable
	public Integer getUsedClientId() {
		
		// Get the client id from the model
		Client client = service.model.getSchoolInfo().getClient();
		// The model's client takes precedence, and the app config id is only the fallback when no
		// client is loaded.
		return (client == null) ? OLLAppConstants.getClientId(this.service) : client.id;
	}
	
	
	/**
	 * @return the school id to use across the application.
	 * This id depends on what model contains (first current user, then the school loaded in the school info)
	 */
	@Nullable
	public Integer getUsedSchoolId() {
		
		User currentUser = getCurrentUser();
		// A logged-in user's school_id always wins over the school info. When logged out and no
		// school is loaded, this returns null.
		if (currentUser == null) {
			School school = service.model.getSchoolInfo().getSchool();
			return (school == null) ? null : school.id;
		} else {
			return currentUser.school_id;
		}
		
	}
	
}
