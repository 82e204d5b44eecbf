package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.tuple.Tuple3;
import com.dravizo.view.MainView;
import com.dravizo.view.page.store.StoreHomeSubPage;

public class CampusServiceSubPage extends StoreHomeSubPage
{
    private final int campusServiceId;
    private final CampusService campusService;

    public CampusServiceSubPage (MainView mainView, int campusServiceId)
    {
        // The store id passed up is 0 because this page loads its store through performGetStore
        // from the campus service.
        super(mainView, 0);

        this.campusServiceId = campusServiceId;

        // Always null here, so the first performGetStore call always fetches the service by
        // campusServiceId.
        this.campusService = null;
    }

    /**
     * Returns the given {@link Store} marked as a service, or, if there is none, a new {@link Store}
     * created from the fields of the {@link CampusService} to represent it.
     */
    @NonNull
    private Store createStoreWithService (@Nullable Store store, @NonNull CampusService campusService)
    {
        // When no store was returned the campus service id is reused as the store id of the
        // synthetic store.
        int id = store == null ? campusService.id : store.id;

        if (store == null) {
            return new Store(
                    id,
                    true,
                    campusService.name,
                    campusService.description,
                    campusService.logo_url, campusService.has_event_attendance_log,
                    Double.valueOf(campusService.latitude),
                    Double.valueOf(campusService.longitude),
                    campusService.location,
                    campusService.room_info,
                    campusService.address,
                    campusService.phone,
                    campusService.website,
                    campusService.email);

        }

        // The fetched store is changed in place, so any other holder of this instance also sees it
        // as a service.
        store.isService = true;
        return store;
    }

    private void performGetStore (@NonNull CampusService _campusService, @NonNull CallbackNN<Tuple3<Store, CampusService, Integer>> _callback)
    {
        // A store_id of 0 or below means the service has no linked store, so no request is sent.
        if (_campusService.store_id > 0) {

            // sends a query to the server to get the store linked to this service
            this.controller.getWebserviceAPISubController().getStore(_campusService.store_id, new GetRequestCallBack<Store>() {

                // A failed store request still yields a store built from the service, with the
                // failing result code passed along.
                @Override
                protected void requestResult (@Nullable Store store, int resultCode, String message)
                {
                    // creates the store to represent it
                    _callback.result(new Tuple3<>(createStoreWithService(store, _campusService), _campusService, resultCode));
                }
            });
        }
        else {
            // creates the store to represent it
            _callback.result(new Tuple3<>(createStoreWithService(null, _campusService), _campusService, null));
        }
    }

    @Override
    protected void performGetStore (@NonNull final CallbackNN<Tuple3<Store, CampusService, Integer>> _callback)
    {
        if (this.campusService == null) {

            // sends a query to the server to get the service
            this.controller.getWebserviceAPISubController().getCampusService(this.campusServiceId, new GetRequestCallBack<CampusService>() {

                @Override
                protected void requestResult (@Nullable CampusService campusService, int resultCode, String message)
                {
                    // On failure the callback gets a tuple with null store and service, so callers
                    // must check for nulls.
                    if (campusService == null) {
                        // the query failed
                        _callback.result(new Tuple3<Store, CampusService, Integer>(null, null, resultCode));
                        return;
                    }

                    // we continue to get the store linked to this service
                    performGetStore(campusService, _callback);
                }
            });
        }
        else {
            // service already available
            performGetStore(campusService, _callback);
        }
    }
}
