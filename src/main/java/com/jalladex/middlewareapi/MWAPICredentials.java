package com.jalladex.middlewareapi;

/**
 * The signed-in user the enrollment middleware acts for: the app account's email and its web-service
 * session, sent with every middleware request.
 */
public class MWAPICredentials {

	private static final MWAPICredentials INSTANCE = new MWAPICredentials();

	private String user;
	private String sessionId;

	public static MWAPICredentials getInstance() {
		return INSTANCE;
	}

	public synchronized void setUser(String email) {
		this.user = email;
	}

	public synchronized void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public synchronized void clear() {
		user = null;
		sessionId = null;
	}

	/** @return the Authorization header value, or null while no user is set */
	synchronized String getAuthorization() {
		return user == null ? null : "MWSess " + user + ":" + sessionId;
	}
}
