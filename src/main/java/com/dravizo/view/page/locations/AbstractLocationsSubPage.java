/*
 * Builds the shared base of the campus locations page: a Google map, a bottom drawer that switches
 * between a category grid, a POI list and a POI detail list, and a search bar. initComponents
 * wires map, drawer, search and button events to a LocationsPageUIStateManager, which holds the
 * fetched categories and POIs and decides what is shown. It also exposes package-private methods
 * that fill the POI list and detail adapters and pick which adapter the drawer shows. On refresh,
 * locations come from the webservice subcontroller and pass through getFilteredLocationsData. A
 * background task then stores them in the state manager under a mutex and posts a map-bound
 * runnable that updates the categories and markers on the UI thread. Subclasses can change
 * isDisplayCategories, getFilteredLocationsData and onFirstRefreshComplete.
 */
package com.dravizo.view.page.locations;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.vdrawer.VDrawer;
import com.dravizo.androidutils.view.uicomponents.vdrawer.VDrawerListenerAdapter;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOILinks;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.UIBCampusPOISchedule;
import com.dravizo.view.uicomponents.uiblock.UIBDescription;
import com.dravizo.view.uicomponents.uiblock.UIBDietary;
import com.dravizo.view.uicomponents.uiblock.UIBEmail;
import com.dravizo.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.dravizo.view.uicomponents.uiblock.UIBGridMenuRow;
import com.dravizo.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.dravizo.view.uicomponents.uiblock.UIBImageBanner;
import com.dravizo.view.uicomponents.uiblock.UIBListItemWithImageAndStatus;
import com.dravizo.view.uicomponents.uiblock.UIBListSectionTitle;
import com.dravizo.view.uicomponents.uiblock.UIBLocationString;
import com.dravizo.view.uicomponents.uiblock.UIBMultiColumnText;
import com.dravizo.view.uicomponents.uiblock.UIBPOIListItem;
import com.dravizo.view.uicomponents.uiblock.UIBPhone;
import com.dravizo.view.uicomponents.uiblock.UIBWebLinkPromoted;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The locations page
 */
abstract class AbstractLocationsSubPage extends AbstractSubPage {

    /**
     * The minimum width of a category card (cell in the categories list view)
     */
    static final int MIN_CATEGORY_CARD_WIDTH_DIP = 117;

    /**
     * Used for local data refreshes
     * Ensures that local data refreshes don't happen in parallel
     */
    private final Object localRefreshMutex = new Object();

    /**
     * Manages this page UI
     */
    final LocationsPageUIStateManager mUIStateManager;

    /**
     * The progress bar that is shown when this page is in the loading categories state
     */
    private View mCategoriesHeaderProgressBar;

    /**
     * The text view that shows the loading categories message or the school title (depending on the state)
     */
    private TextView mCategoriesHeaderTitleTextView;

    /**
     * The categories list header view
     */
    private View mCategoriesHeaderContainer;

    /**
     * The layout that holds the fixed POI details header and its separator
     */
    private LinearLayout mPOIDetailsHeaderView;

    /**
     * The adapter for the categories list
     */
    OLLUIBlockArrayAdapter mCategoriesAdapter;

    /**
     * The adapter for the POIs list
     */
    OLLUIBlockArrayAdapter mPOIsAdapter;

    /**
     * The adapter for the POI details
     */
    OLLUIBlockArrayAdapter mPOIDetailsAdapter;

    /*
     * Map padding in pixels
     */
    private final int mMapPaddingPx;

    /*
     * Map related members
     */
    UIMapInfo mUIMapInfo;

    /*
     * Drawer related members
     */
    VDrawer mVDrawer;

    /*
     * Search related members
     */
    View mSearchClearButton;
    /**
     * Search icon view; initComponents paints it with the branding color in both normal and
     * pressed states.
     */
    ViewWithFlatScaledBackground mSearchIconView;
    /**
     * Taken from the UISearchInfo built in initComponents rather than looked up directly, so it is
     * the same field that search object listens to.
     */
    EditText mSearchEditText;
    /**
     * Tapping this button only forwards to the state manager's handleClickSearchBar; focusing or
     * showing the search field is left to the state manager.
     */
    View mSearchTopButton;

    /**
     * Cached reference to the google maps "my location button"
     */
    @Nullable
    private View currentGoogleMapsMyLocationButton = null;

    /**
     * Drawer adapter reference, used to know which animation to run
     */
    private ListAdapter currentDrawerAdapter = null;

