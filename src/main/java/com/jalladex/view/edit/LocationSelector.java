package com.jalladex.view.edit;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.view.MainViewManager;
import com.jalladex.view.campus.SelectMapLocationSubPage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.uicomponents.MapLocationSelectionView;

/**
 * The location field of an edit page: a small map with the chosen place, whose select button opens
 * the map location picker and whose clear button forgets the place.
 */
public final class LocationSelector {
	
	@NonNull private final MainViewManager mainView;
	@NonNull private final MapLocationSelectionView view;
	
	@Nullable private String locationName;
	@Nullable private Double latitude;
	@Nullable private Double longitude;
	
	public LocationSelector(@NonNull MainViewManager mainView, @NonNull BasePage page, @NonNull View root, @IdRes int viewId,
			@Nullable String locationName, @Nullable Double latitude, @Nullable Double longitude) {
		this.mainView = mainView;
		this.view = root.findViewById(viewId);
		view.init(mainView.getHost().getActivity());
		view.setOnClickSelectLocationRunnable(new Runnable() {
			@Override public void run() {
				page.openPage(new SelectMapLocationSubPage(mainView) {
					@Override
					protected void onLocationSelected(String name, double lat, double lng) {
						setLocation(name, lat, lng);
					}
				});
			}
		});
		view.setOnClickUnSelectLocationRunnable(new Runnable() {
			@Override public void run() { setLocation(null, null, null); }
		});
		setLocation(locationName, latitude, longitude);
	}
	
	public void setLocation(@Nullable String locationName, @Nullable Double latitude, @Nullable Double longitude) {
		this.locationName = locationName;
		this.latitude = latitude;
		this.longitude = longitude;
		view.setLocation(mainView.getHost(), locationName, latitude, longitude);
	}
	
	@Nullable public String getLocationName() { return locationName; }
	@Nullable public Double getLatitude() { return latitude; }
	@Nullable public Double getLongitude() { return longitude; }
	
	/** A read-only location can be looked at but not changed. */
	public void setEditable(boolean editable) { view.setSelectionButtonEnabled(editable); }
	
	/** Frees the map once the page is gone. */
	public void dispose() { view.release(); }
}
