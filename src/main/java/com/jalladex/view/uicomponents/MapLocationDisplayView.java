/*
 * Shows a read-only location on an embedded map with an optional description, and opens directions
 * when the map or its marker is tapped. init must run first to inflate the layout and create the
 * MapFragment. setLocation then waits for the ready map, and updateLocation either draws one
 * marker and moves the camera or clears the map. The whole view is hidden when there is neither a
 * usable location nor a description. MapLocationSelectionView also uses the static
 * attachDirectionsAction.
 */
package com.jalladex.view.uicomponents;

import app.action.MainController;
import app.core.util.MapCamera;
import app.core.ui.ViewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.jalladex.androidutils.view.map.MapFragment;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;
import com.oohlalamobiledsu.R;

@SuppressWarnings("WeakerAccess")
public class MapLocationDisplayView extends FrameLayout {
	private MapFragment mapView;
	private TextView descriptionView;
	
	public MapLocationDisplayView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Does nothing unless the map and both coordinates are non-null. Map taps and marker taps run
	 * the same runnable, which asks the controller for directions and records an analytics event
	 * only when a click view was given.
	 */
	public static void attachDirectionsAction(final View mapClickView, final GoogleMap map, final MainController controller, final Double latitude, final Double longitude) {
		if (map != null && latitude != null && longitude != null) {
			final Runnable openDirectionsRunnable = new Runnable() {
				@Override
				public void run() {
					controller.openDirections(latitude, longitude);
					if (mapClickView != null) {
						AnalyticsHandler.recordNewAppEvent(mapClickView.getContext(), OLLAAppAction.GET_DIRECTIONS_BUTTON);
					}
				}
			};
			
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(@NonNull final LatLng latLng) {
					openDirectionsRunnable.run();
				}
			});
			
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(@NonNull final Marker marker) {
					openDirectionsRunnable.run();
					// Returning true consumes the marker tap, so the map skips its default marker
					// handling and only opens directions.
					return true;
				}
			});
		}
	}
	
	public void init(final FragmentActivity activity) {
		final LayoutInflater inflater = ViewUtils.getLayoutInflater(activity);
		
		// If the activity already holds a fragment with the first map id, the alternate layout and
		// its second fragment id are used instead.
		final boolean displayMapFragment1ResourceID = activity.getSupportFragmentManager().findFragmentById(R.id.component_displayed_map_location_map_fragment) == null;
		
		addView(inflater.inflate(displayMapFragment1ResourceID ? R.layout.component_displayed_map_location : R.layout.component_displayed_map_location2, this, false),
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
		mapView = displayMapFragment1ResourceID ? new MapFragment(activity, R.id.component_displayed_map_location_map_fragment) :
				new MapFragment(activity, R.id.component_displayed_map_location_map_fragment2);
		mapView.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override
			public void onMapReady(@Nullable final View mapClickView, @NonNull final GoogleMap map) {
				// The click view starts invisible; updateLocation shows it once a usable location
				// is set.
				if (mapClickView != null)
					mapClickView.setVisibility(View.INVISIBLE);
			}
		});
		
		descriptionView = (TextView) findViewById(R.id.component_displayed_map_location_textview);
	}
	
	public void release() {
		mapView.destroy();
	}
	
	public void setLocation(final MainController controller, final String description, final Double latitude, final Double longitude) {
		// Hands the update to runWhenReady, so it runs with the GoogleMap instance rather than
		// before one exists.
		mapView.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override
			public void onMapReady(@Nullable final View mapClickView, @NonNull final GoogleMap map) {
				updateLocation(mapClickView, map, controller, description, latitude, longitude);
			}
		});
	}
	
	private void updateLocation(@Nullable final View mapClickView, @NonNull final GoogleMap map, final MainController controller, final String description, final Double latitude, final Double longitude) {
		// The null checks come first, so the == 0.0 comparisons that unbox the Doubles only run on
		// non-null values; a position of 0.0, 0.0 counts as no location.
		boolean locationIsUndefined = latitude == null || longitude == null || (latitude == 0.0 && longitude == 0.0);
		
		if (locationIsUndefined) {
			if (mapClickView != null)
				mapClickView.setVisibility(View.GONE);
			// Removing both listeners stops taps from opening directions to a location that was
			// set earlier.
			map.setOnMapClickListener(null);
			map.setOnMarkerClickListener(null);
			map.clear();
		} else {
			attachDirectionsAction(mapClickView, map, controller, latitude, longitude);
			
			final LatLng latLng = new LatLng(latitude, longitude);
			
			if (mapClickView != null)
				mapClickView.setVisibility(View.VISIBLE);
			
			// Clearing before adding leaves a single marker when the location is set again.
			map.clear();
			map.moveCamera(MapCamera.atLocation(latitude, longitude));
			map.addMarker(new MarkerOptions().position(latLng));
		}
		
		if (Utils.isTrimmedStringNullOrEmpty(description)) {
			descriptionView.setVisibility(View.GONE);
			// With a blank description the whole view shows only if there is a location. Null
			// coordinates with a blank description hide it, while any non-blank description keeps
			// it visible even without a location.
			setVisibility(locationIsUndefined ? View.GONE : View.VISIBLE);
		} else {
			setVisibility(View.VISIBLE);
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(description);
		}
	}
}
