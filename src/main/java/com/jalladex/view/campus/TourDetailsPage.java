package com.jalladex.view.campus;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dravizo.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.map.MapFragment;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.MapsUtils;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The map of one campus tour: its stops are numbered and colored in tour order and joined by a
 * line.
 */
public class TourDetailsPage extends CampusMapPage {
	
	@NonNull private final CampusTour tour;
	
	public TourDetailsPage(MainViewManager parent, @NonNull CampusTour tour) {
		super(parent, tour.id);
		this.tour = tour;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_TOUR_DETAILS;
	}
	
	@Override
	protected String getTitleString() {
		return tour.name;
	}
	
	/**
	 * Fetches the tour anew for its stops; a failed fetch hands null, which closes the page.
	 */
	@Override
	void loadPois(@NonNull AppConfiguration conf, final ResultCallback<List<CampusPOI>> callback) {
		controller.getAccountController().getCampusTour(tour.id, new GetRequestCallBack<CampusTour>() {
			@Override
			protected void requestResult(@Nullable CampusTour loadedTour) {
				if (loadedTour == null) {
					callback.result(null);
					return;
				}
				zoomToPois(new ArrayList<ICampusPOI>(loadedTour.school_locations));
				callback.result(loadedTour.school_locations);
				// After the markers, as adding them clears the map.
				drawPath(loadedTour.school_locations);
			}
		});
	}
	
	/**
	 * One line between each stop and the next, in the color of the stop it starts from (the colors
	 * of the markers).
	 */
	private void drawPath(@NonNull final List<CampusPOI> stops) {
		mapFragment.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override
			public void onMapReady(@Nullable View mapView, @NonNull GoogleMap googleMap) {
				for (int i = 0; i + 1 < stops.size(); i++) {
					CampusPOI from = stops.get(i);
					CampusPOI to = stops.get(i + 1);
					googleMap.addPolyline(new PolylineOptions()
						.add(new LatLng(from.getLatitude(), from.getLongitude()), new LatLng(to.getLatitude(), to.getLongitude()))
						.color(MapsUtils.getColorForBuilding(controller.getMainActivity(), i, stops.size())));
				}
			}
		});
	}
	
	@Override
	void styleMarker(MarkerOptions opt, int i, int size) {
		// Stops are numbered from 1.
		opt.icon(BitmapDescriptorFactory.fromBitmap(AndroidUtils.createBitmapCircleWithNumber(controller.getMainActivity(), i + 1, MapsUtils.getColorForBuilding(controller.getMainActivity(), i, size))));
	}
	
	/**
	 * Puts the stops in tour order (their rank), so the markers are numbered that way.
	 */
	@Override
	void setMapPois(List<? extends ICampusPOI> pois) {
		Collections.sort(pois, new Comparator<ICampusPOI>() {
			@Override
			public int compare(ICampusPOI lhs, ICampusPOI rhs) {
				if (rhs == null || rhs.getTourData() == null) return (lhs == null || lhs.getTourData() == null) ? 0 : 1;
				if (lhs == null || lhs.getTourData() == null) return -1;
				return lhs.getTourData().rank - rhs.getTourData().rank;
			}
		});
	}
}
