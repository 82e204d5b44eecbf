package com.jalladex.view.wall.threads;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import app.core.model.listener.ModelListener;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.postcategory.CampusWallPostPage;
import com.jalladex.view.postcategory.PostCategoryPicker;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.wall.postactions.AbstractCampusWallList;

/**
 * The campus wall, optionally filtered to one post category. Posting with no category first
 * asks for one; a category that is not postable hides the posting header.
 */
public class WallThreadsComponent extends WallThreadsPage<CampusWallThread> {
	
	@Nullable private SocialPostCategory category;
	
	public WallThreadsComponent(MainController host, MainViewManager controller, @NonNull BasePage parentPage, View rootView) {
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
	
	protected boolean isComposerEnabled() { return true; }
	
	protected boolean isHeaderEnabled() { return true; }
	
	protected AbstractCampusWallList createWallList(EmptyFeedView emptyView, PullToRefreshListViewContainer threadsList) {
		return new AbstractCampusWallList(controller, parentPage, this, threadsList, emptyView, null) { };
	}
	
	@Override
	protected final AbstractCampusWallList createAdapter(EmptyFeedView emptyFeedView, PullToRefreshListViewContainer threadsList) {
		return createWallList(emptyFeedView, threadsList);
	}
	
	/** Filters the wall to the category's posts (null: all categories) and reloads it. */
	public void setCategory(@Nullable SocialPostCategory category) {
		this.category = category;
		((AbstractCampusWallList) adapter).setSearchQuery(category == null ? null : String.valueOf(category.id));
		refreshFeed(null);
	}
	
	public void refresh(@Nullable Runnable onDone) {
		refreshFeed(onDone);
	}
	
	@Override
	protected void onNewMessageRequested() {
		parentPage.openPage(category == null ? new PostCategoryPicker(controller) : new CampusWallPostPage(controller, category));
	}
	
	@Override
	protected boolean isPostingAllowed() {
		return isComposerEnabled() && (category == null || category.is_postable);
	}
	
	@Override
	protected boolean isEmptyStateVisible() {
		return isHeaderEnabled();
	}
}
