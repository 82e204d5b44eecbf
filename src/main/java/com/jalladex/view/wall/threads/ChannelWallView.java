package com.jalladex.view.wall.threads;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import app.core.model.listener.ModelListener;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.postcategory.ChannelPostEditPage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.wall.postactions.ChannelWallList;

/**
 * The wall of one channel; empty while no channel is set. The posting header is shown to members
 * allowed to create top-level posts in the channel.
 */
public class ChannelWallView extends WallThreadsPage<ChannelPost> {
	
	@Nullable private Integer channelId;
	
	public ChannelWallView(MainController host, MainViewManager controller, @NonNull BasePage parentPage, View rootView) {
		super(host, controller, parentPage, rootView);
		bindListeners();
		// a post written, edited, deleted or liked elsewhere shows once the wall is loaded again
		parentPage.addModelListener(new ModelListener() {
			@Override
			public void onModelUpdated() {
				refreshFeedInPlace();
			}
		});
	}
	
	@Override
	protected ChannelWallList createAdapter(EmptyFeedView emptyFeedView, PullToRefreshListViewContainer threadsList) {
		return new ChannelWallList(controller, parentPage, this, threadsList, emptyFeedView, null);
	}
	
	/** Shows the channel's wall (null: none) and reloads it; the same id again does nothing. */
	public void setChannelId(@Nullable Integer channelId) {
		if (Utils.isObjectsEqual(this.channelId, channelId)) return;
		this.channelId = channelId;
		((ChannelWallList) adapter).setChannelId(channelId);
		setSearchVisible(isEmptyStateVisible());
		refreshFeed(null);
	}
	
	@Override
	protected void onNewMessageRequested() {
		if (channelId != null) {
			parentPage.openPage(new ChannelPostEditPage(controller, channelId));
		}
	}
	
	@Override
	protected boolean isPostingAllowed() {
		return channelId != null && CommunityPermissions.canCreateTopLevelPost(host, channelId);
	}
	
	@Override
	protected boolean isEmptyStateVisible() {
		return channelId != null;
	}
}
