/*
 * An info sub-page for one channel, loaded with blocking requests on a background thread.
 * refreshUIImpl shows the wait view and runs loadChannelData in the background. That method waits
 * for the channel and starts a member request only when permitted, then waits for the members and
 * posts showChannel to the UI thread. A failed request closes the page with its HTTP code. A
 * channel where the user has no role closes the page automatically and calls the
 * onClosedAutomatically hook, which subclasses can override.
 */
package com.jalladex.view.community.channel;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.ChannelMember;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.ChannelPermissionData;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBCommunityChannelDetails;
import com.jalladex.view.uicomponents.uiblock.UIBVCommunityChannelDetails;

import java.util.ArrayList;
import java.util.List;

public class ChannelInfoPage extends SubPage {
	
	private final int                         channelId;
	private       UIBVCommunityChannelDetails detailsView;
	
	public ChannelInfoPage(@NonNull MainViewManager pageViewManager, int channelId) {
		super(pageViewManager);
		
		this.channelId = channelId;
	}
	
	
	/**
	 * A null request means listing is not permitted, so an empty list lets the channel show
	 * without members. A null return means the page is already closing and the caller must stop.
	 */
	private @Nullable List<ChannelMember> loadMembers(@Nullable GetRequestCallBack<ResourcesListResource<ChannelMember>> request) {
		if (request == null) return new ArrayList<>();
		
		// Blocks until the request ends, so this must run off the UI thread; refreshUIImpl ensures
		// that through runInBackground.
		SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<ChannelMember>> result = request.waitAndGetResult();
		ResourcesListResource<ChannelMember> list = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(result);
		if (list == null) {
			closeSubPageWithHttpErrorCode(SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseCode(result));
			return null;
		}
		return list.resourcesList;
	}
	
	private @Nullable Channel loadChannel() {
		GetRequestCallBack<Channel> request = new GetRequestCallBack<>();
		controller.getAccountController().getChannel(channelId, request);
		SLMAPIWebServiceCaller.SLMAPIRequestResult<Channel> result = request.waitAndGetResult();
		Channel channel = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(result);
		if (channel == null) {
			closeSubPageWithHttpErrorCode(SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseCode(result));
			return null;
		}
		// -1: the user has no role in the channel
		if (channel.membership_data.role_type == -1) {
			// The hook runs after the close is requested, letting a parent page react.
			closeSubPageAsAutomaticAction();
			onClosedAutomatically();
			return null;
		}
		return channel;
	}
	
	/** Returns null when the user may not list the channel's members. */
	private @Nullable GetRequestCallBack<ResourcesListResource<ChannelMember>> requestMembers(Channel channel) {
		ChannelPermissionData permission = channel.membership_data.permission_data;
		// Members are requested only if at least one of the two listing permissions is granted.
		if (!permission.can_list_user_member && !permission.can_list_non_user_member) {
			return null;
		}
		GetRequestCallBack<ResourcesListResource<ChannelMember>> request = new GetRequestCallBack<>();
		// Arguments follow the order ChannelMembersPage uses (start inclusive, end exclusive,
		// search), so this asks for the range 1 to 3 with no search filter. The request starts
		// here and is awaited later in loadMembers.
		controller.getAccountController().getChannelMembers(channel.id, 1, 3, null, request);
		return request;
	}
	
	private void loadChannelData() {
		Channel channel = loadChannel();
		if (channel == null) return;
		
		GetRequestCallBack<ResourcesListResource<ChannelMember>> membersRequest = requestMembers(channel);
		
		List<ChannelMember> members = loadMembers(membersRequest);
		// Null means loadMembers has already closed the page.
		if (members == null) return;
		
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showChannel(channel, members);
			}
		});
		
		// Reached only on success; on the early returns the wait view stays up while the page
		// closes.
		setWaitViewVisible(false);
	}
	
	private void showChannel(@NonNull Channel channel, @NonNull List<ChannelMember> members) {
		// Bottom action buttons are shown only when the community model has no action-buttons
		// blocker.
		detailsView.setParams(new UIBCommunityChannelDetails.Params(controller.getMainActivity())
				.setChannel(channel)
				.setChannelMembers(members)
				.setDisplayBottomActionButtons(controller.getModel().getCommunityModel().getActionButtonsBlocker() == null)
				.setLoadingCallback(new ResultCallback2<Boolean>() {
					@Override
					public void result(@NonNull Boolean loading) {
						// TRUE shows the wait view; any other value reloads the whole page through
						// refreshUI, which also hides the wait view again.
						if (Boolean.TRUE.equals(loading)) setWaitViewVisible(true);
						else refreshUI();
					}
				}));
	}
	
	
	/**
	 * Called after the page closed itself because the user has no role in the channel.
	 */
	void onClosedAutomatically() {}
	
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CHANNEL_INFO;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_channel_info;
	}
	
	@Override
	protected @Nullable Integer getLogEventPageViewedExtraId() {
		return channelId;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.channel_info;
	}
	
	@Override
	public void initComponents(View mainContentView) {
		detailsView = mainContentView.findViewById(R.id.subpage_channel_info_channel_details_uibv);
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable onComplete) {
		setWaitViewVisible(true);
		controller.runInBackground(new Runnable() {
			@Override
			public void run() {
				loadChannelData();
				// Runs after loadChannelData returns, including its early returns.
				onComplete.run();
			}
		});
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// The page reloads every time its view is added.
		refreshUI();
	}
}
