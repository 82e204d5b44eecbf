package com.jalladex.view.listpages;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple3;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.store.StoreHomePage;

/**
 * The home page of a campus service: the store page of the store linked to the service, or of a
 * store made from the service's own fields when it has none.
 */
public class CampusServicePage extends StoreHomePage {
	
	private final int campusServiceId;
	
	public CampusServicePage(@NonNull MainViewManager mainView, int campusServiceId) {
		// Store id 0: the store is found through the service.
		super(mainView, 0);
		this.campusServiceId = campusServiceId;
	}
	
	/** The fetched store marked as a service, or a store built from the service. */
	@NonNull
	private static Store storeOf(@Nullable Store store, @NonNull CampusService service) {
		if (store == null) {
			return new Store(service.id, true, service.name, service.description, service.logo_url, service.has_event_attendance_log,
					Double.valueOf(service.latitude), Double.valueOf(service.longitude), service.location, service.room_info,
					service.address, service.phone, service.website, service.email);
		}
		store.isService = true;
		return store;
	}
	
	@Override
	protected void loadStoreAndService(@NonNull final ResultCallback2<Tuple3<Store, CampusService, Integer>> callback) {
		controller.getAccountController().getCampusService(campusServiceId, new GetRequestCallBack<CampusService>() {
			@Override
			protected void requestResult(@Nullable final CampusService service, int resultCode, String message) {
				if (service == null) {
					callback.result(new Tuple3<Store, CampusService, Integer>(null, null, resultCode));
					return;
				}
				// A service without a linked store needs no second request.
				if (service.store_id <= 0) {
					callback.result(new Tuple3<Store, CampusService, Integer>(storeOf(null, service), service, null));
					return;
				}
				controller.getAccountController().getStore(service.store_id, new GetRequestCallBack<Store>() {
					@Override
					protected void requestResult(@Nullable Store store, int storeResultCode, String storeMessage) {
						callback.result(new Tuple3<>(storeOf(store, service), service, storeResultCode));
					}
				});
			}
		});
	}
}
