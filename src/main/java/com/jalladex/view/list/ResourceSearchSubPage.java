/*
 * Specialises the search page for paged AbstractResource results. The adapter it builds fetches
 * pages through loadResults with the current search text. Each resource becomes an object id and
 * display params through subclass hooks. Click handling works the other way round: the clicked
 * item's params are unwrapped back to their resource before the subclass listener is called.
 */
package com.jalladex.view.list;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public abstract class ResourceSearchSubPage<T extends AbstractResource> extends AbstractSearchSubPage<AbstractUIBParams> {
    
    /**
     * These are the block types the adapter can render, handed to the RecyclerAdapter constructor
     * unchanged.
     */
    @NonNull private final Class<? extends AbstractUIBParams>[] blockTypes;
    
    protected ResourceSearchSubPage(MainViewManager vm, @NonNull Class<? extends AbstractUIBParams>... blockTypes){
        super(vm);
        this.blockTypes = blockTypes;
    }
    
    @Override
    protected @NonNull RecyclerAdapter<T> createAdapter(@NonNull REPullRecyclerView pullToRefreshRecyclerView){
        return new RecyclerAdapter<T>(controller.getActivity(), pullToRefreshRecyclerView, blockTypes) {
            
            @Override protected View createEmptyView(){
                // This is the empty-list view: the feed footer showing the no-results message.
                return AbstractFeedArrayAdapter.createFooterView(controller.getActivity(), null, controller.getActivity().getString(R.string.no_search_results), null, null);
            }
            
            // The first page and every later page both request 50 items.
            @Override protected int getInitialPageSize(){ return 50; }
            @Override protected int getPageSize(){ return 50; }
            
            @Override protected void loadPage(final int offset, final int pageSize, final @NonNull ItemLoadCallback<T> callback){
                // The query is read when each page loads, so a refresh started by a new search
                // fetches pages for the new text.
                loadResults(offset, pageSize, getEmptyText(), callback);
            }
            
            @Override protected int getObjectId(@NonNull T resource){
                return getResourceIndex(resource);
            }
            
            @Override protected @NonNull AbstractUIBParams createItemParams(@NonNull T resource){
                return createParams(resource);
            }
        };
    } 
    
    /**
     * The adapter uses this value as each item's object id.
     */
    protected abstract int getResourceIndex(@NonNull T resource);
    
    protected abstract AbstractUIBParams createParams(@NonNull T resource);
    
    protected abstract void loadResults(int offset, int pageSize, @NonNull String search, @NonNull ItemLoadCallback<T> callback);

    protected void setResourceListener(@Nullable ItemClickListener<T> listener){
        // A null listener is passed on as null, which clears click handling instead of wrapping
        // it.
        super.setItemListener(listener == null ? null : new ItemClickListener<AbstractUIBParams>(){
            @Override public void onItemClick(@Nullable AbstractUIBParams params, @NonNull ClickCallback callback){
                // A click on params with no associated resource stops here and never reaches the
                // listener.
                T res = AbstractUIBParams.getAssociatedObject(params);
                if(res == null) return;
                listener.onItemClick(res, callback);
            }
        });
    }
}
