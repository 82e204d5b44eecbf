/*
 * Lists school campaigns in a pull-to-refresh list that loads its rows from the webservice in
 * start/end ranges. initComponents builds the adapter, whose refreshQuery fetches a range and
 * hands the result back through queryResult. It also opens the details page when a row is tapped
 * and registers a model listener so that a school change reloads the list. refreshUI asks the
 * adapter for the most recent items, both on first setup and after each school change.
 */
package com.dravizo.view.page.campaign;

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
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

public class SchoolCampaignsSubPage extends AbstractSubPage {


	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPAIGN_LIST;
	}




	public SchoolCampaignsSubPage(MainView _mainView) {
		super(_mainView);
	}



	@Override
	public int getLayoutID() {
		return R.layout.subpage_campaigns_d;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campaigns;
	}


	private PullToRefreshListViewContainer campaignsListView;
	private AbstractFeedArrayAdapter<SchoolCampaign> campaignsListAdapter;

	@Override
	public void initComponents(View v) {

		this.campaignsListView = (PullToRefreshListViewContainer) v.findViewById(R.id.page_campaigns_pulllistview);
		this.campaignsListAdapter = new AbstractFeedArrayAdapter<SchoolCampaign>(this.mainView.getController().getMainActivity(), this.campaignsListView) {

			@Override
			protected View createView(int position, SchoolCampaign element,
					ViewGroup parent, View convertView) {

				// Reads the campaign by position from the adapter instead of using the element
				// argument.
				SchoolCampaign campaign = this.getItem(position);

				SimpleListElementDisplay.SLEDParams.Builder paramsBuilder = new SimpleListElementDisplay.SLEDParams
																.Builder()
																.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(campaign.campaign_image_url))
																.setTitle(campaign.name)
																.setLongDescription(campaign.description);

				return OLLListElementDisplay.getViewForListAdapter(SchoolCampaignsSubPage.this.controller, convertView, parent, paramsBuilder);

			}

			@Override
			protected int getObjectId(SchoolCampaign object) {
				// The campaign id is the key the adapter uses for each row.
				return object.id;
			}


			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {

				// The requested range goes straight to the webservice call.
				SchoolCampaignsSubPage.this.controller.getWebserviceAPISubController().getSchoolCampaigns(_start, _end, new GetRequestCallBack<ResourcesListResource<SchoolCampaign>>() {

					@Override
					protected void requestResult(ResourcesListResource<SchoolCampaign> _resource) {

						// Passing back the same _start, _end and runnables ties this result to the
						// request that asked for it.
						queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
					}
				});
			}
		};

		this.campaignsListView.setAdapter(this.campaignsListAdapter);
		this.campaignsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiCallback) {

				// Reads the item through the list view's own adapter at the clicked position. A
				// null item means nothing opens and onUIActionCompleted is not called.
				SchoolCampaign campaign = (SchoolCampaign) SchoolCampaignsSubPage.this.campaignsListView.getListView().getAdapter().getItem(position);
				if (campaign != null) {
					// Passing the loaded campaign object selects the details constructor that
					// needs no fetch.
					SchoolCampaignsSubPage.this.openPage(new SchoolCampaignDetailsSubPage(SchoolCampaignsSubPage.this.mainView, campaign));
					// The campaign id is reported along with the completed action.
					uiCallback.onUIActionCompleted(campaign.id);
				}
			}
		});

		// A school change reloads the list so that it matches the new school.
		this.addModelListener(new OLLModelAdapter() {

			@Override
			public void schoolChanged() {

				SchoolCampaignsSubPage.this.refreshUI();
			}
		});

		// Initial load, once the adapter and listeners are in place.
		this.refreshUI();
	}


	@Override
	public void refreshUI() {

		this.campaignsListAdapter.refreshMostRecent();
	}


}
