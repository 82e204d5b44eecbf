/*
 * Search page for channels. Each query is paged from the account controller's channel list and
 * shown as image rows, grouped under a public or a private section header. A channel counts as
 * private when it requires member approval. Tapping a row opens that channel's page; rows are
 * indexed by channel id, and the page's unique id adds a fixed prefix to the base one.
 */
package com.jalladex.view.community.channel;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.decoration.RecyclerDecoration;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.list.ResourceSearchSubPage;
import com.jalladex.view.uicomponents.SectionDecoration;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;

public class FindChannelSubPage extends ResourceSearchSubPage<Channel> {
	
	public FindChannelSubPage(@NonNull MainViewManager mainView) {
		super(mainView, UIBListSectionTitle.Params.class, UIBImageRowItem.Params.class);
	}
	
	@Override
	protected @Nullable RecyclerDecoration<AbstractUIBParams> createDecoration() {
		// A row whose params carry no channel falls into the public section, and an unknown
		// section key gets an empty title.
		return new SectionDecoration<AbstractUIBParams>(controller.getActivity()) {
			@Override
			public @NonNull String getSectionKey(@Nullable AbstractUIBParams item) {
				Channel channel;
				return (channel = (Channel) AbstractUIBParams.getAssociatedObject(item)) != null && channel.member_approval_required ? "private" : "public";
			}
			
			@Override
			protected @NonNull String getSectionTitle(@NonNull String sectionName) {
				if ("public".equals(sectionName)) {
					return controller.getActivity().getString(R.string.public_channels);
				}
				else if ("private".equals(sectionName)) {
					return controller.getActivity().getString(R.string.private_channels);
				}
				else {
					return "";
				}
			}
		};
	}
	
	@Override
	protected int getTitleStringResId() { return R.string.find_a_channel; }
	
	@Override
	public void initComponents(View view) {
		super.initComponents(view);
		
		setResourceListener(new ItemClickListener<Channel>() {
			@Override
			public void onItemClick(@Nullable Channel item, @NonNull ClickCallback callback) {
				// A null item is ignored and the callback is left uncompleted.
				if (item == null) { return; }
				
				openPage(new ChannelPage(mainView, item.id));
				callback.complete();
			}
		});
	}
	
	@Override
	protected void loadResults(int startindex, int step_size, @NonNull String query,final @NonNull ItemLoadCallback<Channel> callback) {
		// The request result is passed straight to the paging callback, including when it is null.
		controller.getAccountController().getChannels(startindex, step_size, query, new GetRequestCallBack<ResourcesListResource<Channel>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<Channel> requestResult) {
				callback.onItemsLoaded(requestResult);
			}
		});
	}
	
	@Override @NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.FIND_A_CHANNEL;
	}
	
	/**
	 * The channel id serves as the index of each result.
	 */
	@Override
	protected int getResourceIndex(@NonNull Channel item) { return item.id; }
	
	@Override
	protected AbstractUIBParams createParams(@NonNull Channel resource) {
		// The channel is attached to the row params so the section decoration can read
		// member_approval_required back from it.
		return new UIBImageRowItem.Params(controller.getActivity())
				.setImage(CommunityPermissions.getChannelAvatar(resource))
				.setHasImageOutline(false)
				.setTitle(resource.name)
				.setDescription(resource.description)
				.setAssociatedObject(resource);
	}
	
	@Override
	public String getPageUniqueID() {
		return "FindChannelSubPage" + super.getPageUniqueID();
	}
	
}
