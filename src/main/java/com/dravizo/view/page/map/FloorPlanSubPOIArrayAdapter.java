/*
 * Builds the list adapter for a floor plan's search results, one small row per point of interest,
 * titled with its name. Tapping a row marks that point as the current selection on the given floor
 * plan subpage, so that only its marker shows. The adapter handles row clicks itself instead of
 * leaving them to the list.
 */
package com.dravizo.view.page.map;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.List;

/**
 * The search results of a floor plan: one row per point of interest; a row shows only its marker
 * on the plan
 */
final class FloorPlanSubPOIArrayAdapter {

	/**
	 * Only a holder for the static factory, so it is never instantiated.
	 */
	private FloorPlanSubPOIArrayAdapter() {
	}

	@NonNull
	static OLLArrayAdapter<CampusPOISubPOI> create(@NonNull final OLLController controller, @NonNull List<CampusPOISubPOI> pois, @NonNull final FloorPlanSubPage floorPlanSubPage) {
		// The adapter is built on the given list, so the rows follow that list's order and size.
		return new OLLArrayAdapter<CampusPOISubPOI>(controller.getMainActivity(), android.R.layout.simple_list_item_1, pois) {
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				final CampusPOISubPOI poi = this.getItem(position);
				View row = OLLListElementDisplay.getViewForListAdapter(controller, convertView, parent, new SimpleListElementDisplay.SLEDParams.Builder()
						.setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW)
						.setTitle(poi.name));
				// Each row gets its own listener, bound to the point of interest of the row as it
				// was when the row was last bound.
				row.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
						// The selection is applied before the action is reported as completed, and
						// the point's id goes with that report.
						floorPlanSubPage.setCurrentlySelectedPOI(poi);
						callback.onUIActionCompleted(Integer.valueOf(poi.id));
					}
				});
				return row;
			}

			@Override
			protected boolean ollHasCustomClickListeners(int position) {
				// True for every position, because each row sets its own click listener in
				// ollGetView.
				return true;
			}
		};
	}
}
