/*
 * Shows an editable location on an embedded map with buttons to select a location and to clear it,
 * leaving the work of each button to a Runnable the caller sets. init inflates the layout, creates
 * the MapFragment, binds both select buttons to one listener and hides the clear button.
 * setLocation waits for the ready map, then updateMap decides which buttons show. A set location
 * gets a marker, a camera move and the directions action from
 * MapLocationDisplayView.attachDirectionsAction.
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.map.MapFragment;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;
import com.oohlalamobiledsu.R;

@SuppressWarnings("WeakerAccess")
public class MapLocationSelectionView extends FrameLayout {
	private MapFragment mapView;
	private TextView descriptionView;
	/**
	 * Run by the select buttons and the clear button; while a Runnable is null, its button's taps
	 * do nothing and the click callback is not completed.
	 */
	private Runnable onSelectLocation = null;
	private Runnable onUnselectLocation = null;
	private View selectButton;
	private View selectButton2;
	private View unselectButton;
	
	public MapLocationSelectionView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void init(final FragmentActivity activity) {
		final LayoutInflater inflater = ViewUtils.getLayoutInflater(activity);
		
		addView(inflater.inflate(R.layout.component_selected_map_location, this, false),
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		mapView = new MapFragment(activity, R.id.component_selected_map_location_map_fragment);
		descriptionView = (TextView) findViewById(R.id.component_selected_map_location_location_description_textview);
		
		// Shared by both select buttons, so either one runs the same Runnable and logs the same
		// action.
		ActionClickListener selectAction = new ActionClickListener(OLLAAppAction.SELECT_LOCATION_BUTTON) {
			@Override
			public void onClickImpl(final View view, @NonNull final ClickCallback callback) {
				if (onSelectLocation == null) return;
				
				onSelectLocation.run();
				callback.complete();
			}
		};
		
		selectButton = findViewById(R.id.component_selected_map_location_select_button);
		selectButton.setOnClickListener(selectAction);
		
		selectButton2 = findViewById(R.id.component_selected_map_location_select_button2);
		selectButton2.setOnClickListener(selectAction);
		
		unselectButton = findViewById(R.id.component_selected_map_location_unselect_button);
		unselectButton.setOnClickListener(new ActionClickListener(OLLAAppAction.MAP_VIEW_CLEAR_LOCATION_BUTTON) {
			@Override
			public void onClickImpl(final View view, @NonNull final ClickCallback callback) {
				if (onUnselectLocation == null) return;
				
				onUnselectLocation.run();
				callback.complete();
			}
		});
		// Stays hidden until updateMap finds a location or a description to clear.
		unselectButton.setVisibility(View.GONE);
	}
	
	public void release() {
		mapView.destroy();
	}
	
	public void setLocation(final MainController controller, final String description, final Double latitude, final Double longitude) {
		mapView.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override
			public void onMapReady(@Nullable final View mapClickView, @NonNull final GoogleMap map) {
				updateMap(mapClickView, map, controller, description, latitude, longitude);
			}
		});
	}
	
	public void setOnClickSelectLocationRunnable(final Runnable onClickSelectLocation) {
		onSelectLocation = onClickSelectLocation;
	}
	
	public void setOnClickUnSelectLocationRunnable(final Runnable onClickUnSelectLocation) {
		onUnselectLocation = onClickUnSelectLocation;
	}
	
	public void setSelectionButtonEnabled(final boolean enabled) {
		// Enabling only turns the select buttons back on; the clear button, hidden when disabling,
		// is shown again only by a later updateMap.
		if(enabled) {
			selectButton.setEnabled(true);
			selectButton2.setEnabled(true);
		} else {
			selectButton.setEnabled(false);
			selectButton2.setEnabled(false);
			unselectButton.setVisibility(GONE);
		}
	}
	
	private void updateMap(@Nullable final View mapClickView, @NonNull final GoogleMap map, final MainController controller, final String description, Double latitude, Double longitude) {
		// Double.equals returns false for null, so a null coordinate passes through unchanged to
		// the null check below.
		if (Double.valueOf(0.0).equals(latitude) && Double.valueOf(0.0).equals(longitude))
			latitude = longitude = null; // a 0.0 / 0.0 position counts as no location
		
		if (latitude == null || longitude == null) {
			map.clear();
			if (mapClickView != null)
				mapClickView.setVisibility(View.GONE);
			
			// With no coordinates, an empty description shows the second select button, and any
			// description shows the clear button instead. A description of only spaces still
			// counts here, yet the trimmed check below hides its text.
			if (Utils.isStringNullOrEmpty(description)) {
				selectButton2.setVisibility(View.VISIBLE);
				unselectButton.setVisibility(View.GONE);
			}
			else {
				selectButton2.setVisibility(View.GONE);
				unselectButton.setVisibility(View.VISIBLE);
			}
		} else {
			MapLocationDisplayView.attachDirectionsAction(mapClickView, map, controller, latitude, longitude);
			
			final LatLng latLng = new LatLng(latitude, longitude);
			
			if (mapClickView != null)
				mapClickView.setVisibility(View.VISIBLE);
			
			// With coordinates, the first select button is left as it was; the second is hidden
			// and the clear button shown.
			selectButton2.setVisibility(View.GONE);
			unselectButton.setVisibility(View.VISIBLE);
			
			// Clearing first leaves a single marker across repeated setLocation calls.
			map.clear();
			map.moveCamera(MapCamera.atLocation(latitude, longitude));
			map.addMarker(new MarkerOptions().position(latLng));
		}
		
		if (Utils.isTrimmedStringNullOrEmpty(description)) {
			descriptionView.setVisibility(View.GONE);
		} else {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(description);
		}
	}
}
