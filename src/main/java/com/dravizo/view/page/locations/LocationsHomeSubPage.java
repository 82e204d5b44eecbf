/*
 * Map sub-page that can open with one point of interest already selected. The optional ID given to
 * the constructor is handed to the UI state manager after the first data refresh, selecting that
 * POI with search started.
 */
package com.dravizo.view.page.locations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;

public class LocationsHomeSubPage extends AbstractLocationsSubPage {

	@Nullable
	private final Integer mInitiallySelectedPOIId;
	
	public LocationsHomeSubPage(MainView mainView) {
		// With no ID the field stays null, and that null is still passed to the selection call
		// after the first refresh.
		this(mainView, null);
	}
	
	public LocationsHomeSubPage(MainView mainView, @NonNull Integer initiallySelectedPOIId) {
		super(mainView);
		mInitiallySelectedPOIId = initiallySelectedPOIId;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.map;
	}
	
	@Override
	protected void onFirstRefreshComplete() {
		super.onFirstRefreshComplete();
		
		this.mUIStateManager.performSelectPOIWithSearchStarted(this.mInitiallySelectedPOIId);
	}


	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.LOCATIONS_HOME;
	}
	
}
