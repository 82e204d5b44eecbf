/*
 * Wraps the Android LocationManager so several callers can share GPS and network location updates.
 * Callers register through requestLocationUpdates, which adds them to one or both fireers and
 * starts the matching provider listener. Each provider listener then forwards every fix to its
 * fireer and keeps it as that provider's last location. removeUpdates detaches a caller from both
 * fireers and stops a provider once its fireer has no listeners left.
 */
package com.dravizo.controller.service.map;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.RequiresPermission;

public class LocationFinder {

    /**
     * listener enabled fields
     */
    private boolean networkProviderListenerEnabled = false;
    /**
     * Along with the field above, records whether that provider's listener is registered with the
     * LocationManager; the setters compare against it, so a repeated enable or disable makes no
     * second system call.
     */
    private boolean gpsProviderListenerEnabled = false;

    private final LocationManager locationManager;

    /**
     * fireers
     */
    private final LocationFinderFireer networkFireer;
    /**
     * Each fireer holds the LocationFinderListeners for one provider, and an empty fireer is what
     * tells removeUpdates to stop that provider.
     */
    private final LocationFinderFireer gpsFireer;

    /**
     * last returned locations
     */
    private Location lastReturnedLocationFromNetwork;
    /**
     * Most recent fix from each provider, null until the first one arrives; requestLocationUpdates
     * hands it to a new listener under options 1 and 2.
     */
    private Location lastReturnedLocationFromGPS;

    private final LocationListener networkProviderListener;
    private final LocationListener gpsProviderListener;

    /**
     * Creates both fireers and both system listeners up front, but no provider is registered until
     * requestLocationUpdates runs.
     */
    public LocationFinder(Context _context) {
        this.locationManager = (LocationManager)_context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        this.networkFireer = new LocationFinderFireer();
        this.gpsFireer = new LocationFinderFireer();


        // Both system listeners act only on onLocationChanged; status changes and provider enable
        // or disable events are ignored.
        this.networkProviderListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locationChangedFromNetworkProvider(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            @Override
            public void onProviderEnabled(String provider) {}
            @Override
            public void onProviderDisabled(String provider) {}
        };
        this.gpsProviderListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locationChangedFromGPSProvider(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            @Override
            public void onProviderEnabled(String provider) {}
            @Override
            public void onProviderDisabled(String provider) {}
        };

    }

    private void locationChangedFromGPSProvider(Location newLocation) {
        // Listeners are fired before the cache is updated, so while they run
        // lastReturnedLocationFromGPS still holds the previous fix.
        this.gpsFireer.locationUpdated(newLocation);

        this.lastReturnedLocationFromGPS = newLocation;
    }

    private void locationChangedFromNetworkProvider(Location newLocation) {
        this.networkFireer.locationUpdated(newLocation);

        this.lastReturnedLocationFromNetwork = newLocation;
    }


    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    private void setGPSLocationListenerEnabled(boolean _enabled) {
        if (_enabled == this.gpsProviderListenerEnabled) {
            return;
        }
        if (_enabled) {
            // Zero minimum time and zero minimum distance ask for every fix the provider produces.
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this.gpsProviderListener);
        }
        else {
            this.locationManager.removeUpdates(this.gpsProviderListener);
        }
        // The flag is set after the system call, so if it throws, the flag keeps its old value and
        // a later call tries again.
        this.gpsProviderListenerEnabled = _enabled;
    }

    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    private void setNetworkLocationListenerEnabled(boolean _enabled) {
        if (_enabled == this.networkProviderListenerEnabled) {
            return;
        }
        if (_enabled) {
            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this.networkProviderListener);
        }
        else {
            this.locationManager.removeUpdates(this.networkProviderListener);
        }
        this.networkProviderListenerEnabled = _enabled;
    }


    public void removeUpdates(LocationFinderListener _locationFinderListener) {
        this.networkFireer.removeListener(_locationFinderListener);
        this.gpsFireer.removeListener(_locationFinderListener);

        // A provider is turned off only when its fireer has no listeners left, and failures are
        // printed and swallowed so the second provider is still checked.
        if (this.networkFireer.getListeners().size() == 0) {
            try {
                this.setNetworkLocationListenerEnabled(false);
            }
            catch (Throwable _t) {
                _t.printStackTrace();
            }
        }
        if (this.gpsFireer.getListeners().size() == 0) {
            try {
                this.setGPSLocationListenerEnabled(false);
            }
            catch (Throwable _t) {
                _t.printStackTrace();
            }
        }
    }

    /**
     *
     * @param _trackingNetworkOption 0: GPS only; 1: GPS only, with the last GPS location fired at once;
     *                               2: GPS and network, with the last known location fired at once
     * @param _locationFinderListener what to fire updates on
     */
    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void requestLocationUpdates(int _trackingNetworkOption, LocationFinderListener _locationFinderListener) {
        // Any option other than 0, 1 or 2 registers nothing and starts no provider.
        if (_trackingNetworkOption == 0) {
            this.gpsFireer.addListener(_locationFinderListener);
            this.setGPSLocationListenerEnabled(true);
        }
        else if (_trackingNetworkOption == 1) {
            this.gpsFireer.addListener(_locationFinderListener);
            this.setGPSLocationListenerEnabled(true);

            // The cached fix goes straight to the new listener, not through the fireer, so
            // listeners already registered are not notified again.
            if (this.lastReturnedLocationFromGPS != null) {
                _locationFinderListener.locationUpdated(this.lastReturnedLocationFromGPS);
            }
        }
        else if (_trackingNetworkOption == 2) {

            // The listener joins both fireers, so it receives fixes from both providers.
            this.networkFireer.addListener(_locationFinderListener);
            this.gpsFireer.addListener(_locationFinderListener);

            this.setNetworkLocationListenerEnabled(true);
            this.setGPSLocationListenerEnabled(true);

            // A cached GPS fix takes precedence over a network one, and at most one cached
            // location is sent.
            if (this.lastReturnedLocationFromGPS != null) {
                _locationFinderListener.locationUpdated(this.lastReturnedLocationFromGPS);
            }
            else if (this.lastReturnedLocationFromNetwork != null) {
                _locationFinderListener.locationUpdated(this.lastReturnedLocationFromNetwork);
            }
        }
    }
}
