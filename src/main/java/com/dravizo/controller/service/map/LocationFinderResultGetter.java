/*
 * Implements LocationFinderListener with a location callback that does nothing.
 */
package com.dravizo.controller.service.map;

import android.location.Location;

public class LocationFinderResultGetter implements LocationFinderListener {

    @Override
    public void locationUpdated(Location _location) {}
}
