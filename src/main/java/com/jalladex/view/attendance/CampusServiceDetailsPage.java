/*
 * Loads a campus service, then the user's attendance for it, and hands the callback one summary
 * built from the service's name, its store's attended events and its attended providers. The
 * service's two log flags decide which of the two list requests start. Both requests are started
 * at once. A background task then waits on each started callback and builds the summary only after
 * those waits, so both lists are complete by then. A service that cannot be loaded gives the
 * callback null.
 */
package com.jalladex.view.attendance;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's attendance at a campus service: the events of its store and the check-ins with its
 * providers, each part loaded only when the service keeps that log.
 */
public class CampusServiceDetailsPage extends AbstractAttendanceSummaryLoader {
	
	private final int serviceId;
	
	public CampusServiceDetailsPage(@NonNull MainViewManager mainView, int serviceId) {
		super(mainView);
		this.serviceId = serviceId;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.SERVICE_ATTENDANCE_SUMMARY; }
	
	@Override
	protected void loadSummaryData(final ResultCallback<Tuple2<String, List<Object>>> callback) {
		// The service comes first because its flags and store_id decide which requests follow.
		controller.getAccountController().getCampusService(serviceId, new GetRequestCallBack<CampusService>() {
			@Override protected void requestResult(@Nullable final CampusService service) {
				if (service == null) {
					callback.result(null);
					return;
				}
				// A failed part leaves its list empty; the summary shows what the other part returned.
				final List<UnifiedAttendanceLog> events = new ArrayList<>();
				// The request callbacks fill these lists, and the background task reads them only
				// after waiting on those callbacks.
				final List<CampusServiceProvider> providers = new ArrayList<>();
				// Null when the service keeps no event log, so no request is made and no wait
				// happens for it, and the summary gets an empty event list.
				final GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>> eventsCallback = service.has_event_attendance_log ? new GetRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>>() {
					@Override protected void requestResult(@Nullable ResourcesListResource<UnifiedAttendanceLog> result) {
						if (result != null) events.addAll(result.resourcesList);
					}
				} : null;
				// Same as the events part, but this request is keyed by the service id, not the
				// store id.
				final GetRequestCallBack<ResourcesListResource<CampusServiceProvider>> providersCallback = service.has_service_provider_attendance_log ? new GetRequestCallBack<ResourcesListResource<CampusServiceProvider>>() {
					@Override protected void requestResult(@Nullable ResourcesListResource<CampusServiceProvider> result) {
						if (result != null) providers.addAll(result.resourcesList);
					}
				} : null;
				// Both requests start before any waiting, so they run side by side. If both flags
				// are false, nothing is requested and the background task builds the summary at
				// once from two empty lists.
				if (eventsCallback != null) controller.getAccountController().getAttendedEventsForStore(service.store_id, eventsCallback);
				if (providersCallback != null) controller.getAccountController().getAttendedServiceProviders(serviceId, providersCallback);
				// Waiting blocks, so both answers are awaited off the UI thread.
				controller.runInBackground(new Runnable() {
					@Override public void run() {
						// Both requests are already running, so the wait lasts about as long as
						// the slower of the two, whatever the order of these calls.
						if (eventsCallback != null) eventsCallback.waitForRequestCompletion();
						if (providersCallback != null) providersCallback.waitForRequestCompletion();
						callback.result(buildSummaryData(service.name, events, providers));
					}
				});
			}
		});
	}
}
