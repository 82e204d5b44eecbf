package com.dravizo.view.page.locations;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBGridMenuOption;
import com.dravizo.view.uicomponents.uiblock.UIBGridMenu;
import com.dravizo.view.uicomponents.uiblock.UIBGridMenuOption;
import com.dravizo.view.uicomponents.uiblock.UIBGridMenuRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the locations page through its UIState values, keeping the drawer content, search bar,
 * map markers and camera in step with the current state. Most handlers read mCurrentState before
 * changing it, so the order of the assignments matters.
 */
class LocationsPageUIStateManager {

	/**
	 * The three POI_DETAILS_* states record where the details view was opened from, so back and
	 * map clicks can return to the same list.
	 */
	private enum UIState {

		LOADING, // Used when the Map Locations page is loading stuff
		CATEGORIES_LIST, // Used when the map is displaying the list of category of locations
		POIS_BY_CATEGORY, // Used when the map is displaying a list of locations that were selected from the categories list
		POIS_BY_TEXT_SEARCH, // Used when the map is displaying a list of locations matching the text search (or no text if the clear button was clicked)
		POI_DETAILS_WITH_TEXT_SEARCH, // Used when a POI details are displayed, and the POI was selected from the POIs_BY_TEXT_SEARCH UI state
		POI_DETAILS_WITH_CATEGORY, // Used when a POI details are displayed, and the POI was selected from the POIs_BY_CATEGORY UI state
		POI_DETAILS_ALONE; // Used when a POI details are displayed, and the POI was selected from the CATEGORIES_LIST UI state

		/**
		 * Returns false when no states are passed.
		 */
		static boolean isOneOf(@NonNull UIState uiStateToCheck, @NonNull UIState... uiStates) {
			for (UIState uiState : uiStates) {
				if (uiStateToCheck == uiState) {
					return true;
				}
			}
			return false;
		}
	}

	private static final int MAX_SMALL_MARKERS_ZOOM_LEVEL = 18;
	private static final int DEFAULT_ZOOM_LEVEL = 15;

	@NonNull
	private final OLLController controller;
	@NonNull
	private final AbstractLocationsSubPage parentPage;

	private final boolean mDisplayCategories;

	// Used to generate the markers's bitmap descriptors
	@NonNull
	private final LocationsIconsManager mIconsManager;
	@NonNull
	private final Utils.StringCachedNormalizer stringCachedNormalizer;

	// UI state
	@NonNull
	private UIState mCurrentState = UIState.LOADING;
	private boolean mDrawerExpanded;
	@Nullable
	private String mNormalizedSearchText;
	private boolean mFirstRefreshDone;
	private boolean mCurrentlyUsingSmallMarkers = true;

	// POI info and markers
	final List<CampusPOICategory> mCampusPOICategoryList = new ArrayList<>();
	private final List<LocationsMarkerInfo> mMarkerInfoList = new ArrayList<>();
	private final List<LocationsMarkerInfo> mFilteredMarkerInfoList = new ArrayList<>();
	final List<CampusPOI> mCampusPOIList = new ArrayList<>();

	@Nullable
	private CampusPOICategory mSelectedCategory = null;
	@Nullable
	private LocationsMarkerInfo mSelectedMarkerInfo = null;

	LocationsPageUIStateManager(@NonNull OLLController controller, @NonNull AbstractLocationsSubPage parentPage, boolean displayCategories) {
		this.controller = controller;
		this.parentPage = parentPage;
		this.mDisplayCategories = displayCategories;
		this.mIconsManager = new LocationsIconsManager(this.controller, this.parentPage);
		this.stringCachedNormalizer = new Utils.StringCachedNormalizer();
	}

	//
	// Map state
	//

	void handleZoomChanged(float currentZoom) {
		// A zoom of exactly 18 still uses small markers. Only zooms above 18 switch to large ones.
		boolean useSmallMarkersZoom = currentZoom <= MAX_SMALL_MARKERS_ZOOM_LEVEL;
		// Icons are refreshed only when the threshold is crossed, not on every zoom change,
		// because each refresh posts a pass over every marker.
		if (this.mCurrentlyUsingSmallMarkers == useSmallMarkersZoom) {
			// No change
			return;
		}
		// Need to refresh the unselected marker icons
		this.mCurrentlyUsingSmallMarkers = useSmallMarkersZoom;
		updateAllUnselectedMapMarkersIcons();
	}

