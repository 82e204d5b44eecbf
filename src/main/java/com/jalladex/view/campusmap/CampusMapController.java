package com.jalladex.view.campusmap;

import app.action.MainController;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import app.core.ui.accessibility.AccessibilityUtils.AccessibilityHideMode;
import app.core.ui.theme.ThemeUtils;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.map.MapFragment;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBGridMenuOption;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenu;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenuOption;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenuRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the Locations page state machine, marker styling, map camera, drawer, and search state.
 */
class CampusMapController {

	// Controller states that explain what should be visible in the drawer.
	private enum MapState {
		LOADING,
		CATEGORIES_LIST,
		POIS_BY_CATEGORY,
		POIS_BY_TEXT_SEARCH,
		POI_DETAILS_WITH_TEXT_SEARCH,
		POI_DETAILS_WITH_CATEGORY,
		POI_DETAILS_ALONE;

		// Convenience helper for compact state checks.
		static boolean containsState(final @NonNull MapState testedState, final @NonNull MapState... states) {
			for (final MapState state : states) {
				if (testedState == state) {
					return true;
				}
			}

			return false;
		}
	}

	// Shared host and map page view holder fields.
	private final @NonNull MainController activity;
	private final @NonNull LocationsPage viewHolder;

	// Runtime switch for category mode and state caches used across callbacks.
	private final boolean categoryMode;
	private final @NonNull MarkerIconCache markerIcons;
	private final @NonNull Utils.StringCachedNormalizer searchMatcher;
	private MapState state = MapState.LOADING;
	private boolean drawerOpen;
	private boolean compactIcons = true;
	private boolean initialized;
	private @Nullable String searchText;

	// Source-of-truth marker and category collections rendered on the map.
	final List<CampusPOICategory> categories = new ArrayList<>();
	private final List<PoiResult> markers = new ArrayList<>();
	private final List<PoiResult> visibleMarkers = new ArrayList<>();
	final List<CampusPOI> pois = new ArrayList<>();

	// Current selection and category filter, if any.
	private @Nullable CampusPOICategory selectedCategory = null;
	private @Nullable PoiResult selectedMarker = null;

	CampusMapController(final @NonNull MainController activity, final @NonNull LocationsPage viewHolder, final boolean categoryMode) {
		this.activity = activity;
		this.viewHolder = viewHolder;
		this.categoryMode = categoryMode;
		markerIcons = new MarkerIconCache(activity, viewHolder);
		searchMatcher = new Utils.StringCachedNormalizer();
	}

	// Selects and shows a specific POI on the map and details page.
	private void showPoiDetails(final @NonNull PoiResult result) {
		showPoiOnMap(result);
		showCategoryList();

		// showPoiDetails moves only the two list states to their details states. CATEGORIES_LIST
		// is left unchanged here.
		switch (state) {
			case POIS_BY_CATEGORY:
				state = MapState.POI_DETAILS_WITH_CATEGORY;
				break;
			case POIS_BY_TEXT_SEARCH:
				state = MapState.POI_DETAILS_WITH_TEXT_SEARCH;
				break;
		}
	}

