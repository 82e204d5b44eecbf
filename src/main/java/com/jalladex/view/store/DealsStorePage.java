/*
 * The deals list for one store: the StoreDealsPage with the store it was opened for, and with the
 * store deals list as its analytics context.
 */
package com.jalladex.view.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.jalladex.view.MainViewManager;

/**
 * The deals of one store.
 */
class DealsStorePage extends StoreDealsPage {
	
	/**
	 * Set once in the constructor and returned by every getStore call.
	 */
	@NonNull private final Store store;
	
	DealsStorePage(@NonNull MainViewManager mainView, @NonNull Store store) {
		super(mainView);
		this.store = store;
	}
	
	@Nullable
	@Override
	protected Store getStore() { return store; }
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.STORE_DEALS_LIST; }
}
