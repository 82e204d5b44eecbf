/*
 * Shows campus points of interest on a Google map, with a bottom popup for the selected marker and
 * a searchable list of the same points. refreshUI starts the flow: the POI list is fetched once
 * and cached in rawPOIList, bus-route entries are filled with their stops and vehicles, and
 * refreshRun splits the list into buildings and routes before the marker pass. Every step that
 * needs the GoogleMap is posted through uiMapInfo.postMapOperationUIRunnable. The marker-id and
 * POI-id lookup maps tie map markers, search results and the popup together. The
 * currentlySelected* fields are the selection state shared by the popup, info button, directions
 * button and info-window handler.
 */
package com.dravizo.view.page.map;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.GoogleMapsUtils;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo.MapOperationRunnable;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.map.LocationFinderResultGetter;
import com.dravizo.controller.service.map.MapsUtils;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.utils.Callback;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses may override setMarkerIconForCampusPOI to style building markers. Subclasses may also
 * call moveCameraToDisplayAllPOIs and sortBuildingsList.
 */
public abstract class AbstractMapSubPage extends AbstractSubPage{

	private final boolean selectedBuildings;


	
	/*
	 * === Map ===
	 */
	private boolean firstCameraMoveDone;
	/**
	 * Set to true at the end of the first marker pass in addBuildingMarkersOnMapRun and never
	 * reset.
	 */
	private boolean firstPOIRequestDone;

	// we keep the raw POI list so that a refresh doesn't make a new request
	private List<CampusPOI> rawPOIList;

	private final Map<String, CampusPOI> markerIdToPOIMap;  //lookup table to map the id of a marker on the map to the POI
	/**
	 * Same role as markerIdToPOIMap, but for sub-POI markers (sub-POIs of type 2 and 3 under a
	 * route). performSearch and the search list read both maps together.
	 */
	private final Map<String, CampusPOISubPOI> markerIdToSubPOIMap;
	/**
	 * Reverse lookup from building id to its marker. Search clicks and refreshMapElements use it
	 * to reach a marker from a POI.
	 */
	private final Map<Integer, Marker> poiIdToMarkerMap;
    /**
     * Keyed by sub-POI id. It is filled in the same loop as markerIdToSubPOIMap, so every sub-POI
     * in that map has a marker here.
     */
    private final Map<Integer, Marker> subPOIIdToMarkerMap;

    /**
     * Parent route of each sub-POI. A sub-POI with no entry here gets no popup on click, and is
     * kept in search results only when its name matches.
     */
    private final Map<Integer, CampusPOI> subPOIIdToPOImap;



	/**
	 * The three bus icons are created in mapReady. addBuildingMarkersOnMapRun picks among them by
	 * sub-POI type and speed.
	 */
	private BitmapDescriptor busStopBitmapDescriptor;
	private BitmapDescriptor busIdleBitmapDescriptor;
	private BitmapDescriptor busMovingBitmapDescriptor;


	/**
	 * The drawer is locked closed and its menu button hidden in initComponents, so only code can
	 * open it.
	 */
	private DrawerLayout drawerLayout;
	private ListView drawerListView;

	/**
	 * Written only by showBottomPopupWindowForBuildingRun. When a sub-POI is selected, its parent
	 * route is also held in currentlySelectedCampusPOI, because both callers resolve the parent
	 * before passing the sub-POI.
	 */
	@Nullable private Marker currentlySelectedMarker;
	@Nullable private CampusPOI currentlySelectedCampusPOI;
	private CampusPOISubPOI currentlySelectedCampusPOISubPOI;

	/*
	 * === Popup ===
	 */
	private View popupContainerView;
	/**
	 * Title line of the popup: the POI name or the sub-POI name.
	 */
	private TextView popupBuildingNameTextView;
	/**
	 * Second popup line. It shows a building's description or address, or a sub-POI's next
	 * departures, and is hidden when there is nothing to show.
	 */
	private TextView popupBuildingAddressTextView;
	/**
	 * Visibility is recomputed on each selection; see the rule at the end of
	 * showBottomPopupWindowForBuildingRun.
	 */
	private View popupInfoButton;
	/**
	 * Hidden while a sub-POI is selected, so directions are only offered for whole POIs.
	 */
	private View popupDirectionsButton;	


	/*
	 * === Search UI ===
	 */
	private UITitleSearchInfo<ICampusPOI> uiSearchInfo;

	/**
	 * Utility class to normalize strings and keep a cache in order to improve search performance
	 * when the search string is the same from one to another
	 */
	private final Utils.StringCachedNormalizer stringCachedNormalizer = new Utils.StringCachedNormalizer();

	/**
	 * Optional. If this map sub page was created to show a tour, this field keeps track
	 * of the id of the tour.
	 */
	private final Integer tourId;

	/**
	 * Created in initComponents. All work that needs the GoogleMap goes through its
	 * postMapOperationUIRunnable.
	 */
	UIMapInfo uiMapInfo;

	// = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	// = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	// Constructors
	// = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	// = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	/**
	 * Constructor
	 * @param mainView
	 * @param tourId optional integer indicating the id of a tour to show on this map
	 */
	AbstractMapSubPage(MainView mainView, Integer tourId) {
		super(mainView);

		this.selectedBuildings = true;

		this.firstCameraMoveDone = false;
		this.firstPOIRequestDone = false;
		this.rawPOIList = null;
		// Synchronized wrappers, because performSearch copies the values of both POI maps while
		// holding the lock of markerIdToPOIMap.
		this.markerIdToPOIMap = Collections.synchronizedMap(new HashMap<String, CampusPOI>());
		this.markerIdToSubPOIMap = Collections.synchronizedMap(new HashMap<String, CampusPOISubPOI>());

		this.poiIdToMarkerMap = Collections.synchronizedMap(new HashMap<Integer, Marker>());
        this.subPOIIdToMarkerMap = Collections.synchronizedMap(new HashMap<Integer, Marker>());

        this.subPOIIdToPOImap = Collections.synchronizedMap(new HashMap<Integer, CampusPOI>());

		this.currentlySelectedMarker = null;
		this.currentlySelectedCampusPOI = null;
        this.currentlySelectedCampusPOISubPOI = null;

		// Null when the page is not showing a tour. It decides whether the info button is shown
		// and whether search rows get a click callback.
		this.tourId = tourId;
	}
	
	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode() {
		// Multi-pane layout is used once a sub page is opened from this page.
		return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
	}

	@Override
	public boolean isFullScreenOverridesMultiPane() {
		// Full-screen mode takes precedence over the multi-pane layout for this page.
		return true;
	}

	/*
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * Data
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 */

	void performGetPOIListRequest(@NonNull final AppConfiguration appConfig, final Callback<List<CampusPOI>> callback) {
		// Hands callback either the full POI list or null. Each POI with location_type 3 has its
		// detail fetched separately, and that detail's sub_pois are appended to the route before
		// the list is delivered.
		controller.getWebserviceAPISubController().getCampusPOIs(1, appConfig.service_status.num_campus_pois, "0,3", new GetRequestCallBack<ResourcesListResource<CampusPOI>>() {
			@Override
			protected void requestResult(ResourcesListResource<CampusPOI> result) {
				// A failed list request is reported as null. refreshRun then closes the page, and
				// refresh2 leaves rawPOIList null so the next refresh asks again.
				if (result == null) {
					callback.result(null);
				}
				else {

                    // A one-element array so the anonymous detail callback can record a failure in
                    // a variable the outer code reads later.
                    final boolean[] requestSucceeded = {true};
                    // Only entries with location_type 3 trigger a detail request; all other
                    // entries pass through unchanged.
                    for (final CampusPOI busRoute : result.resourcesList) {
                        if (busRoute.location_type == 3) {
                            // This is the POI for the bus route so we need to get additional info
                            GetRequestCallBack<CampusPOI> subResult = new GetRequestCallBack<CampusPOI>() {
                                @Override
                                protected void requestResult(CampusPOI busRouteDetails) {
                                    if (busRouteDetails == null) {
                                        requestSucceeded[0] = false;
                                    }
                                    else {
                                        // The stops and vehicles of the route arrive in the detail
                                        // response and are merged into the list entry that the map
                                        // uses.
                                        busRoute.sub_pois.addAll(busRouteDetails.sub_pois);
                                    }
                                }
                            };
                            controller.getWebserviceAPISubController().getCampusPOI(busRoute.id, null, subResult);
                            // Blocks this callback until the detail request finishes, so routes
                            // are fetched one after another and all sub_pois are in place before
                            // callback.result runs.
                            subResult.waitForRequestCompletion();
                        }
                    }

                    // A single failed detail request discards the whole list. With two routes, if
                    // the second detail returns null, callback gets null even though the first
                    // succeeded.
                    if (requestSucceeded[0]) {
                        callback.result(result.resourcesList);
                    }
                    else {
                        callback.result(null);
                    }
				}
			}
		});
	}

	/**
	 * This method is responsible for adding building markers on the map
	 */
	private void addBuildingMarkersOnMapRun(@NonNull GoogleMap googleMap, List<CampusPOI> campusBuildingList, List<CampusPOI> campusBusRouteList) {
		// With no buildings, the old markers are still cleared and the bus stops still drawn.
		if (campusBuildingList == null) {
			campusBuildingList = new ArrayList<CampusPOI>();
		}
	
		// Clears the maps:
		this.markerIdToPOIMap.clear();
		// The lookups are emptied before googleMap.clear() removes all markers, so no entry keeps
		// pointing at a removed marker.
		this.markerIdToSubPOIMap.clear();

		this.poiIdToMarkerMap.clear();
		googleMap.clear(); //Removes all the markers




		//Iterate through the list of buildings, adding markers on the map:
		for (int i = 0; i < campusBuildingList.size(); i++) {
			CampusPOI building = campusBuildingList.get(i);

			MarkerOptions options = new MarkerOptions();
			options.position(new LatLng(building.getLatitude(), building.getLongitude()));
			options.title(building.getName());
			// Passes the building's index in the sorted list and the list size. For example, the
			// first of five buildings alphabetically gets index 0 and count 5, because refreshRun
			// sorts before this pass.
			setMarkerIconForCampusPOI(options, i, campusBuildingList.size());

			// The marker id assigned by the map is the key that onMarkerClickAction later uses to
			// find the building.
			Marker marker = googleMap.addMarker(options);						
			this.markerIdToPOIMap.put(marker.getId(), building);
			// Keyed by building id. A second building with the same id replaces the first entry.
			this.poiIdToMarkerMap.put(building.id, marker);
		}

        // This loop has no null guard: campusBusRouteList must be non-null.
        for (int i = 0; i < campusBusRouteList.size(); i ++) {
            CampusPOI bus = campusBusRouteList.get(i);
            for (CampusPOISubPOI busStop : bus.sub_pois) {

                BitmapDescriptor iconDescriptor;

                // Type 2 gets the stop icon. Type 3 gets the idle icon when extra_info.speed is
                // below 10 and the moving icon otherwise: speed 9 gives idle, speed 10 gives
                // moving. Any other type gets no marker.
                if (busStop.poi_type == 2)
                    iconDescriptor = this.busStopBitmapDescriptor;
                else if (busStop.poi_type == 3)
                    iconDescriptor = (busStop.extra_info.speed < 10) ? this.busIdleBitmapDescriptor : this.busMovingBitmapDescriptor;
                else continue;

                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(busStop.latitude, busStop.longitude));
                options.title(busStop.name);
                options.icon(iconDescriptor);

                Marker marker = googleMap.addMarker(options);
                // The same sub-POI is registered in three maps: marker id to sub-POI for clicks
                // and search, sub-POI id to marker for search clicks and hiding, and sub-POI id to
                // parent route for the popup.
                this.markerIdToSubPOIMap.put(marker.getId(), busStop);
                this.subPOIIdToMarkerMap.put(busStop.id, marker);
                this.subPOIIdToPOImap.put(busStop.id, bus);
            }
        }