	//
	// General methods
	//

	@Nullable
	private LatLngBounds getLatLngBoundsForFilteredMarkers() {
		// Returns null when nothing is filtered, and camera callers then leave the camera where it
		// is.
		if (this.mFilteredMarkerInfoList.isEmpty()) {
			return null;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LocationsMarkerInfo markerInfo : this.mFilteredMarkerInfoList) {
			builder.include(markerInfo.marker.getPosition());
		}
		LatLngBounds bounds = builder.build();

		// Check if all the markers are really close to each other
		if (SphericalUtil.computeDistanceBetween(bounds.northeast, bounds.southwest) < 2000) { // If the bounds' max dimension is less than 2km, just set the bounds to a square with +-0.01 degrees to have a zoom level close to the default zoom
			builder = new LatLngBounds.Builder();
			// Widens the box by 0.01 degrees on each side. Even a single marker, whose bounds have
			// zero size, then gives a box 0.02 degrees across instead of a zoom to the maximum.
			builder.include(new LatLng(bounds.southwest.latitude - 0.01, bounds.southwest.longitude - 0.01));
			builder.include(new LatLng(bounds.northeast.latitude + 0.01, bounds.northeast.longitude + 0.01));
			bounds = builder.build();
		}
		return bounds;
	}

	//
	// Handling events
	//

	void handleClickPOIInListView(@NonNull LocationsMarkerInfo poiMarkerInfo) {

		// Selection swaps the drawer to the details view before the state changes below. States
		// other than the two list states keep their current value.
		performPOISelection(poiMarkerInfo);
		performShowSearchBarTopButton();

		if (this.mCurrentState == UIState.POIS_BY_CATEGORY) {
			this.mCurrentState = UIState.POI_DETAILS_WITH_CATEGORY;
		}
		else if (this.mCurrentState == UIState.POIS_BY_TEXT_SEARCH) {
			this.mCurrentState = UIState.POI_DETAILS_WITH_TEXT_SEARCH;
			if (this.mDisplayCategories) {
				performShowClearSearchButton();
			}
		}
	}

	void handleClickBackPOIDetails() {
		performPOIMarkerDeselection();

		if (this.mCurrentState == UIState.POI_DETAILS_WITH_TEXT_SEARCH) {
			this.mCurrentState = UIState.POIS_BY_TEXT_SEARCH;
		}
		else if (this.mCurrentState == UIState.POI_DETAILS_WITH_CATEGORY) {
			this.mCurrentState = UIState.POIS_BY_CATEGORY;
		}
		else if (this.mCurrentState == UIState.POI_DETAILS_ALONE) {

			// When categories are shown, back goes to the categories list with the drawer closed
			// and the camera on the school. The early return skips the POI list handling below.
			if (this.mDisplayCategories) {
				this.mCurrentState = UIState.CATEGORIES_LIST;
				this.parentPage.swapDrawerView(this.parentPage.mCategoriesAdapter);
				this.performCloseDrawer();
				this.performAnimateMapCameraToSchoolCoords();
				return;
			}
			this.mCurrentState = UIState.POIS_BY_TEXT_SEARCH;
		}
		else {
			// Hopefully, this case should never happen
			return;
		}

		// Reached only from the two list states, or from POI_DETAILS_ALONE without categories.
		this.parentPage.swapDrawerView(this.parentPage.mPOIsAdapter);
		performOpenDrawer();
		performAnimateMapCameraToFilteredMarkers();
	}

