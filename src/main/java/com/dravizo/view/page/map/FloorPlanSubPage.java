/*
 * Shows one floor's plan image in a zoomable photo view, draws a marker over it for each sub-POI
 * on that floor, and offers a name search over those POIs. The constructor keeps the building's
 * sub-POIs whose floor number matches the given index, then removes entries whose
 * isJustContainer() is true. initComponents wires the search bar, tap handling and a matrix-change
 * listener. Each matrix change stores the image's offset, scale and displayed size and repositions
 * the markers on the UI thread; the markers themselves are created on the first change. Two maps
 * link POIs and markers both ways: one drives positioning, the other resolves a tapped marker back
 * to its POI.
 */
package com.dravizo.view.page.map;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebPhotoView;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Subpage for displaying a specific plan
 * We allow drawing markers that represents POIs in that plan
 *
 */
public class FloorPlanSubPage extends AbstractSubPage {
    
    /**
     * The POIs that are in this map
     */
    final List<CampusPOISubPOI> poisList;
    
    
    /**
     * The ListView used to display POIs in that plan
     */
    OLLAListView searchResultsListView;
    
    
    /**
     * The Marker for each POI
     */
    private final Map<CampusPOISubPOI, FloorPOIMarker> poiToMarkersMap;
    
    
    /**
     * The POI for each marker
     */
    private final Map<FloorPOIMarker, CampusPOISubPOI> markerToPoiMap;
    
    
    /**
     * The floor name
     */
    private final String floorName;
    
    
    /**
     * The plan image URL (null if we don't have a plan)
     */
    private final String floorPlanImageUrl;
    
    
    /**
     * The plan image
     */
    private WebPhotoView planImage;
    
    
    /**
     * The current floor's container for markers
     */
    private FrameLayout markersContainer;
    
    /*-
     * To adjust markers' locations
     */
    private float x;
    private float y;
    /**
     * zoom is the photo view's current scale; x and y hold the display rect's left and top divided
     * by it, so x * zoom gives back the pixel offset of the image's left edge.
     */
    private float zoom;
    private float imageScaledWidth;
    private float imageScaledHeight;
    
    /**
     * Makes addMarkers run once, on the first matrix change.
     */
    private boolean markersAdded = false;
    
    /**
     * null means every marker is shown; otherwise only the marker whose POI is this exact object
     * (compared by reference) stays visible.
     */
    private CampusPOISubPOI currentSelectedPOI;
    
