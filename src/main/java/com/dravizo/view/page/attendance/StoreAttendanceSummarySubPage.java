/*
 * Builds the attendance summary for one store. It fetches the store by id for its name, then the
 * attended events for that store, and passes them to the inherited wsResponseToListContent. The
 * callback gets null if either request returns null.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;

import java.util.ArrayList;
import java.util.List;

public class StoreAttendanceSummarySubPage extends AbstractSectionAttendanceSummarySubPage {
	
	private final int storeId;
	
	
	public StoreAttendanceSummarySubPage(@NonNull MainView mainView, int storeId) {
		super(mainView);
		
		this.storeId = storeId;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.STORE_ATTENDANCE_SUMMARY;
	}
	
	
	@Override
	protected void getContentImpl(final Callback<Tuple2NN<String, List<Object>>> callback) {
		//get store name
		this.controller.getWebserviceAPISubController().getStore(this.storeId, new GetRequestCallBack<Store>(){
			
			@Override
			protected void requestResult(@Nullable final Store store) {
				
				// A null store stops the chain before the events request is sent.
				if(store == null){
					callback.result(null); //error
				} else{
					//get attended events from webservice
					StoreAttendanceSummarySubPage.this.controller.getWebserviceAPISubController().getAllAttendedEventsForStoreId(StoreAttendanceSummarySubPage.this.storeId, new GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>>(){
						@Override
						protected void requestResult(ResourcesListResource<UnifiedAttendanceLog> resourcesListResource) {
							
							if(resourcesListResource == null){
								callback.result(null); //error
							} else{
								// A store has only event logs here, so an empty list takes the
								// service-provider slot of wsResponseToListContent.
								callback.result(StoreAttendanceSummarySubPage.this.wsResponseToListContent(store.name, resourcesListResource.resourcesList, new ArrayList<>()));
							}
							
						}
					});
				}
				
			}
		});
	}
	
}
