/*
 * Shows a pull-to-refresh list of campus tours fetched page by page from the web service, each row
 * with the tour's image, name and description. initComponents builds an AbstractFeedArrayAdapter
 * whose refreshQuery calls getCampusTours and turns each CampusTour into a ChallengeUI holding its
 * id, display texts and a Runnable that opens a CampusTourSubPage for that tour. The list's item
 * click listener runs that stored Runnable and then reports the row's id through the listener
 * callback. refreshUI reloads the most recent items on the UI thread, and initComponents calls it
 * once after the adapter is attached.
 */
package com.dravizo.view.page.challenges;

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
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.map.CampusTourSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * This sub page display the list of Campus Tours the user can play
 */
public class CampusToursSubPage extends AbstractSubPage {
	
	
	/**
	 * Created in initComponents; refreshUI dereferences it, so refreshUI must not run before
	 * initComponents has been called.
	 */
	private AbstractFeedArrayAdapter<ChallengeUI> challengesListAdapter;
	
	private PullToRefreshListViewContainer toursListView;
	
	/**
	 * Constructor
	 * 
	 * @param mainView
	 */
	public CampusToursSubPage(MainView mainView) {
		super(mainView);
	}
	
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_challenges_d;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.tours;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_TOURS_LIST;
	}
	
	
	/**
	 * Maps a ChallengeUI onto the shared row builder: image URL to a loadable icon, title to
	 * title, description to long description, and convertView is handed on so the builder can
	 * reuse a recycled row.
	 */
	private View createView(ChallengeUI element, ViewGroup parent, View convertView) {
		String titleText = element.titleText;
		String descriptionText = element.descriptionText;
		String url = element.imageUrl;
		
		SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
				.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(url))
				.setTitle(titleText)
				.setLongDescription(descriptionText);
		
		return OLLListElementDisplay.getViewForListAdapter(this.controller, convertView, parent, params);
	}
	
	
	@Override
	public void initComponents(View rootView) {
		
		this.toursListView = (PullToRefreshListViewContainer)rootView.findViewById(R.id.page_challenges_pull_to_refresh_list);
		// The anonymous adapter ties rendering, paging and item identity back to this page; it is
		// bound to the container so it can drive the pull-to-refresh list.
		this.challengesListAdapter = new AbstractFeedArrayAdapter<ChallengeUI>(this.controller.getMainActivity(), this.toursListView) {
			
			@Override
			protected View createView(int position, ChallengeUI element, ViewGroup parent, View convertView) {
				return CampusToursSubPage.this.createView(element, parent, convertView);
			}
			
			@Override
			protected void refreshQuery(final int skip, final int limit, final Runnable preQueryRunnable, final Runnable postQueryRunnable) {
				
				// skip and limit come from the adapter and are passed through unchanged, then
				// echoed back in queryResult so the adapter can match the results to the page it
				// asked for.
				CampusToursSubPage.this.controller.getWebserviceAPISubController().getCampusTours(skip, limit, new GetRequestCallBack<ResourcesListResource<CampusTour>>() {
					
					@Override
					protected void requestResult(ResourcesListResource<CampusTour> resource) {
						
						List<ChallengeUI> results = new ArrayList<ChallengeUI>();
						// A null resource still reaches queryResult, with an empty list, rather
						// than returning early, so the pre- and post-query runnables are always
						// handed back to the adapter.
						if(resource != null){
							// ct is final so each anonymous Runnable captures its own tour, and
							// tapping a row opens exactly that tour.
							for(final CampusTour ct : resource.resourcesList){
								results.add(new ChallengeUI(ct.id, ct, new Runnable(){
									@Override
									public void run() {
										CampusToursSubPage.this.openPage(new CampusTourSubPage(CampusToursSubPage.this.mainView, ct));
									}
								}));
								
							}
						}
						
						queryResult(skip, limit, preQueryRunnable, postQueryRunnable, results);						
					}			
				});			
			}
			
			@Override
			protected int getObjectId(ChallengeUI element) {
				// Rows are identified by the tour id given to the ChallengeUI constructor.
				return element.id;
			}
		};
		
		this.toursListView.setAdapter(this.challengesListAdapter);
		
		this.toursListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback listenerCallback) {
				
				// The element is read back from the list view's own adapter by position; a null
				// item ends the click before the action runs or the id is reported.
				ChallengeUI element = (ChallengeUI)CampusToursSubPage.this.toursListView.getListView().getAdapter().getItem(position);
				if(element == null) {
					return;
				}
				element.action.run();
				listenerCallback.onUIActionCompleted(Integer.valueOf(element.id));
			}
		});
		
		// Triggers the first load as soon as the components exist.
		this.refreshUI();
	}
	
	
	@Override
	public void refreshUI() {
		// Needs to run in UI thread
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CampusToursSubPage.this.challengesListAdapter.refreshMostRecent();
			}
		});
	}
	
	
	/**
	 * Immutable row model; all fields are set once in the constructor.
	 */
	static final class ChallengeUI {
		final int id;
		final String imageUrl;
		final String titleText;
		final String descriptionText;
		final Runnable action;
		
		
		/**
		 * For campus tours, only
		 * 
		 * @param ct
		 */
		ChallengeUI(int id, CampusTour ct, Runnable action) {
			// Copies img_url, name and description from the tour; ct must be non-null or this
			// throws NullPointerException.
			this(id, ct.img_url, ct.name, ct.description, action);
		}
		
		
		private ChallengeUI(int id, String imageUrl, String titleText, String descriptionText, Runnable action) {
			this.id = id;
			this.imageUrl = imageUrl;
			this.titleText = titleText;
			this.descriptionText = descriptionText;
			this.action = action;
		}
	}
	
}
