/*
 * The campus-wide deals list: the StoreDealsPage with no store, since getStore gives null, and
 * with the campus deals list as its analytics context.
 */
package com.jalladex.view.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.jalladex.view.MainViewManager;

/**
 * The deals of every store of the campus.
 */
public class DealsPage extends StoreDealsPage {
	
	public DealsPage(@NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	@Nullable
	@Override
	protected Store getStore() { return null; }
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.CAMPUS_DEALS_LIST; }
}
