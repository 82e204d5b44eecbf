package com.jalladex.view.list;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItemRadio;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

/**
 * A paged list of items shown as image rows (title, description, image), loaded page by page
 * with the search text of the header when search is enabled. Selectable lists show radio rows.
 *
 * @param <T> the type of the listed items
 */
public abstract class PagedListPage<T> extends AbstractSearchSubPage<AbstractUIBParams> {
    
    protected PagedListPage(@NonNull MainViewManager mainView) {
        super(mainView);
    }
    
    /** start and end are the one-based positions of the first and last item of the page, as the adapter asks for them. */
    protected abstract void loadItems(int start, int end, @NonNull String search, @NonNull ItemLoadCallback<T> callback);
    
    protected abstract String getItemTitle(@NonNull T item);
    
    protected abstract String getItemDescription(@NonNull T item);
    
    protected abstract int getItemId(@NonNull T item);
    
    protected abstract OLLLoadableImage getItemImage(@NonNull T item);
    
    protected boolean isSelectable() { return false; }
    
    protected boolean isSearchEnabled() { return false; }
    
    @Override
    public void initComponents(View rootView) {
        super.initComponents(rootView);
        setSearchButtonVisible(isSearchEnabled());
    }
    
    @Override
    protected @NonNull RecyclerAdapter<T> createAdapter(@NonNull REPullRecyclerView pullToRefreshRecyclerView) {
        return new RecyclerAdapter<T>(controller.getActivity(), pullToRefreshRecyclerView, UIBImageRowItem.Params.class, UIBImageRowItemRadio.Params.class) {
            
            @Override protected View createEmptyView() {
                return AbstractFeedArrayAdapter.createFooterView(controller.getActivity(), null, controller.getActivity().getString(R.string.no_search_results), null, null);
            }
            
            @Override protected void loadPage(int offset, int pageSize, @NonNull ItemLoadCallback<T> callback) {
                loadItems(offset, pageSize, getEmptyText(), callback);
            }
            
            @Override protected int getObjectId(@NonNull T item) {
                return PagedListPage.this.getItemId(item);
            }
            
            @Override protected @NonNull AbstractUIBParams createItemParams(@NonNull T item) {
                if (isSelectable()) {
                    return new UIBImageRowItemRadio.Params(controller.getActivity())
                            .setTitle(getItemTitle(item))
                            .setImage(getItemImage(item))
                            .setAssociatedObject(item);
                }
                return new UIBImageRowItem.Params(controller.getActivity())
                        .setTitle(getItemTitle(item))
                        .setDescription(getItemDescription(item))
                        .setImage(getItemImage(item))
                        .setAssociatedObject(item);
            }
        };
    }
    
    /**
     * Clicks reach the listener with the item of the row; rows without an item are ignored. Null
     * clears the listener.
     */
    protected void setOnItemClickListener(@Nullable final ItemClickListener<T> listener) {
        setItemListener(listener == null ? null : new ItemClickListener<AbstractUIBParams>() {
            @Override public void onItemClick(@Nullable AbstractUIBParams params, @NonNull ClickCallback callback) {
                T item = AbstractUIBParams.getAssociatedObject(params);
                if (item == null) return;
                listener.onItemClick(item, callback);
            }
        });
    }
}
