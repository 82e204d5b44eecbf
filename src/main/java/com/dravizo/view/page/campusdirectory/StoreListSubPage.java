/*
 * Lists stores page by page, filtered by the first category id given and by the text in the page's
 * search field, and opens a store's home page when a row is tapped. Typing a search reloads the
 * most recent items through the same adapter, whose refreshQuery reads the current search text.
 * Each row shows a hint icon taken from the user's own social group for that store. When those
 * groups change the list is only redrawn, while a school change reloads it.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.store.StoreHomeSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

public class StoreListSubPage extends AbstractSubPage {

    /**
     * May be empty, meaning no category filter; only the first entry is ever sent with the query.
     */
    private final List<Integer> categoryIdList;
    
    private AbstractFeedArrayAdapter<Store> storeListAdapter;
    
    public StoreListSubPage(MainView mainView, Integer categoryId) {
        // Starts from an empty modifiable list so that a null category simply means no filter.
        this(mainView, new ArrayList<Integer>());
        if (categoryId != null) {
            this.categoryIdList.add(categoryId);
        }
    }
    
    public StoreListSubPage(MainView mainView, List<Integer> categoryIdList) {
        super(mainView);
        this.categoryIdList = categoryIdList;
    }
    
    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.STORE_LIST;
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_store_list_d;
    }

    @Override
    public void initComponents(View v) {
        
        PullToRefreshListViewContainer storeListViewContainer = (PullToRefreshListViewContainer) v.findViewById(R.id.subpage_store_list_pulltorefreshlistview);
        
        // Search results are not kept here: performSearch reloads the store list and then reports
        // null to the callback. It reads storeListAdapter when a search runs, so it relies on the
        // field assigned below.
        UITitleSearchInfo<Void> uiSearchInfo = new UITitleSearchInfo<Void>(this.controller.getMainActivity(), this, v) {

            @Override
            protected void searchResultListChanged(List<Void> searchResultList) {
                // Nothing to do
            }
            
            @Override
            protected void performSearch(String searchText, Callback<List<Void>> callback) {
                StoreListSubPage.this.storeListAdapter.refreshMostRecent(new Runnable() {
                    @Override
                    public void run() {
                        callback.result(null);
                    }
                });
                
            }
        };
        
        this.storeListAdapter = new AbstractFeedArrayAdapter<Store>(this.controller.getMainActivity(), storeListViewContainer) {

            @Override
            protected int getObjectId(Store object) {
                return object.id;
            }

            @Override
            protected View createView(int position, Store object, ViewGroup parent, View convertView) {
                
                Store store = this.getItem(position);
                
                // Hint icon from the model's social group for this store: member_type 2 gets the
                // special member icon, any other membership the outline favorite icon, and no
                // group no hint.
                SocialGroup socialGroup = StoreListSubPage.this.controller.getModel().getUserContent().getSocialGroupByStoreId(object.id);
                
                AndroidImageLoaderUtils.OLLLoadableImage hintIconView = socialGroup == null ? null :
                    socialGroup.member_type == 2 ?
                    new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_special_member) :
                    new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_favorite_outline);
                
                return OLLListElementDisplay.getViewForListAdapter(StoreListSubPage.this.controller, convertView, parent, new SimpleListElementDisplay.SLEDParams.Builder()
                        .setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(store.logo_url))
                        .setHintIcon(hintIconView)
                        .setTitle(store.name)
                        .setLongDescription(store.description));
            }
            
            
            @Override
            protected View getEmptyStateFooterView() {
                // Shown when a load yields no stores, using the no-search-results text.
                return createFooterView(StoreListSubPage.this.controller.getMainActivity(), null, StoreListSubPage.this.controller.getMainActivity().getString(R.string.no_search_results), null, null);
            }

            @Override
            protected int getListRefreshMostRecentItemCount() {
                // Both fresh and older loads fetch 50 stores at a time.
                return 50;
            }
            
            
            @Override
            protected int getListRefreshOlderItemCount() {
                return 50;
            }

            @Override
            protected void refreshQuery(int start, int end, Runnable uiPreRunnable, Runnable uiPostRunnable) {
                
                // The search text is read when the query runs, so a refresh triggered by typing
                // applies the new filter.
                Integer categoryId = StoreListSubPage.this.categoryIdList.isEmpty() ? null : StoreListSubPage.this.categoryIdList.get(0);
                
                StoreListSubPage.this.controller.getWebserviceAPISubController().getStores(categoryId, start, end, uiSearchInfo.getCurrentSearchText(), new GetRequestCallBack<ResourcesListResource<Store>>() {

                    @Override
                    protected void requestResult(ResourcesListResource<Store> result) {
                        // The result, null or not, is passed straight to queryResult with the same
                        // range.
                        queryResult(start, end, uiPreRunnable, uiPostRunnable, result);
                    }
                });
            }
            
        };
        
        storeListViewContainer.setAdapter(this.storeListAdapter);
        storeListViewContainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int index, long id, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {
                // Reads the item through the ListView's adapter and ignores positions that give no
                // store.
                Store store = (Store) storeListViewContainer.getListView().getAdapter().getItem(index);
                if (store == null) {
                    return;
                }
                
                
                StoreListSubPage.openStoreSubPage(StoreListSubPage.this.controller, store);
                
                ollaUIActionListenerCallback.onUIActionCompleted(store.id);
            }
        });
        
        // Hands the search field to the list's scroll handling so the soft keyboard can be hidden
        // while scrolling.
        storeListViewContainer.getListView().addOnScrollListenerHidingSoftKeyboard(uiSearchInfo.getSearchEditText());
        
        this.addModelListener(new OLLModelAdapter() {
            @Override
            public void schoolChanged() {
                refreshUI();
            }
            
            @Override
            public void socialGroupsListChanged() {
                // If a social group changes, update the list (for followed icon update)
                StoreListSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-display list.
                        StoreListSubPage.this.storeListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        
        this.refreshUI();
    }

    
    private static void openStoreSubPage(OLLController controller, Store store) {
        MainView mainView = controller.getMainView();
        // Only the store id is passed on to the store page.
        mainView.openPage(new StoreHomeSubPage(mainView, store.id));
    }
    
    @Override
    public void refreshUI() {
        // Replaces the base refresh with a reload of the most recent stores; it uses the adapter,
        // so initComponents must have run first.
        this.storeListAdapter.refreshMostRecent();
    }

}
