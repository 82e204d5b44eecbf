/*
 * Shows campus points of interest on a Google map with a bottom drawer that holds one of three
 * lists: a category grid, search results or one POI's details. refreshUIImpl loads categories and
 * POIs through the account controller. applyFilter narrows them by the page's category filter, and
 * showResults passes them, on the UI thread, to the presenter (a CampusMapController) and then to
 * the map as markers. Map taps, marker taps, camera moves, search text and header buttons go to
 * the presenter, which calls back into showPoiDetails, showSearchResults and switchPage.
 * adjustDrawerForSize keeps the map margin, drawer docked height and location button in step with
 * the page size. initComponents must run before the other methods, because it creates the drawer,
 * adapters and map wrapper they use.
 */
package com.jalladex.view.campusmap;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import app.core.ui.accessibility.AccessibilityUtils.AccessibilityHideMode;
import app.core.ui.theme.ThemeUtils;
import app.core.model.listener.ModelListener;
import app.permission.PermissionRequester;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.map.MapFragment;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.jalladex.androidutils.view.uicomponents.ViewSizeChangeListener;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.vdrawer.VDrawer;
import com.dravizo.androidutils.view.uicomponents.vdrawer.VDrawerListener;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOILinks;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.UIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBCampusPOISchedule;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBDietary;
import com.jalladex.view.uicomponents.uiblock.UIBEmail;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenuRow;
import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.jalladex.view.uicomponents.uiblock.UIBImageBanner;
import com.jalladex.view.uicomponents.uiblock.UIBLinkPreviewsGroup;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBLocationString;
import com.jalladex.view.uicomponents.uiblock.UIBMultiColumnText;
import com.jalladex.view.uicomponents.uiblock.UIBPOIDetailsHeader;
import com.jalladex.view.uicomponents.uiblock.UIBPOIListItem;
import com.jalladex.view.uicomponents.uiblock.UIBPhone;
import com.jalladex.view.uicomponents.uiblock.UIBWebLinkPromoted;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Abstract page whose category filter is fixed at construction; the filter decides which
 * categories and POIs survive each load and whether the presenter is told the page is unfiltered.
 */
abstract class LocationsPage extends SubPage {
    /**
     * Held in showResults around presenter.onDataLoaded and updateMap, so those two steps for one
     * load run as a unit against any other holder of this lock.
     */
    private final Object lock = new Object();
    // view
    MapFragment mapWrapper;
    /**
     * Bottom drawer; switchPage decides which adapter, header and expansion limit it shows.
     */
    VDrawer drawer;
    private View mapView;
    private FloatingActionButton myLocationButton;

    /**
     * One of the three adapters switchPage moves between; it is compared by identity there to
     * choose animations and headers.
     */
    UIBListAdapter categoriesAdapter;
    UIBListAdapter searchResultsAdapter;
    UIBListAdapter poiDetailsAdapter;

    View searchContainer;
    ViewWithFlatScaledBackground searchIcon;
    @Nullable
    private View searchHeaderView = null;
    private View categoriesHeader;
    private TextView categoriesHeaderTitle;
    private View categoriesProgressBar;
    EditText searchEditText;
    View searchButton, clearButton, closePoiDetailsButton;

    /**
     * Last adapter passed to switchPage. It starts null, so the first switch is treated as an
     * initial load, and a repeat switch to the same adapter only reopens the drawer.
     */
    private ListAdapter currentAdapter = null;

    /**
     * Receives every user event from this page and calls back into showPoiDetails,
     * showSearchResults, switchPage and setWaitViewVisible.
     */
    private final CampusMapController presenter;
    @NonNull
    private final PoiCategoryHelper filters;

    /**
     * Pixel padding for all map edges, set once from resources in the constructor and applied when
     * the map is created.
     */
    private final int mapPadding;

    LocationsPage(@NonNull MainViewManager mainViewManager,
                  @Nullable final PoiCategoryHelper filters) {
        super(mainViewManager);
        // A null filter becomes an empty helper, so filters is never null and hasNoFilters returns
        // true for it.
        this.filters = filters == null ? new PoiCategoryHelper() : filters;
        final Resources res = controller.getMainActivity().getResources();
        // The dimension value from getDimension is already in pixels and is only rounded,
        // and this padding is later applied to the map on all sides, with the top multiplied by
        // 2.5.
        mapPadding = Math.round(res.getDimension(R.dimen.locations_map_padding));
        // Built last because hasNoFilters reads the filters field assigned above; the presenter
        // receives that flag only once, at construction.
        presenter = new CampusMapController(controller, this, hasNoFilters());
    }

