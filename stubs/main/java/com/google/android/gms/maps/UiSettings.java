package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services maps' {@code UiSettings}: which of the map's own controls are shown.
 */
public final class UiSettings {

	private boolean myLocationButtonEnabled = true;
	private boolean mapToolbarEnabled = true;

	UiSettings() {}

	public void setMyLocationButtonEnabled(boolean enabled) {
		this.myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		this.mapToolbarEnabled = enabled;
	}
}
