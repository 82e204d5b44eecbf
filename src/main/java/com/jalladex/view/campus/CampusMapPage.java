package com.jalladex.view.campus;

import app.core.util.MapCamera;
import app.core.ui.ViewUtils;

import android.location.Location;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.jalladex.androidutils.view.map.MapFragment;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.campuspoi.CampusPoiAdapters;
import com.dravizo.controller.service.map.LocationFinderResultGetter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.edit.SearchHeader;
import com.jalladex.view.subpage.SubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The class for displaying the interactive Map page, which includes a Google Map view, a search bar on top and a side drawer.
 */
public abstract class CampusMapPage extends SubPage{

	//to normalize POIs names before comparing them with the search query
	private final Utils.StringCachedNormalizer normalizer = new Utils.StringCachedNormalizer();

	
	MapFragment mapFragment;  // stores the GoogleMap object and utils to show it

	
	private DrawerLayout drawerLayout;
	private ListView drawerListView;
	private SearchHeader<ICampusPOI> searchPanel;
	
	private BitmapDescriptor busStopIcon;
	private BitmapDescriptor busIdleIcon;
	private BitmapDescriptor busMovingIcon;
	
	private View popupContainer;                                    // popup container shown when a POI is selected
	private TextView buildingNameView, buildingAddressView;         // popup content
	private View openDetailsButton, directionsButton;               // popup action
	
	private LocationFinderResultGetter locationListener;

	
	private final boolean zoomOnLoad = true;
	private boolean schoolCentered = false;                         // controls if the school was centered
	private boolean markersLoaded = false;
	private List<CampusPOI> campusPois = null;                    // POIs loaded for this page

	
	private final Map<String, CampusPOI> poiByMarkerId = Collections.synchronizedMap(new HashMap<String, CampusPOI>());
	private final Map<String, CampusPOISubPOI> subPoiByMarkerId = Collections.synchronizedMap(new HashMap<String, CampusPOISubPOI>());
	private final Map<Integer, Marker> markerByPoiId = Collections.synchronizedMap(new HashMap<Integer, Marker>());
	private final Map<Integer, Marker> markerBySubPoiId = Collections.synchronizedMap(new HashMap<Integer, Marker>());
	private final Map<Integer, CampusPOI> parentPoiBySubPoiId = Collections.synchronizedMap(new HashMap<Integer, CampusPOI>());
	
	private Marker selectedMarker = null;                               // stores the selected marker object
	@Nullable private CampusPOI selectedPoi = null; // stores details for the selected POI
	private CampusPOISubPOI selectedSubPoi = null; // stores details for the selected sub POI
	
	private final Integer campusId;
	
	
	CampusMapPage(MainViewManager parent, Integer campusId) {
		super(parent);
		this.campusId = campusId;
	}
	  
	
	abstract void loadPois(@NonNull AppConfiguration conf,
			ResultCallback<List<CampusPOI>> callback);
	
