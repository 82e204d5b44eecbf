/*
 * Lets the user pick a location by panning a map, typing a name and an optional room; concrete
 * subclasses receive the result through positionSelected. initComponents sets up the map wrapper
 * and a search over campus POIs, then calls refreshUI, which closes the page if the user, school
 * or app configuration is missing. Otherwise refreshUI centres the camera on the school and
 * fetches the campus POIs into campusPOIsList. Picking a search result moves the camera to that
 * POI, and validating reports the camera centre as the chosen coordinates. The killed flag stops
 * asynchronous callbacks from touching the page after kill.
 */
package com.dravizo.view.page.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.GoogleMapsUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.LocationFinderResultGetter;
import com.dravizo.controller.service.map.MapsUtils;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SelectMapLocationSubPage extends AbstractSubPage {
    
    private UIMapInfo uiMapInfo;
    private ListView resultsListView;
    private UISearchInfo<ICampusPOI> searchInfo;
    private EditText nameTextView;
    private TextView roomTextView;
    
    /**
     * Created in initComponents and handed to addLocationListener once the map is ready; kill
     * removes it from the map manager's updates.
     */
    private LocationFinderResultGetter locationListener;
    /**
     * Filled only by the fetch in refreshUI; until that returns, searches find nothing.
     */
    private final List<CampusPOI> campusPOIsList = new ArrayList<>();
    
    /**
     * Set first thing in kill and checked by every posted runnable and request callback.
     */
    private boolean killed = false;
    
    
    public SelectMapLocationSubPage(MainView mainView) {
        super(mainView);
    }
    
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SELECT_LOCATION;
    }
    
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_select_map_location;
    }
    
    
    @Override
    protected int getTitleStringResId() {
        return R.string.select_location;
    }
    
    
    @Override
    public void initComponents(View _inflatedView) {
        // Created before uiMapInfo so that mapReady always has a listener to register.
        this.locationListener = new LocationFinderResultGetter();
        this.nameTextView = _inflatedView.findViewById(R.id.subpage_select_map_location_building_name_textview);
        this.roomTextView = _inflatedView.findViewById(R.id.subpage_select_map_location_building_room_textview);
        
        this.uiMapInfo = new UIMapInfo(controller.getMainActivity(), R.id.subpage_select_map_location_map_fragment) {
            
            @Override
            protected void mapReady(@NonNull GoogleMap googleMap) {
                SelectMapLocationSubPage.this.addLocationListener(locationListener, googleMap);
            }
        };
        
        this.resultsListView = _inflatedView.findViewById(R.id.subpage_select_map_location_results_list);
        this.searchInfo = new UISearchInfo<ICampusPOI>(controller.getMainActivity(), _inflatedView, 1, R.id.subpage_select_map_location_building_name_textview, -1, -1) {
            
            @Override
            protected void performSearch(String _searchString, Callback<List<ICampusPOI>> _searchResultReadyCallback) {
                // Case-insensitive substring match over the fetched POIs; sorting happens
                // afterwards in setSearchResultRun.
                List<ICampusPOI> retList = new ArrayList<ICampusPOI>();
                for (CampusPOI poi : campusPOIsList) {
                    if (Utils.toLowerCase(poi.name).contains(Utils.toLowerCase(_searchString))) {
                        retList.add(poi);
                    }
                }
                _searchResultReadyCallback.result(retList);
            }
            
            @Override
            protected void searchResultListChanged(List<ICampusPOI> _resultList) {
                // A null or empty result hides the list and leaves its adapter untouched.
                if ((_resultList == null) || (_resultList.isEmpty())) {
                    resultsListView.setVisibility(View.INVISIBLE);
                    return;
                }
                resultsListView.setVisibility(View.VISIBLE);
                setSearchResultRun(_resultList);
            }
        };
        
        // Runs last, after uiMapInfo exists, because refreshUI posts map operations to it.
        this.refreshUI();
    }
    
    
    @Override
    public void kill() {
        this.killed = true;
        this.controller.getMainActivity().getService().getMapManager().removeUpdates(this.locationListener);
        this.uiMapInfo.kill();
    }
    
    
    @Override
    protected void actionValidateButton(final OLLAUIActionListenerCallback _callback) {
        
        // Runs as a map operation so that a GoogleMap is available to read the camera from.
        this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
            
            @Override
            public void run(@Nullable View mapContainer, @NonNull GoogleMap googleMap) {
                String name = nameTextView.getText().toString();
                String room = roomTextView.getText().toString();
                // The chosen coordinates are the camera centre, not the position of any POI.
                double latitude = googleMap.getCameraPosition().target.latitude;
                double longitude = googleMap.getCameraPosition().target.longitude;
                closeSubPage();
                // Name "Library" with room "B12" gives "Library (B12)"; an empty room gives just
                // "Library".
                String displayName = name + ("".equals(room) ? "" : (" (" + room + ")"));
                positionSelected(displayName, latitude, longitude);
                _callback.onUIActionCompleted();
            }
        });
        
    }
    
    
    /**
     * Called after the page has been closed, with the formatted name and the camera centre.
     */
    protected abstract void positionSelected(String displayName, double latitude, double longitude);
    
    
    @Override
    public void refreshUI() {
        
        // Each missing piece of state closes the page and returns before any camera move or
        // request.
        if (this.controller.getSessionManager().getCurrentUser() == null) {
            this.closeSubPage();
            return;
        }
        final School currentSchool = this.controller.getModel().getSchoolInfo().getSchool();
        if (currentSchool == null) {
            this.closeSubPage();
            return;
        }
        final AppConfiguration appConfiguration = this.controller.getModel().getSchoolInfo().getAppConfiguration();
        if (appConfiguration == null) {
            this.closeSubPage();
            return;
        }
        
        
        // The killed check guards against the page being killed before the posted task runs.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (SelectMapLocationSubPage.this.killed) {
                    return;
                }
                SelectMapLocationSubPage.this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
                    
                    @Override
                    public void run(@Nullable View mapContainer, @NonNull GoogleMap googleMap) {
                        googleMap.moveCamera(GoogleMapsUtils.createCameraPosition(currentSchool.latitude, currentSchool.longitude));
                    }
                });
            }
        });
        
        // killed is checked twice: once before posting, and again on the UI thread, since kill can
        // happen in between.
        this.controller.getWebserviceAPISubController().getCampusPOIs(1, appConfiguration.service_status.num_campus_pois, "0", new GetRequestCallBack<ResourcesListResource<CampusPOI>>() {
            
            @Override
            protected void requestResult(final ResourcesListResource<CampusPOI> _resource) {
                if (SelectMapLocationSubPage.this.killed) {
                    return;
                }
                controller.getMainActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (SelectMapLocationSubPage.this.killed) {
                            return;
                        }
                        // The list is cleared and refilled; a null resource leaves it empty.
                        campusPOIsList.clear();
                        if (_resource != null) {
                            campusPOIsList.addAll(_resource.resourcesList);
                        }
                        // Writes the field's current text back into it, with the cursor at the
                        // end, after the list has been refilled.
                        CharSequence name = nameTextView.getText();
                        AndroidUtils.setEditTextAndPlaceCursorToTheEnd(nameTextView, name.toString());
                    }
                });
            }
        });
        
    }
    
    
    private void setSearchResultRun(List<ICampusPOI> resultList) {
        // Sorts the result list in place by name. String.compareTo is case-sensitive, so "Zeta"
        // sorts before "alpha".
        Collections.sort(resultList, new Comparator<ICampusPOI>() {
            
            @Override
            public int compare(ICampusPOI _arg0, ICampusPOI _arg1) {
                return _arg0.getName().compareTo(_arg1.getName());
            }
        });
        
        // The click handler reads from this same sorted list the adapter shows, so a row position
        // maps to the right POI.
        final List<ICampusPOI> list = resultList;
        OLLArrayAdapter<ICampusPOI> arrayAdapter = MapsUtils.createCampusPOIArrayAdapter(this.controller, resultList, resultList, false, null);
        this.resultsListView.setAdapter(arrayAdapter);
        
        /*-
         * Set on click listener on the search results list to move the map camera to the selected POI location
         */
        this.resultsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
            
            @Override
            protected void onItemClickImpl(AdapterView<?> _adapterView, View _view, final int _position, long _id, final OLLAUIActionListenerCallback _callback) {
                
                SelectMapLocationSubPage.this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
                    
                    @Override
                    public void run(@Nullable View mapContainer, @NonNull GoogleMap _gmap) {
                        // Hides the list and keyboard, puts the name in the field without starting
                        // a new search, and animates the camera to the POI; validation later reads
                        // this camera target.
                        SelectMapLocationSubPage.this.resultsListView.setVisibility(View.INVISIBLE);
                        AndroidUtils.hideSoftKeyboard(SelectMapLocationSubPage.this.controller.getMainActivity(), SelectMapLocationSubPage.this.view);
                        
                        ICampusPOI poi = list.get(_position);
                        SelectMapLocationSubPage.this.searchInfo.setSearchTextWithoutTriggeringSearch(poi.getName());
                        
                        _gmap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(poi.getLatitude(), poi.getLongitude())));
                        
                        // The POI id is passed to the completion callback.
                        _callback.onUIActionCompleted(Integer.valueOf(poi.getId()));
                    }
                });
                
            }
        });
        
    }
}
