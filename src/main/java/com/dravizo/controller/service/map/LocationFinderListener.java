package com.dravizo.controller.service.map;

import android.location.Location;

public interface LocationFinderListener {
	
	/**
	 * Called with each new location of the device
	 */
	void locationUpdated(Location location);
	
}
