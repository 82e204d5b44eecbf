package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services maps' {@code PolylineOptions}: what a line on the map is drawn with
 * ({@code GoogleMap.addPolyline}): its points and its color, kept as plain state.
 */
public final class PolylineOptions {

	private final List<LatLng> points = new ArrayList<>();
	private int color = 0xff000000;

	public PolylineOptions add(LatLng... points) {
		Collections.addAll(this.points, points);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}
}