	void handleClickSearchBar() {
		// Runs through the map's UI runnable so the state handling and the camera animation happen
		// together once the map is available.
		this.parentPage.mUIMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@UiThread
			@Override
			public void run(@Nullable View mapParentView, @NonNull GoogleMap googleMap) {
				handleClickSearchBarRun();
			}
		});
	}

	@UiThread
	private void handleClickSearchBarRun() {
		// Handling click on the search bar

		if (UIState.isOneOf(this.mCurrentState, UIState.CATEGORIES_LIST, UIState.POI_DETAILS_WITH_TEXT_SEARCH, UIState.POI_DETAILS_WITH_CATEGORY, UIState.POI_DETAILS_ALONE)) {

			// Inside a category the search bar only reopens the list. The keyboard is opened only
			// for text search.
			if (this.mCurrentState != UIState.POI_DETAILS_WITH_CATEGORY) {
				// If we are not searching within a category, hide the search bar top button
				performHideSearchBarTopButton();
				// And open the soft keyboard so that the user can directly edit the search bar text
				performOpenSoftKeyboardForSearch();
			}

			if (this.mDisplayCategories) {
				performShowClearSearchButton();
			}

			performOpenDrawer();

			// Change to POIs by text search state
			if (UIState.isOneOf(this.mCurrentState, UIState.CATEGORIES_LIST, UIState.POI_DETAILS_ALONE)) {
				// Update the filtered markers list only if the current state displayed the categories list, otherwise, we won't need the markers to be updated (they should already be displayed)
				updateFilteredMarkersList();
			}
			this.parentPage.setPOIsAdapterContent(this.mFilteredMarkerInfoList);
			this.parentPage.swapDrawerView(this.parentPage.mPOIsAdapter);
			performPOIMarkerDeselection();
			// A details view opened from a category returns to that category. Every other branch
			// ends up in text search.
			this.mCurrentState = this.mCurrentState == UIState.POI_DETAILS_WITH_CATEGORY ? UIState.POIS_BY_CATEGORY : UIState.POIS_BY_TEXT_SEARCH;

		}
		else if (this.mCurrentState == UIState.POIS_BY_TEXT_SEARCH) {
			performHideSearchBarTopButton();

			// Open the soft keyboard
			performOpenSoftKeyboardForSearch();
			performOpenDrawer();
		}
		else if (this.mCurrentState == UIState.POIS_BY_CATEGORY) {
			performOpenDrawer();
		}
		// Runs for every state, LOADING included. It does nothing when the filtered list is empty.
		performAnimateMapCameraToFilteredMarkers();
	}

	private void handleClickCategory(@NonNull CampusPOICategory category) {
		// Handling click on a category button

		this.mCurrentState = UIState.POIS_BY_CATEGORY;
		// Must come before the list update, because the filter reads mSelectedCategory.
		performUpdateSelectedCategory(category);
		performShowClearSearchButton();

		// A selected category takes priority over any search text in the filter.
		updateFilteredMarkersList();

		this.parentPage.setPOIsAdapterContent(this.mFilteredMarkerInfoList);
		this.parentPage.swapDrawerView(this.parentPage.mPOIsAdapter);

		performOpenDrawer();

		performAnimateMapCameraToFilteredMarkers();
	}

	void handleClickMap() {
		performPOIMarkerDeselection();
		if (this.mCurrentState == UIState.POI_DETAILS_WITH_TEXT_SEARCH) {
			this.mCurrentState = UIState.POIS_BY_TEXT_SEARCH;
			this.parentPage.swapDrawerView(this.parentPage.mPOIsAdapter);
		}
		else if (this.mCurrentState == UIState.POI_DETAILS_WITH_CATEGORY) {
			this.mCurrentState = UIState.POIS_BY_CATEGORY;
			this.parentPage.swapDrawerView(this.parentPage.mPOIsAdapter);
		}
		else if (this.mCurrentState == UIState.POI_DETAILS_ALONE) {
			if (this.mDisplayCategories) {
				this.mCurrentState = UIState.CATEGORIES_LIST;
				this.parentPage.swapDrawerView(this.parentPage.mCategoriesAdapter);
			}
			else {
				this.mCurrentState = UIState.POIS_BY_TEXT_SEARCH;
				this.parentPage.swapDrawerView(this.parentPage.mPOIsAdapter);
			}
		}
		else if (UIState.isOneOf(this.mCurrentState, UIState.POIS_BY_CATEGORY, UIState.POIS_BY_TEXT_SEARCH)) {
			performAnimateMapCameraToFilteredMarkers();
		}
	}

	void handleClickClearSearch() {

		this.parentPage.mSearchEditText.setText(""); // Clear the search text
		this.mNormalizedSearchText = null; // The normalized search text is only updated on text changed events, so update it manually
		// Clearing the category and the text before the list update makes the filter show every
		// marker.
		performUpdateSelectedCategory(null);

		performHideSoftKeyboardForSearch();
		performPOIMarkerDeselection();

		performHideClearSearchButton();
		performShowSearchBarTopButton();

		updateFilteredMarkersList();

		if (this.mDisplayCategories) {
			this.parentPage.swapDrawerView(this.parentPage.mCategoriesAdapter);
			performCloseDrawer();
			performAnimateMapCameraToSchoolCoords();
			// The state is set last, after the drawer and the camera calls, which read
			// mDrawerExpanded but not the state.
			this.mCurrentState = UIState.CATEGORIES_LIST;
		}
		else {
			this.parentPage.setPOIsAdapterContent(this.mFilteredMarkerInfoList);
			this.parentPage.swapDrawerView(this.parentPage.mPOIsAdapter);
			performOpenDrawer();
			performAnimateMapCameraToFilteredMarkers();
			this.mCurrentState = UIState.POIS_BY_TEXT_SEARCH;
		}
	}

	void handleClickMarkerOnMap(@NonNull final Marker marker) {

		// Only markers tagged with a marker info are handled
		if (marker.getTag() instanceof LocationsMarkerInfo == false) {
			return;
		}
		final LocationsMarkerInfo markerInfo = (LocationsMarkerInfo) marker.getTag();
		if (markerInfo == null) {
			return;
		}

		// From CATEGORIES_LIST a marker tap opens POI_DETAILS_ALONE. In the details states the
		// state is kept and only the selection changes.
		if (this.mCurrentState == UIState.POIS_BY_CATEGORY) {
			this.mCurrentState = UIState.POI_DETAILS_WITH_CATEGORY;
			performShowClearSearchButton();
		}
		else if (this.mCurrentState == UIState.POIS_BY_TEXT_SEARCH) {
			this.mCurrentState = UIState.POI_DETAILS_WITH_TEXT_SEARCH;
			performShowClearSearchButton();
		}
		else if (this.mCurrentState == UIState.CATEGORIES_LIST) {
			this.mCurrentState = UIState.POI_DETAILS_ALONE;
		}
		performPOISelection(markerInfo);
	}

	List<LocationsMarkerInfo> handleSearchTextChanged(@Nullable String stringUnNormalized) {

		this.mNormalizedSearchText = Utils.normalizeString(stringUnNormalized);
		// The normalized text is still stored, so it applies the next time text search runs.
		if (this.mCurrentState != UIState.POIS_BY_TEXT_SEARCH) {
			// The list adapter contents should not be updated since we are not searching with the text anymore
			return this.mFilteredMarkerInfoList;
		}

		updateFilteredMarkersList();
		this.parentPage.setPOIsAdapterContent(this.mFilteredMarkerInfoList);
		performAnimateMapCameraToFilteredMarkers();
		return this.mFilteredMarkerInfoList;
	}

	void handleDrawerOpened() {
		this.mDrawerExpanded = true;
	}

	void handleDrawerClosed() {
		this.mDrawerExpanded = false;
		if (this.mCurrentState == UIState.POIS_BY_TEXT_SEARCH) {
			// With categories, an empty search or a search with no results falls back to the
			// categories list when the drawer closes.
			if (this.mDisplayCategories && (Utils.isStringNullOrEmpty(this.mNormalizedSearchText) || this.mFilteredMarkerInfoList.isEmpty())) {
				// If the drawer is closed with an empty search text or no results, clears all search and show categories list
				this.handleClickClearSearch();
			}
			else {
				performShowSearchBarTopButton();
				// And hide the soft keyboard
				performHideSoftKeyboardForSearch();
			}
		}
	}

	/**
	 * Called when handling the back button action
	 *
	 * @return the back button action has been intercepted by this class
	 */
	public boolean interceptBackButtonAction() {

		// Each back press does one thing. Closing an open drawer comes before any state change.
		if (this.mDrawerExpanded) {
			// First handles the opened drawer
			this.parentPage.mVDrawer.setDrawerOpen(false);
			return true;
		}

		if (UIState.isOneOf(this.mCurrentState, UIState.POIS_BY_CATEGORY, UIState.POIS_BY_TEXT_SEARCH)) {
			// Without categories and with empty text there is nothing to clear, so false lets the
			// back press go on to the caller.
			if (this.mDisplayCategories || (Utils.isStringNullOrEmpty(this.mNormalizedSearchText) == false)) {
				// If the drawer is closed, and categories are displayed or the search text is not empty, clears all search
				this.handleClickClearSearch();
				return true;
			}
			return false;
		}

		if (UIState.isOneOf(this.mCurrentState, UIState.POI_DETAILS_WITH_TEXT_SEARCH, UIState.POI_DETAILS_WITH_CATEGORY, UIState.POI_DETAILS_ALONE)) {
			this.handleClickBackPOIDetails();
			return true;
		}

		return false;
	}

	//
	// Selected category/POI handling
	//

	private void performUpdateSelectedCategory(@Nullable CampusPOICategory category) {

		// A reference compare, so passing null when no category is selected does no UI work.
		if (this.mSelectedCategory == category) {
			return;
		}
		this.mSelectedCategory = category;

		Bitmap selectedCategoryBitmap = category == null ? null : this.mIconsManager.getBM(category);

		// Update the search bar with the icon and colors related to the category
		if (selectedCategoryBitmap == null) {
			// load default image
			AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), this.parentPage.mSearchIconView, R.drawable.ic_search);
		}
		else {
			// load the category bitmap
			AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), this.parentPage.mSearchIconView, new AndroidImageLoaderUtils.OLLLoadableImage(selectedCategoryBitmap));
		}

		int brandingColor = AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
		// brandingColor is the fallback when there is no category.
		int iconViewColor = AndroidUtils.parseColor(category == null ? null : category.color, brandingColor);
		this.parentPage.mSearchIconView.setPaintColor(iconViewColor);
		this.parentPage.mSearchIconView.setPaintPressedColor(iconViewColor);

		this.parentPage.mSearchEditText.setHintTextColor(AndroidUtils.getColor(this.controller.getMainActivity(),
				category != null ? R.color.dark_gray3 : R.color.light_gray2));
		this.parentPage.mSearchEditText.setHint(category != null ? category.name : this.controller.getMainActivity().getString(R.string.search));

		// The same 40dp horizontal padding is used with or without a category icon.
		int xPadding = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 40);
		this.parentPage.mSearchEditText.setPadding(xPadding, this.parentPage.mSearchEditText.getPaddingTop(),
				xPadding, this.parentPage.mSearchEditText.getPaddingBottom());
	}

	private void performPOISelection(@NonNull final LocationsMarkerInfo markerInfo) {

		// Also disables the search field, so selecting a POI never leaves the keyboard open.
		performHideSoftKeyboardForSearch();

		performPOIMarkerSelection(markerInfo);

		final LatLng poiLatLng = new LatLng(markerInfo.campusPOI.latitude, markerInfo.campusPOI.longitude);
		this.parentPage.mUIMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@UiThread
			@Override
			public void run(@Nullable View mapParentView, @NonNull GoogleMap googleMap) {
				// Moves the camera to the POI at the default zoom, whatever the current zoom is.
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(poiLatLng, DEFAULT_ZOOM_LEVEL));
			}
		});

		// Change the adapter's content and view displayed in the drawer
		this.mSelectedMarkerInfo = markerInfo;
		this.parentPage.setPOIDetailAdapterContent(markerInfo);
		this.parentPage.swapDrawerView(this.parentPage.mPOIDetailsAdapter);
	}

	private void updateFilteredMarkersList() {

		this.mFilteredMarkerInfoList.clear();

		if (this.mSelectedCategory != null) {
			// A category is selected, We are filtering by category
			for (LocationsMarkerInfo markerInfo : this.mMarkerInfoList) {
				// Matches by category id, not by object identity.
				if (markerInfo.campusPOICategory.id == this.mSelectedCategory.id) {
					this.mFilteredMarkerInfoList.add(markerInfo);
					// Display/Show the marker on the map
					markerInfo.marker.setVisible(true);
				}
				else {
					// Hide the marker on the map
					markerInfo.marker.setVisible(false);
				}
			}
		}
		else if (Utils.isStringNullOrEmpty(this.mNormalizedSearchText)) {
			// No Category and no search text

			for (LocationsMarkerInfo markerInfo : this.mMarkerInfoList) {
				this.mFilteredMarkerInfoList.add(markerInfo);
				// Display/Show the marker on the map
				markerInfo.marker.setVisible(true);
			}
		}
		else {
			// We are filtering by search text only

			for (LocationsMarkerInfo markerInfo : this.mMarkerInfoList) {
				// Substring match of the normalized query against the cached normalized text of
				// each marker. Both sides go through normalization, so the match follows those
				// rules.
				if (this.stringCachedNormalizer.normalizeString(markerInfo.searchableText).contains(this.mNormalizedSearchText)) {
					this.mFilteredMarkerInfoList.add(markerInfo);
					// Display/Show the marker on the map
					markerInfo.marker.setVisible(true);
				}
				else {
					// Hide the marker on the map
					markerInfo.marker.setVisible(false);
				}
			}
		}
	}

	//
	// Selected POI marker handling
	//

	private void performPOIMarkerSelection(@NonNull LocationsMarkerInfo markerInfo) {
		// The previous marker goes back to its unselected icon first, so at most one marker shows
		// the selected icon.
		performPOIMarkerDeselection();
		this.mSelectedMarkerInfo = markerInfo;
		this.updateMapMarkerIconRun(this.mSelectedMarkerInfo, true);
	}

	private void performPOIMarkerDeselection() {
		if (this.mSelectedMarkerInfo != null) {
			this.updateMapMarkerIconRun(this.mSelectedMarkerInfo, false);
			this.mSelectedMarkerInfo = null;
		}
	}

	private void updateAllUnselectedMapMarkersIcons() {
		this.parentPage.mUIMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@UiThread
			@Override
			public void run(@Nullable View mapParentView, @NonNull GoogleMap googleMap) {
				for (LocationsMarkerInfo markerInfo : mMarkerInfoList) {
					// The selected marker keeps its selected icon, and only unselected markers
					// follow the zoom size.
					if (markerInfo == mSelectedMarkerInfo) {
						// This is the selected marker, we dont want to update it
						continue;
					}
					updateMapMarkerIconRun(markerInfo, false);
				}
			}
		});
	}

	@UiThread
	private void updateMapMarkerIconRun(@NonNull LocationsMarkerInfo markerInfo, boolean selected) {

		CampusPOICategory category = markerInfo.campusPOICategory;
		String poiName = markerInfo.campusPOI.name;

		// Selected markers get z-index 1 so they draw above the others (0), and a Y anchor of 0.92
		// instead of 0.5.
		markerInfo.marker.setIcon(this.getMarkerIconBitmapDescriptor(category, poiName, selected));
		markerInfo.marker.setZIndex(getMarkerZIndex(selected));
		markerInfo.marker.setAnchor(0.5f, getMarkerYAnchor(selected));
	}

	//
	// UI elements (map camera/views) handling
	//

	private void performAnimateMapCameraToSchoolCoords() {
		this.parentPage.mUIMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@UiThread
			@Override
			public void run(@Nullable View mapParentView, @NonNull GoogleMap googleMap) {
				performAnimateMapCameraToSchoolCoordsRun(googleMap);
			}
		});
	}

	@UiThread
	private void performAnimateMapCameraToSchoolCoordsRun(@NonNull GoogleMap googleMap) {
		School school = this.controller.getModel().getSchoolInfo().getSchool();
		if (school == null) {
			return;
		}
		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(school.latitude, school.longitude), DEFAULT_ZOOM_LEVEL, 0, 0)));
	}

	private void performAnimateMapCameraToFilteredMarkers() {
		this.parentPage.mUIMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			@UiThread
			@Override
			public void run(@Nullable View mapParentView, @NonNull GoogleMap googleMap) {
				performAnimateMapCameraToFilteredMarkersRun(googleMap);
			}
		});
	}

	@UiThread
	private void performAnimateMapCameraToFilteredMarkersRun(@NonNull GoogleMap googleMap) {
		LatLngBounds latLngBounds = this.getLatLngBoundsForFilteredMarkers();
		if (latLngBounds == null) {
			return;
		}
		// Zero padding. The bounds are used exactly as computed.
		googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
	}

	private void performOpenSoftKeyboardForSearch() {
		this.parentPage.mSearchEditText.setEnabled(true);
		AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.parentPage.mSearchEditText);
	}

	private void performHideSoftKeyboardForSearch() {
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.parentPage.mSearchEditText);
		// Disable the edit text to be sure that it wont trigger the soft keyboard
		this.parentPage.mSearchEditText.setEnabled(false);
	}

	private void performOpenDrawer() {
		// Checked against the tracked drawer flag, so no open request is sent when the drawer is
		// already expanded.
		if (this.mDrawerExpanded == false) {
			this.parentPage.mVDrawer.setDrawerOpen(true);
		}
	}

	private void performCloseDrawer() {
		if (this.mDrawerExpanded) {
			this.parentPage.mVDrawer.setDrawerOpen(false);
		}
	}

	private void performShowClearSearchButton() {
		if (this.parentPage.mSearchClearButton.getVisibility() == View.VISIBLE) {
			return;
		}
		AndroidUtils.setViewVisibleWithFadeAnimation(this.parentPage.mSearchClearButton, View.VISIBLE);
	}

	private void performShowSearchBarTopButton() {
		this.parentPage.mSearchTopButton.setVisibility(View.VISIBLE);
	}

	private void performHideSearchBarTopButton() {
		AndroidUtils.setViewVisibleWithFadeAnimation(this.parentPage.mSearchTopButton, View.GONE);
	}

	private void performHideClearSearchButton() {
		if (this.parentPage.mSearchClearButton.getVisibility() != View.VISIBLE) {
			return;
		}
		AndroidUtils.setViewVisibleWithFadeAnimation(this.parentPage.mSearchClearButton, View.GONE);
	}

	//
	// Adapter updates
	//

	void updateMarkersList(@NonNull GoogleMap googleMap, List<CampusPOI> campusPOIs) {

		// Clears the current markers
		googleMap.clear();
		this.mMarkerInfoList.clear();

		// Gets the id of the currently selected POI
		int selectedPOIId = (this.mSelectedMarkerInfo == null ? -1 : this.mSelectedMarkerInfo.campusPOI.id);
		this.mSelectedMarkerInfo = null;

		this.mCampusPOIList.clear();
		this.mCampusPOIList.addAll(campusPOIs);

		// Renew the markers
		for (CampusPOICategory poiCategory : this.mCampusPOICategoryList) {

			// For every category
			int categoryId = poiCategory.id;
			for (CampusPOI poi : this.mCampusPOIList) {
				if (poi.category_id == categoryId) {

					// Recreates the selected marker with its selected anchor and icon, so a
					// rebuild keeps the highlight.
					boolean isSelected = (poi.id == selectedPOIId);

					MarkerOptions options = new MarkerOptions();
					options.position(new LatLng(poi.latitude, poi.longitude));
					options.anchor(0.5f, getMarkerYAnchor(isSelected));
					options.icon(getMarkerIconBitmapDescriptor(poiCategory, poi.name, isSelected));

					Marker marker = googleMap.addMarker(options);
					LocationsMarkerInfo locationsMarkerInfo = new LocationsMarkerInfo(poiCategory, poi, marker);
					this.mMarkerInfoList.add(locationsMarkerInfo);

					// Set the tag of the marker to be the location marker info
					marker.setTag(locationsMarkerInfo);

					if (isSelected) {
						this.mSelectedMarkerInfo = locationsMarkerInfo;
					}
				}
			}
		}
	}

	void updateCacheDataFromOutsideUIThread(@Nullable Tuple2NN<List<CampusPOICategory>, List<CampusPOI>> dataTuple) {

		if (dataTuple == null) {
			// With no new data, the icon cache is rebuilt from copies of the current lists rather
			// than from the live lists.
			dataTuple = new Tuple2NN<>(new ArrayList<>(this.mCampusPOICategoryList), new ArrayList<>(this.mCampusPOIList));
		}

		// Generates the bitmaps in a background thread, since it can be heavy
		this.mIconsManager.updateRawBMCache(dataTuple.get1());
	}

	void updateCategoriesList(@NonNull List<CampusPOICategory> categoryList) {

		this.mCampusPOICategoryList.clear();
		this.mCampusPOICategoryList.addAll(categoryList);

		// The category list is still stored above, because the markers are built from it.
		if (this.mDisplayCategories == false) {
			// categories not supported, do not populate the adapter
			return;
		}

		// Renew the categories adapter
		this.parentPage.mCategoriesAdapter.clear();

		List<AbstractUIBGridMenuOption.Params> menuOptionsList = new ArrayList<>();
		for (final CampusPOICategory category : this.mCampusPOICategoryList) {

			UIBGridMenuOption.Params menuOption = (UIBGridMenuOption.Params) new UIBGridMenuOption.Params(this.controller.getMainActivity())
					.setImageBackgroundColor(AndroidUtils.parseColor(category.color, AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity())))
					.setImageUrl(this.controller.getCachedLocationsImagesSubController().getCachedImageUrl(category.img_url))
					.setText(category.name)
					.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.LOCATIONS_CATEGORY_CLICK) {

						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
							handleClickCategory(category);
							uiActionListenerCallback.onUIActionCompleted();
						}
					});

			menuOptionsList.add(menuOption);
		}

		UIBGridMenu.GridMenuParams gridMenuParams = new UIBGridMenu.GridMenuParams(this.controller.getMainActivity());
		gridMenuParams.setMenuContent(menuOptionsList); // Sets the options and their text
		// 117 is the minimum item width in dip and decides how many options fit on each grid row.
		gridMenuParams.setMinItemWidthDIP(117);

		List<UIBGridMenuRow.Params> rowsParams = UIBGridMenu.createRowParamsList(this.controller.getMainActivity(), gridMenuParams);
		this.parentPage.mCategoriesAdapter.addAll(rowsParams);
		this.parentPage.mCategoriesAdapter.notifyDataSetChanged();
	}

	//
	// Loading
	//

	void performLoadingStarted() {
		// Show the wait view while loading
		this.parentPage.setWaitViewVisible(true);
		this.parentPage.mVDrawer.setTopSeparatorLineVisible(true);
	}

	void performLoadingEnded() {
		// Posted to the UI thread because this touches views and the marker lists.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				parentPage.setWaitViewVisible(false);
				// The first load end sets the state to the default list. Later load ends keep the current state.
				if (mCurrentState == UIState.LOADING) {
					mCurrentState = mDisplayCategories ? UIState.CATEGORIES_LIST : UIState.POIS_BY_TEXT_SEARCH;
				}

				// Handle the first refresh in a special way, when the page was just loaded
				if (mFirstRefreshDone == false) {
					mFirstRefreshDone = true;
					if (mCurrentState == UIState.CATEGORIES_LIST) {
						parentPage.swapDrawerView(parentPage.mCategoriesAdapter);
					}
					else {
						updateFilteredMarkersList();
						parentPage.setPOIsAdapterContent(mFilteredMarkerInfoList);
						parentPage.swapDrawerView(parentPage.mPOIsAdapter);
						performOpenDrawer();
						performAnimateMapCameraToFilteredMarkers();
					}
					parentPage.onFirstRefreshComplete();
				}
			}
		});
	}

	//
	// Marker icon management
	//

	@NonNull
	@UiThread
	private BitmapDescriptor getMarkerIconBitmapDescriptor(CampusPOICategory category, String poiName, boolean markerSelected) {

		if (markerSelected) {
			return this.mIconsManager.createSelectedBMD(category, poiName);
		}
		return this.mCurrentlyUsingSmallMarkers ?
				this.mIconsManager.getSmallBMD(category) :
				this.mIconsManager.getLargeBMD(category);

	}

	private static int getMarkerZIndex(boolean markerSelected) {
		return (markerSelected ? 1 : 0);
	}

	private static float getMarkerYAnchor(boolean markerSelected) {
		return markerSelected ? 0.92f : 0.5f;
	}

	//
	// Direct POI selection
	//

	void performSelectPOIWithSearchStarted(@Nullable Integer displayPOIId_or_null) {
		// A null id means there is no POI to preselect.
		if (displayPOIId_or_null == null) {
			return;
		}

		// Gets the marker info corresponding to this POI id
		LocationsMarkerInfo selectedMarkerInfo = null;

		for (LocationsMarkerInfo markerInfo : this.mMarkerInfoList) {
			if (markerInfo.campusPOI.id == displayPOIId_or_null) {
				selectedMarkerInfo = markerInfo;
				break;
			}
		}
		// An id that has no marker in the current list is ignored.
		if (selectedMarkerInfo == null) {
			return;
		}

		// Show the clear search button when categories are displayed
		if (this.mDisplayCategories) {
			this.performShowClearSearchButton();
		}

		// Update the filtered markers list
		this.updateFilteredMarkersList();
		this.parentPage.setPOIsAdapterContent(this.mFilteredMarkerInfoList);

		// Set ui state to POIs by text search (remove the categories list)
		this.mCurrentState = UIState.POIS_BY_TEXT_SEARCH;

		// Selects the POI
		this.handleClickPOIInListView(selectedMarkerInfo);
	}
}
