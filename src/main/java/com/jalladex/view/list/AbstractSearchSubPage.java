/*
 * Shows search results in a pull-to-refresh recycler list whose adapter, supplied by a subclass
 * through createAdapter, reloads whenever the search header runs a search. The header never
 * collects results itself. Its search only refreshes the adapter, and the adapter reads the query
 * back through getEmptyText. recyclerAdapter is set only in initComponents, so setItemListener,
 * addHeaderView and refreshUIImpl depend on initComponents having run first.
 */
package com.jalladex.view.list;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.decoration.RecyclerDecoration;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.edit.SearchHeader;
import com.jalladex.view.subpage.SubPage;

import java.util.List;

public abstract class AbstractSearchSubPage<T> extends SubPage {
    private SearchHeader<Void> searchHelper;
    /**
     * Null until initComponents assigns it from createAdapter.
     */
    RecyclerAdapter<?> recyclerAdapter;
    
    AbstractSearchSubPage(MainViewManager vm){
        super(vm);
    }
    
    @Override public int getLayoutID(){ return R.layout.subpage_abstract_search; }
    @Override public Integer getAccTravFirstBodyViewId(){ return R.id.pull_to_refresh_internal_view; }
    
    @Override public void initComponents(View rootView){
        REPullRecyclerView pullToRefreshRecyclerView = (REPullRecyclerView) rootView.findViewById(R.id.subpage_abstract_search_pull_recyclerview);
        
        // The search text is ignored here. A search refreshes the adapter and passes null to the
        // header's callback once the refresh runnable runs.
        searchHelper = new SearchHeader<Void>(controller.getActivity(), this, rootView){
            @Override protected void performSearch(String searchText, ResultCallback<List<Void>> cb){
                recyclerAdapter.refresh(new Runnable(){@Override public void run(){cb.result(null);}}); 
            }
            @Override protected void searchResultListChanged(List<Void> items){ /** We don't need the Results Items here */ }
        };
        
        recyclerAdapter = createAdapter(pullToRefreshRecyclerView);
        // The default createDecoration returns null, and that null is passed to the adapter as is.
        recyclerAdapter.setDecoration(createDecoration());
        pullToRefreshRecyclerView.setAdapter(recyclerAdapter);
        
        // The header's decoration goes on the inner RecyclerView, alongside any decoration the
        // adapter applies.
        pullToRefreshRecyclerView.getRecyclerView().addItemDecoration(searchHelper.getDecoration());
        
        setWaitViewVisible(false);
    }
    
    protected void setItemListener(@Nullable ItemClickListener<AbstractUIBParams> listener){
        if(listener == null) recyclerAdapter.setItemClickListener(null);
        else                 recyclerAdapter.setItemClickListener(listener);
    }

    protected @NonNull abstract RecyclerAdapter<?> createAdapter(@NonNull REPullRecyclerView pullToRefreshRecyclerView);
    
    protected void addHeaderView(@NonNull View headerView){ 
        recyclerAdapter.addHeaderView(headerView);
    }
    
    @Nullable protected RecyclerDecoration<T> createDecoration(){ return null; }

    /**
     * The runnable is handed to the adapter's refresh, which runs it when the refresh finishes.
     */
    @Override protected void refreshUIImpl(@NonNull Runnable runnable){
        recyclerAdapter.refresh(runnable);
    }
    
    /**
     * The list is reloaded through refreshUI every time the page is added.
     */
    @Override public void viewAdded(){
        super.viewAdded();
        refreshUI();
    }
    
    /**
     * This value is also the query for loading. Subclasses read it when fetching a page, so its
     * value at load time decides what is fetched.
     */
    @NonNull String getEmptyText(){ return searchHelper.getCurrentSearchText(); }
}