	/**
	 * adds the POIs and the bus sub POIs to the Google Map as markers
	 * @param googleMap the Google Map instance
	 * @param poisToBeAdded the POIs to be added to the Google Map
	 * @param busPois the POIs whose bus stops and buses are added
	 */
	private void addMarkers(@NonNull GoogleMap googleMap, List<CampusPOI> poisToBeAdded, List<CampusPOI> busPois) {
		//every time you're about to publish new markers, clear the old ones first
		if (poisToBeAdded==null) poisToBeAdded = new ArrayList<CampusPOI>();
		// markerBySubPoiId and parentPoiBySubPoiId are not cleared here; they keep entries from
		// earlier loads and only get overwritten by matching sub POI ids.
		poiByMarkerId.clear();
		subPoiByMarkerId.clear();
		markerByPoiId.clear();
		googleMap.clear();

		//Generate a list of MarkerOptions based on the POIs you want to add to the Map
		for (int i=0; i<poisToBeAdded.size(); i++) {
			CampusPOI p = poisToBeAdded.get(i);
			MarkerOptions opt = new MarkerOptions();
			opt.position(new LatLng(p.getLatitude(), p.getLongitude()));
			opt.title(p.getName());

			//style the marker accordingly (see #styleMarker function)
			styleMarker(opt, i, poisToBeAdded.size());
			Marker marker = googleMap.addMarker(opt);  //add the options to the map
			
			//keep records for the marker and its properties, in case a marker is selected, we can access the details of the POI behind it
			if (marker != null) {
				poiByMarkerId.put(marker.getId(), p);
				markerByPoiId.put(p.id, marker);
			}			
		}
		
		
		// busPois must be non-null; only sub POIs of type 2 (stop) or 3 (bus) get markers, and any
		// other type is skipped.
		for (int i=0; i<busPois.size(); i++) {
			CampusPOI poi = busPois.get(i);
			
			for(CampusPOISubPOI subPoi: poi.sub_pois){
				BitmapDescriptor busIcon;
				if(subPoi.poi_type == 2){ //bus stop
					busIcon = busStopIcon;
				}else if(subPoi.poi_type == 3){ //bus
					// Buses slower than 10 get the idle icon, and 10 or faster get the moving
					// icon.
					if(subPoi.extra_info.speed < 10){
						busIcon = busIdleIcon;
					}else{
						busIcon = busMovingIcon;
					}
				}else{
					continue;
				}
				MarkerOptions opt = new MarkerOptions();
				opt.position(new LatLng(subPoi.latitude, subPoi.longitude));
				opt.title(subPoi.name);
				opt.icon(busIcon);
				
				Marker marker = googleMap.addMarker(opt); 
				if (marker != null) {
					subPoiByMarkerId.put(marker.getId(), subPoi);
					markerBySubPoiId.put(subPoi.id, marker);
				}
				
				// The parent link is recorded even if no marker was created, so popups and search
				// can still find the parent.
				parentPoiBySubPoiId.put(subPoi.id, poi);
				
			}
			
		}	
		if (!markersLoaded) {
			markersLoaded = true;
		}
	}


