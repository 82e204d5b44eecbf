package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Play services maps' {@code CameraUpdate}: a camera move made by {@link CameraUpdateFactory},
 * applied to the map's current camera by {@code GoogleMap.moveCamera/animateCamera}.
 */
public final class CameraUpdate {

	private final CameraPosition position;
	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.position = position;
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/** The camera after this update, for a map of the given size in pixels (padding taken off). */
	CameraPosition apply(CameraPosition current, int width, int height) {
		if (position != null) {
			return position;
		}
		if (bounds == null) {
			return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom, current.tilt, current.bearing);
		}
		// Web Mercator: the world is 256 px wide at zoom 0 and doubles at each zoom level.
		double west = bounds.southwest.longitude;
		double east = bounds.northeast.longitude;
		double lngFraction = (east >= west ? east - west : east + 360 - west) / 360.0;
		double south = mercatorY(bounds.southwest.latitude);
		double north = mercatorY(bounds.northeast.latitude);
		double latFraction = (north - south) / (2 * Math.PI);
		double zoomX = lngFraction == 0 ? GoogleMap.MAX_ZOOM : log2((width - 2 * padding) / 256.0 / lngFraction);
		double zoomY = latFraction == 0 ? GoogleMap.MAX_ZOOM : log2((height - 2 * padding) / 256.0 / latFraction);
		boolean laidOut = width - 2 * padding > 0 && height - 2 * padding > 0; // before layout: centre only
		float fitZoom = !laidOut ? current.zoom : (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.min(zoomX, zoomY)));
		double centerLat = Math.toDegrees(Math.atan(Math.sinh((south + north) / 2)));
		LatLng center = new LatLng(centerLat, west + (lngFraction * 360.0) / 2);
		return new CameraPosition(center, fitZoom, current.tilt, current.bearing);
	}

	private static double mercatorY(double latitude) {
		double rad = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
		return Math.log(Math.tan(Math.PI / 4 + rad / 2));
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
