/*
 * Builds the attendance summary for one campus service. It first fetches the service for its name
 * and its two log flags. Each flag that is set starts a request that adds results into a shared
 * list: attended events by the service's store_id, and attended service providers by serviceId. A
 * background task waits for whichever requests were started and then builds the list through the
 * inherited wsResponseToListContent. A null result from either list request is skipped, so that
 * part stays empty; only a null service yields a null result.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;

import java.util.ArrayList;
import java.util.List;

public class ServiceAttendanceSummarySubPage extends AbstractSectionAttendanceSummarySubPage {

	private final int	serviceId;


	public ServiceAttendanceSummarySubPage(@NonNull MainView mainView, int serviceId) {
		super(mainView);

		this.serviceId = serviceId;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SERVICE_ATTENDANCE_SUMMARY;
	}


	@Override
	protected void getContentImpl(final Callback<Tuple2NN<String, List<Object>>> callback) {
		//get campus service name
		this.controller.getWebserviceAPISubController().getCampusService(this.serviceId, new GetRequestCallBack<CampusService>(){

			@Override
			protected void requestResult(@Nullable final CampusService campusService) {

				if(campusService == null){
					callback.result(null); //error
				} else{

					// These lists are filled by the request callbacks and read by the background
					// task once the waits finish. They stay empty for any request that is not made
					// or that returns null.
					final ArrayList<UnifiedAttendanceLog> eventsListRes = new ArrayList<>();
					final ArrayList<CampusServiceProvider> serviceProvidersListRes = new ArrayList<>();

					// Left null when the flag is off, so the background task knows it has no
					// request to wait for.
					final GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>> eventsGetCallback;
					if(campusService.has_event_attendance_log){
						eventsGetCallback = new GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>>(){
							@Override
							protected void requestResult(ResourcesListResource<UnifiedAttendanceLog> resourcesListResource) {
								if(resourcesListResource != null){
									eventsListRes.addAll(resourcesListResource.resourcesList);
								}
							}
						};
						// Events are looked up by the service's store_id, not by serviceId.
						ServiceAttendanceSummarySubPage.this.controller.getWebserviceAPISubController().getAllAttendedEventsForStoreId(campusService.store_id, eventsGetCallback);
					} else{
						eventsGetCallback = null;
					}

					final GetRequestCallBack<ResourcesListResource<CampusServiceProvider>> serviceProviderGetCallback;
					if(campusService.has_service_provider_attendance_log){
						serviceProviderGetCallback = new GetRequestCallBack<ResourcesListResource<CampusServiceProvider>>(){
							@Override
							protected void requestResult(ResourcesListResource<CampusServiceProvider> resourcesListResource) {
								if(resourcesListResource != null){
									serviceProvidersListRes.addAll(resourcesListResource.resourcesList);
								}
							}
						};
						ServiceAttendanceSummarySubPage.this.controller.getWebserviceAPISubController().getAllAttendedServiceProvidersByServiceId(ServiceAttendanceSummarySubPage.this.serviceId, serviceProviderGetCallback);
					} else{
						serviceProviderGetCallback = null;
					}

					//wait until requests are done before calling back because we send a single callback for all the attendance data
					ServiceAttendanceSummarySubPage.this.controller.runTaskInBackground(new Runnable() {
						@Override
						public void run() {
							if(eventsGetCallback != null){
								eventsGetCallback.waitForRequestCompletion();
							}
							if(serviceProviderGetCallback != null){
								serviceProviderGetCallback.waitForRequestCompletion();
							}
							callback.result(wsResponseToListContent(campusService.name, eventsListRes, serviceProvidersListRes));
						}
					});

				}

			}
		});
	}

}
