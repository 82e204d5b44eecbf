/*
 * Landing menu for the health area that rebuilds its rows from the school session each time it is
 * shown. Each of up to four rows (campus pass, assessment history, location log, testing centers)
 * appears only when its session flag is set or its link exists. Rows open their target page or
 * link through their own click listener, which is why the adapter-level item listener is cleared
 * after the base components are set up.
 */
package com.jalladex.view.health;

import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.BaseRecyclerAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.campuslinks.CampusLinkListPage;
import com.jalladex.view.subpage2.ListSubPage;
import com.jalladex.view.uicomponents.UIBlockAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBLeftIconRowItem;

import app.core.session.SchoolSession;

public class HealthAndWellnessPage extends ListSubPage {
	
	public HealthAndWellnessPage(@NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	@Override
	protected @NonNull BaseRecyclerAdapter createAdapter() {
		return new UIBlockAdapter(controller.getActivity(), UIBLeftIconRowItem.Params.class);
	}
	
	@Override
	protected void initComponents(View view) {
		super.initComponents(view);
		// Each row carries its own click listener, which the list's item listener would replace.
		adapter.setItemClickListener(null);
	}
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.HEALTH_AND_WELLNESS_HOME;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.health_and_wellness;
	}
	
	/**
	 * The list is rebuilt on every add rather than once at creation, so rows follow the current
	 * session flags each time the page returns to view.
	 */
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		final SchoolSession session = controller.getDataSource().getSchoolSession();
		// Clearing first keeps repeated viewAdded calls from stacking duplicate rows; with every
		// flag off and no link the list ends up empty.
		adapter.clear();
		
		// Rows are added in a fixed order (pass, history, location log, testing centers), so the
		// on-screen order does not depend on which flags are enabled.
		if (session.isHealthPassEnabled()) {
			adapter.addItem(new UIBLeftIconRowItem.Params(controller.getActivity())
				.setTitle(R.string.my_campus_pass)
				.setIconImageResId(R.drawable.ic_health_pass)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						// The target page gets the same MainViewManager, so it opens within this
						// page's view stack.
						openPage(new HealthPassPage(mainView));
						callback.complete();
					}
				})
			);
		}
		
		if (session.isAssessmentHistoryEnabled()) {
			adapter.addItem(new UIBLeftIconRowItem.Params(controller.getActivity())
				.setTitle(R.string.assessment_history)
				.setIconImageResId(R.drawable.ic_health_history)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						openPage(new AssessmentHistoryPage(mainView));
						callback.complete();
					}
				})
			);
		}
		
		if (session.isLocationLogEnabled()) {
			adapter.addItem(new UIBLeftIconRowItem.Params(controller.getActivity())
				.setTitle(R.string.location_log)
				.setIconImageResId(R.drawable.ic_health_contact)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						openPage(new HealthContactLogPage(mainView));
						callback.complete();
					}
				})
			);
		}
		
		// The link is read once per rebuild and held in a final local so the click listener opens
		// the link seen at build time, not a later session value.
		final CampusLink campusLink = session.getTestingCentersLink();
		if (campusLink != null) {
			adapter.addItem(new UIBLeftIconRowItem.Params(controller.getActivity())
				.setTitle(R.string.testing_centers)
				.setIconImageResId(R.drawable.ic_health_testing)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						CampusLinkListPage.openLink(mainView, campusLink);
						callback.complete();
					}
				})
			);
		}
		// A single change notification after all additions refreshes the list once instead of per
		// row.
		adapter.notifyDataSetChanged();
	}
}
