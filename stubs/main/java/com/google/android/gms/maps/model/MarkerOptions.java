package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps' {@code MarkerOptions}: what a marker is made with
 * ({@code GoogleMap.addMarker}).
 */
public final class MarkerOptions {

	LatLng position;
	String title;
	String snippet; // no page sets one: markers show their title only
	BitmapDescriptor icon;
	float anchorU = 0.5f;
	float anchorV = 1f;

	public MarkerOptions position(LatLng latlng) {
		this.position = latlng;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
		this.icon = iconDescriptor;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}
}
