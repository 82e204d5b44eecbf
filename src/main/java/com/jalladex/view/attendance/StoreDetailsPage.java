/*
 * Loads a store for its name, then the user's attended events at that store, and hands the
 * callback a summary of those events with no providers. The two requests run one after the other,
 * and the callback gets null if either fails.
 */
package com.jalladex.view.attendance;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's attendance at a store's events, under the store's name.
 */
public class StoreDetailsPage extends AbstractAttendanceSummaryLoader {
	
	private final int storeId;
	
	public StoreDetailsPage(@NonNull MainViewManager mainView, int storeId) {
		super(mainView);
		this.storeId = storeId;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.STORE_ATTENDANCE_SUMMARY; }
	
	@Override
	protected void loadSummaryData(final ResultCallback<Tuple2<String, List<Object>>> callback) {
		// The store is fetched only for its name, which titles the summary.
		controller.getAccountController().getStore(storeId, new GetRequestCallBack<Store>() {
			@Override protected void requestResult(@Nullable final Store store) {
				if (store == null) {
					callback.result(null);
					return;
				}
				// This request starts only once the store has loaded.
				controller.getAccountController().getAttendedEventsForStore(storeId, new GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>>() {
					@Override protected void requestResult(@Nullable ResourcesListResource<UnifiedAttendanceLog> logs) {
						// A failed events request gives null, not an empty summary. The provider
						// list is always empty, so only event rows are built.
						callback.result(logs == null ? null : buildSummaryData(store.name, logs.resourcesList, new ArrayList<CampusServiceProvider>()));
					}
				});
			}
		});
	}
}