    /**
     * Creates the subpage
     */
    AbstractLocationsSubPage(MainView _mainLayout) {
        // The controller field is usable only after this super call, and both the dimension read
        // and the state manager construction below depend on it.
        super(_mainLayout, null);

        //init map margins
        Resources resources = this.controller.getMainActivity().getResources();
        // The dimension value is read in pixels once and kept for every later
        // mapReady call.
        this.mMapPaddingPx = Math.round(resources.getDimension(R.dimen.locations_map_padding));

        // The state manager is created during construction, so it exists before initComponents
        // registers any listener that calls it. isDisplayCategories is invoked here from the base
        // constructor, so a subclass override runs before that subclass's own fields are
        // initialized and must not depend on them.
        this.mUIStateManager = new LocationsPageUIStateManager(this.controller, this, this.isDisplayCategories());
    }

    @Override
    public boolean isFullScreenOverridesMultiPane() {
        //make this page fullscreen
        return true;
    }

    @Override
    protected int getLayoutID() {
        // Layout whose view IDs initComponents looks up: wait component, drawer, map fragment,
        // search views and the custom my-location button.
        return R.layout.subpage_locations_d;
    }

    /**
     * Order matters: views and adapters are all created before swapDrawerView and refreshUI at the
     * end. The first drawer switch and the first data load therefore never see a null adapter or
     * header.
     */
    @Override
    protected void initComponents(@NonNull View _rootView) {

        //have an empty click listener on "page wait component" to intercept clicks
        AndroidUtils.createDummyInterceptingClickListener(_rootView.findViewById(R.id.page_wait_component));

        this.mSearchClearButton = _rootView.findViewById(R.id.locations_search_clear_button);

        // Drawer open and close events only notify the state manager; the drawer itself does not
        // change any adapter here.
        this.mVDrawer = (VDrawer) _rootView.findViewById(R.id.locations_vdrawer);

        //set drawer listener
        this.mVDrawer.addVDrawerListener(new VDrawerListenerAdapter() {
            @Override
            public void drawerOpened() {
                AbstractLocationsSubPage.this.mUIStateManager.handleDrawerOpened();
            }

            @Override
            public void drawerClosed() {
                AbstractLocationsSubPage.this.mUIStateManager.handleDrawerClosed();
            }
        });

        //setup map
        this.mUIMapInfo = new UIMapInfo(this.controller.getMainActivity(), R.id.locations_map_fragment) {
            // Runs once the map is available. Top padding is 2.5 times the base padding, so a 16
            // px base gives 40 px on top and 16 px on the other sides. If the model has no school
            // yet, the camera keeps its default position.
            @Override
            protected void mapReady(@NonNull GoogleMap _googleMap) {
                //set map padding/margins
                _googleMap.setPadding(AbstractLocationsSubPage.this.mMapPaddingPx, (int) (AbstractLocationsSubPage.this.mMapPaddingPx * 2.5f), AbstractLocationsSubPage.this.mMapPaddingPx, AbstractLocationsSubPage.this.mMapPaddingPx);
                // Show google maps "my location button"
                _googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                //set the map to the school location and default zoom
                School school = AbstractLocationsSubPage.this.controller.getModel().getSchoolInfo().getSchool();
                if (school != null) {
                    // Zoom 15 centered on the school coordinates is the starting view each time
                    // the map becomes ready.
                    _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(school.latitude, school.longitude), 15.0f));
                }
            }
        };

        // Each posted operation receives the map fragment's root view, which may be null, and the
        // map. This one runs the button lookup through the permissions manager with false, while
        // the page's own my-location button below passes true.
        this.mUIMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
            @Override
            public void run(@Nullable View _mapFragmentRootView, @NonNull GoogleMap _googleMap) {
                // Show google maps "my location button" if we have location permission
                AbstractLocationsSubPage.this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(1, false, new Runnable() {
                    @Override
                    public void run() {
                        // The returned view is ignored here; the call is made for its side effect
                        // of caching the built-in button and hiding it.
                        AbstractLocationsSubPage.this.getGoogleMapsMyLocationButton(_mapFragmentRootView, _googleMap);
                    }
                });
            }
        });

        this.mUIMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
            @Override
            public void run(@Nullable View _mapFragmentRootView, @NonNull GoogleMap _googleMap) {
                _googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker _marker) {
                        // Every marker tap is routed to the state manager, which decides what the
                        // drawer and map show for that marker.
                        AbstractLocationsSubPage.this.mUIStateManager.handleClickMarkerOnMap(_marker);
                        // Returning true consumes the click, so the Maps default of centering the
                        // camera and opening the marker's info window does not happen.
                        return true;
                    }
                });

                _googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                    @Override
                    public void onMapClick(LatLng _latLng) {
                        // A tap on empty map area, not on a marker, goes to the state manager as a
                        // separate event.
                        AbstractLocationsSubPage.this.mUIStateManager.handleClickMap();
                    }
                });

                _googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Fires after any camera movement settles, including pans that keep the
                        // zoom. The state manager therefore receives the current zoom even when it
                        // has not changed.
                        AbstractLocationsSubPage.this.mUIStateManager.handleZoomChanged(_googleMap.getCameraPosition().zoom);
                    }
                });
            }
        });

        //set "my location" map button action
        View myLoc = _rootView.findViewById(R.id.locations_map_my_location_button);
        // The page's own my-location button. It posts a map operation, requests permission with
        // true, finds the hidden Google button, and performMyLocationAction clicks that hidden
        // button only when location services are on and a fix exists.
        myLoc.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.LOCATIONS_MY_LOCATION_BUTTON) {

            @Override
            public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {

                AbstractLocationsSubPage.this.mUIMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
                    @Override
                    public void run(@Nullable View _mapFragmentRootView, @NonNull GoogleMap _googleMap) {
                        // Request my location permission then perform the "my location" map button action
                        AbstractLocationsSubPage.this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(1, true, new Runnable() {
                            @Override
                            public void run() {

                                // Null when the root view was null or the lookup found nothing. In
                                // that case the tap ends without any visible effect.
                                final View gmButton = AbstractLocationsSubPage.this.getGoogleMapsMyLocationButton(_mapFragmentRootView, _googleMap);
                                if (gmButton != null) {

                                    AbstractLocationsSubPage.this.performMyLocationAction(_googleMap, new Runnable() {
                                        @Override
                                        public void run() {
                                            // Perform the "my location" map button action
                                            gmButton.performClick();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });

                // Signalled right after posting the map operation. It does not wait for the
                // permission request or the location action to finish.
                _callback.onUIActionCompleted();
            }
        });

        //initialize list view header container
        LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity());
        // Inflated without a parent; swapDrawerView later hands it to the drawer as the header
        // above the categories grid.
        this.mCategoriesHeaderContainer = inflater.inflate(R.layout.subpage_locations_categories_header, null);

        //block click events on the header
        AndroidUtils.createDummyInterceptingClickListener(this.mCategoriesHeaderContainer);

        //initialize header text view
        this.mCategoriesHeaderTitleTextView = (TextView) this.mCategoriesHeaderContainer.findViewById(R.id.subpage_locations_categories_header_title_textview);

        //initialize title progress bar
        this.mCategoriesHeaderProgressBar = this.mCategoriesHeaderContainer.findViewById(R.id.subpage_locations_categories_header_progressbar);

        //initialize the UIBlockArrayAdapter for the locations list  view
        this.mCategoriesAdapter = new OLLUIBlockArrayAdapter(this.controller.getMainActivity(), UIBGridMenuRow.Params.class);

        //initialize POI details header view
        this.mPOIDetailsHeaderView = new LinearLayout(this.controller.getMainActivity());
        // Vertical, so the detail header block and its separator stack one above the other when
        // setPOIDetailAdapterContent adds them.
        this.mPOIDetailsHeaderView.setOrientation(LinearLayout.VERTICAL);

        //initialize POIs list view adapter
        this.mPOIsAdapter = new OLLUIBlockArrayAdapter(this.controller.getMainActivity(), UIBEmptyStateListFooter.Params.class, UIBHorizontalSeparator.Params.class, UIBListSectionTitle.Params.class);

        //initialize POI details adapter
        this.mPOIDetailsAdapter = new OLLUIBlockArrayAdapter(this.controller.getMainActivity(), UIBHorizontalSeparator.Params.class, UIBDescription.Params.class, UIBEmail.Params.class, UIBImageBanner.Params.class, UIBLocationString.Params.class, UIBMultiColumnText.Params.class, UIBPhone.Params.class, UIBWebLinkPromoted.Params.class, UIBDietary.Params.class, UIBListItemWithImageAndStatus.Params.class, UIBListSectionTitle.Params.class, UIBPOIListItem.Params.class) {

            // Returns true for every item view type in the detail list, whatever block type it
            // holds.
            @Override
            protected boolean ollHasCustomClickListeners(int _itemViewType) { return true; }
        };

        this.mSearchIconView = (ViewWithFlatScaledBackground) _rootView.findViewById(R.id.locations_search_icon);

        // performSearch runs the state manager's search synchronously and passes its list straight
        // to the output callback. searchResultListChanged is left empty, and clearing the search
        // is forwarded to the state manager.
        UISearchInfo<LocationsMarkerInfo> uiSearchInfo = new UISearchInfo<LocationsMarkerInfo>(this.controller.getMainActivity(), this.getView(), 0, R.id.locations_search_edittext,
                R.id.locations_search_progressbar,
                R.id.locations_search_clear_button) {

            @Override
            protected void performSearch(String _query, Callback<List<LocationsMarkerInfo>> _output) {
                _output.result(AbstractLocationsSubPage.this.mUIStateManager.handleSearchTextChanged(_query));
            }

            @Override
            protected void searchResultListChanged(@Nullable List<LocationsMarkerInfo> _searchResults) {
            }

            @Override
            protected void clearSearchAction() {
                AbstractLocationsSubPage.this.mUIStateManager.handleClickClearSearch();
            }

        };
        // The edit text is read back from the search helper so this page and the helper share one
        // view instance.
        this.mSearchEditText = uiSearchInfo.getSearchEditText();

        //setup search top button
        this.mSearchTopButton = _rootView.findViewById(R.id.locations_search_top_button);
        // Reported under the SEARCH_TEXT_BOX_FOCUS action; the completion callback is signalled
        // right after the state manager call returns.
        this.mSearchTopButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEARCH_TEXT_BOX_FOCUS) {

            @Override
            public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
                AbstractLocationsSubPage.this.mUIStateManager.handleClickSearchBar();
                _callback.onUIActionCompleted();
            }
        });

        // When the model reports updated cached images, the page refreshes with null data, which
        // reuses the lists already held by the state manager instead of fetching again.
        this.addModelListener(new OLLModelAdapter() {
            @Override
            public void cachedLocationsImagesUpdated() {
                // model detected an update to cached images: refresh locally
                AbstractLocationsSubPage.this.refreshUILocallyWithIconsCache(null, null);
            }
        });

        // Only width changes trigger a local refresh. For example, a width going from 1920 px to
        // 1080 px refreshes, while a change in height alone does not.
        _rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View _v, int _left, int _top, int _right, int _bottom, int _oldLeft, int _oldTop, int _oldRight, int _oldBottom) {
                // refresh locally when the width changes
                if ((_right - _left) != (_oldRight - _oldLeft)) {
                    // Null data here means the state manager's current lists are copied and
                    // redrawn, with no fetch and no cache update.
                    AbstractLocationsSubPage.this.refreshUILocally(null, null);
                }
            }
        });

        // Normal and pressed colors are both set to the branding color, so pressing the icon does
        // not change its color.
        int foregroundColor = AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
        this.mSearchIconView.setPaintColor(foregroundColor);
        this.mSearchIconView.setPaintPressedColor(foregroundColor);

        // Here currentDrawerAdapter is still null and the target is the categories adapter, so the
        // drawer shows the categories header with a fade and wrap-content limit.
        this.swapDrawerView(this.mCategoriesAdapter);

        // Starts the first load only after every view, adapter and listener above exists.
        this.refreshUI();
    }

    /**
     * Looks up the built-in Google my-location button once by a fixed view ID and caches the first
     * non-null result. While the root view is null or the lookup fails, it returns null and
     * retries on the next call. Once found, it turns on the map's location layer and hides the
     * built-in button so only the page's own button shows. Callers reach it only inside
     * permission-gated runnables, since enabling the location layer needs location permission.
     */
    @SuppressLint("ResourceType")
    @Nullable
    private View getGoogleMapsMyLocationButton(@Nullable View _mapFragmentRootView, @NonNull GoogleMap _googleMap) {

        // Cache the google maps "my location button"
        if (this.currentGoogleMapsMyLocationButton == null && _mapFragmentRootView != null) {

            // TODO: very sketchy, but it seems like it works
            // Look up the google maps "my location" button by its view ID
            this.currentGoogleMapsMyLocationButton = _mapFragmentRootView.findViewById(0x2);

            if (this.currentGoogleMapsMyLocationButton != null) {
                //we can override and hide the default google maps "my location" button.
                _googleMap.setMyLocationEnabled(true);
                this.currentGoogleMapsMyLocationButton.setVisibility(View.GONE);
            }
        }

        return this.currentGoogleMapsMyLocationButton;
    }

    /**
     * Falls back to an empty string when the school or its name is missing, so the header text is
     * never null.
     */
    @NonNull
    private String getSchoolTitle() {
        School school = this.controller.getModel().getSchoolInfo().getSchool();
        return school != null && school.name != null ? school.name : "";
    }

    /**
     * There are three outcomes. With location services off, a yes/no dialog offers the system
     * location settings. With services on but no fix yet, a short toast asks the user to wait.
     * Only with services on and a known location does the given runnable run.
     */
    private void performMyLocationAction(@NonNull GoogleMap _googleMap, @NonNull Runnable _locationActionAllowedRunnable) {

        if (!AndroidUtils.isLocationServicesEnabled(this.controller.getMainActivity())) {
            // Need to enable location services for "my location" map button
            AndroidUtils.showOLLDialog(
                    new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.system_location_settings_enable_prompt_message).setYesOptionText(R.string.yes).setNoOptionText(R.string.no).setYesActionRunnable(new Runnable() {
                @Override
                public void run() {
                    // Only opens settings; nothing retries the location action after the user
                    // returns.
                    AndroidUtils.openSystemLocationSettings(AbstractLocationsSubPage.this.controller.getMainActivity());
                }
            }));

        } else {

            // Location services enabled: ensure current location available
            if (_googleMap.getMyLocation() == null) {

                // Not available yet, show toast and give user chance to try again
                AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.detecting_your_location);

            } else {

                // Location services enabled and current location available: run passed runnable
                _locationActionAllowedRunnable.run();

            }

        }

    }

    /**
     * Refreshes the UI lists
     * @param _locationsData (can be null) The locations data that has already been fetched, if null will fetch it from the cache
     * @param _refreshCompleteRunnable (can be null) a runnable that is run once the refresh operation is over
     */
    private void refreshUILocally(@Nullable final Tuple2NN<List<CampusPOICategory>, List<CampusPOI>> _locationsData, @Nullable final Runnable _refreshCompleteRunnable) {

        // Work is posted to the map helper so that marker updates have a GoogleMap instance. The
        // completion runnable runs after both lists are updated and only if it is non-null.
        this.mUIMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
            @Override
            public void run(@Nullable View _mapFragmentRootView, @NonNull GoogleMap _googleMap) {

                AbstractLocationsSubPage.this.refreshUILocallyRun(_googleMap, _locationsData);

                if (_refreshCompleteRunnable != null) {
                    _refreshCompleteRunnable.run();
                }
            }
        });
    }

    @UiThread
    private void refreshUILocallyRun(@NonNull GoogleMap _googleMap, @Nullable Tuple2NN<List<CampusPOICategory>, List<CampusPOI>> _locationsData) {

        // With null data the state manager's lists are copied into new ArrayLists. The update
        // calls below then work on snapshots instead of the very list objects they may replace.
        if (_locationsData == null) {
            // Use the data that has been fetched previously
            _locationsData = new Tuple2NN<List<CampusPOICategory>, List<CampusPOI>>(new ArrayList<CampusPOICategory>(this.mUIStateManager.mCampusPOICategoryList), new ArrayList<CampusPOI>(this.mUIStateManager.mCampusPOIList));
        }

        // Categories are updated before markers; both come from the same tuple, so they describe
        // one consistent data set.
        this.mUIStateManager.updateCategoriesList(_locationsData.get1());
        this.mUIStateManager.updateMarkersList(_googleMap, _locationsData.get2());
    }

    /**
     * Runs the cache update and the posted UI refresh on a background task, serialized by
     * localRefreshMutex. The lock is held through the cache update, the posting and the wait call.
     * A second refresh therefore cannot start its cache update until the first has reached the end
     * of that block.
     */
    private void refreshUILocallyWithIconsCache(@Nullable final Tuple2NN<List<CampusPOICategory>, List<CampusPOI>> _locationsData, @Nullable final Runnable _refreshCompleteRunnable) {

        this.controller.runTaskInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (AbstractLocationsSubPage.this.localRefreshMutex) {

                    // Receives the same possibly null tuple as the UI refresh; this is the only
                    // step here done off the UI thread.
                    AbstractLocationsSubPage.this.mUIStateManager.updateCacheDataFromOutsideUIThread(_locationsData);

                    AbstractLocationsSubPage.this.refreshUILocally(_locationsData, _refreshCompleteRunnable);

                    // Called while still holding the lock, after the map refresh has been posted.
                    AndroidUtils.waitOnUIThread(AbstractLocationsSubPage.this.controller.getMainActivity());
                }
            }
        });
    }

    /**
     * Shows the loading state and fetches locations. A null result closes the page without ever
     * running _refreshEndRunnable or performLoadingEnded. A non-null result is filtered first,
     * then cached and drawn.
     */
    @Override
    protected void refreshUIImpl(final Runnable _refreshEndRunnable) {

        this.mUIStateManager.performLoadingStarted();

        this.controller.getWebserviceAPISubController().getLocations(new Callback<Tuple2NN<List<CampusPOICategory>, List<CampusPOI>>>() {

            @Override
            public void result(@Nullable Tuple2NN<List<CampusPOICategory>, List<CampusPOI>> _fetchLocationResult) {

                if (_fetchLocationResult == null) {
                    // Failure: close the page
                    AbstractLocationsSubPage.this.closeSubPage();

                } else {

                    // Filtering happens before caching, so the state manager only ever stores the
                    // filtered categories and POIs from this path.
                    Tuple2NN<List<CampusPOICategory>, List<CampusPOI>> locationsData = AbstractLocationsSubPage.this.getFilteredLocationsData(_fetchLocationResult);

                    // Success: refresh UI
                    AbstractLocationsSubPage.this.refreshUILocallyWithIconsCache(locationsData, new Runnable() {
                        @Override
                        public void run() {
                            // The end runnable runs before the state manager leaves its loading
                            // state, and both run only after categories and markers were updated
                            // on the map thread.
                            _refreshEndRunnable.run();
                            AbstractLocationsSubPage.this.mUIStateManager.performLoadingEnded();
                        }
                    });

                }
            }
        });
    }

    /**
     * The category header mirrors the wait view. While waiting, it shows the spinner with no
     * padding, light gray text and the fetching message. Otherwise it hides the spinner and pads 8
     * dp top and 24 dp bottom, with dark gray text showing the school title, which is empty if
     * there is no school.
     */
    @Override
    public void setWaitViewVisible(boolean _waitViewVisible) {
        super.setWaitViewVisible(_waitViewVisible);

        this.mCategoriesHeaderProgressBar.setVisibility(_waitViewVisible ? View.VISIBLE : View.GONE);

        int textColorId = _waitViewVisible ? R.color.light_gray2 : R.color.dark_gray3;
        if (_waitViewVisible) {
            //no padding when progress bar is shown

            this.mCategoriesHeaderTitleTextView.setPadding(0, 0, 0, 0);
        } else {
            //add padding at the top and bottom because no loading spinner
            // TODO: Unhardcode those paddings
            this.mCategoriesHeaderTitleTextView.setPadding(0, (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 8),
                    0, (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 24));
        }

        //set title text color and value
        this.mCategoriesHeaderTitleTextView.setTextColor(AndroidUtils.getColor(this.controller.getMainActivity(), textColorId));
        // The school title is read at each call, so it reflects the model at the moment loading
        // ends.
        this.mCategoriesHeaderTitleTextView.setText(_waitViewVisible ? this.controller.getMainActivity().getString(R.string.fetching_locations_data) : this.getSchoolTitle());

    }


    /**
     * A new or null adapter is switched in with a chosen animation; passing the current non-null
     * adapter again only scrolls the list to the top. Transitions to or from categories always
     * fade, because that check comes first. POI details to POIs slides right and null to POIs
     * fades. Any source to details slides left unless it is categories. Null always takes the
     * switch branch with no animation unless leaving categories, and ends in the categories-style
     * default branch.
     */
    void swapDrawerView(@Nullable ListAdapter _newDrawerAdapter) {

        if (this.currentDrawerAdapter != _newDrawerAdapter || _newDrawerAdapter == null) {

            VDrawer.AnimationType animation;

            //check if animation should be used to switch between drawer adapters
            if (this.currentDrawerAdapter == this.mCategoriesAdapter || _newDrawerAdapter == this.mCategoriesAdapter) {
                animation = VDrawer.AnimationType.ANIMATION_FADE;
            } else if (_newDrawerAdapter == this.mPOIsAdapter) {
                if (this.currentDrawerAdapter != null) {
                    animation = VDrawer.AnimationType.ANIMATION_SLIDE_RIGHT;
                } else {
                    animation = VDrawer.AnimationType.ANIMATION_FADE;
                }
            } else if (_newDrawerAdapter == this.mPOIDetailsAdapter) {
                animation = VDrawer.AnimationType.ANIMATION_SLIDE_LEFT;
            } else {
                animation = VDrawer.AnimationType.ANIMATION_NONE;
            }

            // Recorded before the switch, so later calls compare against the adapter being shown
            // now.
            this.currentDrawerAdapter = _newDrawerAdapter;
            // Only the details adapter uses the separate detail header and hides the top separator
            // line; the other cases show the line.
            if (_newDrawerAdapter == this.mPOIDetailsAdapter) {
                //remove separator line for POI details list view
                this.mVDrawer.setTopSeparatorLineVisible(false);
                //set the POI details adapter and the POI details header in the drawer
                this.mVDrawer.switchListAdapter(this.mPOIDetailsHeaderView, _newDrawerAdapter, VDrawer.ExpandedLimit.EXPANDED_LIMIT_FULL, animation);
            } else {
                //add separator line for other adapters
                this.mVDrawer.setTopSeparatorLineVisible(true);
                // POIs list may expand fully; anything else, including null, uses the categories
                // header and is limited to its content height.
                if (_newDrawerAdapter == this.mPOIsAdapter) {
                    //POIs list view --> can go to its full extend
                    this.mVDrawer.switchListAdapter(_newDrawerAdapter, VDrawer.ExpandedLimit.EXPANDED_LIMIT_FULL, animation);
                } else {

                    // Default (categories list view/ no adapter/...)
                    // Categories list view --> can't go higher than the size of its contents
                    this.mVDrawer.switchListAdapter(this.mCategoriesHeaderContainer, _newDrawerAdapter, VDrawer.ExpandedLimit.EXPANDED_LIMIT_WRAP_CONTENT, animation);
                }
            }
        } else {
            //the same adapter already selected
            this.mVDrawer.smoothScrollListToTop();
        }
    }

    /**
     * Synchronized with the base class. mUIMapInfo is null if initComponents never ran, so it is
     * checked before being killed. Map resources are released before the base class tears down the
     * page.
     */
    @Override
    public synchronized void kill() {

        if (this.mUIMapInfo != null) {
            this.mUIMapInfo.kill();
        }

        super.kill();
    }

    /**
     * Called when the first refresh is complete
     */
    void onFirstRefreshComplete() {
    }

    boolean isDisplayCategories() {
        // Default is to show categories; the value is read once, when the constructor builds the
        // state manager.
        return true;
    }

    @Override
    public boolean interceptBackButtonAction() {
        // The state manager is asked first; if it consumes the back press, the base class is not
        // asked at all.
        return this.mUIStateManager.interceptBackButtonAction() || super.interceptBackButtonAction();
    }

    @Override
    protected int getSoftInputMode() {
        // With ADJUST_NOTHING the window neither resizes nor pans when the soft keyboard opens, so
        // the map and drawer keep their layout.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
    }

    /**
     * Rebuilds the detail header and list for one POI from scratch. A null marker leaves whatever
     * the header and list already hold. The list order is: schedule, valid links, dietary with
     * separator for dining, address, phone, email, image banner, then description.
     */
    @UiThread
    void setPOIDetailAdapterContent(@Nullable final LocationsMarkerInfo _markerInfo) {

        if (_markerInfo == null) {
            // Contents already removed
            return;
        }

        // Both header views and adapter items are cleared, so repeated calls never stack content
        // from an earlier POI.
        this.mPOIDetailsHeaderView.removeAllViews();
        this.mPOIDetailsAdapter.clear();

        //get today day
        int dayOfWeek = this.controller.getScheduleManager().getTodaysDay().getGregorianCalendar().get(Calendar.DAY_OF_WEEK);
        CampusPOI poi = _markerInfo.campusPOI;

        //add details title view
        UIBListItemWithImageAndStatus headerUIBlock = UIBlocksContainer.createUIBlock(this.controller.getMainActivity(),
                UIBCampusPOISchedule.createDetailHeaderView(this.controller.getMainActivity(), _markerInfo.campusPOI, dayOfWeek, new OLLAOnClickListener(OLLAAppAction.LOCATIONS_POI_DETAILS_BACK) {

                    @Override
                    public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
                        // The header's back action goes to the state manager, which decides where
                        // the drawer returns to.
                        AbstractLocationsSubPage.this.mUIStateManager.handleClickBackPOIDetails();
                        _callback.onUIActionCompleted();
                    }
                }));
        // Header block and separator live outside the adapter so they stay fixed above the
        // scrolling detail list.
        this.mPOIDetailsHeaderView.addView(headerUIBlock.getInflatedView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        //add details title horizontal separator
        this.mPOIDetailsHeaderView.addView(UIBlocksContainer.createUIBlock(this.controller.getMainActivity(), UIBHorizontalSeparator.class).getInflatedView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        //add schedule in second item
        UIBCampusPOISchedule.Params scheduleParams = new UIBCampusPOISchedule.Params(this.controller.getMainActivity(), poi);
        // The schedule block is always the first list item, whatever else the POI has.
        this.mPOIDetailsAdapter.add(scheduleParams);

        // Links are added in their stored order. A link is skipped when its label is blank or its
        // URL is not valid; for example, label "Menu" with URL "menu page" is dropped.
        if (poi.links != null && !poi.links.isEmpty()) {
            for (CampusPOILinks link : poi.links) {
                if (Utils.isTrimmedStringNullOrEmpty(link.label)) {
                    continue;
                }

                if (!URLUtil.isValidUrl(link.url)) {
                    continue;
                }

                // Links open inside the app, since external browser is set to false.
                this.mPOIDetailsAdapter.add(new UIBWebLinkPromoted.Params(this.controller.getMainActivity()).setLinkLabel(link.label).setLinkUrl(link.url).setOpenInExternalBrowser(false));
            }
        }

        //add dining dietary
        if (_markerInfo.campusPOICategory.category_type_id == CampusPOICategory.CategoryType.DINING.categoryType && !Utils.isTrimmedStringNullOrEmpty(_markerInfo.campusPOI.notes)) {
            // Shown only for POIs in the dining category type with non-blank notes. Tapping it
            // opens a dietary subpage fed with those notes.
            this.mPOIDetailsAdapter.add(new UIBDietary.Params(this.controller.getMainActivity()).setOnClickAction(new OLLAOnClickListener(OLLAAppAction.LOCATIONS_DIETARY_OPEN) {
                @Override
                public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
                    AbstractLocationsSubPage.this.controller.getMainView().openPage(new DiningDietarySubPage(AbstractLocationsSubPage.this.controller.getMainView(), _markerInfo.campusPOI.notes));
                }
            }));
            // This separator follows only the dietary block; the other optional blocks have none.
            this.mPOIDetailsAdapter.add(new UIBHorizontalSeparator.Params(this.controller.getMainActivity()));
        }

        //add address
        if (!Utils.isTrimmedStringNullOrEmpty(poi.address)) {
            // Added only when the address is not blank; the POI's coordinates go with it alongside
            // the text.
            UIBLocationString.Params addressParams = new UIBLocationString.Params(this.controller.getMainActivity());
            addressParams.setLocationString(poi.address);
            addressParams.setLatLng(poi.latitude, poi.longitude);
            addressParams.setIconHasBrandingColor(true);
            this.mPOIDetailsAdapter.add(addressParams);
        }

        //add phone number
        if (!Utils.isTrimmedStringNullOrEmpty(poi.phone)) {
            // Phone is added whenever it is not blank; unlike email, no format check is made here.
            UIBPhone.Params phoneParams = new UIBPhone.Params(this.controller.getMainActivity());
            phoneParams.setPhoneNumber(poi.phone);
            phoneParams.setIconHasBrandingColor(true);
            this.mPOIDetailsAdapter.add(phoneParams);
        }

        //add email
        if (Utils.isValidEmailString(poi.email)) {
            // Email needs to pass Utils.isValidEmailString, not just be non-empty.
            UIBEmail.Params emailParams = new UIBEmail.Params(this.controller.getMainActivity());
            emailParams.setEmail(poi.email);
            emailParams.setIconHasBrandingColor(true);
            this.mPOIDetailsAdapter.add(emailParams);
        }

        //add image banner
        if (URLUtil.isValidUrl(_markerInfo.campusPOI.image_url)) {
            // Validity is checked on the raw image_url, while the banner shows getImageUrl with
            // the category, which may differ.
            UIBImageBanner.Params imageBannerParams = new UIBImageBanner.Params(this.controller.getMainActivity());
            imageBannerParams.setImageUrl(_markerInfo.campusPOI.getImageUrl(_markerInfo.campusPOICategory));
            this.mPOIDetailsAdapter.add(imageBannerParams);
        }

        //add description
        UIBDescription.Params descriptionParams = new UIBDescription.Params(this.controller.getMainActivity());
        // Description is added unconditionally, even when its text is null or empty.
        descriptionParams.setText(poi.description);

        this.mPOIDetailsAdapter.add(descriptionParams);

        // A single notify after all adds, so the list redraws once per POI selection.
        this.mPOIDetailsAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter is always cleared first, so null leaves an empty list. An empty list shows one
     * footer with the "no search results" hint. Otherwise each POI adds a summary row and a
     * separator, so 3 POIs give 6 items.
     */
    void setPOIsAdapterContent(@Nullable List<LocationsMarkerInfo> _cellDatas) {

        this.mPOIsAdapter.clear();

        if (_cellDatas == null) {
            //contents already removed
            return;
        }

        if (_cellDatas.isEmpty()) {
            this.mPOIsAdapter.add(new UIBEmptyStateListFooter.Params(this.controller.getMainActivity()).setHintText(Integer.valueOf(R.string.no_search_results)));
        } else {
            //sort array by comparing the POIs name, case insensitive
            Collections.sort(_cellDatas, new Comparator<LocationsMarkerInfo>() {
                // Sorts the caller's list in place, case-insensitively by POI name. For example,
                // "cafe", "Bookstore", "Arena" become Arena, Bookstore, cafe.
                @Override
                public int compare(LocationsMarkerInfo _o1, LocationsMarkerInfo _o2) {
                    return _o1.campusPOI.name.compareToIgnoreCase(_o2.campusPOI.name);
                }
            });

            //fill the list view
            //get today day
            int dayOfWeek = this.controller.getScheduleManager().getTodaysDay().getGregorianCalendar().get(Calendar.DAY_OF_WEEK);

            // Every row shares one dayOfWeek computed before the loop, so the open status in each
            // summary is based on the same day.
            for (final LocationsMarkerInfo markerInfo : _cellDatas) {

                //a list item for each POI
                this.mPOIsAdapter.add(UIBCampusPOISchedule.createSummaryView(this.controller.getMainActivity(), markerInfo.campusPOICategory, markerInfo.campusPOI, dayOfWeek, new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {

                    @Override
                    public void onClickImpl(final View _v, OLLAUIActionListenerCallback _callback) {
                        // The captured marker info tells the state manager which POI was picked,
                        // usually leading to the detail view.
                        AbstractLocationsSubPage.this.mUIStateManager.handleClickPOIInListView(markerInfo);
                        _callback.onUIActionCompleted();
                    }
                }));

                // Separator after each POI summary row
                this.mPOIsAdapter.add(new UIBHorizontalSeparator.Params(this.controller.getMainActivity()));
            }
        }

        // Notified in all non-null cases, including the empty-state footer case.
        this.mPOIsAdapter.notifyDataSetChanged();
    }

    /**
     * Default passes the fetched data through unchanged. It is applied only to webservice results
     * in refreshUIImpl; local refreshes with null data reuse the state manager's lists and skip
     * it.
     */
    @NonNull
    Tuple2NN<List<CampusPOICategory>, List<CampusPOI>> getFilteredLocationsData(@NonNull Tuple2NN<List<CampusPOICategory>, List<CampusPOI>> _cachedLocationsData) {
        return _cachedLocationsData;
    }

}
