/*
 * A searchable, paged list of one channel's members. loadResults forwards each requested range and
 * search text to the server call and hands its resource to the list's callback. createParams turns
 * each member into an image row that carries the member as its associated object. The click
 * handler reads that object back and opens the profile through openMemberProfile, which is static
 * so it can be used outside this page.
 */
package com.jalladex.view.community.channel;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.studentlifemobileapi.resource.ChannelMember;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.list.ResourceSearchSubPage;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

public class ChannelMembersPage extends ResourceSearchSubPage<ChannelMember> {
	
	private final int channelId;
	
	public ChannelMembersPage(@NonNull MainViewManager mainView, int channelId) {
		// The row params class is passed to the superclass so it knows what createParams returns.
		super(mainView, UIBImageRowItem.Params.class);
		
		this.channelId = channelId;
	}
	
	public static void openMemberProfile(@NonNull MainViewManager mainView, @Nullable ChannelMember member) {
		if (member == null) return;
		
		// The numeric member_type code is mapped to a member type, which selects the kind of page
		// CommunityPermissions opens.
		CommunityMemberInterface.CommunityMemberType memberType = CommunityMemberInterface.CommunityMemberType.getForMemberTypeCode(member.member_type);
		CommunityPermissions.openMemberPage(mainView, memberType, member.member_id);
	}
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CHANNEL_MEMBERS_LIST;
	}
	
	@Override
	protected @Nullable Integer getLogEventPageViewedExtraId() {
		return channelId;
	}
	
	@Override
	public String getPageUniqueID() {
		return "ChannelMembersSubPage" + super.getPageUniqueID();
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.members;
	}
	
	@Override
	public void initComponents(View pageView) {
		super.initComponents(pageView);
		
		setItemListener(new ItemClickListener<AbstractUIBParams>() {
			@Override
			public void onItemClick(@Nullable AbstractUIBParams params, @NonNull ClickCallback clickCallback) {
				// The row keeps its ChannelMember as the associated object, set in
				// createParams.
				ChannelMember member = (ChannelMember) AbstractUIBParams.getAssociatedObject(params);
				openMemberProfile(mainView, member);
				clickCallback.complete();
			}
		});
	}
	
	@Override
	protected void loadResults(int startInclusive, int endExclusive, @NonNull String search, @NonNull final ItemLoadCallback<ChannelMember> gotItems) {
		GetRequestCallBack<ResourcesListResource<ChannelMember>> request = new GetRequestCallBack<ResourcesListResource<ChannelMember>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<ChannelMember> resource) {
				// The resource is handed over as received, with no filtering or null check.
				gotItems.onItemsLoaded(resource);
			}
		};
		// The range and search text are forwarded unchanged.
		controller.getAccountController().getChannelMembers(channelId, startInclusive, endExclusive, search, request);
	}
	
	
	@Override protected int getResourceIndex(@NonNull ChannelMember item) {
		// member_id serves as each row's resource index.
		return item.member_id;
	}
	
	@Override protected AbstractUIBParams createParams(@NonNull ChannelMember member) {
		// Each row shows the member's image in a circle with their name as the title.
		return new UIBImageRowItem.Params(controller.getMainActivity())
				.setImage             (new AndroidImageLoaderUtils.OLLLoadableImage(member.member_info.image_url))
				.setTitle             (member.member_info.name)
				.setHasCircularImage  (true)
				.setAssociatedObject  (member)
				;
	}
}
