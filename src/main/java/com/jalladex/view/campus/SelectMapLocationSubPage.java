/*
 * Lets the user pick a location on a map and hands it to a subclass through onLocationSelected.
 * refreshUI closes the page when there is no user, school or app configuration; otherwise it
 * centers the map on the school and loads the campus POIs into allPois. The search bar filters
 * that list by name, and choosing a result moves the camera to that POI. Validation reads the
 * camera's center, so the chosen point is wherever the map was last left, and combines the
 * building and room fields into a name. The destroyed flag, set in kill, stops pending map and
 * network callbacks from touching the page afterwards.
 */
package com.jalladex.view.campus;

import app.core.util.MapCamera;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.jalladex.androidutils.view.map.MapFragment;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.jalladex.controller.service.campuspoi.CampusPoiAdapters;
import com.dravizo.controller.service.map.LocationFinderResultGetter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

import app.core.ui.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SelectMapLocationSubPage extends SubPage {

	/**
	 * Attached to the map once it is created, and removed from the location controller in kill.
	 */
	private LocationFinderResultGetter locationListener;
	private MapFragment mapFragment;
	private EditText buildingNameEdit;
	private TextView roomView;
	/**
	 * Filled by the POI request in refreshUI and read by every search; each reload replaces it in
	 * full.
	 */
	private final List<CampusPOI> allPois = new ArrayList<>();
	private UISearchInfo<ICampusPOI> searchBar;
	private ListView resultsList;
	
	
	private boolean destroyed = false;
	
	public SelectMapLocationSubPage(MainViewManager mainView) {
		super(mainView);
	}

	@NonNull
	@Override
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
	public void initComponents(View view) {
		locationListener = new LocationFinderResultGetter();
		buildingNameEdit = (EditText)view.findViewById(R.id.subpage_select_map_location_building_name_textview);
		roomView = (TextView)view.findViewById(R.id.subpage_select_map_location_building_room_textview);
		// The listener can only be attached once the map exists, so it is added in onMapCreated
		// rather than here.
		mapFragment = new MapFragment(controller.getActivity(), R.id.subpage_select_map_location_map_fragment) {
			@Override
			protected void onMapCreated(@NonNull GoogleMap map) {
				addLocationListener(locationListener, map);
			}
		};
		resultsList = (ListView)view.findViewById(R.id.subpage_select_map_location_results_list);
		
		searchBar = new UISearchInfo<ICampusPOI>(controller.getActivity(), view,
				1, R.id.subpage_select_map_location_building_name_textview, -1, -1) {

			@Override
			protected void performSearch(String query, Callback<List<ICampusPOI>> callback) {
				List<ICampusPOI> results = new ArrayList<>();
				for (CampusPOI poi : allPois) {
					// Matches when the normalized name contains the normalized query anywhere;
					// since every string contains the empty string, an empty normalized query
					// matches every POI.
					if (Utils.normalizeString(poi.name).contains(Utils.normalizeString(query))) {
						results.add(poi);
					}
				}
				
				callback.result(results);
			}

			@Override
			protected void searchResultListChanged(List<ICampusPOI> results) {
				// INVISIBLE hides the list but keeps its space in the layout.
				if (results == null || results.isEmpty()) {
					resultsList.setVisibility(View.INVISIBLE);
				} else {
					resultsList.setVisibility(View.VISIBLE);
					showResults(results);
				}
			}
		};
		
		// Loading starts only after every view and the map fragment exist, because refreshUI uses
		// them.
		refreshUI();
	}

	
	private void showResults(final List<ICampusPOI> results) {
		// Sorts the caller's list in place, and the adapter is built from that same list, so a
		// row's position indexes the same POI in results.
		Collections.sort(results, new Comparator<ICampusPOI>() {
			@Override
			public int compare(ICampusPOI poi0, ICampusPOI poi1) {
				return Utils.compareObjects(poi0.getName(), poi1.getName());
			}
		});
		OLLArrayAdapter<ICampusPOI> adapter = CampusPoiAdapters.createAdapter(controller, results, results, false, null);
		
		resultsList.setAdapter(adapter);
		resultsList.setOnItemClickListener(new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, final int position, long id, final ClickCallback callback) {
				// Row handling waits for the map, so a tap made before the map is ready takes
				// effect once it is.
				mapFragment.runWhenReady(new MapFragment.MapReadyCallback() {
					@Override
					public void onMapReady(@Nullable View v, @NonNull final GoogleMap map) {
						resultsList.setVisibility(View.INVISIBLE);
						ViewUtils.hideKeyboard(controller.getActivity(), SelectMapLocationSubPage.this.view);
						final ICampusPOI poi = results.get(position);
						// Setting the text without running a search keeps the results list from
						// reopening with new matches.
						searchBar.setSearchTextWithoutTriggeringSearch(poi.getName());
						map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(poi.getLatitude(), poi.getLongitude())));
						callback.completeWithId(poi.getId());
					}
				});
			}
		});
	}
	
	
	
	@Override
	protected void actionValidateButton(@NonNull final ClickCallback callback) {
		mapFragment.runWhenReady(new MapFragment.MapReadyCallback() {
			@Override
			public void onMapReady(@Nullable View v, @NonNull GoogleMap map) {
				String buildingName = buildingNameEdit.getText().toString();
				String buildingRoom = roomView.getText().toString();
				// The camera target is the map's center, so after a result is chosen it is that
				// POI unless the user has panned since.
				final double latitude = map.getCameraPosition().target.latitude;
				final double longitude = map.getCameraPosition().target.longitude;
				
				closeSubPage();
				
				// A room is appended in parentheses only when present: building Hall and room 204
				// give Hall (204), and an empty room gives just Hall.
				String locationName = buildingName + ("".equals(buildingRoom) ?
						"" : " (" + buildingRoom + ")");
				onLocationSelected(locationName, latitude, longitude);
				
				callback.complete();
			}
		});
	}
	
	@Override
	public void kill() {
		// Set first so that callbacks already queued see it and return.
		destroyed = true;
		
		controller.getActivity().getService().getLocationController().removeUpdates(locationListener);
		mapFragment.destroy();
	}
	
	@Override
	public void refreshUI() {
		// Any missing user, school or configuration closes the page, because the camera move and
		// the POI request below depend on them.
		if (controller.getUserController().getCurrentUser() == null) {
			closeSubPage();
			return;
		}
		
		final School school = controller.getModel().getSchoolSession().getSchool();
		if (school == null) {
			closeSubPage();
			return;
		}
		
		final AppConfiguration appConf = controller.getModel().getSchoolSession().getConfiguration();
		if (appConf == null) {
			closeSubPage();
			return;
		}
		
		// The camera move is posted to the UI thread and deferred until the map is ready; the
		// destroyed check covers a kill in between.
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (destroyed) return;
				mapFragment.runWhenReady(new MapFragment.MapReadyCallback() {
					@Override
					public void onMapReady(@Nullable View v, @NonNull GoogleMap map) {
						map.moveCamera(MapCamera.atLocation(school.latitude, school.longitude));
					}
				});
			}
		});
		
		// Asks for page 1, with the count taken from num_campus_pois in the app configuration.
		controller.getAccountController().getCampusPois(1, appConf.service_status.num_campus_pois, "0", new GetRequestCallBack<ResourcesListResource<CampusPOI>>() {
			@Override
			protected void requestResult(final ResourcesListResource<CampusPOI> resource) {
				// Checked both before posting and inside the posted task, because kill may run in
				// between.
				if (destroyed) return;
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (destroyed) return;
						
						allPois.clear();
						// A null resource leaves the list empty, so searches find nothing until
						// the next refresh.
						if (resource != null) {
							allPois.addAll(resource.resourcesList);
						}
						
						String txt = buildingNameEdit.getText().toString();
						ViewUtils.setEditTextContent(buildingNameEdit, txt);
					}
				});
			}
		});
	}
	
	
	/**
	 * Called after the page has closed, with the combined name and the coordinates of the map's
	 * center.
	 */
	protected abstract void onLocationSelected(String locationName, double latitude, double longitude);
	
}