		// Flag to indicate that a POI request was completed:
		if(!this.firstPOIRequestDone){
			// Guarded so the flag is set only on the first pass.
			this.firstPOIRequestDone = true;
		}
	}

	/**
	 * Hook called once per building before its marker is added. The default leaves the marker
	 * options unchanged, so the map's default icon is used.
	 */
	void setMarkerIconForCampusPOI(MarkerOptions markerOptions, int index, int count) {
		// default: do nothing
	}

	/**
	 * Builds the popup text for a sub-POI from its weekly schedule. It returns null when there is
	 * no sub-POI or no schedule, and the popup then hides its second line.
	 */
	private String getNextDepartureTimesString(CampusPOISubPOI poiSub) {
	    if (poiSub == null || poiSub.extra_info.schedule == null)
	        return null;

	    // Prepare calendar
		GregorianCalendar calendar = new GregorianCalendar();
		// The current wall-clock time selects both the day row and the seconds-of-day cutoff.
		calendar.setTimeInMillis(System.currentTimeMillis());


        // Get the day of the week (Sunday 1, Monday 2, etc.)
        int dayCode = calendar.get(Calendar.DAY_OF_WEEK);

		// The schedule holds one row of entries per day, indexed by the day code from
		// UserEvent.getDayCodeFromGregorianCode minus one. Each entry's first value is seconds
		// since midnight.
		int[][] daySchedule = poiSub.extra_info.schedule[UserEvent.getDayCodeFromGregorianCode(dayCode) - 1];
		// An empty row for today means there are no departures today at all, which is reported
		// differently from having no departures left.
		if (daySchedule.length == 0)
		    return controller.getMainActivity().getString(R.string.no_buses_today);

        // Get schedule time as day seconds
        long daySeconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 +
                calendar.get(Calendar.SECOND);

        // Get schedule times after current time
        List<Integer> datesSeconds = new ArrayList<Integer>();
        // Keeps only entries strictly later than now, in schedule order. At 14:30:15 the cutoff is
        // 52215; entries 50000, 53000, 54000, 60000 and 70000 leave 53000, 54000, 60000 and 70000.
        for (int[] schedule : daySchedule)
            if (schedule.length > 0 && schedule[0] > daySeconds)
                datesSeconds.add(schedule[0]);

        // Today's row exists but every departure is at or before the current second.
        if (datesSeconds.isEmpty())
            return controller.getMainActivity().getString(R.string.no_more_buses_today);

        StringBuilder builder = new StringBuilder();

        builder.append(RETimeFormatter.timeOfDayToString(controller.getMainActivity(),
                RETimeFormatter.REDate.fromDaySeconds(datesSeconds.get(0))));

        // At most three times are shown, joined by a comma with no space. In the example above
        // that is 53000, 54000 and 60000.
        for (int i = 1; i < datesSeconds.size() && i < 3; i ++) {
            builder.append(",");
            builder.append(RETimeFormatter.timeOfDayToString(controller.getMainActivity(),
                    RETimeFormatter.REDate.fromDaySeconds(datesSeconds.get(i))));
        }

		// The joined times are inserted into the localized next_departures_today string.
		return controller.getMainActivity().getString(R.string.next_departures_today, builder.toString());
	}

	/**
	 * Resolves the clicked marker to a building first, then to a sub-POI. A marker found in
	 * neither map only gets its info window shown and nothing else happens.
	 */
	private void onMarkerClickAction(@NonNull final GoogleMap googleMap, @NonNull final Marker marker){
		marker.showInfoWindow();//show the info window for the marker
		ICampusPOI poi = this.markerIdToPOIMap.get(marker.getId()); //get the corresponding POI

                if (poi == null) {
                    poi = this.markerIdToSubPOIMap.get(marker.getId());
                    if (poi == null)
                        return;
                }
	
		// Shows the bottom popup window for the clicked building:
        if (poi instanceof CampusPOI)
		    this.showBottomPopupWindowForBuilding(marker, poi);
        else{
            // A sub-POI whose parent route is unknown gets no popup, and the method returns before
            // the camera moves.
            CampusPOISubPOI poiSub = (CampusPOISubPOI) poi;
            CampusPOI poiMain = this.subPOIIdToPOImap.get(poiSub.id);
            if (poiMain == null)
                return;
            this.showBottomPopupWindowForBuilding(marker, poiMain, poiSub);
        }
	
		//center map on the marker
		CameraPosition old = googleMap.getCameraPosition();
		// Re-centres on the marker while keeping the current zoom, tilt and bearing, so only the
		// map's position changes.
		googleMap.animateCamera(GoogleMapsUtils.createCameraPosition(marker.getPosition().latitude, marker.getPosition().longitude, old.zoom, old.tilt, old.bearing));
	}

    /**
     * Entry point for the marker listener. The click is posted as a map operation so that the
     * GoogleMap instance is at hand.
     */
    private void onMarkerClickAction(@NonNull final Marker _marker){
    	uiMapInfo.postMapOperationUIRunnable(new MapOperationRunnable() {
			@Override
			public void run(View rootViewParam, @NonNull GoogleMap googleMap) {
                onMarkerClickAction(googleMap, _marker);
			}	
		});
    }
	
	/**
	 * A sub-POI selection opens the bus schedule page. The id passed as selectedRoute is the
	 * sub-POI's own id for type 2 and null for any other type. Otherwise a selected POI opens
	 * CampusPOISubPage, but only while the school info is loaded.
	 */
	private void performInfoButtonAction(){
        if (currentlySelectedCampusPOISubPOI != null && currentlySelectedCampusPOI != null) {
            Integer selectedRoute = (currentlySelectedCampusPOISubPOI.poi_type == 2) ? currentlySelectedCampusPOISubPOI.id : null;
            openPage(new CampusPOIBusScheduleSubPage(this.mainView, currentlySelectedCampusPOI, selectedRoute));
            return;
        }

        School currentSchool = this.controller.getModel().getSchoolInfo().getSchool();

		if (this.currentlySelectedCampusPOI != null && currentSchool != null) {
			// Builds and opens the CampusPOISubPage on the MainView:

            this.openPage(new CampusPOISubPage(this.mainView, this.currentlySelectedCampusPOI, this.tourId));
		}
	}

	/*
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * Layout and Listener involvement
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 */
	@Override
	protected int getLayoutID(){
		// Layout that holds the map fragment, drawer, popup and search views.
		return R.layout.subpage_campus_map_d;
	}

	@Override
	protected int getSoftInputMode() {
		// The window pans rather than resizes when the soft keyboard opens for search.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;	
	}

	@Override
	protected void initComponents(View rootView) {
		// mapReady creates the bus icons and wires the marker, map and info-window listeners once
		// the map exists.
		this.uiMapInfo = new UIMapInfo(this.controller.getMainActivity(), R.id.subpage_campus_map_fragment) {
			/*
			 * Designate all listeners and configure the map ui
			 * @see com.dravizo.androidutils.view.uidatainfo.UIMapInfo#mapReady(GoogleMap)
			 */
			@Override
			protected void mapReady(@NonNull GoogleMap googleMap) {
				AbstractMapSubPage.this.busStopBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop_marker);
				AbstractMapSubPage.this.busIdleBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_iddle_marker);
				AbstractMapSubPage.this.busMovingBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_moving_marker);

				// Turns off the map toolbar that Google Maps shows for a selected marker.
				googleMap.getUiSettings().setMapToolbarEnabled(false);

				googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
                        onMarkerClickAction(marker);

						// Returning true consumes the click, so the map's default handling is
						// skipped and onMarkerClickAction does the info window and camera move
						// itself.
						return true;
					}
				});

				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

					@Override
					public void onMapClick(LatLng arg0) {
						// A tap on empty map clears the selection and hides the popup.
						AbstractMapSubPage.this.showBottomPopupWindowForBuilding(null, null, null);
					}
				});

                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Nothing is selected, for example after a map tap, so there is no page to
                        // open or id to log.
                        if (currentlySelectedCampusPOI == null) return;

                        // The analytics context is read before performInfoButtonAction opens a
                        // page, so the event is logged with the context of the map screen.
                        IAnalyticsAppScreen currentAnalyticsContext = controller.getCurrentAnalyticsContext();
                        performInfoButtonAction();
                        AnalyticsHandler.recordNewAppEvent(controller.getMainActivity(), currentAnalyticsContext, OLLAAppAction.CAMPUS_MAP_BUILDING_INFO_BUTTON, null, currentlySelectedCampusPOI.id);
                    }
                });
			}
		};

		this.drawerLayout = (DrawerLayout)rootView.findViewById(R.id.subpage_campus_map_drawer_layout);
		this.drawerListView = (ListView)rootView.findViewById(R.id.subpage_campus_map_drawer_layout_listview);

		View menuButton = rootView.findViewById(R.id.subpage_campus_map_menu_button);
		menuButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_MAP_MENU_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				drawerLayout.openDrawer(drawerListView);
				callback.onUIActionCompleted();
			}
		});

		// Locked closed so the drawer cannot be swiped open; with the menu button also hidden, the
		// listener above is never reached by the user.
		this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		menuButton.setVisibility(View.GONE);

		// Popup stuff:
		this.popupContainerView = rootView.findViewById(R.id.page_map_popup_container);
		AndroidUtils.createDummyInterceptingClickListener(this.popupContainerView);

		// INVISIBLE rather than GONE keeps the popup measured, so its getHeight() is valid when
		// showBottomPopupWindowForBuildingRun pads the map by it.
		this.popupContainerView.setVisibility(View.INVISIBLE);

		this.popupInfoButton = rootView.findViewById(R.id.page_map_popup_open_details_button);
		this.popupInfoButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_MAP_BUILDING_INFO_BUTTON) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
				// The info button is only reached with a selection, but the tap is ignored if the
				// selection was cleared first.
				if(AbstractMapSubPage.this.currentlySelectedCampusPOI == null){
					return;
				}
				performInfoButtonAction();
				// The selected POI's id is passed along with the completed UI action.
				callback.onUIActionCompleted(AbstractMapSubPage.this.currentlySelectedCampusPOI.id);
			}
		});

		this.popupDirectionsButton = rootView.findViewById(R.id.page_map_popup_get_directions_button);
		this.popupDirectionsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_MAP_DIRECTIONS_BUTTON) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
				if(AbstractMapSubPage.this.currentlySelectedCampusPOI == null){
					return;
				}
				// Directions go to the selected POI's coordinates. This button is hidden while a
				// sub-POI is selected.
				controller.startDirectionsIntent(AbstractMapSubPage.this.currentlySelectedCampusPOI.getLatitude(), currentlySelectedCampusPOI.getLongitude());
				callback.onUIActionCompleted();
			}
		});

		this.popupBuildingNameTextView = (TextView) rootView.findViewById(R.id.page_map_popup_building_name_textview);	
		this.popupBuildingAddressTextView = (TextView) rootView.findViewById(R.id.page_map_popup_building_address_textview);

		// init search view

		this.uiSearchInfo = new UITitleSearchInfo<ICampusPOI>(controller.getMainActivity(), this, rootView) {

			@Override
			protected void openSearch() {
				super.openSearch();
				// Opening the search also closes the drawer so the two panels do not overlap.
				drawerLayout.closeDrawer(drawerListView);
			}

			@Override
			protected void performSearch(String searchString, Callback<List<ICampusPOI>> callback) {

				Collection<ICampusPOI> searchList;
				// Snapshots both marker maps while holding markerIdToPOIMap's lock. The filter
				// below then works on a private copy, unaffected by a marker pass running
				// meanwhile.
				synchronized(AbstractMapSubPage.this.markerIdToPOIMap){
					searchList = new ArrayList<>();
					searchList.addAll(AbstractMapSubPage.this.markerIdToPOIMap.values());
					searchList.addAll(AbstractMapSubPage.this.markerIdToSubPOIMap.values());
				}

				// The query is normalized once, and POI names go through stringCachedNormalizer.
				// With an empty query poiNameDoesntMatch returns false, so every building and
				// every sub-POI without a parent stays in the results.
				String normalizedSearchString = Utils.normalizeString(searchString);

				/*
				 * sub POIs belonging to a parent POI are always removed; the others are kept
				 * when their name or short name matches the search string
				 */
				for(Iterator<ICampusPOI> it = searchList.iterator(); it.hasNext();){
					// Sub-POIs that have a parent route fall through to it.remove() without a name
					// check.
					ICampusPOI poi = it.next();
                    if (poi instanceof CampusPOI) {
                        if (!poiNameDoesntMatch(normalizedSearchString, poi))
                            continue;
                    }
                    else if (AbstractMapSubPage.this.subPOIIdToPOImap.get(poi.getId()) == null) {
                        if (!poiNameDoesntMatch(normalizedSearchString, poi))
                            continue;
                    }
                    it.remove();
				}

				// Results are returned in no particular order; searchResultListChanged sorts them.
				callback.result(new ArrayList<ICampusPOI>(searchList));
			}

			@Override
			protected void searchResultListChanged(List<ICampusPOI> filteredCampusPOIList) {
				// A null result is shown as an empty list.
				if (filteredCampusPOIList == null) {
					filteredCampusPOIList = new ArrayList<>();
				}

				sortBuildingsList(filteredCampusPOIList);

                // Rows only get this click callback on tour pages. The callback hides the keyboard
                // and opens the POI's detail page within the tour.
                Callback< ICampusPOI> campusPOIClickCallback = AbstractMapSubPage.this.tourId == null ? null : new Callback<ICampusPOI>() {
					@Override
					public void result(@Nullable ICampusPOI poi) {
						// launches new subpage to select building

						AndroidUtils.hideSoftKeyboard(AbstractMapSubPage.this.controller.getMainActivity(), searchEditText);
						AbstractMapSubPage.this.parent.openPage(new CampusPOISubPage(AbstractMapSubPage.this.mainView, (CampusPOI) poi, AbstractMapSubPage.this.tourId));
					}
				};

                // The adapter also gets every mapped POI and sub-POI, sorted by name, next to the
                // filtered list.
                List<ICampusPOI> fullListPOI = new ArrayList<>();
                fullListPOI.addAll(markerIdToPOIMap.values());
                fullListPOI.addAll(markerIdToSubPOIMap.values());

                AbstractMapSubPage.this.sortBuildingsList(fullListPOI);

				final OLLArrayAdapter<ICampusPOI> adapter = MapsUtils.createCampusPOIArrayAdapter(AbstractMapSubPage.this.controller, filteredCampusPOIList, fullListPOI, AbstractMapSubPage.this.tourId != null, campusPOIClickCallback);
				getSearchResultListView().setAdapter(adapter);

				// Row positions index this sorted filtered list, the same list handed to the
				// adapter.
				final List<ICampusPOI> campusPOIList = filteredCampusPOIList;
				getSearchResultListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
					@Override
					protected void onItemClickImpl(AdapterView<?> adapterView, View arg1, int position, long arg3, OLLAUIActionListenerCallback callback) {
						ICampusPOI clickedCampusPOI = campusPOIList.get(position);
						if(clickedCampusPOI == null){
							return;
						}
						searchListElementClicked(clickedCampusPOI, callback);
					}
				});
			}
		};
		this.uiSearchInfo.getSearchResultListView().setVisibility(View.VISIBLE);
		// The hint inserts the page title returned by getTitleString().
		this.uiSearchInfo.getSearchEditText().setHint(this.controller.getMainActivity().getString(R.string.search_in_x, getTitleString()));



		/*
		 * Refreshes the search result list once the location is known
		 */
		this.locationListener = new LocationFinderResultGetter() {
			@Override
			public void locationUpdated(Location newLocation) {
				super.locationUpdated(newLocation);

				// unregister

				controller.getMainActivity().getService().getMapManager().removeUpdates(locationListener);

				AbstractMapSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@SuppressWarnings("unchecked")
                    public void run () {
						// The adapter is null until searchResultListChanged has run, and then
						// there is nothing to redraw.
						OLLArrayAdapter<ICampusPOI> adapter = (OLLArrayAdapter<ICampusPOI>) AbstractMapSubPage.this.uiSearchInfo.getSearchResultListView().getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		};

		// Registering the listener needs the GoogleMap, so it is posted as a map operation.
		this.uiMapInfo.postMapOperationUIRunnable(new MapOperationRunnable() {
			@Override
			public void run(View rootViewParam, @NonNull GoogleMap googleMap) {
				AbstractMapSubPage.this.addLocationListener(AbstractMapSubPage.this.locationListener, googleMap);
			}
		});

		// Loads the data and draws the markers once all views and listeners above exist.
		this.refreshUI();
	}

	/**
	 * Assigned in initComponents and read by its own callback when it unregisters itself.
	 */
	private LocationFinderResultGetter locationListener;

	/*
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * Actions done on the map
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 */	

	/**
	 * shows the bottom popup window for the given campusPOI.
	 * 
	 * If a null campusPOI and campusPOISubPOI are given, the popup will be hidden and the selection cleared.
	 * 
	 * @param campusPOI
	 */
    private void showBottomPopupWindowForBuilding(Marker marker, CampusPOI campusPOI, CampusPOISubPOI campusPOISubPOI) {
		// Copied into final locals so the posted runnable captures this call's values. Passing
		// three nulls hides the popup.
		final Marker currentlySelectedMarkerParam = marker;
		final CampusPOI currentlySelectedCampusPOIParam = campusPOI;
        final CampusPOISubPOI currentlySelectedCampusPOISubPOIParam = campusPOISubPOI;

		this.uiMapInfo.postMapOperationUIRunnable(new MapOperationRunnable() {
			@Override
			public void run(View rootViewParam, @NonNull GoogleMap googleMap) {
				showBottomPopupWindowForBuildingRun(googleMap, currentlySelectedMarkerParam, currentlySelectedCampusPOIParam, currentlySelectedCampusPOISubPOIParam);
			}	
		});

	}

	/**
	 * Resolves a POI or sub-POI into the building-and-sub-POI form. A sub-POI with no known
	 * parent, or any other type, is ignored.
	 */
	private void showBottomPopupWindowForBuilding(Marker marker, ICampusPOI poi) {
        if (poi instanceof CampusPOI)
            showBottomPopupWindowForBuilding(marker, (CampusPOI) poi, null);
        else if (poi instanceof CampusPOISubPOI){
            CampusPOISubPOI poiSub = (CampusPOISubPOI) poi;
            CampusPOI poiMain = this.subPOIIdToPOImap.get(poiSub.id);
            if (poiMain == null)
                return;
            this.showBottomPopupWindowForBuilding(marker, poiMain, poiSub);
        }
    }
	
	/**
	 * This method is responsible for showing
	 * or hiding the bottom bar of the map.
	 */
    private void showBottomPopupWindowForBuildingRun(GoogleMap googleMap, Marker selectedMarker, @Nullable CampusPOI selectedPOI, @Nullable CampusPOISubPOI selectedPOISub) {
		// A non-null marker is recorded before branching, so in the hide branch its info window is
		// also closed.
		if(selectedMarker != null) {

			this.currentlySelectedMarker = selectedMarker;
		}

		if(selectedPOI == null && selectedPOISub == null) {
			// The padding reset and visibility change run only when the popup is not already
			// invisible, so repeated hides do no extra work.
			if(this.popupContainerView.getVisibility() != View.INVISIBLE){
				googleMap.setPadding(0, 0, 0, 0);
				this.popupContainerView.setVisibility(View.INVISIBLE);
			}

            if (currentlySelectedMarker != null) {
                currentlySelectedMarker.hideInfoWindow();
                currentlySelectedMarker = null;
            }

			// Clears the currently selected CampusPOI
			this.currentlySelectedMarker = null;
			this.currentlySelectedCampusPOI = null;
            this.currentlySelectedCampusPOISubPOI = null;
		}
		else {
			if(this.popupContainerView.getVisibility() != View.VISIBLE){
				// Bottom padding equal to the popup height keeps map controls and camera moves
				// clear of the area the popup covers.
				googleMap.setPadding(0, 0, 0, this.popupContainerView.getHeight());
				this.popupContainerView.setVisibility(View.VISIBLE);
			}
            if (selectedPOISub == null) {
                this.popupBuildingNameTextView.setText(selectedPOI.getName());
                // With a non-empty address, the line shows the description if there is one and the
                // address otherwise. With no address the line is hidden even when a description
                // exists.
                if (!Utils.isStringNullOrEmpty(selectedPOI.address)) {
                    this.popupBuildingAddressTextView.setVisibility(View.VISIBLE);
                    this.popupBuildingAddressTextView.setText((Utils.isStringNullOrEmpty(selectedPOI.description)) ? selectedPOI.address : selectedPOI.description);
                }
                else {
                    this.popupBuildingAddressTextView.setVisibility(View.GONE);
                    this.popupBuildingAddressTextView.setText("");
                }
            }
            else {
                this.popupBuildingNameTextView.setText(selectedPOISub.name);
                // Departure text from the sub-POI's schedule. A null or empty result hides the
                // line.
                String departuresText = getNextDepartureTimesString(selectedPOISub);
                if (!Utils.isStringNullOrEmpty(departuresText)) {
                    this.popupBuildingAddressTextView.setVisibility(View.VISIBLE);
                    this.popupBuildingAddressTextView.setText(departuresText);
                }
                else {
                    this.popupBuildingAddressTextView.setVisibility(View.GONE);
                    this.popupBuildingAddressTextView.setText("");
                }
            }

			this.currentlySelectedMarker = selectedMarker;

			// Saves the current selection:
			this.currentlySelectedCampusPOI = selectedPOI;
            this.currentlySelectedCampusPOISubPOI = selectedPOISub;

			//show info button if tourId is defined, if current poi has subpois, or if a sub poi is selected
			if((AbstractMapSubPage.this.tourId == null) && 
					((this.currentlySelectedCampusPOI==null || this.currentlySelectedCampusPOI.num_sub_pois==0) && this.currentlySelectedCampusPOISubPOI == null)){
				this.popupInfoButton.setVisibility(View.GONE);
			}else{
				this.popupInfoButton.setVisibility(View.VISIBLE);
			}
			this.popupDirectionsButton.setVisibility((this.currentlySelectedCampusPOISubPOI == null) ? View.VISIBLE : View.GONE);
		}
	}

	private boolean poiNameDoesntMatch(String searchString, ICampusPOI poi) {
        // True only for a non-empty query found in neither the normalized name nor the normalized
        // short name, so an empty query matches every POI.
        return (!Utils.isStringNullOrEmpty(searchString) && !((this.stringCachedNormalizer.normalizeString(poi.getName()).contains(searchString))
                || (this.stringCachedNormalizer.normalizeString(poi.getShortName()).contains(searchString))));
    }

	/*
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * Camera and lifecycle
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 */

	@Override
	public void kill() {
		super.kill();
		// Releases the map holder after the base page is torn down.
		this.uiMapInfo.kill();
	}

	/**
	 * Fits the camera to every given POI. A null or empty list leaves the camera unchanged.
	 */
	void moveCameraToDisplayAllPOIs(@Nullable List<ICampusPOI> list){
		/*
		 * move the camera to display all the POI
		 */
		if (list != null && !list.isEmpty()) {

			//find out the correct camera position to accomodate all the created markers
			final LatLngBounds.Builder builder = new LatLngBounds.Builder();	    

			for (ICampusPOI poi : list) {
				LatLng markerLoc = new LatLng(poi.getLatitude(), poi.getLongitude());
				builder.include(markerLoc);
			}

			// The bounds are built before posting, so changes to the list afterwards do not affect
			// the move.
			final LatLngBounds bounds = builder.build();	    

			this.uiMapInfo.postMapOperationUIRunnable(new MapOperationRunnable() {
				@Override
				public void run(View rootViewParam, @NonNull GoogleMap googleMap) {
					// The padding is a fifth of the smaller view side. For a 1080 by 1920 view
					// that is 216 pixels on each edge.
					int padding = Math.min(view.getWidth(), view.getHeight()) / 5; // offset from edges of the map in pixels
					googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
				}	
			});
		}
	}

    private void performInitialCameraMove(final School currentSchool) {
        // Posted so the camera move waits for the GoogleMap.
        this.uiMapInfo.postMapOperationUIRunnable(new MapOperationRunnable() {
            @Override
            public void run(View rootViewParam, @NonNull GoogleMap googleMap) {
                performInitialCameraMoveRun(googleMap, currentSchool);
            }
        });
    }


	/**
	 * Moves the camera to the location of the school.
	 */
	private void performInitialCameraMoveRun(@NonNull GoogleMap googleMap, School currentSchool) {
		// The posted runnable can run after the page was killed, and then it does nothing.
		if (this.killed)
			return;

		googleMap.moveCamera(GoogleMapsUtils.createCameraPosition(currentSchool.latitude, currentSchool.longitude));
	}

	/*
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 * = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
	 */

	@Override
	public void refreshUI() {
		// The wait view is shown first; the posted marker pass in refreshRun hides it.
		setWaitViewVisible(true);

		School currentSchool = this.controller.getModel().getSchoolInfo().getSchool();
		// Without school info or app configuration there is nothing to load.
		if (currentSchool == null)
			return;

		final AppConfiguration appConfig = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		if (appConfig == null)
			return;

		// The camera jumps to the school only on the first refresh of this page, so later
		// refreshes keep the user's view.
		if (!this.firstCameraMoveDone) {
			performInitialCameraMove(currentSchool);
			this.firstCameraMoveDone = true;
		}

		// refresh2 runs on the main thread.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh2(appConfig);
			}
		});
	}

	/**
	 * Uses the cached list when present. A null cache, either before the first load or after a
	 * failed one, triggers a new request.
	 */
	private void refresh2(@NonNull final AppConfiguration appConfig) {
		if (this.killed)
			return;

		if (this.rawPOIList == null) {
            performGetPOIListRequest(appConfig, new Callback<List<CampusPOI>>() {
                @Override
                public void result(@Nullable List<CampusPOI> list) {
                    AbstractMapSubPage.this.rawPOIList = list;
                    refreshRun(list);
                }
            });
        }
        else refreshRun(this.rawPOIList);
	}

    /**
     * Location types 0 and 2 become building markers, type 3 becomes bus routes, and any other
     * type is dropped. A null list gives two empty lists.
     */
    private void refreshRun(List<CampusPOI> list) {
        final List<CampusPOI> campusBuildingList = new ArrayList<>();
        final List<CampusPOI> campusBusRouteList = new ArrayList<>();

        if (list != null) {
            for (CampusPOI poi : list) {
                if (poi.location_type == 0 || poi.location_type == 2)
                    campusBuildingList.add(poi);
                else if (poi.location_type == 3)
                    campusBusRouteList.add(poi);
            }

            // Buildings are sorted by normalized name before drawing, so setMarkerIconForCampusPOI
            // sees them in name order.
            sortBuildingsList(campusBuildingList);
        }

        this.uiMapInfo.postMapOperationUIRunnable(new MapOperationRunnable() {
            @Override
            public void run(View rootViewParam, @NonNull GoogleMap googleMap) {
                if (!AbstractMapSubPage.this.killed) {
                    // A failed load closes the page. The marker pass below still runs with empty
                    // lists.
                    if (list == null)
                        closeSubPage();

                    addBuildingMarkersOnMapRun(googleMap, campusBuildingList, campusBusRouteList);
                    refreshMapElements();
                    uiSearchInfo.startSearch();
                }

               // Hidden whether or not the page was killed, so the wait view never stays up after
               // a marker pass.
               setWaitViewVisible(false);
            }
        });

    }

	/**
	 * Shows all building markers and hides all sub-POI markers. If a sub-POI was selected, the
	 * popup is then closed.
	 */
	private void refreshMapElements() {
		for (CampusPOI poi : this.markerIdToPOIMap.values()) {
			if(poi == null)
				continue;
			Marker marker = this.poiIdToMarkerMap.get(poi.id);

			if(marker == null) {
				continue;
			}

			marker.setVisible(true);
		}

        for (CampusPOISubPOI poi : this.markerIdToSubPOIMap.values()) {
            if(poi == null)
                continue;

            int id = poi.id;
			// get(id) needs a marker for every sub-POI in markerIdToSubPOIMap; the marker pass
			// fills both maps together.
			subPOIIdToMarkerMap.get(id).setVisible(false);
        }

        // Hides again the markers of sub-POIs that have a parent route.
        for (Integer id : subPOIIdToMarkerMap.keySet()) {
            CampusPOI poiParent = AbstractMapSubPage.this.subPOIIdToPOImap.get(id);
            if(poiParent == null)
                continue;

            Marker marker = AbstractMapSubPage.this.subPOIIdToMarkerMap.get(id);
            if(marker == null)
                continue;

            marker.setVisible(false);

        }
	
		// refresh popup window
		if (currentlySelectedCampusPOISubPOI != null)
            showBottomPopupWindowForBuilding(null, null, null);
	}

	/**
	 * Sorts in place by normalized name, so the list must be mutable. Names that normalize to the
	 * same string keep their order, because Collections.sort is stable.
	 */
	void sortBuildingsList(List<? extends ICampusPOI> campusBuildingList){
		Collections.sort(campusBuildingList, new Comparator<ICampusPOI>() {
			@Override
			public int compare(ICampusPOI o1, ICampusPOI o2){
				return AbstractMapSubPage.this.stringCachedNormalizer.normalizeString(o1.getName()).compareTo(AbstractMapSubPage.this.stringCachedNormalizer.normalizeString(o2.getName()));
			}
		});
	}

	private void searchListElementClicked(ICampusPOI searchListElementClickedCampusPOI, OLLAUIActionListenerCallback callback) {
		final ICampusPOI searchListElementClickedCampusPOIParam = searchListElementClickedCampusPOI;

		// Posted so the marker lookup and camera move run with the GoogleMap at hand.
		this.uiMapInfo.postMapOperationUIRunnable(new MapOperationRunnable() {
			@Override
			public void run(View rootViewParam, @NonNull GoogleMap googleMap) {
				searchListElementClickedRun(googleMap, searchListElementClickedCampusPOIParam, callback);
			}	
		});
	}
	
	/**
	 * Finds the marker by POI or sub-POI id. If no marker is found, the method returns without
	 * closing the search or completing the callback.
	 */
	private void searchListElementClickedRun(@NonNull GoogleMap googleMap, ICampusPOI searchListElementClickedCampusPOI, OLLAUIActionListenerCallback callback) {

        final Marker marker;

        if (searchListElementClickedCampusPOI instanceof CampusPOI) {
            CampusPOI poi = (CampusPOI) searchListElementClickedCampusPOI;
            marker = poiIdToMarkerMap.get(poi.id);
        }
        else if (searchListElementClickedCampusPOI instanceof CampusPOISubPOI) {
            CampusPOISubPOI poi = (CampusPOISubPOI) searchListElementClickedCampusPOI;
            marker = subPOIIdToMarkerMap.get(poi.id);
        }
        else marker = null;

		if(marker == null){
			return;
		}

        this.uiSearchInfo.closeSearch();
		marker.showInfoWindow();//show the info window for the marker
		// Only the position changes; newLatLng keeps the current zoom.
		googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));


		// Shows the corresponding bottom popup window:
		this.showBottomPopupWindowForBuilding(marker, searchListElementClickedCampusPOI);

		// Completes the UI action with the clicked element's id.
		callback.onUIActionCompleted(searchListElementClickedCampusPOI.getId());
	}
}
