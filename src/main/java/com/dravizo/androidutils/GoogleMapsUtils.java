package com.dravizo.androidutils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Helpers for the Google maps
 */
public final class GoogleMapsUtils {

	// zoom level showing a campus
	private static final float DEFAULT_ZOOM = 16f;

	private GoogleMapsUtils() {
	}

	/**
	 * @return the camera move to the given point, at the campus zoom level, seen from above with the north up
	 */
	public static CameraUpdate createCameraPosition(double latitude, double longitude) {
		return createCameraPosition(latitude, longitude, DEFAULT_ZOOM, 0f, 0f);
	}

	/**
	 * @return the camera move to the given point with the given zoom, tilt and bearing
	 */
	public static CameraUpdate createCameraPosition(double latitude, double longitude, float zoom, float tilt, float bearing) {
		return CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), zoom, tilt, bearing));
	}
}
