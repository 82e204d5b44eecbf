/*
 * Keeps a selected map location (description, latitude and longitude) in step with a
 * MapLocationSelectionView found in the given root view. The constructor initialises the view with
 * the main activity and wires its select button to open a SelectMapLocationSubPage whose chosen
 * position is stored back here. It wires the unselect button to clear all three values, then
 * applies the initial location. Within this class, setSelectedLocation is the only path that
 * changes the fields, and it updates the view with them; kill passes on to the view.
 */
package com.dravizo.view.uidatainfo;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.map.SelectMapLocationSubPage;
import com.dravizo.view.uicomponents.MapLocationSelectionView;

/**
 * A location chosen on the map (description and coordinates), shown in a MapLocationSelectionView;
 * its select button opens the map location selection page, its unselect button clears it
 */
public class UIMapLocationInfo {

	@NonNull
	private final MainView mainView;
	@NonNull
	private final MapLocationSelectionView mapLocationSelectionView;

	@Nullable
	private String selectedLocationDescription;
	@Nullable
	private Double selectedLocationLatitude;
	@Nullable
	private Double selectedLocationLongitude;

	public UIMapLocationInfo(@NonNull MainView mainView, @NonNull AbstractPage page, @NonNull View rootView, @IdRes int mapLocationSelectionViewResId,
			@Nullable String initialLocationDescription, @Nullable Double initialLatitude, @Nullable Double initialLongitude) {
		this.mainView = mainView;
		this.mapLocationSelectionView = (MapLocationSelectionView) rootView.findViewById(mapLocationSelectionViewResId);
		// The view is initialised before its buttons are wired and before any location is set on
		// it.
		this.mapLocationSelectionView.init(mainView.getController().getMainActivity());
		this.mapLocationSelectionView.setOnClickSelectLocationRunnable(new Runnable() {
			@Override
			public void run() {
				UIMapLocationInfo.this.mainView.openPage(new SelectMapLocationSubPage(UIMapLocationInfo.this.mainView) {
					@Override
					protected void positionSelected(String displayName, double latitude, double longitude) {
						// The picked name and coordinates go through setSelectedLocation, so the
						// fields and the view change together.
						setSelectedLocation(displayName, latitude, longitude);
					}
				});
			}
		});
		this.mapLocationSelectionView.setOnClickUnSelectLocationRunnable(new Runnable() {
			@Override
			public void run() {
				// Unselecting clears the description and both coordinates at once.
				setSelectedLocation(null, null, null);
			}
		});
		// Initial values may be null; they are applied the same way as any later selection.
		this.setSelectedLocation(initialLocationDescription, initialLatitude, initialLongitude);
	}

	@Nullable
	public String getSelectedLocationDescription() {
		return this.selectedLocationDescription;
	}

	@Nullable
	public Double getSelectedLocationLatitude() {
		return this.selectedLocationLatitude;
	}

	@Nullable
	public Double getSelectedLocationLongitude() {
		return this.selectedLocationLongitude;
	}

	public void setSelectedLocation(@Nullable String locationDescription, @Nullable Double latitude, @Nullable Double longitude) {
		this.selectedLocationDescription = locationDescription;
		this.selectedLocationLatitude = latitude;
		this.selectedLocationLongitude = longitude;
		// The view receives the controller along with the values just stored.
		this.mapLocationSelectionView.setSelectedLocation(this.mainView.getController(), locationDescription, latitude, longitude);
	}

	public void setSelectionButtonEnabled(boolean enabled) {
		this.mapLocationSelectionView.setSelectionButtonEnabled(enabled);
	}

	public void kill() {
		this.mapLocationSelectionView.kill();
	}
}