    /**
     * Constructor
     */
    public FloorPlanSubPage(MainView mainView, CampusPOI poi, int index, String floorName) {
        super(mainView);
        
        this.floorName = floorName;
        
        /*-
         * Get sub POIs that are on this floor
         */
        this.poisList = new ArrayList<CampusPOISubPOI>();
        // Keeps only sub-POIs whose floor_num equals the index passed in.
        for (CampusPOISubPOI subPOI : poi.sub_pois) {
            if (subPOI.floor_num == index) {
                this.poisList.add(subPOI);
            }
        }
        
        /*-
         * Get floor plan for this floor
         */
        this.floorPlanImageUrl = this.poisList.isEmpty() ? null : this.poisList.get(0).plan_img_url;
        
        /*-
         * Remove container POIs
         */
        for (int i = this.poisList.size() - 1; i >= 0; i--) {
            // Iterates backwards so that removing element i does not shift elements not yet
            // visited. The plan URL above was read before this pass, so it can come from an entry
            // removed here.
            if (this.poisList.get(i).isJustContainer()) {
                this.poisList.remove(i);
            }
        }
        
        /*-
         * Initialize Marker maps
         */
        this.poiToMarkersMap = new HashMap<CampusPOISubPOI, FloorPOIMarker>();
        this.markerToPoiMap = new HashMap<FloorPOIMarker, CampusPOISubPOI>();
    }
    
    
    /**
     * Inits the search related views
     */
    private void initSearchUIComponents(final View _inflatedView) {
        
        final EditText searchEditText = _inflatedView.findViewById(R.id.component_search_bar_search_edittext);
        searchEditText.setHint(R.string.type_in_room_number);
        
        /*-
         * Click listener for show list button
         */
        final View showListButton = _inflatedView.findViewById(R.id.component_search_bar_show_list_button);
        // The button writes "*" into the search field, which performSearch below treats as "return
        // every POI", then hides the keyboard.
        showListButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FLOOR_PLAN_SHOW_POI_LIST_BUTTON) {
            
            @Override
            public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
                AndroidUtils.setEditTextAndPlaceCursorToTheEnd(searchEditText, "*");
                AndroidUtils.hideSoftKeyboard(controller.getMainActivity(), _inflatedView);
                _callback.onUIActionCompleted();
            }
        });
        showListButton.setVisibility(View.VISIBLE);
        
        /*-
         * Create search info
         */
        UISearchInfo<CampusPOISubPOI> searchInfo = new UISearchInfo<CampusPOISubPOI>(controller.getMainActivity(), _inflatedView, 0,
                R.id.component_search_bar_search_edittext, R.id.component_search_bar_progressbar, R.id.component_search_bar_clear_search_button, showListButton, _inflatedView) {
            
            @Override
            protected void performSearch(String _searchString, Callback<List<CampusPOISubPOI>> _searchResultReadyCallback) {
                // Search runs synchronously in memory with a case-insensitive substring match on
                // the name, e.g. "b2" matches "Room B204", and the result is handed back through
                // the callback at once.
                List<CampusPOISubPOI> retList = new ArrayList<CampusPOISubPOI>();
                
                /*-
                 * Check for * query string to display the whole list
                 */
                if ("*".equals(_searchString)) {
                    // "*" returns the whole floor list in its stored order.
                    retList.addAll(poisList);
                } else {
                    for (CampusPOISubPOI poi : poisList) {
                        if (Utils.toLowerCase(poi.name).contains(Utils.toLowerCase(_searchString))) {
                            retList.add(poi);
                        }
                    }
                }
                
                _searchResultReadyCallback.result(retList);
            }
            
            @Override
            protected void searchResultListChanged(List<CampusPOISubPOI> _resultList) {
                /*-
                 * If the current search did yield results, prepare the search
                 * results list to be displayed by creating a POI Array Adapter
                 * and set it to the ListView of search results
                 */
                if ((_resultList != null) && !_resultList.isEmpty()) {
                    // A new adapter is built for every non-empty result; this page is passed along
                    // to it.
                    OLLArrayAdapter<CampusPOISubPOI> arrayAdapter = FloorPlanSubPOIArrayAdapter.create(controller, _resultList, FloorPlanSubPage.this);
                    searchResultsListView.setAdapter(arrayAdapter);
                    searchResultsListView.setVisibility(View.VISIBLE);
                } else {
                    /*-
                     * no search results for current search text
                     */
                    searchResultsListView.setVisibility(View.INVISIBLE);
                    
                }
            }
            
        };
        
        // searchInfo is not kept in a field; its scroll listener on the results list is the only
        // reference this page keeps to it.
        this.searchResultsListView.addOnScrollListener(searchInfo.getOnListViewScrollListener());
    }
    
    
    /**
     * Set to currently selected POI
     */
    final void setCurrentlySelectedPOI(CampusPOISubPOI _currentSelectedPOI) {
        // Repositions using the geometry stored by the last matrix change; passing null shows
        // every marker again.
        this.currentSelectedPOI = _currentSelectedPOI;
        this.adjustMarkersLocation();
    }
    
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        // The analytics context depends on whether the results list is currently shown.
        return this.searchResultsListView.getVisibility() == View.VISIBLE ? OLLAAppContext.CAMPUS_MAP_FLOOR_PLAN_POIS_LIST : OLLAAppContext.CAMPUS_MAP_FLOOR_PLAN;
    }
    
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_floor_plan;
    }
    
    
    @Override
    public void initComponents(View _inflatedView) {
        
        this.setTitleComponentText(this.floorName);
        
        /*-
         * Right padding for the search edit text
         */
        AndroidUtils.setViewPaddingRightDip(_inflatedView.findViewById(R.id.component_search_bar_search_edittext), 48);
        
        /*-
         * Get search result listView
         */
        this.searchResultsListView = _inflatedView.findViewById(R.id.subpage_floor_plan_search_result_listview);
        
        /*-
         * If no POIs for this floor, hide search bar section
         */
        if (this.poisList.isEmpty()) {
            // With no POIs the search bar is hidden and initSearchUIComponents is skipped, but
            // searchResultsListView was already assigned above, which getAnalyticsCurrentContext
            // relies on.
            _inflatedView.findViewById(R.id.subpage_floor_plan_search_bar_content).setVisibility(View.GONE);
        } else {
            /*-
             * Init search UI Components
             */
            this.initSearchUIComponents(_inflatedView);
        }
        
        
        final View loadingTextView = _inflatedView.findViewById(R.id.subpage_floor_plan_loading_textview);
        
        /*-
         * Floor plan
         */
        this.planImage = _inflatedView.findViewById(R.id.subpage_floor_plan_image);
        // Maximum zoom is 10 and the double-tap medium zoom is 5.
        this.planImage.getImageView().setMaximumScale(10);
        this.planImage.getImageView().setMediumScale(5);
        // The URL is null when the floor has no sub-POIs.
        this.planImage.setBitmapUrlFullQuality(this.floorPlanImageUrl);
        
        this.planImage.getImageView().setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            
            @Override
            public void onPhotoTap(View _view, float _x, float _y) {
                // _x and _y arrive as fractions of the image size; they are turned into view
                // pixels using the display rect, the same space adjustMarkersLocationRun places
                // markers in. Example: rect left -100, width 2000, _x 0.25 gives 0.25 * 2000 - 100
                // = 400.
                RectF info = FloorPlanSubPage.this.planImage.getImageView().getDisplayRect();
                float width = info.right - info.left;
                float height = info.bottom - info.top;
                float actualX = width * _x + info.left;
                float actualY = height * _y + info.top;
                FloorPOIMarker marker = getMarkerAtLocation((int) actualX, (int) actualY);
                // A miss gives a null marker, the lookup returns null and no dialog opens.
                CampusPOISubPOI poi = markerToPoiMap.get(marker);
                if (poi != null) {
                    AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setMessage(poi.name));
                }
            }
        });
        
        this.planImage.getImageView().setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            
            @Override
            public void onMatrixChanged(RectF _rect) {
                // The first matrix change means the image is laid out, so the loading text is
                // hidden.
                loadingTextView.setVisibility(View.GONE);
                
                /*-
                 * Reposition markers
                 */
                RectF info = FloorPlanSubPage.this.planImage.getImageView().getDisplayRect();
                float currentZoom = FloorPlanSubPage.this.planImage.getImageView().getScale();
                // Dividing by the zoom here is undone later by multiplying by it: left -300 at
                // zoom 3 stores -100, and -100 * 3 gives -300 again.
                float x = info.left / currentZoom;
                float y = info.top / currentZoom;
                float scaledWidth = info.right - info.left;
                float scaledHeight = info.bottom - info.top;
                // The width and height of the display rect already include the zoom.
                FloorPlanSubPage.this.adjustMarkersLocation(x, y, currentZoom, scaledWidth, scaledHeight);
            }
        });
        
        /*-
         * Markers
         */
        this.markersContainer = _inflatedView.findViewById(R.id.subpage_floor_plan_markers_container);
    }
    
    
    @Override
    protected boolean isFullScreenOverridesMultiPane() {
        return true;
    }
    
    
    @Override
    public boolean isFullScreen() {
        return true;
    }
    
    
    @Override
    public void kill() {
        super.kill();
        // Clears the plan image's bitmap URL once the base class has killed the page.
        this.planImage.setBitmapUrl(null);
    }
    
    
    /**
     * Stores the new image position and scale and repositions the markers on the UI thread
     */
    private void adjustMarkersLocation(final float _x, final float _y, final float _zoom, final float _imageScaledWidth, final float _imageScaledHeight) {
        // Activity.runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so marker views are only touched on the UI thread.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                adjustMarkersLocationRun(_x, _y, _zoom, _imageScaledWidth, _imageScaledHeight);
            }
        });
    }
    
    
    /**
     * Adds the markers on first call, then stores the new image position and scale and repositions the markers
     */
    private void adjustMarkersLocationRun(float x, float y, float zoom, float imageScaledWidth, float imageScaledHeight) {
        // Markers are created here and not in initComponents, so they are only added once the
        // image has reported its first matrix.
        if (!this.markersAdded) {
            this.addMarkers();
            this.markersAdded = true;
        }
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.imageScaledWidth = imageScaledWidth;
        this.imageScaledHeight = imageScaledHeight;
        this.adjustMarkersLocation();
    }
    
    
    /**
     * Adds the markers to the container this page
     */
    private void addMarkers() {
        for (CampusPOISubPOI poi : this.poisList) {
            // Every marker gets the same square size, taken from the dimension resource.
            int size = this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.floor_marker_size);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
            // Top-left gravity makes leftMargin and topMargin act as absolute offsets from the
            // container's top-left corner.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            FloorPOIMarker marker = new FloorPOIMarker(this.controller.getMainActivity());
            this.markersContainer.addView(marker, layoutParams);
            // Each marker is a new object, so the two maps stay one-to-one.
            this.poiToMarkersMap.put(poi, marker);
            this.markerToPoiMap.put(marker, poi);
        }
    }
    
    
    /**
     * Adjust markers location on screen
     */
    private void adjustMarkersLocation() {
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                adjustMarkersLocationRun();
            }
        });
    }
    
    
    private void adjustMarkersLocationRun() {
        // Before addMarkers has run the map is empty and this loop does nothing.
        for (Map.Entry<CampusPOISubPOI, FloorPOIMarker> entry : this.poiToMarkersMap.entrySet()) {
            CampusPOISubPOI subPOI = entry.getKey();
            FloorPOIMarker marker = entry.getValue();
            
            /*-
             * If a POI is selected, only show its marker
             */
            if ((this.currentSelectedPOI == null) || (this.currentSelectedPOI == subPOI)) {
                marker.setVisibility(View.VISIBLE);
                
                /*
                 * Calculate actual location
                 */
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) marker.getLayoutParams();
                // plan_x_offset is used as a fraction of the displayed width, and x * zoom is the
                // image's left edge. Example: width 2000, offset 0.5, left -300 gives 700.
                float actualX = this.imageScaledWidth * subPOI.plan_x_offset + this.x * this.zoom;
                float actualY = this.imageScaledHeight * subPOI.plan_y_offset + this.y * this.zoom;
                // The marker is anchored at its bottom centre: with a 40 px marker at (700, 500)
                // the margins become left 680 and top 460.
                int actualMarkerX = (int) actualX - layoutParams.width / 2;
                int actualMarkerY = (int) actualY - layoutParams.height;
                layoutParams.leftMargin = actualMarkerX;
                layoutParams.topMargin = actualMarkerY;
                // Setting the params again makes the container lay the marker out at the new
                // margins.
                marker.setLayoutParams(layoutParams);
            } else {
                // Hidden markers are also skipped by getMarkerAtLocation, so they cannot be
                // tapped.
                marker.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    
    /**
     * Returns the visible marker containing the given location, or null
     */
    private FloorPOIMarker getMarkerAtLocation(int x, int y) {
        // Bounds are compared strictly, so a tap exactly on an edge misses. HashMap order is
        // unspecified, so when visible markers overlap, whichever comes first in the iteration
        // wins.
        for (FloorPOIMarker marker : this.markerToPoiMap.keySet()) {
            if (marker.getVisibility() != View.VISIBLE) {
                continue;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) marker.getLayoutParams();
            int left = params.leftMargin;
            int top = params.topMargin;
            int right = left + params.width;
            int bottom = top + params.height;
            if ((left < x) && (top < y) && (right > x) && (bottom > y)) {
                return marker;
            }
            
        }
        return null;
    }
}
