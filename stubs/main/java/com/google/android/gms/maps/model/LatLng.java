package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps' {@code LatLng} (play-services-maps needs the Play services app on the
 * device): a point in degrees, latitude clamped to [-90, 90] and longitude wrapped to [-180, 180) as the real one.
 */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.longitude = (-180.0 <= longitude && longitude < 180.0) ? longitude : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
	}
}
