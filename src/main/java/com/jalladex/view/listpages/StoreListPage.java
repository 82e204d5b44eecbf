/*
 * Lists stores in a pull-to-refresh recycler with paging and a search header. The adapter loads
 * pages of 50 from the account controller, passing the first filter id or null and the current
 * search text. Each store becomes an image row with logo, name and description, and tapping a row
 * opens that store's home page. A search refreshes the adapter, so loading restarts with the new
 * text. Model events either call refreshUI or just redraw the rows on the UI thread.
 */
package com.jalladex.view.listpages;

import app.action.MainController;
import app.core.model.listener.ModelListener;
import com.dravizo.androidutils.AndroidImageLoaderUtils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.edit.SearchHeader;
import com.jalladex.view.store.StoreHomePage;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

import java.util.ArrayList;
import java.util.List;

public class StoreListPage extends SubPage {
    
    /**
     * Only the first id is sent with each page request, e.g. a list of 7 and 9 filters by 7 alone.
     */
    private final List<Integer> filterIds;
    
    public StoreListPage(MainViewManager viewManager, Integer filterId) {
        // Starts from a new empty list; a null id leaves it empty, which means no filter.
        this(viewManager, new ArrayList<Integer>());
        
        if (filterId != null) {
            filterIds.add(filterId);
        }
    }
    
    public StoreListPage(MainViewManager viewManager, List<Integer> filterIds) {
        super(viewManager);
        // The list is kept by reference, so changes the caller makes later show up in later page
        // loads.
        this.filterIds = filterIds;
    }
    
    /**
     * Only the store id is passed on to the home page.
     */
    private static void openStoreDetail(MainController controller, Store store) {
        MainViewManager viewManager = controller.getPageNavigator();
        viewManager.showPage(new StoreHomePage(viewManager, store.id));
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_store_list;
    }
    
    @Override
    public Integer getAccTravFirstBodyViewId() {
        return R.id.pull_to_refresh_internal_view;
    }
    
    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.STORE_LIST;
    }
    
    private RecyclerAdapter<Store> storeAdapter;
    
    @Override
    public void initComponents(View rootView) {
        REPullRecyclerView recyclerView = rootView.findViewById(R.id.subpage_store_list_pulltorefreshlistview);
        
        // The search callback uses storeAdapter, which is assigned further down, so searches rely
        // on initComponents having finished.
        SearchHeader<Void> searchHeader = new SearchHeader<Void>(controller.getActivity(), this, rootView) {
            
            @Override
            protected void performSearch(String searchText, ResultCallback<List<Void>> resultCallback) {
                // Search results come from the adapter reload itself; once the refresh finishes
                // the header is handed null, as there is no separate result list.
                storeAdapter.refresh(new Runnable() {
                    
                    @Override
                    public void run() {
                        resultCallback.result(null);
                    }
                });
            }
            
            // Left empty because the adapter, not the header, shows the results.
            @Override
            protected void searchResultListChanged(List<Void> visibleResults) {
                
            }
        };
        
        recyclerView.setAdapter(storeAdapter = new RecyclerAdapter<Store>(controller.getActivity(), recyclerView) {
            
            @Override
            protected View createEmptyView() {
                // Footer view reusing the no search results text.
                return AbstractFeedArrayAdapter.createFooterView(controller.getActivity(), null, controller.getActivity().getString(R.string.no_search_results), null, null);
            }
            
            @Override
            protected int getPageSize() {
                // The first and later pages both use 50, so every request asks for a limit of 50.
                return 50;
            }
            
            @Override
            protected int getInitialPageSize() {
                return 50;
            }
            
            @Override
            protected void loadPage(int offset, int limit, @NonNull final ItemLoadCallback<Store> itemLoadCallback) {
                // The filter and the live search text are read on every page load, so a refresh
                // after typing uses the new text.
                final Integer storeId = filterIds.isEmpty()? null : filterIds.get(0);
                controller.getAccountController().getStores(storeId, offset, limit, searchHeader.getCurrentSearchText(), new GetRequestCallBack<ResourcesListResource<Store>>() {
                    @Override
                    protected void requestResult(ResourcesListResource<Store> result) {
                        // The result goes straight to the adapter callback, unchanged.
                        itemLoadCallback.onItemsLoaded(result);
                    }
                });
            }
            
            @Override
            protected int getObjectId(@NonNull Store store) {
                // The store id serves as the object id for each row.
                return store.id;
            }
            
            @NonNull
            @Override
            protected AbstractUIBParams createItemParams(@NonNull Store store) {
                return new UIBImageRowItem.Params(controller.getActivity())
                        .setImage(new AndroidImageLoaderUtils.OLLLoadableImage(store.logo_url))
                        .setTitle(store.name)
                        .setDescription(store.description);
            }
        });
        storeAdapter.setItemClickListener(new ItemClickListener<AbstractUIBParams>() {
            @Override
            public void onItemClick(@Nullable AbstractUIBParams params, @NonNull ClickCallback callback) {
                // The row params carry the store as their associated object; if none is found, the
                // click ends without completing the callback.
                Store store = (Store) AbstractUIBParams.getAssociatedObject(params);
                if (store == null) return;
    
                openStoreDetail(controller, store);
                // The callback is completed with the store id after the store page is shown.
                callback.completeWithId(store.id);
            }
        });
        
        // Lets the search header react to list scrolling.
        recyclerView.getRecyclerView().addOnScrollListener(searchHeader.getScrollListener());
        
        addModelListener(new ModelListener() {
            @Override
            public void onDataReloadRequired() {
                // A data reload refetches through refreshUI, while a view refresh only redraws the
                // existing rows on the UI thread.
                refreshUI();
            }
            
            @Override
            public void onViewRefreshRequired() {
                controller.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        storeAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        
        // First load, once the adapter and listeners are in place.
        refreshUI();
    }
    
    @Override
    public void refreshUI() {
        storeAdapter.refresh();
    }
}
