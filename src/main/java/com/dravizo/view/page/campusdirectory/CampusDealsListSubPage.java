/*
 * Lists campus deals in a pull-to-refresh list that loads from the webservice in start/end ranges,
 * with each row showing a thumbnail, a title and a description. Tapping a row opens the deal
 * detail page, which gets the deal's store id and deal id. Loading starts in viewAdded rather than
 * in initComponents, so initComponents must have built the adapter before the page is added. The
 * list is reloaded each time the view is added.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.store.DealDetailSubPage;

public class CampusDealsListSubPage extends AbstractSubPage {
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_DEALS_LIST;
	}
	
	
	public CampusDealsListSubPage(@NonNull MainView _mainView) {
		super(_mainView);
	}
	

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_deals_list;
	}
	
	private AbstractFeedArrayAdapter<Deal> dealsListAdapter;
	@Override
	protected void initComponents(View v) {
		
		PullToRefreshListViewContainer dealsPullableListView = (PullToRefreshListViewContainer) v.findViewById(R.id.subpage_deals_list_pulllistview);
		
		this.dealsListAdapter = new AbstractFeedArrayAdapter<Deal>(this.controller.getMainActivity(), dealsPullableListView) {
			
			@Override
			protected View createView(int position, Deal deal, ViewGroup parent, View convertView) {
				
				SimpleListElementDisplay.SLEDParams.Builder paramsBuilder = new SimpleListElementDisplay.SLEDParams.Builder();
				// A large row with a 32 dip icon drawn without an outline.
				paramsBuilder.setLayout(SimpleListElementDisplay.RowLayout.BIG_ROW);
				paramsBuilder.setIconSizeDip(32);
				paramsBuilder.setIconBackgroundOutline(false);
				paramsBuilder.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(deal.image_thumb_url));
				paramsBuilder.setTitle(deal.title);
				paramsBuilder.setLongDescription(deal.description);
				
				// The row view is built from the main activity directly, not through the
				// controller.
				return SimpleListElementDisplay.getViewForListAdapter(CampusDealsListSubPage.this.controller.getMainActivity(), convertView, parent, paramsBuilder);
			}
			
			@Override
			protected int getObjectId(Deal _deal) {
				// The deal id is the key the adapter uses for each row.
				return _deal.id;
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				
				// Passes null as the first argument, along with the requested range.
				CampusDealsListSubPage.this.controller.getWebserviceAPISubController().getDeals(null, _start, _end, new GetRequestCallBack<ResourcesListResource<Deal>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<Deal> _result) {
						// Passing back the same range and runnables ties the result, even a null
						// one, to its request.
						queryResult(_start, _end, _preRunnable, _postRunnable, _result);
					}
				});
			}
		};
		
		
		dealsPullableListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			
			
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiCallback) {
				
				// Reads straight from dealsListAdapter by position. A null deal returns without
				// completing the UI action.
				Deal selectedDeal = CampusDealsListSubPage.this.dealsListAdapter.getItem(position);
				if (selectedDeal == null) {
					return;
				}
				
				// The detail page receives only the store id and deal id, not the deal object.
				CampusDealsListSubPage.this.openPage(new DealDetailSubPage(CampusDealsListSubPage.this.mainView, selectedDeal.store_id, selectedDeal.id));
				uiCallback.onUIActionCompleted();
			}
		});
		
		dealsPullableListView.setAdapter(this.dealsListAdapter);
	}

	@Override
	public void viewAdded() {
		// Each time the view is added, the list asks for its most recent items again.
		this.dealsListAdapter.refreshMostRecent();
	}
	
}
