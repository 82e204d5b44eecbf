package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' {@code GoogleApiAvailability}: the check whether the Play services app is on
 * the device. On this host the stand-ins in com.google.android.gms.* take its place, so it is always there.
 */
public class GoogleApiAvailability {

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
