package com.dravizo.controller.service;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;

import com.dravizo.controller.service.map.LocationFinder;
import com.dravizo.controller.service.map.LocationFinderListener;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Location updates for the map pages (through one LocationFinder for the service) and the paths
 * drawn between the stops of a campus tour.
 */
public class MapManager extends AbstractOLLServiceManager {
	
	private LocationFinder locationFinder;
	
	
	MapManager(OLLService service) {
		super(service);
	}
	
	@Override
	void onCreate() {
		this.locationFinder = new LocationFinder(this.service);
	}
	
	
	/**
	 * @param trackingOption see {@link LocationFinder#requestLocationUpdates(int, LocationFinderListener)}
	 */
	@RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
	public void requestLocationUpdates(int trackingOption, LocationFinderListener listener) {
		this.locationFinder.requestLocationUpdates(trackingOption, listener);
	}
	
	public void removeUpdates(LocationFinderListener listener) {
		this.locationFinder.removeUpdates(listener);
	}
	
	
	/**
	 * Gives the path joining the locations in their order: one line per pair of following
	 * locations, in the color of the location it starts from. Fewer than two locations give no line.
	 * @param locations the locations with their colors
	 */
	public void getPolyLinePathForMap(@NonNull Callback<List<PolylineOptions>> callback, @NonNull List<Tuple2NN<LatLng, Integer>> locations) {
		List<PolylineOptions> polylines = new ArrayList<>();
		for (int i = 0; i + 1 < locations.size(); i++) {
			Tuple2NN<LatLng, Integer> from = locations.get(i);
			polylines.add(new PolylineOptions().add(from.get1(), locations.get(i + 1).get1()).color(from.get2()));
		}
		callback.result(polylines);
	}
	
}
