package com.dravizo.view.uicomponents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.GoogleMapsUtils;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

public class MapLocationDisplayView extends FrameLayout {

	/**
	 * Sets a map click listener that launches the user's navigation app to select
	 * a navigation destination to get directions to the given location
	 * @param _latitude the latitude of the location for which to get directions
	 * @param _longitude the longitude of the location for which to get directions
	 */
	public static void setOnMapClickListenerToStartDirections(final View _view, GoogleMap _googleMap, final OLLController _controller, final Double _latitude, final Double _longitude) {
		// With no map or coordinates, existing click listeners are left unchanged.
		if (_googleMap != null && _latitude != null && _longitude != null) {
			final Runnable mapClickRunnable = new Runnable() {

				@Override
				public void run() {
					_controller.startDirectionsIntent(_latitude, _longitude);
					if (_view != null) {
						AnalyticsHandler.recordNewAppEvent(_view.getContext(), OLLAAppAction.GET_DIRECTIONS_BUTTON);
					}
				}
			};
			_googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng _latLng) {
					mapClickRunnable.run();
				}
			});
			_googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker _marker) {
					mapClickRunnable.run();
					// Returning true consumes the marker click, so the map does not also run its
					// default marker behaviour.
					return true;
				}
			});
		}
	}

	private TextView descriptionTextView;
	private UIMapInfo uiMapInfo;

	/**
	 * Constructor
	 * @param _context
	 */
	public MapLocationDisplayView(Context _context) {
		super(_context);
	}

	/**
	 * Constructor
	 * @param _context
	 * @param _attrs
	 */
	public MapLocationDisplayView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}

	/**
	 * Constructor
	 * @param _context
	 * @param _attrs
	 * @param _defStyleAttr
	 */
	public MapLocationDisplayView(Context _context, AttributeSet _attrs, int _defStyleAttr) {
		super(_context, _attrs, _defStyleAttr);
	}

	/**
	 * Initializes this view
	 * @param _activity
	 */
	public void init(FragmentActivity _activity) {
		// If no map fragment with the first id exists yet, use the first layout,
		// otherwise use the second layout with its own map fragment id
		boolean useOldMapFragment = _activity.getSupportFragmentManager().findFragmentById(R.id.component_displayed_map_location_map_fragment) == null;

		LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(_activity);
		View mapLocationMainView = inflater.inflate(useOldMapFragment ? R.layout.component_displayed_map_location_d : R.layout.component_displayed_map_location2_d, this, false);
		FrameLayout.LayoutParams mapLocationMainViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.addView(mapLocationMainView, mapLocationMainViewParams);

		// Initializes the map
		this.uiMapInfo = useOldMapFragment ? new UIMapInfo(_activity, R.id.component_displayed_map_location_map_fragment) : new UIMapInfo(_activity, R.id.component_displayed_map_location_map_fragment2);

		// Sets the initial visibility of the map to INVISIBLE
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

			@Override
			public void run(@Nullable View _uiMapView, @NonNull GoogleMap _googleMap) {
				if (_uiMapView != null) {
					_uiMapView.setVisibility(View.INVISIBLE);
				}
			}
		});

		this.descriptionTextView = (TextView) this.findViewById(R.id.component_displayed_map_location_textview);
	}

	/**
	 * Releases the map; init must have run first or uiMapInfo is null.
	 */
	public void kill() {
		this.uiMapInfo.kill();
	}

	/**
	 * Sets the new selected location on the map and in the place name field
	 * @param _locationDescription the location description
	 * @param _latitude the latitude
	 * @param _longitude the longitude
	 */
	public void setSelectedLocation(final OLLController _controller, final String _locationDescription, final Double _latitude, final Double _longitude) {
		// Deferred until the map is ready, so calls made before the map loads still apply.
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

			@Override
			public void run(@Nullable View _uiMapView, @NonNull GoogleMap _googleMap) {
				setSelectedLocationRun(_uiMapView, _googleMap, _controller, _locationDescription, _latitude, _longitude);
			}
		});
	}

	private void setSelectedLocationRun(@Nullable View _uiMapView, @NonNull GoogleMap _googleMap, OLLController _controller, String _locationDescription, Double _latitude, Double _longitude) {

		// Coordinates 0,0 together count as no location, so a real point there is never shown.
		boolean noLocation = (_latitude == null || _longitude == null || (_latitude == 0 && _longitude == 0));

		if (noLocation) {
			if (_uiMapView != null) {
				_uiMapView.setVisibility(View.GONE);
			}
		}
		else {

			// Receives _uiMapView, which may be null; its context is only read when the map or
			// marker is clicked.
			setOnMapClickListenerToStartDirections(_uiMapView, _googleMap, _controller, _latitude, _longitude);

			LatLng latLng = new LatLng(_latitude, _longitude);

			if (_uiMapView != null) {
				_uiMapView.setVisibility(View.VISIBLE);
			}
			// Existing content is cleared first so only one marker shows after repeated calls.
			_googleMap.clear();
			_googleMap.moveCamera(GoogleMapsUtils.createCameraPosition(_latitude, _longitude));
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			_googleMap.addMarker(markerOptions);
		}


		// Text description
		if (Utils.isTrimmedStringNullOrEmpty(_locationDescription)) {
			this.descriptionTextView.setVisibility(View.GONE);
			// With neither location nor text, the whole view is hidden rather than left as an
			// empty block.
			if (noLocation) {
				this.setVisibility(View.GONE);
			}
			else {
				this.setVisibility(View.VISIBLE);
			}
		}
		else {
			this.setVisibility(View.VISIBLE);
			this.descriptionTextView.setVisibility(View.VISIBLE);
			this.descriptionTextView.setText(_locationDescription);
		}
	}

}
