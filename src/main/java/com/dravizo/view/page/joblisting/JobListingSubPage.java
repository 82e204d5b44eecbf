/*
 * Shows a pull-to-refresh list of job listings, fetched range by range from the webservice with
 * the current filter. The search action opens a filter page seeded with that filter; when a change
 * is applied there, the new filter replaces the stored one and the list refreshes. Each later
 * range request reads the filter through toGetRequestParamSet at request time. Tapping a row opens
 * the details page for that listing, and a school change in the model also refreshes the list.
 * refreshUI does nothing until the model has a school.
 */
package com.dravizo.view.page.joblisting;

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
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Sub Page that displays a list of Job Listings
 */
public class JobListingSubPage extends AbstractSubPage{
    
    
    
    /**
     * UI Items
     */
    private PullToRefreshListViewContainer jobListingListView;
    /**
     * Created in initComponents; refreshUI dereferences it, so refreshUI must not run before
     * initComponents.
     */
    private AbstractFeedArrayAdapter<JobListing> jobListingListAdapter;
    
    
    
    /**
     * The current job listing filter (initialized to no filter)
     */
    private JobListingFilter jobListingFilter = new JobListingFilter();
    
    
    /**
     * Constructor
     * @param _mainView reference to the {@link MainView} this {@link AbstractSubPage} instance is linked to.
     */
    public JobListingSubPage(MainView _mainView) {
        super(_mainView);
    }
    
    
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.JOB_LIST;
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_joblisting_d;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.job_listing;
    }

    
    @Override
    protected void actionSearchButton(final OLLAUIActionListenerCallback callback) {
        
        // The anonymous filter page receives the current filter and, on apply, swaps in the new
        // one and reloads this list.
        this.openPage(new JobListingFilterSubPage(this.mainView, this.jobListingFilter) {
            
            @Override
            protected void filterChangeApplied(JobListingFilter newFilter) {
                
                //Update local job filter
                JobListingSubPage.this.jobListingFilter = newFilter;
                
                //Refresh the page
                JobListingSubPage.this.refreshUI();
            }
        });
       
    	// Reported as completed as soon as the filter page is opened, not when a filter is
    	// applied.
    	callback.onUIActionCompleted();
    }
    
    
    
    @Override
    public void initComponents(View view) {
    	
    	this.jobListingListView = (PullToRefreshListViewContainer) view.findViewById(R.id.subpage_joblisting_pulllistview);
    	
    	this.jobListingListAdapter = new AbstractFeedArrayAdapter<JobListing>(this.controller.getMainActivity(), this.jobListingListView) {
			
			@Override
			protected int getObjectId(JobListing _object) {
				return _object.id;
			}
			
			@Override
			protected View createView(int _position, JobListing _object, ViewGroup _parent, View _reusedView) {
			    // The row's listing is read again by position rather than taken from _object.
			    JobListing jobListing = getItem(_position);
				return OLLListElementDisplay.getViewForListAdapter(controller, _reusedView, _parent,
				        new SimpleListElementDisplay.SLEDParams.Builder()
	                        .setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(jobListing.store_logo_url))
	                        .setTitle(jobListing.title)
	                        .setLongDescription(jobListing.description)
						);
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
			    
	        	// The filter is read when each query is built, so replacing it affects only
	        	// queries sent afterwards.
	        	JobListingSubPage.this.controller.getWebserviceAPISubController().getCampusJobListing(_start, _end, JobListingSubPage.this.jobListingFilter.toGetRequestParamSet(),
						new GetRequestCallBack<ResourcesListResource<JobListing>>() {
							
							@Override
							protected void requestResult(ResourcesListResource<JobListing> _resource) {
								// The range bounds and both runnables are passed back unchanged,
								// together with the result as received.
								queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
							}
						});
			}
			
			@Override
			protected View getEmptyStateFooterView() {
				// Shown when a query returns no listings, with the no-search-results text only.
				return createFooterView(controller.getMainActivity(), null, controller.getMainActivity().getString(R.string.no_search_results), null, null);
			}
			
		};
		
		
		this.jobListingListView.setAdapter(this.jobListingListAdapter);
		this.jobListingListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
            
            @Override
            protected void onItemClickImpl(AdapterView<?> _parent, View _view, final int position, long _id, OLLAUIActionListenerCallback _callback) {
                
                // A tap on a position with no listing opens nothing and never reports completion
                // to the callback.
                JobListing jobListing = (JobListing) JobListingSubPage.this.jobListingListView.getListView().getAdapter().getItem(position);
                if (jobListing == null) {
                    return;
                }
                
                //Open Job Details Sub Page
                openPage(new JobListingDetailsSubPage(mainView, jobListing));
                // The tapped listing's id is passed along when reporting the completed row
                // selection.
                _callback.onUIActionCompleted(jobListing.id);
            }
        });
		
		
		this.addModelListener(new OLLModelAdapter() {
			
            @Override
            public void schoolChanged() {
                
                // A new school means a different set of listings, so the list is reloaded.
                refreshUI();
            }
        });
		
		
		// First load happens here; it is skipped while no school is set, and schoolChanged
		// triggers it later.
		this.refreshUI();
    }


    @Override
    public void refreshUI() {
        // Without a school no request is made and the list keeps its current rows.
        if(this.controller.getModel().getSchoolInfo().getSchool() == null) {
            return;
        }
        
        this.jobListingListAdapter.refreshMostRecent();
    }
}