    /**
     * Fits the map, drawer and location button to a page size. Width greater than height picks the
     * landscape closed position; a square size counts as portrait. For example, a closed position
     * of 200px with a top margin of 40px gives a map bottom margin of max(0, 200 - 80) = 120px. A
     * top margin of 120px would clamp the margin to 0.
     */
    @UiThread
    private void adjustDrawerForSize(final int newWidth, final int newHeight) {
        final Resources res = controller.getMainActivity().getResources();
        final float topMargin = res.getDimension(R.dimen.locations_drawer_top_margin);
        final float closedPosition = res.getDimension(
                newWidth > newHeight ? R.dimen.locations_drawer_top_closed_landscape : R.dimen.locations_drawer_top_closed_portrait
        );
        final float mapBottomPadding = Math.max(0, closedPosition - topMargin * 2);
        final ViewGroup.MarginLayoutParams mvParams = (ViewGroup.MarginLayoutParams) mapView.getLayoutParams();
        mvParams.bottomMargin = (int) mapBottomPadding;
        mapView.setLayoutParams(mvParams);

        // Docked height is the closed position plus the drawer bar height, so the drawer's visible
        // part includes its bar.
        final float dockedHeight = closedPosition + res.getDimension(R.dimen.locations_drawer_bar_height);
        drawer.setDockedHeight(dockedHeight);

        final float paddingDP = 16;
        // The location button sits 16dp above the docked drawer so the drawer does not cover it;
        // the int casts below drop any fraction of a pixel.
        final float dockedHeightWithFabMargin = dockedHeight + ViewUtils.dpToPx(controller.getMainActivity(), paddingDP);
        ViewUtils.setFabColors(myLocationButton, Color.WHITE, ThemeUtils.getMainColor(controller.getMainActivity()));
        final ViewGroup.MarginLayoutParams fabParams = (ViewGroup.MarginLayoutParams) myLocationButton.getLayoutParams();
        fabParams.bottomMargin = (int) dockedHeightWithFabMargin;
        myLocationButton.setLayoutParams(fabParams);
    }

