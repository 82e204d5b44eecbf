/*
 * Shows a campus POI's details: a header bound at once from the POI passed in, with a list below
 * it. initComponents creates the header and then fetches a fresh copy of the POI by its id and the
 * tour id. A null result closes the page; otherwise the fresh POI is rebound to the same header on
 * the UI thread and the wait view is hidden.
 */
package com.jalladex.view.campus;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

public class CampusPoiSubPage extends SubPage {

	private final CampusPOI poi;
	private final Integer tourId;
	
	private ListView floorsList;
	
	private CampusPoiHeader header;
	
	CampusPoiSubPage(MainViewManager mainView, CampusPOI poi, Integer tourId) {
		super(mainView);
		
		this.poi = poi;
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
	protected void initComponents(View view) {
		floorsList = (ListView)view.findViewById(R.id.subpage_campus_poi_floors_listview);
		
		// The header must exist before fetchAndShow runs, because showPoi rebinds it.
		header = new CampusPoiHeader(mainView, floorsList, poi);
		floorsList.addHeaderView(header.getHeaderView());
		
	    // We load data
        fetchAndShow();
	}
	
	
	
	
	private void loadPoi(final ResultCallback<CampusPOI> callback) {
	    controller.getAccountController().getCampusPoi(poi.id, tourId, new GetRequestCallBack<CampusPOI>(){
            @Override
            public void requestResult(CampusPOI poi) {
                callback.result(poi);
            }
        });
	}
	
	private void fetchAndShow() {
		loadPoi(new ResultCallback<CampusPOI>() {
			@Override
			public void result(@Nullable final CampusPOI poi) {
			    // A null result means there is nothing to show, so the page closes instead of
			    // keeping the initial data.
			    if (poi == null) {
			        closeSubPage();
			    } else {
	                // The request callback may arrive off the UI thread, so the view updates are
	                // posted to it.
	                controller.getActivity().runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        showPoi(poi);
	                        setWaitViewVisible(false);
	                    }
	                });
			    }
			}
		});
	}
	
	private void showPoi(CampusPOI poi) {
	    // The fetch can finish after the page is killed, and its views are then left untouched.
	    if (killed) return;
	    
	    // Rebinding happens before the type check, so the header updates for every location type.
	    header.bindPoi(poi);
	    
	    // Only these location types get a floors list
	    switch (poi.location_type) {
	        case 0:
	        case 2:
	            break;
	            
	        default:
	            return;
	    }
	    
        // The adapter is created with no items and the platform's single-text-row layout.
        OLLArrayAdapter<String> adapter = new OLLArrayAdapter<>(controller.getActivity(), android.R.layout.simple_list_item_1);
	    
	    floorsList.setAdapter(adapter);
	}
	
	
}
