package com.jalladex.view.wall.threads;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import app.core.model.listener.ModelListener;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.postcategory.ClassWallPostPage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.wall.postactions.SocialGroupWallList;

/**
 * The wall of one social group (club, class or calendar group); empty while no group is set.
 * Members whose rank reaches the group's posting minimum get the posting header.
 */
public class SocialGroupWallView extends WallThreadsPage<SocialGroupThread> {
	
	@Nullable private Integer groupId;
	
	public SocialGroupWallView(MainController host, MainViewManager controller, @NonNull BasePage parentPage, View rootView) {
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
	protected SocialGroupWallList createAdapter(EmptyFeedView emptyFeedView, PullToRefreshListViewContainer threadsList) {
		return new SocialGroupWallList(controller, parentPage, this, threadsList, emptyFeedView, null);
	}
	
	@Nullable
	public Integer getSocialGroupId() {
		return groupId;
	}
	
	/** Shows the group's wall (null: none) and reloads it; the same id again does nothing. */
	public void setGroupId(@Nullable Integer groupId) {
		if (Utils.isObjectsEqual(this.groupId, groupId)) return;
		this.groupId = groupId;
		((SocialGroupWallList) adapter).setGroupId(groupId);
		setSearchVisible(isEmptyStateVisible());
		refreshFeed(null);
	}
	
	@Override
	protected void onNewMessageRequested() {
		if (groupId != null) {
			parentPage.openPage(new ClassWallPostPage(controller, groupId));
		}
	}
	
	@Override
	protected boolean isPostingAllowed() {
		if (groupId == null) return false;
		SocialGroup group = host.getModel().getCommunityModel().getSocialGroup(groupId);
		return group != null && !SocialGroup.isWallDisabled(group) && group.member_type >= group.min_posting_member_type;
	}
	
	@Override
	protected boolean isEmptyStateVisible() {
		return groupId != null;
	}
}
