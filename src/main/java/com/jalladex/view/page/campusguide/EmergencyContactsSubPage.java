/*
 * Lists emergency contacts in a recycler view, one UIBEmergencyContact block per campus service
 * passed to the constructor. The list is fixed at construction and rendered once in
 * initComponents, and the page reports the campus security analytics context.
 */
package com.jalladex.view.page.campusguide;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.UIBlockAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBEmergencyContact;

import java.util.List;

public class EmergencyContactsSubPage extends SubPage {
	
	//***************************************
	// VARIABLES
	//***************************************
	@NonNull private final List<CampusService> campusServices;
	//***************************************
	// CONSTRUCTOR AND INITIALIZATION
	//***************************************

	public EmergencyContactsSubPage(MainViewManager mainView, @NonNull List<CampusService> campusServices) {
		super(mainView);
		// The list is kept by reference and read only when initComponents builds the adapter.
		this.campusServices = campusServices;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.CAMPUS_SECURITY; }
	
	@Override
	protected int getLayoutID() { return R.layout.subpage_emergency_contacts; }

	@Override
	protected int getTitleStringResId() { return R.string.title_emergency_contacts; }

	@Override
	protected void initComponents(View rootView) {
		final RecyclerView recyclerView = rootView.findViewById(R.id.subpage_emergency_contacts_list_view);
		final UIBlockAdapter adapter = new UIBlockAdapter(controller.getActivity(), UIBEmergencyContact.Params.class);
		// Blocks follow the order of the given list, and an empty list gives an empty adapter.
		// Each service gets its own Params instance, built against the activity.
		for (CampusService campusService : campusServices) {
			final UIBEmergencyContact.Params param = new UIBEmergencyContact.Params(controller.getActivity());
			adapter.addItem(param.setCampusService(campusService));
		}
		recyclerView.setAdapter(adapter);
	}

}
