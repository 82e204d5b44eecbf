package com.dravizo.view.uicomponents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.GoogleMapsUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

/**
 * Card that shows a chosen map location with its description, plus select and clear buttons.
 * init(FragmentActivity) must run before any other method, since every field it uses is set there.
 */
public class MapLocationSelectionView extends FrameLayout {
	
	/**
	 * The UI map info
	 */
	private UIMapInfo uiMapInfo;
	
	/**
	 * The map location description text view
	 */
	private TextView mapLocationDescriptionTextView;
	
	/**
	 * The select button
	 */
	private View selectButton;
	
	/**
	 * The second select button (only displayed when no location is selected)
	 */
	private View selectButton2;
	
	/**
	 * The unselect button
	 */
	private View unSelectButton;
	
	/**
	 * When the user clicks on the select location button
	 */
	private Runnable onClickSelectLocationRunnable = null;
	
	/**
	 * When the user clicks on the unselect location button
	 */
	private Runnable onClickUnSelectLocationRunnable = null;
	
	/**
	 * Constructor
	 * @param context the context to use to create this view
	 */
	public MapLocationSelectionView(Context context) {
		super(context);
	}
	
	/**
	 * Constructor
	 * @param context the context to use to create this view
	 * @param attrs the attributes for this view
	 */
	public MapLocationSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * Constructor
	 * @param context the context to use to create this view
	 * @param attrs the attributes for this view
	 * @param defStyle the style for this view
	 */
	public MapLocationSelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Initializes this view
	 * 
	 * @param activity the context to use
	 */
	public void init(FragmentActivity activity) {
		//inflate the component
		LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(activity);
		// Inflated with attachToRoot false so the layout params can be set explicitly by the
		// addView call below.
		View inflatedView = inflater.inflate(R.layout.component_selected_map_location_d, this, false);
		addView(inflatedView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// Must follow the addView call, since the map fragment id lives inside the layout just
		// added.
		this.uiMapInfo = new UIMapInfo(activity, R.id.component_selected_map_location_map_fragment);
		
		this.mapLocationDescriptionTextView = (TextView) this.findViewById(R.id.component_selected_map_location_location_description_textview);
		
		// One listener is shared by both select buttons. When no runnable is set the click returns
		// early, so onUIActionCompleted is never called for it.
		OLLAOnClickListener selectLocOnClickListener = new OLLAOnClickListener(OLLAAppAction.SELECT_LOCATION_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				// The runnable is read at click time, so setting it after init still takes effect.
				if(MapLocationSelectionView.this.onClickSelectLocationRunnable == null) {
					return;
				}
				MapLocationSelectionView.this.onClickSelectLocationRunnable.run();
				uiActionListenerCallback.onUIActionCompleted();
			}
		};
		
		this.selectButton = this.findViewById(R.id.component_selected_map_location_select_button);
		this.selectButton.setOnClickListener(selectLocOnClickListener);
		
		this.selectButton2 = this.findViewById(R.id.component_selected_map_location_select_button2);
		this.selectButton2.setOnClickListener(selectLocOnClickListener);
		
		this.unSelectButton = this.findViewById(R.id.component_selected_map_location_unselect_button);
		// Clearing follows the same rule: no runnable means no call and no completion callback.
		this.unSelectButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.MAP_VIEW_CLEAR_LOCATION_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				if(MapLocationSelectionView.this.onClickUnSelectLocationRunnable == null) {
					return;
				}
				MapLocationSelectionView.this.onClickUnSelectLocationRunnable.run();
				uiActionListenerCallback.onUIActionCompleted();
			}
		});
		// Starts hidden; setSelectedLocation shows it only once a location or a description
		// exists.
		this.unSelectButton.setVisibility(View.GONE);
	}
	
	/**
	 * Should be called to kill the view and resources (for instance when the activity is being killed)
	 */
	public void kill() {
		// Calling this before init throws, because uiMapInfo is only created there.
		this.uiMapInfo.kill();
	}
	
	/**
	 * 
	 * @param _onClickSelectLocationRunnable the onClickSelectLocationRunnable to set
	 */
	public void setOnClickSelectLocationRunnable(Runnable _onClickSelectLocationRunnable) {
		this.onClickSelectLocationRunnable = _onClickSelectLocationRunnable;
	}
	
	/**
	 * 
	 * @param _onClickUnSelectLocationRunnable the onClickUnSelectLocationRunnable to set
	 */
	public void setOnClickUnSelectLocationRunnable(Runnable _onClickUnSelectLocationRunnable) {
		this.onClickUnSelectLocationRunnable = _onClickUnSelectLocationRunnable;
	}

	/**
	 * Sets the currently selected location for the map
	 * This will display a marker at the given latitude/longitude
	 * 
	 * @param _controller the controller
	 * @param _locationDescription the location description
	 * @param _latitude the latitude of the new selected map location
	 * @param _longitude the longitude of the new selected map location
	 */
	public void setSelectedLocation(OLLController _controller, String _locationDescription, Double _latitude, Double _longitude) {
		
		// The work is posted rather than run now because it needs the map object, which UIMapInfo
		// hands over only when it is ready. Visibility changes therefore happen later, not on
		// return.
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@Override
			public void run(@Nullable View mapCoverage, @NonNull GoogleMap googleMap) {
				setSelectedLocationRun(mapCoverage, googleMap, _controller, _locationDescription, _latitude, _longitude);
			}
		});
	}
	
	/**
	 * the run part for "setSelectedLocation"
	 * 
	 * @param mapCoverage the map coverage, can be null
	 * @param googleMap the map to use 
	 * @param _controller the controller
	 * @param _locationDescription the location description
	 * @param _latitude the latitude of the new selected map location
	 * @param _longitude the longitude of the new selected map location
	 */
	private void setSelectedLocationRun(@Nullable View mapCoverage, @NonNull GoogleMap googleMap, OLLController _controller, String _locationDescription, Double _latitude, Double _longitude) {
		// A point of exactly 0.0/0.0 is treated as "no location" and goes down the no-map branch,
		// the same as null coordinates.
		if(Double.valueOf(0.0).equals(_latitude) && Double.valueOf(0.0).equals(_longitude)) {
			_latitude = null;
			_longitude = null;
		}
		
		if(_latitude != null && _longitude != null) {
			// Only coordinates that are set and non-zero get the directions click handler.
			MapLocationDisplayView.setOnMapClickListenerToStartDirections(mapCoverage, googleMap, _controller, _latitude, _longitude);
			
			LatLng latLngSelectedLocation = new LatLng(_latitude, _longitude);
			
			if(mapCoverage != null) {
				//show map
				mapCoverage.setVisibility(View.VISIBLE);
			}
			//show unselect button
			this.selectButton2.setVisibility(View.GONE);
			// Once a location is shown, the second select button gives way to the clear button.
			this.unSelectButton.setVisibility(View.VISIBLE);
			
			// Remove previous markers from map
			googleMap.clear();
			// Clearing the map before moving the camera and adding the marker leaves exactly one
			// marker, for the newest location.
			googleMap.moveCamera(GoogleMapsUtils.createCameraPosition(_latitude, _longitude));
			
			// Add marker to the map at the given location (latitude/longitude)
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLngSelectedLocation);
			googleMap.addMarker(markerOptions);
		} else {
			// With no coordinates, the map is hidden. Which button shows depends on whether a
			// description exists.
			if(mapCoverage != null) {
				//hide map 
				mapCoverage.setVisibility(View.GONE);
			}
			// This check is not trimmed, while the text view check below is. A whitespace-only
			// description therefore shows the clear button but hides the text.
			if(Utils.isStringNullOrEmpty(_locationDescription)) {
				this.selectButton2.setVisibility(View.VISIBLE);
				this.unSelectButton.setVisibility(View.GONE);
			} else {
				this.selectButton2.setVisibility(View.GONE);
				this.unSelectButton.setVisibility(View.VISIBLE);
			}
		}
		
		if(Utils.isTrimmedStringNullOrEmpty(_locationDescription)) {
			this.mapLocationDescriptionTextView.setVisibility(View.GONE);
		} else {
			this.mapLocationDescriptionTextView.setVisibility(View.VISIBLE);
			this.mapLocationDescriptionTextView.setText(_locationDescription);
		}
	}
	
	/**
	 * @param enabled whether the select button should be enabled
	 */
	public void setSelectionButtonEnabled(boolean enabled) {
		// Disabling also hides the clear button, but enabling does not show it again. Call
		// setSelectedLocation to restore it.
		if(enabled) {
			this.selectButton.setEnabled(true);
			this.selectButton2.setEnabled(true);
		} else {
			this.selectButton.setEnabled(false);
			this.selectButton2.setEnabled(false);
			//Hide unselect button
			this.unSelectButton.setVisibility(View.GONE);
		}
	}

}
