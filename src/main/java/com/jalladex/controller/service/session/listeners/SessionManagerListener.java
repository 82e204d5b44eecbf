package com.jalladex.controller.service.session.listeners;

/**
 * Receives the changes of the user session (see UserController). Every method does nothing here:
 * a listener overrides only the changes it cares about.
 */
public abstract class SessionManagerListener {

	/**
	 * The connection state changed (0: not connected, 1: connecting, 2: connected).
	 */
	public void onSessionStateChanged() {
	}

	/**
	 * The signed-in user changed or was reloaded.
	 */
	public void onUserUpdated() {
	}

	/**
	 * An update of the signed-in user started (true) or all of them ended (false), see
	 * UserController.addPendingUpdate.
	 */
	public void onSessionChanged(boolean userChanged) {
	}

	/**
	 * The server refused the session: the HTTP code (or 0 when unreachable, 8 when signed out
	 * without a response) and what the server returned.
	 */
	public void onServiceEvent(int eventType, Object serviceEventObj) {
	}

	public void onNetworkError() {
	}

	/**
	 * The account used to sign in is not verified yet.
	 */
	public void onUnverifiedAccount() {
	}

	/**
	 * A user signed in: the terms of use they accepted must be checked.
	 */
	public void onTermsCheckRequested() {
	}

	/**
	 * The server refused an action the user's privileges do not allow (HTTP 403).
	 */
	public void onRestrictedAction() {
	}
}
