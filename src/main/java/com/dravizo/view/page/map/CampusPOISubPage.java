/*
 * Opens with the POI it was given and adds a tour header above an initially empty floor list, then
 * fetches the full POI by its ID and the tour ID. When the fetch answers, the full object replaces
 * the field and refreshUI redraws the header and the floor list; a null answer closes the page.
 * Floor rows open the floor plan page for that floor, and clicks on the header row are ignored by
 * a type check.
 */
package com.dravizo.view.page.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Details of a building or tour point of interest: its tour header (media, description, tips) and
 * the list of its floors, each opening the floor plan
 */
public class CampusPOISubPage extends AbstractSubPage {

	/**
	 * Not final: it starts as the POI passed in and is replaced by the fully fetched one, which
	 * refreshUIRun then reads.
	 */
	@NonNull
	private CampusPOI campusPOI;
	//the tour the POI is shown for, null if none
	@Nullable
	private final Integer tourId;

	/**
	 * Built from the initial POI in initComponents and updated with the full one on each refresh.
	 */
	protected CampusPOIHeader tourHeader;
	protected ListView poiListView;
	protected FrameLayout mainContainer;

	private OLLArrayAdapter<CampusPOISubPOI> floorsListAdapter;

	CampusPOISubPage(@NonNull MainView mainView, @NonNull CampusPOI campusPOI, @Nullable Integer tourId) {
		super(mainView);
		this.campusPOI = campusPOI;
		this.tourId = tourId;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_POI_DETAILS;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_poi;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.building_details;
	}

	@Override
	public String getPageUniqueID() {
		// Each POI gets its own page ID; for example, POI 42 gets the base ID plus "_42".
		return super.getPageUniqueID() + "_" + this.campusPOI.id;
	}

	/**
	 * Fetches the POI with all its details (floors, tour data)
	 */
	protected void getFullCampusPOIObject(@NonNull final Callback<CampusPOI> poiCallback) {
		// The request uses the ID of the current POI object, and the tour ID is passed even when
		// it is null.
		this.controller.getWebserviceAPISubController().getCampusPOI(this.campusPOI.id, this.tourId, new GetRequestCallBack<CampusPOI>() {
			@Override
			protected void requestResult(@Nullable CampusPOI poi) {
				poiCallback.result(poi);
			}
		});
	}

	@Override
	protected void initComponents(View rootView) {
		this.mainContainer = (FrameLayout) rootView.findViewById(R.id.subpage_campus_poi_main_container);
		this.poiListView = (ListView) rootView.findViewById(R.id.subpage_campus_poi_floors_listview);
		this.tourHeader = new CampusPOIHeader(this.mainView, this.poiListView, this.campusPOI);
		// The header is a list header row, so it scrolls with the floors and takes position 0;
		// floor rows start at position 1.
		this.poiListView.addHeaderView(this.tourHeader.getTourHeaderView());

		this.floorsListAdapter = new OLLArrayAdapter<>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1);
		this.poiListView.setAdapter(this.floorsListAdapter);
		this.poiListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback) {
				Object item = CampusPOISubPage.this.poiListView.getItemAtPosition(position);
				// A header click yields an item that is not a floor, so it opens nothing.
				if (item instanceof CampusPOISubPOI) {
					CampusPOISubPOI floor = (CampusPOISubPOI) item;
					openPage(new FloorPlanSubPage(CampusPOISubPage.this.mainView, CampusPOISubPage.this.campusPOI, floor.floor_num, floor.name));
					// Completes the UI action with the floor ID boxed as an Integer.
					callback.onUIActionCompleted(Integer.valueOf(floor.id));
				}
			}
		});

		this.getFullCampusPOIObject(new Callback<CampusPOI>() {
			@Override
			public void result(@Nullable CampusPOI poi) {
				// A failed fetch closes the page instead of leaving the partial POI on screen.
				if (poi == null) {
					closeSubPage();
					return;
				}
				CampusPOISubPage.this.campusPOI = poi;
				refreshUI();
			}
		});
	}

	@Override
	protected void refreshUIRun() {
		this.tourHeader.updateContentWithBuilding(this.campusPOI);

		//the floors are the container sub POIs
		this.floorsListAdapter.clear();
		// Only sub POIs that are just containers count as floors; the other sub POIs are left out.
		// Clearing the adapter first keeps repeated refreshes from adding duplicate rows.
		for (CampusPOISubPOI subPOI : this.campusPOI.sub_pois) {
			if (subPOI.isJustContainer()) {
				this.floorsListAdapter.add(subPOI);
			}
		}
		this.floorsListAdapter.notifyDataSetChanged();
		// Hides the wait view only after the header and the list have been rebuilt.
		this.setWaitViewVisible(false);
	}
}
