package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps' {@code Marker}: a marker placed on a map, kept as plain state (position,
 * title, icon, anchor, z-index, visibility, info window, tag) so a page can change it and a test can read it.
 */
public final class Marker {

	private final String id;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private BitmapDescriptor icon;
	private float anchorU;
	private float anchorV;
	private float zIndex;
	private boolean visible = true;
	private boolean infoWindowShown;
	private Object tag;

	/** Made by the map stand-in's {@code addMarker}. */
	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
		this.anchorU = options.anchorU;
		this.anchorV = options.anchorV;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setIcon(BitmapDescriptor iconDescriptor) {
		this.icon = iconDescriptor;
	}

	public void setAnchor(float anchorU, float anchorV) {
		this.anchorU = anchorU;
		this.anchorV = anchorV;
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			infoWindowShown = false;
		}
	}

	public void showInfoWindow() {
		infoWindowShown = visible;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}
}
