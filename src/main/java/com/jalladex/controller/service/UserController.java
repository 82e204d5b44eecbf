package com.jalladex.controller.service;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.WhiteLabelConfig;
import app.core.session.FavoritesSession;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user session of the app: the signed-in user (kept across launches), the state of the
 * connection to the web service and the listeners of their changes. The web service bridge reports
 * to it through REService.
 */
public class UserController extends BaseService {

	private static final String PREF_FILE_NAME = "UserSession";
	private static final String KEY_CURRENT_USER = "currentUser";
	private static final String KEY_CREDENTIALS = "cachedCredentials";

	private final List<SessionManagerListener> listeners = new CopyOnWriteArrayList<>();
	private final List<Object> pendingUpdates = new ArrayList<>();

	@Nullable
	private volatile User currentUser;
	/**
	 * 0: not connected, 1: connecting, 2: connected
	 */
	private volatile byte state = 0;

	UserController(@NonNull REService service) {
		super(service);
	}

	/**
	 * Restores the user and the bridge's credentials saved by the last launch; accepted credentials
	 * start the session as connected, without telling the listeners (none can be added yet).
	 */
	void restore() {
		final SharedPreferences prefs = service.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		final String userJson = prefs.getString(KEY_CURRENT_USER, "");
		if (!userJson.isEmpty()) {
			try {
				currentUser = new User(userJson);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (service.getWebServiceCaller().setCurrentUserCredentialsCache(prefs.getString(KEY_CREDENTIALS, null), WhiteLabelConfig.getVersionCode(service))) {
			state = 2;
			final Session session = getCurrentSession();
			service.appComponents.getSchoolSession().setSessionToken(session == null ? null : session.id);
		}
	}

	@Nullable
	public User getCurrentUser() {
		return currentUser;
	}

	/**
	 * The app configuration of the school in use, null until it is loaded.
	 */
	@Nullable
	public AppConfiguration getCurrentAppSettings() {
		return service.appComponents.getSchoolSession().getConfiguration();
	}

	public boolean isLoggedIn() {
		return currentUser != null;
	}

	/**
	 * -1 when no user is signed in.
	 */
	public int getUserId() {
		final User user = currentUser;
		return user == null ? -1 : user.id;
	}

	/**
	 * Keeps the user for the next launch. The listeners hear of every change; a user signing in
	 * also has their persona selected (the tab bar follows it) and their accepted terms checked.
	 */
	public void setCurrentUser(@Nullable User user) {
		final User previous = currentUser;
		if (previous == user || (previous != null && previous.equals(user))) {
			return;
		}
		currentUser = user;
		service.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_CURRENT_USER, user == null ? "" : user.toJSONString()).apply();

		for (SessionManagerListener listener : listeners) {
			listener.onUserUpdated();
		}
		if (previous == null && user != null) {
			service.appComponents.onPersonaChanged();
			for (SessionManagerListener listener : listeners) {
				listener.onTermsCheckRequested();
			}
		}
	}

	public byte getSessionState() {
		return state;
	}

	/**
	 * Saves the bridge's credentials once connected or disconnected, then runs the given work
	 * (which may be null) before the listeners are told.
	 */
	void setState(byte state, @Nullable Runnable onChanged) {
		if (state == 2 || state == 0) {
			service.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
					.putString(KEY_CREDENTIALS, service.getWebServiceCaller().getCurrentUserCredentialsCacheToString()).apply();
		}
		this.state = state;
		final Session session = getCurrentSession();
		service.appComponents.getSchoolSession().setSessionToken(session == null ? null : session.id);
		if (onChanged != null) {
			onChanged.run();
		}
		for (SessionManagerListener listener : listeners) {
			listener.onSessionStateChanged();
		}
	}

	@Nullable
	public Session getCurrentSession() {
		return service.getWebServiceCaller().getCurrentSession();
	}

	/**
	 * The signed-in user's school, else the school loaded for the visitor, else null.
	 */
	@Nullable
	public Integer getSchoolId() {
		final User user = currentUser;
		if (user != null) {
			return user.school_id;
		}
		final School school = service.appComponents.getSchoolSession().getSchool();
		return school == null ? null : school.id;
	}

	/**
	 * The loaded client, else the one the app is configured for.
	 */
	@Nullable
	public Integer getClientId() {
		final Client client = service.appComponents.getSchoolSession().getClient();
		return client == null ? WhiteLabelConfig.getClientId(service) : Integer.valueOf(client.id);
	}

	/**
	 * Marks the signed-in user as being updated by the given object until it is removed again;
	 * listeners hear when the first update starts and when the last one ends. An object added twice
	 * must be removed twice.
	 */
	public void addPendingUpdate(@NonNull Object update) {
		synchronized (pendingUpdates) {
			final boolean wasEmpty = pendingUpdates.isEmpty();
			pendingUpdates.add(update);
			if (wasEmpty) {
				for (SessionManagerListener listener : listeners) {
					listener.onSessionChanged(true);
				}
			}
		}
	}

	public void removePendingUpdate(Object update) {
		synchronized (pendingUpdates) {
			if (pendingUpdates.isEmpty() || !pendingUpdates.remove(update) || !pendingUpdates.isEmpty()) {
				return;
			}
			for (SessionManagerListener listener : listeners) {
				listener.onSessionChanged(false);
			}
		}
	}

	/**
	 * A sign-in or sign-out is under way.
	 */
	public boolean isSessionChanging() {
		return state == 1;
	}

	/**
	 * A sign-in or sign-out, or a change of the signed-in user, is under way.
	 */
	public boolean isRequestInProgress() {
		return isSessionChanging() || isCurrentUserModificationOnGoing();
	}

	/**
	 * The web service session of a visitor (the app is used without signing in), or null when a
	 * user is signed in or no session is open.
	 */
	@Nullable
	public Session getVisitorSession() {
		return currentUser == null ? getCurrentSession() : null;
	}

	public boolean isGuestUser() {
		return getVisitorSession() != null;
	}

	/**
	 * The user's favorites whose item is gone from the server.
	 */
	@NonNull
	public FavoritesSession getFavoritesSession() {
		return service.appComponents.getModel().getUserData().getRemovedFavorites();
	}

	public boolean isCurrentUserModificationOnGoing() {
		synchronized (pendingUpdates) {
			return !pendingUpdates.isEmpty();
		}
	}

	/**
	 * The school to name in the requests that do not need a session: the used school while no user
	 * is signed in, else null.
	 */
	@Nullable
	public Integer getSessionId() {
		if (service.getWebServiceCaller().hasLoginCredentials() || state == 2) {
			return null;
		}
		return getSchoolId();
	}

	public void addListener(@NonNull SessionManagerListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(SessionManagerListener listener) {
		listeners.remove(listener);
	}

	void onConnectionError(int code, Object info) {
		for (SessionManagerListener listener : listeners) {
			if (code == 403) {
				listener.onRestrictedAction();
			} else {
				listener.onServiceEvent(code, info);
			}
		}
	}

	void onNetworkError() {
		for (SessionManagerListener listener : listeners) {
			listener.onNetworkError();
		}
	}

	void onUnverifiedAccount() {
		for (SessionManagerListener listener : listeners) {
			listener.onUnverifiedAccount();
		}
	}
}