    /**
     * Runs the action only when device location is on and the map already has a fix. Otherwise it
     * shows a dialog (whose positive button opens location settings) or a "detecting" toast, and
     * drops the action, so the user must tap again.
     */
    private void runWhenLocationReady(@NonNull final GoogleMap googleMap,
                                      @NonNull final Runnable runnable) {
        if (!ViewUtils.isLocationEnabled(controller.getMainActivity())) {
            ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity())
                    .setMessage(R.string.system_location_settings_enable_prompt_message)
                    .setPositiveButton(R.string.yes)
                    .setNegativeButton(R.string.no)
                    .setPositiveAction(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.openLocationSettings(controller.getMainActivity());
                        }
                    }));
            return;
        }
        if (googleMap.getMyLocation() == null) {
            ViewUtils.showToast(controller.getMainActivity(), R.string.detecting_your_location);
            return;
        }
        runnable.run();
    }

    /**
     * Waits until the map is ready, then draws the given data, or the presenter's current data
     * when pair is null. onComplete runs only after the markers have been placed.
     */
    private void updateMap(@Nullable final Tuple2<List<CampusPOICategory>, List<CampusPOI>> pair,
                           @Nullable final Runnable onComplete) {
        mapWrapper.runWhenReady(new MapFragment.MapReadyCallback() {
            @Override
            public void onMapReady(@Nullable final View anchorView, @NonNull final GoogleMap googleMap) {
                applyMapResults(googleMap, pair);
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    /**
     * With a null pair, the presenter's current categories and POIs are copied into new lists
     * before being handed back to it. setCategories and addMarkers therefore get lists separate
     * from the presenter's own fields.
     */
    @UiThread
    private void applyMapResults(@NonNull final GoogleMap gMap,
                                 @Nullable final Tuple2<List<CampusPOICategory>, List<CampusPOI>> p) {
        final Tuple2<List<CampusPOICategory>, List<CampusPOI>> data =
                p != null ? p : new Tuple2<List<CampusPOICategory>, List<CampusPOI>>(
                        new ArrayList<>(presenter.categories),
                        new ArrayList<>(presenter.pois));
        presenter.setCategories(data.get1());
        presenter.addMarkers(gMap, data.get2());
    }

    /**
     * Posts to the UI thread, since the presenter, map and keyboard work below run there. A null
     * pair, as sent on model updates, redraws from the presenter's existing data. The keyboard is
     * hidden after every delivery.
     */
    private void showResults(@Nullable final Tuple2<List<CampusPOICategory>, List<CampusPOI>> p,
                             @Nullable final Runnable onComplete) {
        controller.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    presenter.onDataLoaded(p);
                    updateMap(p, onComplete);
                    ViewUtils.hideKeyboard(controller.getMainActivity());
                }
            }
        });
    }

    /**
     * With both filter collections empty, the same pair object is returned untouched; otherwise a
     * new filtered pair is built.
     */
    @NonNull
    private Tuple2<List<CampusPOICategory>, List<CampusPOI>> applyFilter(
            @NonNull final Tuple2<List<CampusPOICategory>, List<CampusPOI>> pair) {
        final Collection<Integer> categoryIds = filters.getCategoryIds();
        final Collection<Integer> categoryTypeIds = filters.getCategoryTypeIds();
        if (categoryIds.isEmpty() && categoryTypeIds.isEmpty()) {
            return pair;
        } else {
            return filterData(pair, categoryIds, categoryTypeIds);
        }
    }

    /**
     * Keeps a category when either its id or its type id is listed, then keeps only POIs whose
     * category survived. For example, with ids {3} and type ids {7}, categories (id 3, type 1),
     * (id 5, type 7) and (id 6, type 2) keep 3 and 5, and POIs of category 6 are dropped. Input
     * order is kept and the input lists are not changed.
     */
    private Tuple2<List<CampusPOICategory>, List<CampusPOI>> filterData(
            @NonNull final Tuple2<List<CampusPOICategory>, List<CampusPOI>> data,
            @NonNull final Collection<Integer> categoryIds,
            @NonNull final Collection<Integer> categoryTypeIds) {
        final List<CampusPOICategory> _categories = new ArrayList<>();
        final List<CampusPOI> _pois = new ArrayList<>();
        // Kept category ids are gathered in a set, so a category listed twice still matches its
        // POIs once each.
        final Set<Integer> _categoryIds = new TreeSet<>();
        for (final CampusPOICategory category : data.get1()) {
            if (categoryIds.contains(category.id) || categoryTypeIds.contains(category.category_type_id)) {
                _categories.add(category);
                _categoryIds.add(category.id);
            }
        }
        for (final CampusPOI poi : data.get2()) {
            if (_categoryIds.contains(poi.category_id)) {
                _pois.add(poi);
            }
        }
        return new Tuple2<>(_categories, _pois);
    }

    /**
     * Finds the map's header child once and caches it. The first successful lookup also turns on
     * the my-location layer and hides that view. With a null anchor or a failed lookup it returns
     * null and tries again on the next call. Lint's ResourceType check is suppressed because a
     * literal id is used.
     */
    @SuppressLint("ResourceType")
    @Nullable
    private View hideSearchHeader(@Nullable final View anchorView,
                                  @NonNull final GoogleMap gMap) {
        if (searchHeaderView == null && anchorView != null) {
            // the map's own child view with id 2 is looked up once and hidden
            searchHeaderView = anchorView.findViewById(2);
            if (searchHeaderView != null) {
                gMap.setMyLocationEnabled(true);
                searchHeaderView.setVisibility(View.GONE);
            }
        }
        return searchHeaderView;
    }

    /**
     * Returns an empty string when there is no school or it has no name, so the header title is
     * never set to null.
     */
    @NonNull
    private String getSchoolName() {
        final School school = controller.getModel().getSchoolSession().getSchool();
        return school != null && school.name != null ? school.name : "";
    }

    private boolean hasNoFilters() {
        return filters.getCategoryIds().isEmpty() && filters.getCategoryTypeIds().isEmpty();
    }

    /**
     * Rebuilds the details list from scratch in a fixed order: header, separator and schedule;
     * then each link that has both a label and a URL; dietary for dining POIs with notes; address,
     * phone and email when present; the image; link previews; and the description. A null result
     * leaves the previous content as it is.
     */
    @UiThread
    void showPoiDetails(@Nullable final PoiResult result) {
        if (result == null) {
            return;
        }

        poiDetailsAdapter.clear();

        // Weekday comes from the model's clock, not the device clock; Calendar numbers it 1 for
        // Sunday through 7 for Saturday.
        final int todayWeekDay = controller.getModel().getClock().getCurrentTime().toCalendar().get(Calendar.DAY_OF_WEEK);
        final CampusPOI poi = result.poi;
        poiDetailsAdapter.add(UIBCampusPOISchedule.createDetailHeaderView(controller.getMainActivity(), result.poi, todayWeekDay));
        poiDetailsAdapter.add(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
        poiDetailsAdapter.add(new UIBCampusPOISchedule.Params(controller.getMainActivity(), poi));
        final List<CampusPOILinks> links = poi.links;
        if (links != null && !links.isEmpty()) {
            for (final CampusPOILinks poiLink : poi.links) {
                if (Utils.isStringNullOrEmpty(poiLink.label) || Utils.isStringNullOrEmpty(poiLink.url)) {
                    continue;
                }
                poiDetailsAdapter.add(
                        new UIBWebLinkPromoted.Params(controller.getMainActivity())
                                .setLinkLabel(poiLink.label)
                                .setLinkUrl(poiLink.url)
                                .setOpenInExternalBrowser(false)
                );
                poiDetailsAdapter.add(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
            }
        }
        // The dietary row appears only for dining-type categories whose POI has notes, and tapping
        // it pushes a page built from those notes.
        if (result.category.category_type_id == CampusPOICategory.CategoryType.DINING.categoryType
                && !Utils.isStringNullOrEmpty(result.poi.notes)) {
            poiDetailsAdapter.add(
                    new UIBDietary.Params(controller.getMainActivity())
                            .setOnClickAction(new ActionClickListener(OLLAAppAction.LOCATIONS_DIETARY_OPEN) {
                                @Override
                                public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
                                    controller.getMainView().pushPage(
                                            new DiningDietaryPage(controller.getMainView(), result.poi.notes)
                                    );
                                    clickCallback.complete();
                                }
                            })
            );
            poiDetailsAdapter.add(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
        }
        if (!Utils.isStringNullOrEmpty(poi.address)) {
            final UIBLocationString.Params locationParams = new UIBLocationString.Params(controller.getMainActivity());
            locationParams.setLocationString(poi.address);
            locationParams.setLatLng(poi.latitude, poi.longitude);
            locationParams.setIconUseBrandingColor(true);
            poiDetailsAdapter.add(locationParams);
            poiDetailsAdapter.add(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
        }
        if (!Utils.isStringNullOrEmpty(poi.phone)) {
            final UIBPhone.Params phoneParams = new UIBPhone.Params(controller.getMainActivity());
            phoneParams.setPhoneNumber(poi.phone);
            phoneParams.setIconUseBrandingColor(true);
            poiDetailsAdapter.add(phoneParams);
            poiDetailsAdapter.add(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
        }
        if (!Utils.isStringNullOrEmpty(poi.email)) {
            final UIBEmail.Params emailParams = new UIBEmail.Params(controller.getMainActivity());
            emailParams.setEmail(poi.email);
            emailParams.setIconUseBrandingColor(true);
            poiDetailsAdapter.add(emailParams);
            poiDetailsAdapter.add(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
        }
        // Presence is checked on the raw image_url, but the banner is given getImageUrl(category).
        if (URLUtil.isValidUrl(result.poi.image_url)) {
            final UIBImageBanner.Params imageParams = new UIBImageBanner.Params(controller.getMainActivity());
            imageParams.setImageUrl(result.poi.getImageUrl(result.category));
            poiDetailsAdapter.add(imageParams);
        }
        final UIBLinkPreviewsGroup.Params metadataParams = new UIBLinkPreviewsGroup.Params(controller.getMainActivity());
        metadataParams.setLinksMetadataList(poi.metadata);
        // One analytics parameter set, keyed by POI id, is shared by link-preview clicks and
        // description link clicks.
        final AnalyticsParams analyticsParams = new AnalyticsParams(poi.id);
        metadataParams.setLinkClickAnalyticsActionParams(analyticsParams);
        poiDetailsAdapter.add(metadataParams);
        poiDetailsAdapter.add(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
        final UIBDescription.Params descParams = new UIBDescription.Params(controller.getMainActivity());
        descParams.setText(poi.description);
        descParams.setLinkClickAnalyticsActionParams(analyticsParams);
        poiDetailsAdapter.add(descParams);
        poiDetailsAdapter.add(new UIBHorizontalSeparator.Params(controller.getMainActivity()));

        poiDetailsAdapter.notifyDataSetChanged(); // force refresh
    }

    /**
     * Clears the list first, so a null input leaves it empty and returns without the refresh call.
     * An empty input shows a single "no results" footer. Otherwise each result becomes a summary
     * row plus a separator, and tapping a row sends that POI's id to the presenter.
     */
    void showSearchResults(@Nullable final List<PoiResult> filteredPoi) {
        searchResultsAdapter.clear();
        if (filteredPoi == null) {
            return;
        }

        if (filteredPoi.isEmpty()) {
            searchResultsAdapter.add(new UIBEmptyStateListFooter.Params(controller.getMainActivity())
                    .setHintBodyText(R.string.no_search_results));
        } else {
            // Sorts the caller's list in place, by POI name without regard to case.
            Collections.sort(filteredPoi, new Comparator<PoiResult>() {
                @Override
                public int compare(@NonNull final PoiResult result1,
                                   @NonNull final PoiResult result2) {
                    return result1.poi.name.compareToIgnoreCase(result2.poi.name);
                }
            });
            final int todayWeekDay = controller.getModel().getClock().getCurrentTime().toCalendar().get(Calendar.DAY_OF_WEEK);
            for (final PoiResult result : filteredPoi) {
                final CampusPOICategory category = result.category;
                final CampusPOI poi = result.poi;
                searchResultsAdapter.add(
                        UIBCampusPOISchedule.createSummaryView(controller.getMainActivity(), category, poi, todayWeekDay,
                                new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
                                    @Override
                                    public void onClickImpl(final View v,
                                                            @NonNull final ClickCallback clickCallback) {
                                        presenter.onPoiIdSelected(poi.id);
                                        clickCallback.complete();
                                    }
                                }));
                searchResultsAdapter.add(new UIBHorizontalSeparator.Params(controller.getMainActivity()));
            }
        }
        searchResultsAdapter.notifyDataSetChanged(); // force refresh
    }

    /**
     * Switching to the adapter already shown (when it is not null) just opens the drawer.
     * Otherwise it picks an animation: any move to or from categories fades; moving to details
     * slides left; moving to search results slides right from another page or fades on first load;
     * anything else has none. For example, going from details to search results slides right.
     */
    void switchPage(@Nullable final ListAdapter adapter) {
        final ListAdapter fromPage = currentAdapter;
        final ListAdapter toPage = adapter;

        if (fromPage == toPage && toPage != null) {
            drawer.setDrawerOpen(true);
            return;
        }

        final VDrawer.AnimationType animationType;
        if (fromPage == categoriesAdapter || toPage == categoriesAdapter) {
            animationType = VDrawer.AnimationType.ANIMATION_FADE;
        } else if (toPage != searchResultsAdapter) {
            if (toPage == poiDetailsAdapter) {
                // drill into POI details
                animationType = VDrawer.AnimationType.ANIMATION_SLIDE_LEFT;
            } else {
                animationType = VDrawer.AnimationType.ANIMATION_NONE;
            }
        } else {
            if (fromPage != null) {
                // return from POI details to list
                animationType = VDrawer.AnimationType.ANIMATION_SLIDE_RIGHT;
            } else {
                // initial load directly into search
                animationType = VDrawer.AnimationType.ANIMATION_FADE;
            }
        }
        // Recorded before the drawer switch, so the next call compares against this target.
        currentAdapter = adapter;
        if (toPage == poiDetailsAdapter) {
            // details page: no header, no top separator line
            drawer.setTopSeparatorLineVisible(false);
            drawer.switchListAdapter(null, toPage, VDrawer.ExpandedLimit.EXPANDED_LIMIT_FULL, animationType);
        } else if (toPage == searchResultsAdapter) {
            drawer.setTopSeparatorLineVisible(true);
            drawer.switchListAdapter(toPage, VDrawer.ExpandedLimit.EXPANDED_LIMIT_FULL, animationType);
        } else {
            drawer.setTopSeparatorLineVisible(true);
            // Categories are shown under the inflated categories header and limited to
            // wrap-content expansion, unlike the full limit used for the other two lists.
            drawer.switchListAdapter(categoriesHeader, toPage, VDrawer.ExpandedLimit.EXPANDED_LIMIT_WRAP_CONTENT, animationType);
        }
    }

    /**
     * Same action as the header search button: the presenter refreshes once the map is ready.
     */
    @Override
    protected void actionSearchButton(@NonNull final ClickCallback clickCallback) {
        presenter.refreshOnMapReady();
        clickCallback.complete();
    }

    @Nullable
    @Override
    public Integer getAccTravFirstBodyViewId() {
        return R.id.locations_vdrawer;
    }

    @Override
    protected void getAccTravOrderViewIds(@NonNull List<Integer> toAdd) {
        // Header search and clear buttons are appended after the base page's traversal order.
        super.getAccTravOrderViewIds(toAdd);

        toAdd.add(R.id.component_locations_header_search_button);
        toAdd.add(R.id.component_locations_header_clear_button);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_locations;
    }

    @Override
    protected int getSoftInputMode() {
        // The window is not resized or panned for the keyboard, so the map and drawer stay where
        // they are while typing.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
    }

    /**
     * Wires the map, drawer, header, adapters and search box, then shows categories and starts the
     * first load. Fields read by other methods are assigned here, so those methods depend on this
     * having run.
     */
    @Override
    protected void initComponents(@NonNull final View root) {
        ViewUtils.initView(root.findViewById(R.id.component_header_container));
        ViewUtils.initView(root.findViewById(R.id.page_wait_component));
        clearButton = root.findViewById(R.id.component_locations_header_clear_button);

        drawer = root.findViewById(R.id.locations_vdrawer);
        // Drawer open and close are reported only to the presenter, which decides what follows.
        drawer.addVDrawerListener(new VDrawerListener() {
            @Override
            public void drawerOpened() {
                presenter.onDrawerOpened();
            }

            @Override
            public void drawerClosed() {
                presenter.onDrawerClosed();
            }
        });

        mapView = root.findViewById(R.id.locations_map_fragment);

        // At creation the map gets the padding from the constructor, with the top 2.5 times larger
        // (20px gives 50px at the top). It is centred on the school at zoom 15 when a school is
        // known.
        mapWrapper = new MapFragment(controller.getMainActivity(), R.id.locations_map_fragment) {
            @Override
            protected void onMapCreated(@NonNull GoogleMap gMap) {
                gMap.setPadding(mapPadding, (int) (mapPadding * 2.5f), mapPadding, mapPadding);
                gMap.getUiSettings().setMyLocationButtonEnabled(true);
                final School school = controller.getModel().getSchoolSession().getSchool();
                if (school != null) {
                    gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(school.latitude, school.longitude),
                            15));
                }
            }
        };

        // On map readiness, location permission is requested and the granted path hides the map's
        // header view and enables the my-location layer.
        mapWrapper.runWhenReady(new MapFragment.MapReadyCallback() {
            @Override
            public void onMapReady(@Nullable final View anchorView, @NonNull final GoogleMap googleMap) {
                controller.getMainActivity().getPermissionHelper().requestPermission(
                        PermissionRequester.LOCATION,
                        false,
                        controller.isVisitorMode(),
                        new Runnable() {
                            @Override
                            public void run() {
                                hideSearchHeader(anchorView, googleMap);
                            }
                        });
            }
        });

        mapWrapper.runWhenReady(new MapFragment.MapReadyCallback() {
            @Override
            public void onMapReady(@Nullable View anchorView, @NonNull final GoogleMap googleMap) {
                // Returning true marks the marker tap as handled, so the map's default marker
                // handling is skipped and the presenter alone reacts.
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(@NonNull final Marker marker) {
                        presenter.onMarkerClick(marker);
                        return true;
                    }
                });
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(@NonNull final LatLng latLng) {
                        // A tap on empty map sends the drawer back to its list.
                        presenter.returnToList();
                    }
                });
                googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Reports the zoom each time the camera settles after a move, not on every
                        // frame.
                        presenter.onZoomChanged(googleMap.getCameraPosition().zoom);
                    }
                });
            }
        });

        myLocationButton = (FloatingActionButton) root.findViewById(R.id.subpage_locations_my_location_button);
        AccessibilityUtils.setAccessibilityHideMode(myLocationButton, AccessibilityHideMode.NO);
        // The click callback completes at once, before the map, permission and location steps
        // finish.
        myLocationButton.setOnClickListener(new ActionClickListener(OLLAAppAction.LOCATIONS_MY_LOCATION_BUTTON) {
            @Override
            public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
                mapWrapper.runWhenReady(new MapFragment.MapReadyCallback() {
                    @Override
                    public void onMapReady(@Nullable final View anchorView, @NonNull final GoogleMap googleMap) {
                        controller.getMainActivity().getPermissionHelper().requestPermission(
                                PermissionRequester.LOCATION,
                                true,
                                controller.isVisitorMode(),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // forward the click to the map's own view once location is available
                                        final View clickTargetView = hideSearchHeader(anchorView, googleMap);
                                        // Without the map's header view there is nothing to click,
                                        // so the tap does nothing.
                                        if (clickTargetView == null) {
                                            return;
                                        }

                                        runWhenLocationReady(googleMap, new Runnable() {
                                            @Override
                                            public void run() {
                                                clickTargetView.performClick();
                                            }
                                        });
                                    }
                                });
                    }
                });
                clickCallback.complete();
            }
        });

        // Inflated without a parent and kept, so the same header view is reused each time
        // categories are shown.
        categoriesHeader = ViewUtils.getLayoutInflater(controller.getMainActivity())
                .inflate(R.layout.subpage_locations_categories_header, null);
        ViewUtils.initView(categoriesHeader);
        categoriesHeaderTitle = (TextView) categoriesHeader.findViewById(R.id.subpage_locations_categories_header_title_textview);
        categoriesProgressBar = categoriesHeader.findViewById(R.id.subpage_locations_categories_header_progressbar);

        // Each adapter is given the item parameter types it is able to render; adding a new row
        // type to a list means registering its Params class here.
        categoriesAdapter = new UIBListAdapter(controller.getMainActivity(), UIBGridMenuRow.Params.class);

        searchResultsAdapter = new UIBListAdapter(controller.getMainActivity(), UIBEmptyStateListFooter.Params.class,
                UIBHorizontalSeparator.Params.class,
                UIBListSectionTitle.Params.class);

        poiDetailsAdapter = new UIBListAdapter(controller.getMainActivity(), UIBHorizontalSeparator.Params.class,
                UIBLinkPreviewsGroup.Params.class,
                UIBDescription.Params.class,
                UIBEmail.Params.class,
                UIBImageBanner.Params.class,
                UIBLocationString.Params.class,
                UIBMultiColumnText.Params.class,
                UIBPhone.Params.class,
                UIBWebLinkPromoted.Params.class,
                UIBDietary.Params.class,
                UIBPOIDetailsHeader.Params.class,
                UIBListSectionTitle.Params.class,
                UIBPOIListItem.Params.class) {
            // The details adapter answers true for every position.
            @Override
            protected boolean ollIsEnabled(int position) {
                return true;
            }
        };

        final UISearchInfo<PoiResult> searchTextListener =
                new UISearchInfo<PoiResult>(controller.getMainActivity(), getView(),
                        0,
                        R.id.component_locations_header_edittext,
                        R.id.component_locations_header_progressbar,
                        R.id.component_locations_header_clear_button) {
                    @Override
                    protected void performSearch(String query, final Callback<List<PoiResult>> results) {
                        results.result(presenter.searchPois(query));
                    }

                    @Override
                    protected void clearSearchAction() {
                        presenter.resetSearch();
                    }

                    @Override
                    protected void searchResultListChanged(@Nullable List<PoiResult> list) {
                    }
                };

        // Closing search and closing details call different presenter actions: reset search versus
        // stepping back from details.
        View closeButton = root.findViewById(R.id.component_locations_header_close_search_button);
        closeButton.setOnClickListener(new ActionClickListener(OLLAAppAction.SEARCH_TEXT_BOX_CLOSE) {
            @Override
            public void onClickImpl(View v, @NonNull final ClickCallback clickCallback) {
                presenter.resetSearch();
                clickCallback.complete();
            }
        });
        closePoiDetailsButton = root.findViewById(R.id.component_locations_header_close_poi_details_button);
        closePoiDetailsButton.setOnClickListener(new ActionClickListener(OLLAAppAction.LOCATIONS_POI_DETAILS_BACK) {
            @Override
            public void onClickImpl(View v, @NonNull final ClickCallback clickCallback) {
                presenter.goBackFromDetails();
                clickCallback.complete();
            }
        });
        searchContainer = root.findViewById(R.id.component_locations_header_search_container);
        searchIcon = (ViewWithFlatScaledBackground) root.findViewById(R.id.component_locations_header_search_icon);
        // Taken from the search helper after it is built, so it is the same field that helper
        // listens to.
        searchEditText = searchTextListener.getSearchEditText();

        AccessibilityUtils.setAccessibilityHideMode(searchEditText, AccessibilityHideMode.NO);
        searchButton = root.findViewById(R.id.component_locations_header_search_button);
        searchButton.setOnClickListener(new ActionClickListener(OLLAAppAction.OPEN_SEARCH_CLICK) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
                presenter.refreshOnMapReady();
                clickCallback.complete();
            }
        });

        // Any model update redraws from the presenter's current data with no completion action.
        addModelListener(new ModelListener() {
            @Override
            public void onDataUpdated() {
                showResults(null, null);
            }
        });
        // On each resize the map is redrawn from current data and the drawer layout recomputed.
        new ViewSizeChangeListener(view) {
            @Override
            protected void viewSizeChanged(int newWidth, int newHeight) {
                updateMap(null, null);
                adjustDrawerForSize(newWidth, newHeight);
            }
        };

        // The drawer starts on categories, and refreshUI then starts the first data load.
        switchPage(categoriesAdapter);

        refreshUI();
    }

    @Override
    public boolean interceptBackButtonAction() {
        // The presenter gets the first chance to consume back; the base page handles it only if
        // the presenter declines.
        return presenter.onBackPressed() || super.interceptBackButtonAction();
    }

    @Override
    public synchronized void kill() {
        // mapWrapper is null if initComponents never ran, so the check avoids destroying a map
        // that was never created.
        if (mapWrapper != null) {
            mapWrapper.destroy();
        }
        super.kill();
    }

    @Override
    protected void refreshUIImpl(@NonNull final Runnable onDone) {
        // Shows the wait state before loading. A null load result closes the page without running
        // onDone. Otherwise filtered data is shown, and onDone and then presenter.onLoadComplete
        // run after the markers are placed.
        presenter.showWaitView();
        controller.getAccountController().loadCampusPoiCategories(new ResultCallback<Tuple2<List<CampusPOICategory>, List<CampusPOI>>>() {
            @Override
            public void result(@Nullable final Tuple2<List<CampusPOICategory>, List<CampusPOI>> result) {
                if (result == null) {
                    closeSubPage();
                    return;
                }
                showResults(applyFilter(result),
                        new Runnable() {
                            @Override
                            public void run() {
                                onDone.run();
                                presenter.onLoadComplete();
                            }
                        });
            }
        });
    }

    /**
     * While waiting, the categories header shows its progress bar, a lighter title color, no
     * padding and a "fetching" message. Otherwise it shows the school name with 8dp top and 24dp
     * bottom padding.
     */
    @Override
    public void setWaitViewVisible(boolean p_waitView_visible) {
        super.setWaitViewVisible(p_waitView_visible);

        categoriesProgressBar.setVisibility(p_waitView_visible ? View.VISIBLE : View.GONE);

        final int textColorResId = p_waitView_visible ? R.color.light_gray2 : R.color.dark_gray3;

        if (p_waitView_visible) {
            categoriesHeaderTitle.setPadding(0, 0, 0, 0);
        } else {
            categoriesHeaderTitle.setPadding(0, ViewUtils.dpToPx(controller.getMainActivity(), 8), 0, ViewUtils.dpToPx(controller.getMainActivity(), 24));
        }
        categoriesHeaderTitle.setTextColor(ViewUtils.getColor(controller.getMainActivity(), textColorResId));

        categoriesHeaderTitle.setText(p_waitView_visible ? controller.getMainActivity().getString(R.string.fetching_locations_data) : getSchoolName());
    }

    @Override
    public void viewAdded() {
        super.viewAdded();
        // Uses the view's measured size, so the drawer and button are placed as soon as the page
        // is attached, before any resize is reported.
        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();
        adjustDrawerForSize(width, height);
    }

    void applyFilters() {
        // Hands the filter's initial selection to the presenter through the same path as a chosen
        // search result.
        presenter.onSearchResultSelected(filters.getInitialSelection());
    }
}