	/**
	 * utility function that shows the next three departures for a specific Subpoi (bus etc.)
	 * @param subPoi the subpoi we want to get the info for
	 * @return the string containing next three departure times
	 */
	private String formatNextDepartures(CampusPOISubPOI subPoi) {
		if (subPoi==null || subPoi.extra_info.schedule==null) return null;
		
		GregorianCalendar c = new GregorianCalendar();
		c.setTimeInMillis(System.currentTimeMillis());
		
		// Seconds since local midnight, e.g. 14:30:05 gives 14*3600 + 30*60 + 5 = 52205; schedule
		// entries are compared on the same scale.
		long currentCheckPoint = c.get(GregorianCalendar.HOUR_OF_DAY)*3600+c.get(GregorianCalendar.MINUTE)*60+c.get(GregorianCalendar.SECOND);
		
		int currentDayCode = c.get(GregorianCalendar.DAY_OF_WEEK);
		// The schedule is indexed by day code minus one, so getDayCodeFromGregorianCode must
		// return a 1-based code within the schedule's length.
		int[][] minutesSchedule = subPoi.extra_info.schedule[UserEvent.getDayCodeFromGregorianCode(currentDayCode)-1];
		
		// An empty schedule for today gives a "no buses" message rather than null, so the popup
		// line still shows.
		if (minutesSchedule.length==0) return controller.getMainActivity().getString(R.string.no_buses_today);
		
		List<Integer> nextMinutes = new ArrayList<Integer>();
		// Only the first value of each schedule row is read; empty rows are skipped, and times at
		// or before now are dropped.
		for (int[] a : minutesSchedule) {
			if (a.length==0) continue;
			if (a[0]<=currentCheckPoint) continue;
			nextMinutes.add(a[0]);
		}
		// All of today's departures have already passed.
		if (nextMinutes.isEmpty()) return controller.getMainActivity().getString(R.string.no_more_buses_today);
		StringBuilder formatted = new StringBuilder();
		formatted.append(RETimeFormatter.timeOfDayToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(nextMinutes.get(0))));
		// At most three departures are listed, joined by commas, and in schedule order; the list
		// is never sorted here.
		for (int i=1; (i<nextMinutes.size()) && (i<3); i++) {
			formatted.append(",");
			formatted.append(RETimeFormatter.timeOfDayToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(nextMinutes.get(i))));
		}
		
		return controller.getMainActivity().getString(R.string.next_departures_today, formatted.toString());
	}

	/**
	 * this function is triggered to show information on the popup panel behind the marker tapped
	 * @param googleMap the Google Map instance
	 * @param marker the marker tapped
	 */
	private void onMarkerTapped(@NonNull GoogleMap googleMap, @NonNull final Marker marker) {
		
		marker.showInfoWindow();

		//start by getting the poi id 
		String markerId = marker.getId();
		
		// Parent POIs are looked up first; the sub POI map is only checked when the marker is not
		// a parent POI.
		ICampusPOI poi = poiByMarkerId.get(markerId);
		
		if (poi==null) {
			poi = subPoiByMarkerId.get(markerId);
			if (poi == null){
				return;
			}
		}
		if (poi instanceof CampusPOI) {
			showPopupFor(marker, poi);
		}else {
			CampusPOISubPOI subPoi = (CampusPOISubPOI) poi;
			CampusPOI parentPoi = parentPoiBySubPoiId.get(subPoi.id);
			// A sub POI marker without a recorded parent shows no popup and leaves the camera
			// where it is.
			if (parentPoi == null) return;
			
			showPopup(marker, parentPoi, subPoi);

		}
			
		//place the camera focused on this specific marker
		CameraPosition pos  = googleMap.getCameraPosition();
		// Only the target moves; the values read from the current camera position are passed on
		// unchanged.
		googleMap.animateCamera(MapCamera.atPosition(marker.getPosition().latitude, marker.getPosition().longitude, pos.zoom, pos.tilt, pos.bearing));
	}
	
	
	@Override
	protected int getSoftInputMode() {
	    return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_map;
	}

	abstract void styleMarker(MarkerOptions opt, int i, int size);

	abstract void setMapPois(List<? extends ICampusPOI> pois);

	@Override
	protected void initComponents(View parentView) {
		mapFragment = new MapFragment(controller.getMainActivity(), R.id.subpage_campus_map_fragment) {
			@Override protected void onMapCreated(@NonNull final GoogleMap googleMap) {
				busStopIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop_marker);
				busIdleIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_iddle_marker);
				busMovingIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_moving_marker);
				
				// The map is set up here, once, when it has loaded, so the bus icons are ready
				// before any marker is added.
				googleMap.getUiSettings().setMapToolbarEnabled(false);

				googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					/**
					 * set the way the app responds to tapping a POI marker
					 */
					@Override public boolean onMarkerClick(@NonNull Marker marker) {
						selectMarker(marker);
						// Returning true marks the tap as handled by this listener.
						return true;
					}
				});
				
				//tapping the map clears the selection
				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(@NonNull LatLng arg0) {
						showPopup(null, null, null);
						
					}
				});

				//tapping the info window opens the selected POI details
				googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override public void onInfoWindowClick(@NonNull Marker arg0) {
						// The info window only opens details when a parent POI is selected.
						if (selectedPoi == null) return;
						OLLAAppContext context = controller.getDefaultAnalyticsContext();
						openSelectedPoiPage();
						AnalyticsHandler.recordNewAppEvent(controller.getMainActivity(), context, OLLAAppAction.CAMPUS_MAP_BUILDING_INFO_BUTTON, null, selectedPoi.id);
					}

				});
			}
		};

		drawerLayout = (DrawerLayout) parentView.findViewById(R.id.subpage_campus_map_drawer_layout);
		drawerListView = (ListView) parentView.findViewById(R.id.subpage_campus_map_drawer_layout_listview);

		//the menu button opens the side drawer
		View filterButton = parentView.findViewById(R.id.subpage_campus_map_menu_button);
		filterButton.setOnClickListener(new ActionClickListener(OLLAAppAction.CAMPUS_MAP_MENU_BUTTON) {
			@Override public void onClickImpl(View v, @NonNull ClickCallback callback) {
				drawerLayout.openDrawer(drawerListView);
				callback.complete();
			}
		});

		//lock the side drawer closed
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		filterButton.setVisibility(View.GONE);

		popupContainer = parentView.findViewById(R.id.page_map_popup_container);
		ViewUtils.blockClicks(popupContainer);
		
	
		// INVISIBLE rather than GONE keeps the popup laid out, so its height can be read when the
		// map padding is set.
		popupContainer.setVisibility(View.INVISIBLE);

		
		
		//set the open details button action to open POI details subpage
		openDetailsButton = parentView.findViewById(R.id.page_map_popup_open_details_button);
		openDetailsButton.setOnClickListener(new ActionClickListener(OLLAAppAction.CAMPUS_MAP_BUILDING_INFO_BUTTON) {
			@Override public void onClickImpl(View v, @NonNull ClickCallback callback) {
				if (selectedPoi == null) return;
				openSelectedPoiPage();
				callback.completeWithId(selectedPoi.id);
			}
		});

		directionsButton = parentView.findViewById(R.id.page_map_popup_get_directions_button);
		directionsButton.setOnClickListener(new ActionClickListener(OLLAAppAction.CAMPUS_MAP_DIRECTIONS_BUTTON) {
			// open the directions to the selected POI
			@Override public void onClickImpl(View v, @NonNull ClickCallback callback) {
				if (selectedPoi == null) {
					return;
				}
				controller.openDirections(selectedPoi.getLatitude(), selectedPoi.getLongitude());
				callback.complete();
			}
		});
		
		buildingNameView = (TextView) parentView.findViewById(R.id.page_map_popup_building_name_textview);
		buildingAddressView = (TextView) parentView.findViewById(R.id.page_map_popup_building_address_textview);

		//init the search panel on the map with all its specs
		searchPanel = new SearchHeader<ICampusPOI>(controller.getMainActivity(), this, parentView) {

			@Override
			protected void openSearch() {
				super.openSearch();
				drawerLayout.closeDrawer(drawerListView);
			}

			@Override protected void performSearch(final String query, final ResultCallback<List<ICampusPOI>> results) {
				List<ICampusPOI> mixedPoiList;
				// The lock on poiByMarkerId only covers that map; subPoiByMarkerId is copied under
				// the same lock, but it is not locked itself.
				synchronized (poiByMarkerId) {
					mixedPoiList = new ArrayList<ICampusPOI>();
					mixedPoiList.addAll(poiByMarkerId.values());
					mixedPoiList.addAll(subPoiByMarkerId.values());
				}
				Iterator<ICampusPOI> it = mixedPoiList.iterator();
				String normalizedQuery = Utils.normalizeString(query);
				while (it.hasNext()) {
					ICampusPOI poi = it.next();
					// sub POIs that belong to a parent POI are never listed
					boolean occursInParentPoi = !(poi instanceof CampusPOI) && parentPoiBySubPoiId.get(poi.getId()) != null;
					// matchesQuery is true for a mismatch, so an item is kept only when it is
					// listable and its name or short name contains the query.
					if (!occursInParentPoi && !matchesQuery(normalizedQuery, poi)) continue;
					it.remove();
				}
				// The results are copied again so the callback never holds the list being
				// filtered.
				results.result(new ArrayList<ICampusPOI>(mixedPoiList));
			}

			@SuppressWarnings("unchecked")
			@Override protected void searchResultListChanged(final List<ICampusPOI> pois) {
				// A null result list is treated as empty so the adapter and the row listener share
				// one non-null list.
				final List<ICampusPOI> nonNullPois = pois == null ? new ArrayList<ICampusPOI>() : pois;
				setMapPois(nonNullPois);

				// Without a campus id there is no row callback, so results cannot open a POI sub
				// page.
				ResultCallback<ICampusPOI> callback = campusId==null ? null : new ResultCallback<ICampusPOI>() {
					@Override public void result(@Nullable ICampusPOI result) {
						ViewUtils.hideKeyboard(controller.getMainActivity(), searchEditText);
						parent.pushPage(new CampusPoiSubPage(mainView, (CampusPOI) result, campusId));
					}
				};
				List<ICampusPOI> mixedPoiList = new ArrayList<ICampusPOI>();
				mixedPoiList.addAll(poiByMarkerId.values());
				mixedPoiList.addAll(subPoiByMarkerId.values());
				setMapPois(mixedPoiList);

				// The adapter gets both the filtered list and every POI and sub POI on the map.
				OLLArrayAdapter<ICampusPOI> adapter = CampusPoiAdapters.createAdapter(controller, nonNullPois, mixedPoiList, campusId != null, callback);
				getResultListView().setAdapter(adapter);

				getResultListView().setOnItemClickListener(new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
					@Override protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback) {
						// Row positions index nonNullPois, so the adapter must list rows in that
						// same order.
						ICampusPOI poi = nonNullPois.get(position);
						if (poi == null) {
							return;
						}
						selectPoi(poi, callback);
					}
				});
			}
		};
		searchPanel.getResultListView().setVisibility(View.VISIBLE);
		searchPanel.getSearchEditText().setHint(controller.getMainActivity().getString(R.string.search_in_x, getTitleString()));


		locationListener = new LocationFinderResultGetter() {
			@Override public void locationUpdated(Location deviceCurrentLocation) {
				super.locationUpdated(deviceCurrentLocation);

				// if we now have a location we don't need to keep listening to it anymore
				controller.getMainActivity().getService().getLocationController().removeUpdates(locationListener);

				// refresh the results list adapter
				controller.getMainActivity().runOnUiThread(new Runnable() {
					public void run() {
						@SuppressWarnings("unchecked")
						OLLArrayAdapter<ICampusPOI> resultsListAdapter = (OLLArrayAdapter<ICampusPOI>) searchPanel.getResultListView().getAdapter();
						if (resultsListAdapter != null) resultsListAdapter.notifyDataSetChanged();
					}
				});
			}
		};

		mapFragment.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override public void onMapReady(@Nullable View mapView, @NonNull GoogleMap googleMap) {
				addLocationListener(locationListener, googleMap);
			}
		});

		refreshUI();
	}
	
	@Override public void kill() {
		super.kill();

		//stop the Google Map utils from running
		mapFragment.destroy();
	}


	// true when the query is set and neither the name nor the short name contains it
	private boolean matchesQuery(String query, ICampusPOI poi) {
		// An empty query never counts as a mismatch, so every item passes the name test.
		return !Utils.isStringNullOrEmpty(query) && !normalizer.normalizeString(poi.getName()).contains(query) && !normalizer.normalizeString(poi.getShortName()).contains(query);
	}

	@Override public void refreshUI() {
		// The wait view stays visible if the school or configuration is missing, because these
		// early returns never hide it.
		setWaitViewVisible(true);

		School school = controller.getModel().getSchoolSession().getSchool();
		if (school == null) return;

		final AppConfiguration conf = controller.getModel().getSchoolSession().getConfiguration();
		if (conf == null) return;

		//center the map on the selected school
		if (!schoolCentered) {
			centerOnSchool(school);
			schoolCentered = true;
		}

		//start fetching POIs information
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override public void run() {
				loadCampusPois(conf);
			}
		});
	}


	private void centerOnSchool(final School school) {
		//set camera to school position, ready for when POIs are ready
		mapFragment.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override public void onMapReady(@Nullable View mapView, @NonNull GoogleMap googleMap) {
				moveCameraTo(googleMap, school);
			}
		});
	}

	private void moveCameraTo(@NonNull GoogleMap googleMap, School school) {
		if (killed) return;
		googleMap.moveCamera(MapCamera.atLocation(school.latitude, school.longitude));
	}

	private void loadCampusPois(@NonNull AppConfiguration conf) {
		if (killed) return;
		// POIs are fetched once and then cached; a null result leaves the cache empty, so the next
		// refresh fetches again.
		if (campusPois == null) {
			loadPois(conf, new ResultCallback<List<CampusPOI>>() {
				@Override public void result(@Nullable List<CampusPOI> result) {
						campusPois = result;
						showCampusPois(result);
				}
			});
		}else{
			showCampusPois(campusPois);
		}
	}

	private void refreshMarkerVisibility(){
		for(CampusPOI poi: poiByMarkerId.values()){
			if (poi==null) continue;
			Marker marker = markerByPoiId.get(poi.id);
			if (marker==null) continue;
			// Parent POI markers are always shown, and all sub POI markers are hidden below.
			marker.setVisible(true);
		}
		//hide subPois marker by default 
		for(CampusPOISubPOI subPoi: subPoiByMarkerId.values()){
			if (subPoi==null) continue;
			int id = subPoi.id;
			Marker marker = markerBySubPoiId.get(id);
			if (marker==null) continue;
			marker.setVisible(false);
		}

		//hide the sub POI markers that have a parent POI
		for (Integer subPoiId : markerBySubPoiId.keySet()) {
			CampusPOI parentPoi = parentPoiBySubPoiId.get(subPoiId);
			if(parentPoi == null) continue;
			Marker busMarker = markerBySubPoiId.get(subPoiId);
			if (busMarker==null) continue;
			busMarker.setVisible(false);
		}
		
		// A popup for a sub POI is closed, because its marker was just hidden.
		if(selectedSubPoi != null){
			showPopup(null, null, null);
		}

	}

	private void showCampusPois(final List<CampusPOI> pois) {
		final List<CampusPOI> pointPois = new ArrayList<CampusPOI>();
		final List<CampusPOI> busPois = new ArrayList<CampusPOI>();
		
		if(pois != null){
			for(CampusPOI poi: pois){
				// location types 0 and 2 are shown as markers, type 3 holds the bus sub POIs
				if(poi.location_type == 0 || poi.location_type == 2){
					pointPois.add(poi);
				}else if(poi.location_type == 3){
					busPois.add(poi);
				}
			}
			// setMapPois only runs when POIs were loaded; a null load leaves the earlier list in
			// place.
			setMapPois(pointPois);
		}
		
		mapFragment.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override public void onMapReady(@Nullable View mapView, @NonNull final GoogleMap googleMap) {
				if (!killed) {
					// A failed load closes the page, but the rest of the callback still runs with
					// empty lists.
					if (pois == null) {
						closeSubPage();
					}
					addMarkers(googleMap, pointPois, busPois);
					
					refreshMarkerVisibility();

					if (zoomOnLoad) {
						searchPanel.startSearch();
					}
				}
				// The wait view is hidden even when the page was killed.
				setWaitViewVisible(false);
			}
		});
	}
	
	private void selectPoi(final ICampusPOI poi, final ClickCallback callback) {
		mapFragment.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override public void onMapReady(@Nullable View mapView, @NonNull final GoogleMap googleMap) {
				focusPoi(googleMap, poi, callback);
			}
		});
	}

	private void focusPoi(@NonNull GoogleMap googleMap, ICampusPOI poi, final ClickCallback callback) {
		Marker marker = null;
		if (poi instanceof CampusPOI) {
			CampusPOI campusPoi = (CampusPOI) poi;
			marker = markerByPoiId.get(campusPoi.id);
		}else if(poi instanceof CampusPOISubPOI) {
			CampusPOISubPOI subPoi = (CampusPOISubPOI) poi;
			marker = markerBySubPoiId.get(subPoi.id);
		}
		// A POI with no marker on the map is ignored, so the search stays open and the callback is
		// never completed.
		if (marker == null)return;
		
		searchPanel.closeSearch();
		marker.showInfoWindow();
		
		googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		showPopupFor(marker, poi);
		// The callback is completed only after the camera has moved and the popup has been
		// requested.
		callback.completeWithId(poi.getId());
	}
	
	
	private void showPopupFor(Marker marker, ICampusPOI poi) {
		if (poi instanceof CampusPOI) {
			showPopup(marker, (CampusPOI) poi, null);
		}else if(poi instanceof CampusPOISubPOI) {
			CampusPOISubPOI subPoi = (CampusPOISubPOI) poi;
			CampusPOI parentPoi = parentPoiBySubPoiId.get(subPoi.id);
			if (parentPoi != null){
				showPopup(marker, parentPoi, subPoi);
			}
		}		
	}

	/**
	 * show the details popup on the top of the page
	 * @param marker the marker selected
	 * @param campusPOI the parent POI to be displayed
	 * @param subPoi the sub POI to be displayed
	 */
	private void showPopup(final Marker marker, final CampusPOI campusPOI, final CampusPOISubPOI subPoi) {
		mapFragment.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override public void onMapReady(@Nullable View mapView, @NonNull final GoogleMap googleMap) {
				updatePopup(googleMap, marker, campusPOI, subPoi);
	        }
	    });
	}

	/**
	 * update details popup's content
	 * @param googleMap the Google Map instance
	 * @param marker the marker selected
	 * @param campusPOI the parent POI for this marker
	 * @param subPoi the sub POI for this marker
	 */	
	private void updatePopup(@NonNull final GoogleMap googleMap, final Marker marker, @Nullable CampusPOI campusPOI, @Nullable CampusPOISubPOI subPoi) {
		// The marker is recorded first so that a hide call with a null marker can still act on the
		// earlier selection.
		if (marker != null) selectedMarker = marker;
		

		if (campusPOI==null && subPoi==null) {
			//hide the popup name, detail and buttons
			if (popupContainer.getVisibility()!=View.INVISIBLE) {
				// Padding is reset only when the popup was showing, which keeps repeated hides
				// from touching the map.
				googleMap.setPadding(0, 0, 0, 0);
				popupContainer.setVisibility(View.INVISIBLE);
			}

			if (selectedMarker!=null) selectedMarker.hideInfoWindow();
			selectedMarker = null;
			selectedPoi = null;
			selectedSubPoi = null;
			return;
		}
		
		
		if (popupContainer.getVisibility()!=View.VISIBLE) {
			// Bottom padding equal to the popup's height keeps map controls and camera moves clear
			// of the popup.
			googleMap.setPadding(0, 0, 0, popupContainer.getHeight());
			popupContainer.setVisibility(View.VISIBLE);
		}
		
		if(subPoi == null){		
			//set your popup's title to the name of the parentPOI
			buildingNameView.setText(campusPOI.getName());
			//show the description when there is one, otherwise the address
			if (!Utils.isStringNullOrEmpty(campusPOI.address)) {
				buildingAddressView.setVisibility(View.VISIBLE);
				// A description, when present, replaces the address, but only while an address
				// exists; without an address neither is shown.
				if (Utils.isStringNullOrEmpty(campusPOI.description)) buildingAddressView.setText(campusPOI.address); else buildingAddressView.setText(campusPOI.description);
			} else {
				buildingAddressView.setVisibility(View.GONE);
				buildingAddressView.setText("");
			}
		} else {
			//updated the title and details text
			buildingNameView.setText(subPoi.name);
			//only show bus schedule time if there is one for today
			String nextSlot = formatNextDepartures(subPoi);
			if (!Utils.isStringNullOrEmpty(nextSlot)) {
				buildingAddressView.setVisibility(View.VISIBLE);
				buildingAddressView.setText(nextSlot);
			} else {
				buildingAddressView.setVisibility(View.GONE);
				buildingAddressView.setText("");
			}
		}

		//update the global selected marker/poi for further use
		selectedMarker = marker;
		selectedPoi = campusPOI;
		selectedSubPoi = subPoi;

		//update visibility of action buttons depending on the context
		if ( (campusId==null && ((campusPOI==null||campusPOI.num_sub_pois==0) &&subPoi==null)))  openDetailsButton.setVisibility(View.GONE); else  openDetailsButton.setVisibility(View.VISIBLE);
		// Directions are offered only for parent POIs, never while a sub POI is selected.
		directionsButton.setVisibility(selectedSubPoi!=null ? View.GONE : View.VISIBLE);
	}


	void zoomToPois(@Nullable List<ICampusPOI> results) {
		if (results == null || results.isEmpty()) return;
		final LatLngBounds.Builder bc = new LatLngBounds.Builder();
		for (ICampusPOI ctr : results) bc.include(new LatLng(ctr.getLatitude(), ctr.getLongitude()));
		final LatLngBounds lb = bc.build();
		mapFragment.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override public void onMapReady(@Nullable View mapView, @NonNull final GoogleMap googleMap) {
				// The bounds padding is a fifth of the smaller view side, for example 216 px on a
				// 1080 x 1920 view.
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(lb, Math.min(view.getWidth(), view.getHeight()) / 5));
			}
		});
	}

	private void selectMarker(@NonNull final Marker marker) {
		mapFragment.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override public void onMapReady(@Nullable View mapView, @NonNull GoogleMap googleMap) {
				onMarkerTapped(googleMap, marker);
			}
		});

	}

	private void openSelectedPoiPage() {
		
		// Details never open while a sub POI is selected.
		if((selectedSubPoi != null && selectedPoi != null)){
			return;
		}
		School school = controller.getModel().getSchoolSession().getSchool();
		if (selectedPoi == null || school == null) return;
		// A school must be in the session even though only the POI and campus id are passed on.
		openPage(new CampusPoiSubPage(mainView, selectedPoi, campusId));
	}

}
