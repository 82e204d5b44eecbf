/*
 * A page for one channel that shows the channel wall when the user has a role in it, and otherwise
 * a details card. refreshUIImpl runs loadChannelInBackground on a background thread. That method
 * fetches the channel with a blocking call, fetches the pending membership request as well when
 * the details block needs it, stores the channel and posts showChannelDetails to the UI thread. A
 * failed request closes the page with its HTTP code. The info button opens ChannelInfoPage, and
 * that page's automatic close triggers a reload here.
 */
package com.jalladex.view.community.channel;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.social.group.ChannelWallCallback;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBCommunityChannelDetails;
import com.jalladex.view.uicomponents.uiblock.UIBVCommunityChannelDetails;
import com.jalladex.view.wall.threads.ChannelWallView;

public class ChannelPage extends SubPage implements ChannelWallCallback {
	
	private final int         channelId;
	private       ChannelWallView      wallView;
	private       UIBVCommunityChannelDetails detailsView;
	/**
	 * Set only after a successful load; actionInfoButton opens nothing while it is null.
	 */
	private       @Nullable Channel    channel;
	private       View     wallContainer;
	
	public ChannelPage(@NonNull MainViewManager mainView, int channelId) {
		super(mainView);
		
		this.channelId = channelId;
	}
	
	/**
	 * Waits on each request, so it must run off the UI thread, as refreshUIImpl arranges.
	 */
	private void loadChannelInBackground(@NonNull final Runnable onComplete) {
		GetRequestCallBack<Channel> channelRequest = new GetRequestCallBack<>();
		controller.getAccountController().getChannel(channelId, channelRequest);
		SLMAPIWebServiceCaller.SLMAPIRequestResult<Channel> channelResult = channelRequest.waitAndGetResult();
		final Channel channel = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(channelResult);
		if (channel == null) {
			closeSubPageWithHttpErrorCode(SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseCode(channelResult));
			return;
		}
		
		final ChannelMembershipRequest request;
		// UIBCommunityChannelDetails decides whether the card needs the request object; otherwise
		// request stays null.
		if (UIBCommunityChannelDetails.requiresPendingMembershipObject(channel)) {
			GetRequestCallBack<ChannelMembershipRequest> requestCallback = new GetRequestCallBack<>();
			controller.getAccountController().getChannelMembershipRequest(channel.membership_data.pending_membership_request_id, requestCallback);
			SLMAPIWebServiceCaller.SLMAPIRequestResult<ChannelMembershipRequest> requestResult = requestCallback.waitAndGetResult();
			request = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(requestResult);
			if (request == null) {
				closeSubPageWithHttpErrorCode(SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseCode(requestResult));
				return;
			}
		} else request = null;
		
		// Stored before the UI post, so the info button sees the loaded channel.
		this.channel = channel;
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showChannelDetails(channel, request);
			}
		});
		onComplete.run();
	}
	
	@UiThread
	private void showChannelDetails(@NonNull Channel channel, @Nullable ChannelMembershipRequest request) {
		setTitleComponentText(channel.name);
		// -1: the user has no role in the channel
		final boolean isMember = channel.membership_data.role_type != -1;
		
		// Members see the wall and a hidden card; everyone else sees the card with its action
		// buttons and no wall.
		if (isMember) {
			detailsView.setVisibility(View.GONE);
			wallView.setChannelId(channel.id);
			wallContainer.setVisibility(View.VISIBLE);
			
			// Matches the 48 dip that initComponents gives the wall view's title; the info button
			// is shown only in this branch.
			setTitleViewPaddingRightDipRun(48);

			wallView.refresh();
		} else {
			setTitleViewPaddingRightDipRun(0);
			detailsView.setParams(new UIBCommunityChannelDetails.Params(controller.getMainActivity())
					.setChannel(channel)
					.setChannelMembershipRequest(request)
					.setDisplayBottomActionButtons(controller.getModel().getCommunityModel().getActionButtonsBlocker() == null)
					.setLoadingCallback(new ResultCallback2<Boolean>() {
						@Override public void result(@NonNull Boolean loading) {
							// TRUE shows the wait view; any other value reloads the channel, which
							// can switch between card and wall.
							if (Boolean.TRUE.equals(loading)) setWaitViewVisible(true);
							else refreshUI();
						}
					}));
			detailsView.setVisibility(View.VISIBLE);
			wallContainer.setVisibility(View.GONE);
		}
		// The info button is tied to membership, so non-members cannot open ChannelInfoPage.
		setInfoButtonVisible(isMember);
		
		setWaitViewVisible(false);
	}
	
	
	@Override
	public @Nullable Integer getExtraId() {
		// Returns null even though page-view logging uses channelId.
		return null;
	}
	
	@Override
	protected void actionInfoButton(@NonNull ClickCallback clickCallback) {
		if(channel != null) {
			// The override reloads this page when ChannelInfoPage closes because the user has no
			// role. The reload then shows the details card instead of the wall.
			openPage(new ChannelInfoPage(mainView, channelId) {
				@Override
				protected void onClosedAutomatically() {
					ChannelPage.this.refreshUI();
				}
			});
		}
		clickCallback.complete();
	}
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.COMMUNITY_CHANNEL;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_channel;
	}
	
	@Override
	protected @Nullable Integer getLogEventPageViewedExtraId() {
		return channelId;
	}
	
	@Override
	protected void initComponents(View mainContentView) {
		detailsView = mainContentView.findViewById(R.id.subpage_channel_info_uibv);
		
		wallContainer = mainContentView.findViewById(R.id.subpage_channel_wall_content);
		// Built once, with this page as its ChannelWallCallback; showChannelDetails gives it the
		// channel id later.
		wallView = new ChannelWallView(controller, mainView, this, wallContainer);
		wallView.setTitlePaddingRightDip(48);
		
		// Placeholder title and hidden info button until the channel loads.
		setTitleComponentText(R.string.loading);
		setInfoButtonVisible(false);
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable onComplete) {
		setWaitViewVisible(true);
		controller.runInBackground(new Runnable() {
			@Override public void run() {
				loadChannelInBackground(onComplete);
			}
		});
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// The pending community item is cleared before each reload triggered by the view being
		// added.
		controller.getModel().getCommunityModel().setPendingCommunityItem(null);
		refreshUI();
	}
}
