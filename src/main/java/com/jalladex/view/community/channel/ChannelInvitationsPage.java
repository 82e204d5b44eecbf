/*
 * A paged list of the user's pending channel membership requests, read from the community model in
 * memory rather than fetched per page. loadItems slices the model's list for the requested range
 * and closes the page once the list is empty. A model listener refreshes the list when membership
 * requests change, and tapping a row opens that channel's ChannelPage.
 */
package com.jalladex.view.community.channel;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.model.listener.ModelListener;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.list.PagedListPage;

import java.util.ArrayList;
import java.util.List;

public class ChannelInvitationsPage extends PagedListPage<ChannelMembershipRequest> {
	
	public ChannelInvitationsPage(MainViewManager mainView) {
		super(mainView);
	}
	
	/**
	 * Closes this page when there are no invitations left; returns whether it did.
	 */
	private boolean closeIfEmpty(@NonNull List<ChannelMembershipRequest> list) {
		if (!list.isEmpty()) return false;
		
		// When this page is on top it closes normally as an automatic action. Otherwise it is
		// removed from the page container on the UI thread without ever being shown.
		if (mainView.getPagesContainer().getTopPage() == this) closeSubPageAsAutomaticAction();
		else {
			controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mainView.getPagesContainer().removePage(ChannelInvitationsPage.this);
				}
			});
		}
		
		return true;
	}
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CHANNEL_INVITATIONS;
	}
	
	@Override
	public String getPageUniqueID() {
		// The prefix keeps this page's id distinct from other PagedListPage ids.
		return "ChannelInvitationsSubPage" + super.getPageUniqueID();
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.channel_invitations;
	}
	
	@Override
	public void initComponents(View mainContentView) {
		super.initComponents(mainContentView);
		
		setSearchButtonVisible(false);
		
		addModelListener(new ModelListener() {
			@Override
			public void onChannelMembershipRequestsChanged() {
				ChannelInvitationsPage.this.refreshUI();
			}
		});
		
		setOnItemClickListener(new ItemClickListener<ChannelMembershipRequest>() {
			@Override
			public void onItemClick(@Nullable ChannelMembershipRequest request, @NonNull ClickCallback clickCallback) {
				// Null rows are ignored.
				if (request == null) return;
				openPage(new ChannelPage(mainView, request.channel_id));
				clickCallback.complete();
			}
		});
	}
	
	@Override
	protected boolean isSelectable() {
		return false;
	}
	
	@Override
	protected void loadItems(int startInclusive, int endExclusive, @NonNull String search, @NonNull ItemLoadCallback<ChannelMembershipRequest> gotItems) {
		List<ChannelMembershipRequest> requests = controller.getModel().getCommunityModel().getChannelMembershipRequests();
		// When the page closes, gotItems is never called for this load.
		if (closeIfEmpty(requests)) return;
		
		// The search text is not used
		List<ChannelMembershipRequest> result = new ArrayList<>();
		// Positions are shifted down by one and the end is included. For example, startInclusive 2
		// and endExclusive 4 give first 1 and c 3, so requests 1, 2 and 3 are added. The size
		// check sits in the loop condition, so the first out-of-range index ends the loop:
		// startInclusive 0 starts at -1 and adds nothing, and startInclusive >= endExclusive fails
		// first < c.
		for (int first = startInclusive - 1, i = first, c = endExclusive - 1; (first < c && i <= c) && (i >= 0 && i < requests.size()); ++i) {
			result.add(requests.get(i));
		}
		gotItems.onItemsLoaded(result);
	}
	
	
	@Override protected String getItemDescription(@NonNull ChannelMembershipRequest item) {
		return item.channel_description;
	}
	
	@Override protected int getItemId(@NonNull ChannelMembershipRequest item) {
		// The request id, not the channel id, identifies the row; the click handler uses
		// channel_id.
		return item.id;
	}
	
	@Override protected AndroidImageLoaderUtils.OLLLoadableImage getItemImage(@NonNull ChannelMembershipRequest item) {
		// The channel's image is turned into a loadable avatar by CommunityPermissions.
		return CommunityPermissions.getAvatarForImage(item.channel_image);
	}
	
	@Override
	protected String getItemTitle(@NonNull ChannelMembershipRequest item) {
		return item.channel_name;
	}
}