	// Rebuilds the searchable POI list and updates the drawer visibility.
	@UiThread
	private void refreshPoiList() {
		if (MapState.containsState(state, MapState.CATEGORIES_LIST, MapState.POI_DETAILS_WITH_TEXT_SEARCH, MapState.POI_DETAILS_WITH_CATEGORY, MapState.POI_DETAILS_ALONE)) {
			showCategoryMenu();
			// With a category in effect, the search button stays shown and the search box stays
			// disabled.
			if (state != MapState.POI_DETAILS_WITH_CATEGORY) { // we don't want to hide the category list in this case
				hideCategoryList();
				enableSearchBox();
			}

			openDrawer();

			// Only these two states refilter. The other details states keep the visibleMarkers
			// computed for the list they came from.
			if (MapState.containsState(state, MapState.CATEGORIES_LIST, MapState.POI_DETAILS_ALONE)) {
				filterMarkers();
			}

			viewHolder.showSearchResults(visibleMarkers);
			viewHolder.switchPage(viewHolder.searchResultsAdapter);
			clearSelectionWithPanel();

			// Leaving details with a category keeps the category list. Every other listed state
			// falls through to the text-search list, including CATEGORIES_LIST and
			// POI_DETAILS_ALONE.
			state = (state == MapState.POI_DETAILS_WITH_CATEGORY) ? MapState.POIS_BY_CATEGORY : MapState.POIS_BY_TEXT_SEARCH;
		} else if (state == MapState.POIS_BY_TEXT_SEARCH) {
			if (!categoryMode) {
				searchText = "";
				showCategoryMenu();
			}

			hideCategoryList();
			enableSearchBox();
			openDrawer();
		} else if (state == MapState.POIS_BY_CATEGORY) {
			openDrawer();
		}

		fitBoundsWhenReady();
	}

