/*
 * Lists school campaigns in a paged, pull-to-refresh recycler view, fetching each page by offset
 * and limit and showing each campaign as an image row with its name and description. Tapping a row
 * opens the detail page with the campaign already loaded, so that page does not fetch it again.
 * Any data-change notification reloads the list through refreshUI.
 */
package com.jalladex.view.campaign;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import app.core.model.listener.ModelListener;
import com.dravizo.androidutils.AndroidImageLoaderUtils;

public class CampaignListPage extends SubPage {

	private RecyclerAdapter<SchoolCampaign> adapter;

	public CampaignListPage(MainViewManager mainView) {
		super(mainView);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campaigns;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPAIGN_LIST;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_campaigns;
	}

	@Override
	public void initComponents(final View contentView) {
		REPullRecyclerView recyclerView = contentView.findViewById(R.id.page_campaigns_pulllistview);
		
		// The adapter calls loadPage with its own offset and limit; each result is handed to the
		// callback unchanged, including null.
		adapter = new RecyclerAdapter<SchoolCampaign>(mainView.getHost().getActivity(), recyclerView) {
			@Override
			protected void loadPage(int offset, int limit, @NonNull final ItemLoadCallback<SchoolCampaign> callback) {
				controller.getAccountController().getSchoolCampaigns(offset, limit, new GetRequestCallBack<ResourcesListResource<SchoolCampaign>>() {
					@Override
					protected void requestResult(ResourcesListResource<SchoolCampaign> results) {
						callback.onItemsLoaded(results);
					}
				});
			}
			
			@Override
			protected int getObjectId(@NonNull SchoolCampaign item) {
				// The campaign id is the identity the adapter uses for each item.
				return item.id;
			}
			
			@Override
			@NonNull
			protected AbstractUIBParams createItemParams(@NonNull SchoolCampaign campaign) {
				// Builds the row from the campaign's image URL, name and description.
				return new UIBImageRowItem.Params(controller.getActivity())
						.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(campaign.campaign_image_url))
						.setTitle(campaign.name)
						.setDescription(campaign.description);
			}
		};
		recyclerView.setAdapter(adapter);
		
		adapter.setItemClickListener(new ItemClickListener<AbstractUIBParams>() {
			@Override
			public void onItemClick(@Nullable AbstractUIBParams params, @NonNull ClickCallback callback) {
				// When the params carry no campaign, the click is ignored and the callback is
				// never completed.
				SchoolCampaign campaign = (SchoolCampaign) AbstractUIBParams.getAssociatedObject(params);
				if (campaign == null) {
					return;
				}
				
				openPage(new CampaignDetailPage(mainView, campaign));
				// The action is completed with the campaign id after the detail page has been
				// opened.
				callback.completeWithId(campaign.id);
			}
		});

		// Any data change refreshes the adapter and reloads the list.
		addModelListener(new ModelListener() {
			@Override
			public void onDataChanged() {
				refreshUI();
			};
		});
		refreshUI();
	}
	
	@Override
	public void refreshUI() {
		// The adapter is created in initComponents, so this must not run before that; the listener
		// and the first call are both set up after it exists.
		adapter.refresh();
	}
	
}
