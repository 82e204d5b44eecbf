package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps' {@code Polyline}: a line drawn on a map, made from its options.
 */
public final class Polyline {

	private final PolylineOptions options;

	/** Made by the map stand-in's {@code addPolyline}. */
	public Polyline(PolylineOptions options) {
		this.options = options;
	}
}
