package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' {@code ConnectionResult} (play-services-basement): the status codes the app
 * compares availability checks against. Play services is an app on the device, not a library the build can have.
 */
public final class ConnectionResult {

	public static final int SUCCESS = 0;

	private ConnectionResult() {}
}