	// Frames the currently visible markers on map-ready callbacks.
	private void fitBoundsWhenReady() {
		viewHolder.mapWrapper.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override
			public void onMapReady(final @Nullable View mv, final @NonNull GoogleMap map) {
				fitCameraToBounds(map);
			}
		});
	}

	// Moves the map to the bounds of the currently visible markers.
	@UiThread
	private void fitCameraToBounds(final @NonNull GoogleMap map) {
		final LatLngBounds bounds = computeBounds();
		if (bounds == null) {
			return;
		}

		map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
	}

	// Centers the map on the current School when the Locations page opens.
	private void focusOnSchool() {
		viewHolder.mapWrapper.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override
			public void onMapReady(final @Nullable View view, final @NonNull GoogleMap map) {
				moveCameraToSchool(map);
			}
		});
	}

	// Centers the map on the current School when the Locations page opens.
	@UiThread
	private void moveCameraToSchool(final @NonNull GoogleMap map) {
		final School school = activity.getModel().getSchoolSession().getSchool();
		// With no school in the session the camera is left as it is.
		if (school == null) {
			return;
		}

		// The zoom is 15 with zero tilt and bearing.
		map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(school.latitude, school.longitude), 15f, 0f, 0f)));
	}

	private void closeDrawer() {
		// drawerOpen follows the open/close callbacks, so these guards skip requests that match
		// the tracked state.
		if (drawerOpen) {
			viewHolder.drawer.setDrawerOpen(false);
		}
	}

	// Hides the clear-search button after the query is cleared.
	private void hideSearchResults() {
		if (viewHolder.clearButton.getVisibility() == View.VISIBLE) {
			ViewUtils.setViewVisibility(viewHolder.clearButton, View.GONE);
		}
	}

	// Hides the close button of the POI details.
	private void hideSelectedPanel() {
		ViewUtils.setViewVisibility(viewHolder.closePoiDetailsButton, View.GONE);
	}

	// Hides the search container.
	private void hideSearchContainer() {
		ViewUtils.setViewVisibility(viewHolder.searchContainer, View.GONE);
	}

	// Hides the floating search button.
	private void hideCategoryList() {
		ViewUtils.setViewVisibility(viewHolder.searchButton, View.GONE);
	}

	// Turns the search field back into a disabled summary view.
	private void disableSearchBox() {
		ViewUtils.hideKeyboard(activity.getActivity(), viewHolder.searchEditText);
		viewHolder.searchEditText.setEnabled(false);
		AccessibilityUtils.setAccessibilityHideMode(viewHolder.searchEditText, AccessibilityHideMode.NO);
	}

	// Opens the locations drawer if it is not already open.
	private void openDrawer() {
		if (!drawerOpen) {
			viewHolder.drawer.setDrawerOpen(true);
		}
	}

	// Enables the search field and shows the keyboard.
	private void enableSearchBox() {
		viewHolder.searchEditText.setEnabled(true);
		AccessibilityUtils.setAccessibilityHideMode(viewHolder.searchEditText, AccessibilityHideMode.YES);
		ViewUtils.showKeyboard(activity.getActivity(), viewHolder.searchEditText);
	}

	private void clearSelectionWithPanel() {
		clearSelection(true);
	}

	// Removes the active POI selection and restores its unselected marker style.
	private void clearSelection(final boolean removePanel) {
		if (removePanel) {
			hideSelectedPanel();
		}

		// The old marker is restyled with the current compact or large icon before the reference
		// is dropped.
		if (selectedMarker != null) {
			updateMarkerStyle(selectedMarker, false);
			selectedMarker = null;
		}
	}

	// Applies the active POI selection and updates its marker styling.
	private void selectMarker(final @NonNull PoiResult result) {
		// The previous selection is restored to the unselected style first, without hiding the
		// panel, because a new one is shown right away.
		clearSelection(false);
		showSelectedPanel();

		selectedMarker = result;

		updateMarkerStyle(result, true);
	}

	// Shows one POI on the map, details page, and state machine.
	private void showPoiOnMap(final @NonNull PoiResult result) {
		disableSearchBox();

		selectMarker(result);

		// And move camera to it
		final LatLng position = new LatLng(result.poi.latitude, result.poi.longitude);
		viewHolder.mapWrapper.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override
			public void onMapReady(final @Nullable View view, final @NonNull GoogleMap map) {
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15.0f));
			}
		});

		selectedMarker = result;
		viewHolder.showPoiDetails(result);
		viewHolder.switchPage(viewHolder.poiDetailsAdapter);
	}

	// Shows the clear-search button.
	private void showSearchResults() {
		if (viewHolder.clearButton.getVisibility() != View.VISIBLE) {
			ViewUtils.setViewVisibility(viewHolder.clearButton, View.VISIBLE);
		}
	}

	// Shows the close button of the POI details.
	private void showSelectedPanel() {
		ViewUtils.setViewVisibility(viewHolder.closePoiDetailsButton, View.VISIBLE);
	}

	// Shows the search container.
	private void showCategoryMenu() {
		ViewUtils.setViewVisibility(viewHolder.searchContainer, View.VISIBLE);
	}

	// Shows the floating search button.
	private void showCategoryList() {
		viewHolder.searchButton.setVisibility(View.VISIBLE);
	}

	// Updates the selected category chip icon, hint, and search mode label.
	private void setSearchCategory(final @Nullable CampusPOICategory category) {
		// The early return uses reference equality. Passing the same object again skips the icon,
		// color and hint updates.
		if (selectedCategory == category) {
			return;
		}

		selectedCategory = category;
		final boolean hasCategory = (category != null);

		// Without a category, or when the cache has no bitmap yet, the icon view is hidden.
		final Bitmap categoryIcon = hasCategory ? markerIcons.getCategoryBitmap(category) : null;
		if (categoryIcon == null) { // Hide the image view when there is no icon
			viewHolder.searchIcon.setVisibility(View.GONE);
		} else {
			AndroidImageLoaderUtils.loadImageIntoImageView(activity.getActivity(), viewHolder.searchIcon, new AndroidImageLoaderUtils.OLLLoadableImage(categoryIcon));
			viewHolder.searchIcon.setVisibility(View.VISIBLE);
		}

		// A category without a usable color falls back to the theme color.
		final int color = ViewUtils.parseColor(hasCategory ? category.color : null, ThemeUtils.getThemeColor(activity.getActivity()));
		viewHolder.searchIcon.setAllPaintColors(color);
		viewHolder.searchEditText.setHintTextColor(ViewUtils.getColor(activity.getActivity(), hasCategory ? R.color.dark_gray3 : R.color.light_gray2));
		viewHolder.searchEditText.setHint(hasCategory ? category.name : activity.getActivity().getString(R.string.search));
	}

	// Finds the marker wrapper that matches a POI identifier.
	private @Nullable PoiResult findMarkerById(final @Nullable Integer poiId) {
		// A null id, or an id with no marker, makes the callers do nothing.
		if (poiId == null) {
			return null;
		}

		for (final PoiResult result : markers) {
			if (result.poi.id == poiId) {
				return result;
			}
		}

		return null;
	}

	// Updates every unselected marker style, typically after a zoom change.
	private void refreshMarkerStyles() {
		viewHolder.mapWrapper.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override
			public void onMapReady(final @Nullable View view, final @NonNull GoogleMap map) {
				for (final PoiResult result : markers) {
					// The selected marker keeps its selected icon whatever the zoom.
					if (result == selectedMarker) { // this marker is currently selected
						continue;
					}

					updateMarkerStyle(result, false);
				}
			}
		});
	}

	// Filters visible markers by category, search text, or both.
	private void filterMarkers() {
		visibleMarkers.clear();

		// The category filter wins over any search text. The text is applied only when no category
		// is selected.
		if (selectedCategory != null) {
			for (final PoiResult result : markers) {
				if (result.category.id == selectedCategory.id) {
					visibleMarkers.add(result);

					result.marker.setVisible(true);
				} else {
					result.marker.setVisible(false);
				}
			}
		} else if (Utils.isStringNullOrEmpty(searchText)) {
			for (final PoiResult result : markers) {
				visibleMarkers.add(result);

				result.marker.setVisible(true);
			}
		} else {
			for (final PoiResult result : markers) {
				// This is a substring match on the normalized name, so a single letter can match
				// many POIs.
				if (searchMatcher.normalizeString(result.searchableName).contains(searchText)) {
					visibleMarkers.add(result);

					result.marker.setVisible(true);
				} else {
					result.marker.setVisible(false);
				}
			}
		}
	}

	// Updates a marker icon, z-index, and anchor based on selection and zoom state.
	@UiThread
	private void updateMarkerStyle(final @NonNull PoiResult result, final boolean isSelected) {
		final CampusPOICategory category = result.category;
		final String title = result.poi.name;

		result.marker.setIcon(pickMarkerIcon(category, title, isSelected));
		result.marker.setZIndex(markerZIndex(isSelected));
		result.marker.setAnchor(0.5f, markerAlpha(isSelected));
	}

	// Computes camera bounds for the currently visible markers.
	private @Nullable LatLngBounds computeBounds() {
		// With no visible markers there is nothing to frame, so this returns null and
		// fitCameraToBounds leaves the camera where it is.
		if (visibleMarkers.isEmpty()) {
			return null;
		}

		final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		for (final PoiResult result : visibleMarkers) {
			boundsBuilder.include(result.marker.getPosition());
		}

		LatLngBounds bounds = boundsBuilder.build();

		// If the bounds are too small, expand them a bit.
		if (SphericalUtil.computeDistanceBetween(bounds.northeast, bounds.southwest) < 2000) {
			final LatLngBounds.Builder expandedBuilder = new LatLngBounds.Builder();
			expandedBuilder.include(new LatLng(bounds.southwest.latitude - 0.01, bounds.southwest.longitude - 0.01));
			expandedBuilder.include(new LatLng(bounds.northeast.latitude + 0.01, bounds.northeast.longitude + 0.01));
			bounds = expandedBuilder.build();
		}
		return bounds;
	}

	// Chooses the bitmap variant that matches the current marker state.
	@UiThread
	private @NonNull BitmapDescriptor pickMarkerIcon(final CampusPOICategory category, final String title, final boolean isSelected) {
		return isSelected
				? markerIcons.createSelectedMarker(category, title)
				: compactIcons
						? markerIcons.getSmallCategoryIcon(category)
						: markerIcons.getCategoryIcon(category);
	}

	// Vertical anchor of the marker icon; selected markers use a higher value.
	private static float markerAlpha(final boolean isSelected) {
		return isSelected ? 0.92f : 0.5f;
	}

	// Selected markers render above neighboring markers.
	private static int markerZIndex(final boolean isSelected) {
		return isSelected ? 1 : 0;
	}

	// Switches to POI result mode after a category item has been tapped.
	private void onCategorySelected(final @NonNull CampusPOICategory category) {
		state = MapState.POIS_BY_CATEGORY;
		showCategoryMenu();
		setSearchCategory(category);
		filterMarkers();
		viewHolder.showSearchResults(visibleMarkers);
		viewHolder.switchPage(viewHolder.searchResultsAdapter);
		openDrawer();
		fitBoundsWhenReady();
	}

	// Handles marker taps received from the map view.
	void onMarkerClick(final @NonNull Marker markerInstance) {
		// The instanceof check also rejects a null tag. The null check below is kept as it stands.
		if (!(markerInstance.getTag() instanceof PoiResult)) {
			return;
		}

		final PoiResult result = (PoiResult) markerInstance.getTag();
		if (result == null) {
			return;
		}

		// Any other state, such as LOADING or a details state, is left unchanged, and the POI is
		// still shown.
		if (state == MapState.POIS_BY_CATEGORY) {
			state = MapState.POI_DETAILS_WITH_CATEGORY;
		} else if (state == MapState.POIS_BY_TEXT_SEARCH) {
			state = MapState.POI_DETAILS_WITH_TEXT_SEARCH;
		} else if (state == MapState.CATEGORIES_LIST) {
			state = MapState.POI_DETAILS_ALONE;
		}

		showPoiOnMap(result);
	}

	// Selects a POI by identifier from the details or result adapter.
	void onPoiIdSelected(final @Nullable Integer poiId) {
		final PoiResult result = findMarkerById(poiId);

		if (result == null) {
			return;
		}

		showPoiDetails(result);
	}

	// Refreshes the current POI list once the map becomes ready.
	void refreshOnMapReady() {
		viewHolder.mapWrapper.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override
			public void onMapReady(final @Nullable View view, final @NonNull GoogleMap googleMap) {
				refreshPoiList();
			}
		});
	}

	// Updates drawer state after the user closes it.
	void onDrawerClosed() {
		drawerOpen = false;

		if (state == MapState.POIS_BY_TEXT_SEARCH) {
			// In category mode, closing the drawer on an empty query or on zero results drops back
			// to the category list. Otherwise the search button returns and the box goes
			// read-only.
			if (categoryMode && (Utils.isStringNullOrEmpty(searchText) || visibleMarkers.isEmpty())) { // search string is empty or nothing found so returning to category list
				resetSearch();
			} else {
				showCategoryList();
				disableSearchBox();
			}
		}
	}

	// Updates state after the user reopens the drawer.
	void onDrawerOpened() {
		drawerOpen = true;
	}

	// Filters POIs from the search text and updates the map accordingly.
	List<PoiResult> searchPois(final @Nullable String textInput) {
		// searchText holds the normalized query. filterMarkers compares it with normalized names,
		// so both sides must go through normalization.
		searchText = Utils.normalizeString(textInput);
		if (Utils.isStringNullOrEmpty(searchText)) {
			hideSearchResults();
		} else {
			showSearchResults();
		}

		// Outside the text search state, only the clear button is updated. visibleMarkers is
		// returned unchanged, so a category filter is not overwritten by typing.
		if (state != MapState.POIS_BY_TEXT_SEARCH) { // We don't search markers at this point
			return visibleMarkers;
		}

		filterMarkers();

		viewHolder.showSearchResults(visibleMarkers);

		// Recompute camera zoom
		fitBoundsWhenReady();

		return visibleMarkers;
	}

	// Switches between compact and full icon variants when crossing the zoom threshold.
	void onZoomChanged(final float zoom) {
		// The threshold is inclusive: zoom 18 still uses compact icons and 18.1 switches to large
		// ones. Nothing is restyled unless the zoom crosses it.
		final boolean zoomCompact = zoom <= 18f;
		if (compactIcons == zoomCompact) {
			return;
		}

		compactIcons = zoomCompact;
		refreshMarkerStyles();
	}

	// Handles Android back interception for drawer and map navigation states.
	public boolean onBackPressed() { // Android back button was pressed
		// In category mode an open drawer always takes the back press first, before any state
		// handling.
		if (categoryMode && drawerOpen) { // Category mode with a drawer open
			viewHolder.drawer.setDrawerOpen(false);
			return true;
		}

		// A searchText of null means resetSearch already ran. So without category mode, back only
		// resets a search once before falling through to the drawer and details handling.
		if (MapState.containsState(state, MapState.POIS_BY_CATEGORY, MapState.POIS_BY_TEXT_SEARCH) && (categoryMode || searchText != null)) { // Category mode with category selected or no-category mode
			resetSearch();
			return true;
		}

		// With the drawer closed, only the details states consume back. Returning false lets the
		// host handle it.
		if (!drawerOpen) {
			if (MapState.containsState(state, MapState.POI_DETAILS_WITH_TEXT_SEARCH, MapState.POI_DETAILS_WITH_CATEGORY, MapState.POI_DETAILS_ALONE)) {
				goBackFromDetails();
				return true;
			}

			return false;
		}

		viewHolder.drawer.setDrawerOpen(false);
		// The drawer was open and nothing above claimed the press, so back just closes it.
		return true;
	}

	// Finishes the load flow and applies captured filters on the UI thread.
	void onLoadComplete() {
		activity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				viewHolder.setWaitViewVisible(false);

				// Later reloads only hide the wait view and do not switch the page.
				if (!initialized) {
					initialized = true;

					// The first completion sets the state to the mode's starting state. Pages, the
					// drawer and filters are set up only on the first completion.
					state = categoryMode ? MapState.CATEGORIES_LIST : MapState.POIS_BY_TEXT_SEARCH;

					if (state == MapState.CATEGORIES_LIST) {
						viewHolder.switchPage(viewHolder.categoriesAdapter);
					} else {
						filterMarkers();
						viewHolder.showSearchResults(visibleMarkers);
						viewHolder.switchPage(viewHolder.searchResultsAdapter);
						openDrawer();
						fitBoundsWhenReady();
					}

					viewHolder.applyFilters();
				}
			}
		});
	}

	// Shows the full-screen wait view while locations are loading.
	void showWaitView() {
		viewHolder.setWaitViewVisible(true);
		viewHolder.drawer.setTopSeparatorLineVisible(true);
	}

	// Selects a POI from one of the search result rows.
	void onSearchResultSelected(final @Nullable Integer poiId) {
		final PoiResult result = findMarkerById(poiId);

		if (result == null) {
			return;
		}

		// Filtering runs before details so the list behind the details matches the current query.
		filterMarkers();
		viewHolder.showSearchResults(visibleMarkers);

		// The state is forced to text search so showPoiDetails moves it to
		// POI_DETAILS_WITH_TEXT_SEARCH, and going back returns to the results.
		state = MapState.POIS_BY_TEXT_SEARCH;
		showPoiDetails(result);
	}

	// Preloads the category bitmaps from the loaded data, or from the current data if none is given.
	void onDataLoaded(@Nullable Tuple2<List<CampusPOICategory>, List<CampusPOI>> result) {
		// When no result is passed, copies of the current categories and POIs are used, so
		// preloading still covers the data already shown.
		if (result == null) {
			result = new Tuple2<>(new ArrayList<>(categories), new ArrayList<>(pois));
		}

		// The icons are fetched off the UI thread, where the image loader refuses to block.
		final List<CampusPOICategory> loadedCategories = result.get1();
		activity.runInBackground(new Runnable() {
			@Override
			public void run() {
				markerIcons.preloadBitmaps(loadedCategories);
			}
		});
	}

	// Rebuilds the category menu after a data refresh.
	void setCategories(final @NonNull List<CampusPOICategory> poiCategories) {
		categories.clear();
		categories.addAll(poiCategories);

		// Without category mode the categories are still stored, because addMarkers needs them,
		// but no grid menu is built.
		if (!categoryMode) {
			return;
		}

		viewHolder.categoriesAdapter.clear();

		final List<AbstractUIBGridMenuOption.Params> menuContent = new ArrayList<>();
		for (final CampusPOICategory category : categories) {
			menuContent.add((AbstractUIBGridMenuOption.Params) new UIBGridMenuOption.Params(activity.getActivity())
					.setImageBackgroundColor(ViewUtils.parseColor(category.color, ThemeUtils.getThemeColor(activity.getActivity())))
					.setImageUrl(activity.getPushController().resolveImageUrl(category.img_url))
					.setText(category.name)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.LOCATIONS_CATEGORY_CLICK) {
						@Override
						public void onClickImpl(final View v, final @NonNull ClickCallback cb) {
							onCategorySelected(category);

							cb.complete();
						}
					}));
		}

		final UIBGridMenu.AbstractGridMenuParams<UIBGridMenu> gridMenuParams = new UIBGridMenu.GridMenuParams(activity.getActivity());
		gridMenuParams.setMenuContent(menuContent);
		// The width is 117 dip per grid item; createRowParamsList splits the options into rows
		// using it.
		gridMenuParams.setMinItemWidthDIP(117);

		final List<UIBGridMenuRow.Params> menuRowParamsList = UIBGridMenu.createRowParamsList(activity.getActivity(), gridMenuParams);

		viewHolder.categoriesAdapter.addAll(menuRowParamsList);
		viewHolder.categoriesAdapter.notifyDataSetChanged();
	}

	// Creates map markers for every category POI and restores the previous selection.
	void addMarkers(final @NonNull GoogleMap map, final List<CampusPOI> availablePois) {
		// The map's existing markers are cleared before the list is rebuilt, so old markers and
		// wrappers do not stay behind.
		map.clear();

		markers.clear();

		// The selection is kept by id because the old PoiResult wrappers are discarded below. A
		// new wrapper with the same id becomes selected again and gets the selected icon.
		final PoiResult previouslySelected = selectedMarker;
		// -1 stands for no selection. This assumes real POI ids are never -1.
		final int previouslySelectedId = (previouslySelected == null) ? -1 : previouslySelected.poi.id;
		selectedMarker = null;

		pois.clear();
		pois.addAll(availablePois);

		// Markers are created category by category. A POI whose category_id matches no loaded
		// category gets no marker, and a category list emptied later leaves the map without
		// markers.
		for (final CampusPOICategory category : categories) {
			final int categoryId = category.id;

			for (final CampusPOI poi : pois) {
				if (poi.category_id != categoryId) { // Doesn't belong to category, SKIP
					continue;
				}

				final boolean poiSelected = (poi.id == previouslySelectedId);
				final MarkerOptions options = new MarkerOptions();
				options.position(new LatLng(poi.latitude, poi.longitude));
				options.anchor(0.5f, markerAlpha(poiSelected));
				options.icon(pickMarkerIcon(category, poi.name, poiSelected));

				final Marker marker = map.addMarker(options);
				// A null marker is skipped, so markers can hold fewer entries than pois.
				if (marker != null) {
					final PoiResult mwrapper = new PoiResult(category, poi, marker);
					markers.add(mwrapper);

					// The tag links the map marker back to its wrapper. onMarkerClick ignores
					// markers without a PoiResult tag.
					mwrapper.marker.setTag(mwrapper);

					if (poiSelected) {
						selectedMarker = mwrapper;
					}
				}
			}
		}

		filterMarkers();
		viewHolder.showSearchResults(visibleMarkers);
	}

	// Returns from POI details to the previous list and reframes the map.
	void goBackFromDetails() {
		clearSelectionWithPanel();

		if (state == MapState.POI_DETAILS_WITH_TEXT_SEARCH) {
			state = MapState.POIS_BY_TEXT_SEARCH;
			viewHolder.switchPage(viewHolder.searchResultsAdapter);
			openDrawer();
			fitBoundsWhenReady();
		} else if (state == MapState.POI_DETAILS_WITH_CATEGORY) {
			state = MapState.POIS_BY_CATEGORY;
			viewHolder.switchPage(viewHolder.searchResultsAdapter);
			openDrawer();
			fitBoundsWhenReady();
		} else if (state == MapState.POI_DETAILS_ALONE) {
			// In category mode a details view opened from the map goes back to the category grid
			// with the drawer closed and the camera on the school.
			if (categoryMode) {
				hideSearchContainer();
				state = MapState.CATEGORIES_LIST;
				viewHolder.switchPage(viewHolder.categoriesAdapter);
				closeDrawer();

				// We need to focus on the school
				focusOnSchool();
			} else {
				state = MapState.POIS_BY_TEXT_SEARCH;
				viewHolder.switchPage(viewHolder.searchResultsAdapter);
				openDrawer();
				fitBoundsWhenReady();
			}
		}
	}

	// Clears the text query and refreshes the POI list.
	void clearSearch() {
		viewHolder.searchEditText.setText("");
		// Setting searchText to an empty string, not null, keeps the page in search mode.
		// resetSearch uses null to mean search was left.
		searchText = "";
		searchPois("");

		hideSearchResults();

		// Recompute searched POIs and zoom
		filterMarkers();
		// refreshPoiList is driven by the current state and ends in a list state.
		refreshPoiList();
	}

	// Exits search and category modes, returning the map to its browse state.
	void resetSearch() {
		viewHolder.searchEditText.setText("");
		searchText = null;

		hideSearchResults();
		setSearchCategory(null);
		disableSearchBox();
		clearSelectionWithPanel();
		hideSearchResults();
		showCategoryList();

		filterMarkers();

		hideSearchContainer();

		if (categoryMode) {
			viewHolder.switchPage(viewHolder.categoriesAdapter);
			closeDrawer();

			// We need to focus on the school
			focusOnSchool();
			// The state changes last. The calls above do not depend on the new state, and
			// focusOnSchool runs later, once the map is ready.
			state = MapState.CATEGORIES_LIST;
		} else {
			viewHolder.showSearchResults(visibleMarkers);
			viewHolder.switchPage(viewHolder.searchResultsAdapter);
			openDrawer();
			fitBoundsWhenReady();
			state = MapState.POIS_BY_TEXT_SEARCH;
		}
	}

	// Returns from POI details to the active list page.
	void returnToList() {
		clearSelectionWithPanel();

		if (state == MapState.POI_DETAILS_WITH_TEXT_SEARCH) {
			state = MapState.POIS_BY_TEXT_SEARCH;
			viewHolder.switchPage(viewHolder.searchResultsAdapter);
		} else if (state == MapState.POI_DETAILS_WITH_CATEGORY) {
			state = MapState.POIS_BY_CATEGORY;
			viewHolder.switchPage(viewHolder.searchResultsAdapter);
		} else if (state == MapState.POI_DETAILS_ALONE) {
			if (categoryMode) {
				hideSearchContainer();
				state = MapState.CATEGORIES_LIST;
				viewHolder.switchPage(viewHolder.categoriesAdapter);
			} else {
				state = MapState.POIS_BY_TEXT_SEARCH;
				viewHolder.switchPage(viewHolder.searchResultsAdapter);
			}
		} else {
			// A list state was already showing, so the page stays. Only the camera is refitted,
			// because the visible markers may have changed.
			if (MapState.containsState(state, MapState.POIS_BY_CATEGORY, MapState.POIS_BY_TEXT_SEARCH)) { // current list might have changed in the background, let's keep up
				fitBoundsWhenReady();
			}
		}
	}
}
