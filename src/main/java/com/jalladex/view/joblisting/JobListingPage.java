/*
 * Lists job listings in a paged pull-to-refresh recycler view, filtered by the text typed into a
 * search header. The adapter's loadPage reads the shared searchText field, which the search header
 * updates before asking the adapter to refresh, so each reload uses the latest query. Tapping a
 * row opens a JobDetailsPage for that listing. The list reloads on init and on model changes, but
 * only while a user is signed in.
 */
package com.jalladex.view.joblisting;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.edit.SearchHeader;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.model.listener.ModelListener;

import java.util.List;

public class JobListingPage extends SubPage
{
    private RecyclerAdapter<JobListing> listingAdapter;
    /**
     * Starts as "" rather than null so the length checks in loadPage and performSearch never see
     * null.
     */
    private String searchText = "";
    
    public JobListingPage(final MainViewManager mainView)
    {
        super(mainView);
    }
    
    @Override
    protected int getTitleStringResId()
    {
        return R.string.job_listing;
    }
    
    @Override
    public int getLayoutID()
    {
        return R.layout.subpage_joblisting;
    }
    
    @Override
    public Integer getAccTravFirstBodyViewId()
    {
        return R.id.pull_to_refresh_internal_view;
    }
    
    @Override
    public void initComponents(final View view)
    {
        final REPullRecyclerView pullListingListView = (REPullRecyclerView)view.findViewById(R.id.subpage_joblisting_pulllistview);
        
        listingAdapter = new RecyclerAdapter<JobListing>(controller.getMainActivity(), pullListingListView)
        {
            @Override
            protected void loadPage(final int offset, final int limit, @NonNull final ItemLoadCallback<JobListing> loadCallback)
            {
                // Text shorter than 3 characters is sent as no filter, so "ab" lists everything
                // while "abc" filters.
                final String search = searchText.length() < 3 ? null : searchText;
                controller.getAccountController().getJobListings(offset, limit, search, new GetRequestCallBack<ResourcesListResource<JobListing>>()
                {
                    @Override
                    protected void requestResult(final ResourcesListResource<JobListing> result)
                    {
                        // The page result is passed straight to the adapter's paging callback.
                        loadCallback.onItemsLoaded(result);
                    }
                });
            }
            
            @Override
            protected int getObjectId(@NonNull final JobListing listing)
            {
                return listing.id;
            }
            
            @Override
            @NonNull
            protected AbstractUIBParams createItemParams(@NonNull final JobListing listing)
            {
                return new UIBImageRowItem.Params(controller.getMainActivity()).setImage(new AndroidImageLoaderUtils.OLLLoadableImage(listing.store_logo_url)).setTitle(listing.title).setDescription(listing.description);
            }
            
            @Override
            protected View createEmptyView()
            {
                // Footer shown when the adapter has no items, with the no-search-results message.
                return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(), null, controller.getMainActivity().getString(R.string.no_search_results), null, null);
            }
        };
        pullListingListView.setAdapter(listingAdapter);
        
        final SearchHeader<Void> searchbarListener = new SearchHeader<Void>(controller.getMainActivity(), this, view)
        {
            @Override
            protected void performSearch(final String currentString, final ResultCallback<List<Void>> resultCallback)
            {
                // The previous text is kept before searchText is overwritten, because the skip
                // check below needs both values.
                final String lastSearchText = searchText;
                searchText = currentString;
                
                // When both the old and new text are shorter than 3, neither query filters, so the
                // list is not reloaded; "a" to "ab" skips, while "abc" to "ab" reloads to drop the
                // filter.
                if (lastSearchText.length() < 3 && currentString.length() < 3)
                {
                    resultCallback.result(null);
                    return;
                }
                
                // The search callback is completed only after the adapter has finished refreshing.
                listingAdapter.refresh(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        resultCallback.result(null);
                    }
                });
            }
            
            // Results are shown by the adapter itself, so the header's own result list is ignored.
            @Override
            protected void searchResultListChanged(final List<Void> loadedList)
            {
                // nothing
            }
            
        };
        
        // Lets the search header react to scrolling of the listing list.
        pullListingListView.getRecyclerView().addOnScrollListener(searchbarListener.getScrollListener());
        listingAdapter.setItemClickListener(new ItemClickListener<AbstractUIBParams>()
        {
            @Override
            public void onItemClick(@Nullable final AbstractUIBParams uibParams, @NonNull final ClickCallback clickCallback)
            {
                // Rows carry their JobListing as an associated object; clicks on rows without one
                // do nothing.
                final JobListing listing = AbstractUIBParams.<JobListing> getAssociatedObject(uibParams);
                if (listing != null)
                {
                    openPage(new JobDetailsPage(mainView, listing));
                    clickCallback.completeWithId(listing.id);
                }
            }
        });
        
        // Registered after the adapter exists, since refreshUI dereferences listingAdapter.
        addModelListener(new ModelListener()
        {
            @Override
            public void onModelChanged()
            {
                refreshUI();
            }
            
        });
        
        refreshUI();
    }
    
    @Override
    public void refreshUI()
    {
        // Without a signed-in user the list is not reloaded and keeps whatever it showed before.
        if (controller.getSessionManager().getCurrentUser() == null)
        {
            return; // no user to consider
        }
        
        listingAdapter.refresh();
    }
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext()
    {
        return OLLAAppContext.JOB_LIST;
    }
    
}
