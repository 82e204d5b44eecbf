package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services maps' {@code GoogleMap} (play-services-maps draws through the Play services
 * app, which this host does not have). The map is plain state: its markers and lines, its camera (moved at once,
 * then the camera-idle listener is told, as after a real move), padding, UI settings, listeners and the
 * my-location layer, whose location is the device's last known fix.
 */
public final class GoogleMap {

	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final View mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private int nextMarkerId;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;
	private boolean myLocationEnabled;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnCameraIdleListener onCameraIdleListener;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	/** Made by the map fragment stand-in for its view. */
	GoogleMap(View mapView) {
		this.mapView = mapView;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void moveCamera(CameraUpdate update) {
		int width = mapView.getWidth() - paddingLeft - paddingRight;
		int height = mapView.getHeight() - paddingTop - paddingBottom;
		CameraPosition next = update.apply(cameraPosition, width, height);
		cameraPosition = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
		if (onCameraIdleListener != null) {
			onCameraIdleListener.onCameraIdle();
		}
	}

	/** No animation on this host: the camera is where the animation would end. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	/** Removes all markers and lines. */
	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		this.paddingLeft = left;
		this.paddingTop = top;
		this.paddingRight = right;
		this.paddingBottom = bottom;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	/** The device's most recent fix from any provider; the layer must be on, as for the real map. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			throw new IllegalStateException("MyLocation layer not enabled");
		}
		LocationManager manager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			}
		} catch (SecurityException noPermission) {
			return null;
		}
		return best;
	}

	/** What the map's own my-location button does: asks the listener, else centres on the device's fix. */
	void onMyLocationButtonClicked() {
		if (onMyLocationButtonClickListener != null && onMyLocationButtonClickListener.onMyLocationButtonClick()) {
			return;
		}
		Location fix = myLocationEnabled ? getMyLocation() : null;
		if (fix != null) {
			animateCamera(CameraUpdateFactory.newLatLng(new LatLng(fix.getLatitude(), fix.getLongitude())));
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.onMapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		this.onInfoWindowClickListener = listener;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener) {
		this.onCameraIdleListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		this.onMyLocationButtonClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}
}
