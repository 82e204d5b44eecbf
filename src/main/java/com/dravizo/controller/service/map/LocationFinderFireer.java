package com.dravizo.controller.service.map;

import android.location.Location;

import com.dravizo.utils.EventFireer;

/**
 * Broadcasts the location updates of one provider to every registered listener.
 */
class LocationFinderFireer extends EventFireer<LocationFinderListener> implements LocationFinderListener {
	
	@Override
	public void locationUpdated(Location location) {
		for(LocationFinderListener listener : this.getListeners()) {
			listener.locationUpdated(location);
		}
	}
	
}
