package com.dravizo.view.page.wall.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.wall.IFeedPage;
import com.dravizo.view.page.wall.createmessage.CreateCWTSubPage;
import com.dravizo.view.page.wall.createmessage.SelectFeedChannelSubPage;
import com.dravizo.view.page.wall.listadapters.CampusWallThreadListViewAdapter;

import java.util.List;
import com.jalladex.view.wall.threads.EmptyFeedView;

/**
 * Campus wall feed, optionally filtered to one post category. Model events keep the loaded rows in
 * sync.
 */
public class CampusFeedUI extends AbstractFeedUI<CampusWallThread> {
	
	// selected post category filter, null when all categories are displayed
	@Nullable
	private SocialPostCategory currentlySelectedSocialPostCategory = null;
	
	
	
	public CampusFeedUI(OLLController _controller, MainView _mainView, AbstractPage _feedPage, View _feedRootView) {
		super(_controller, _mainView, _feedPage, _feedRootView);
		
		
		
		// initializes the remaining UI stuff in the list view
		this.initListViewAttributes();
		
		_feedPage.addModelListener(new OLLModelAdapter() {
			
			/**
			 * onReceived campus wall comments
			 * @param campusWallThreadId
			 */
			@Override
			public void campusWallCommentsFetched(int campusWallThreadId) {
				// These model callbacks call the adapter directly without switching threads; only
				// deletions and new posts are posted to the UI thread.
				CampusFeedUI.this.threadsListAdapter.updateItemWithId(campusWallThreadId);
			}
			
			/**
			 * onDeleted campus wall comments.
			 * @param campusWallThreadId
			 * @param campusWallThreadCommentId
			 */
			@Override
			public void campusWallThreadCommentDeleted(int campusWallThreadId, int campusWallThreadCommentId) {
				CampusFeedUI.this.threadsListAdapter.updateItemWithId(campusWallThreadId);
			}
			
			/**
			 * onPosted campus wall comments.
			 * @param campusWallComment
			 */
			@Override
			public void campusWallThreadCommentPosted(CampusWallComment campusWallComment) {
				CampusFeedUI.this.threadsListAdapter.updateItemWithId(campusWallComment.campus_thread_id);
			}
			
			/**
			 * onDeleted campus wall thread.
			 * @param _campusWallThreadID
			 */
			@Override
			public void campusWallThreadDeleted(final int _campusWallThreadID) {
				CampusFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						CampusFeedUI.this.threadsListAdapter.removeItemWithId(_campusWallThreadID);
					}
				});
			}
			
			/**
			 * @param thread  (Cannot be null)
			 */
			@Override
			public void campusWallThreadEdited(@NonNull CampusWallThread thread) {
				CampusFeedUI.this.threadsListAdapter.updateItem(thread);
			}
			
			/**
			 * onPosted campus thread message.
			 * @param _campusWallThread
			 */
			@Override
			public void campusWallThreadPosted(final CampusWallThread _campusWallThread) {
				// skip if post category of posted thread is not equals to the one selected
				if (CampusFeedUI.this.currentlySelectedSocialPostCategory != null && CampusFeedUI.this.currentlySelectedSocialPostCategory.id != _campusWallThread.post_type) {
					return;
				}
				
				// define and execute a runnable on UI thread to display the newly posted message
				CampusFeedUI.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// adds it to the list view
						CampusFeedUI.this.threadsListAdapter.insertAtStart(_campusWallThread);
						// hide the "empty content message"
						CampusFeedUI.this.threadsListAdapter.hideContentEmptyView();
						// updates the content of the list view
						CampusFeedUI.this.threadsListAdapter.notifyDataSetChanged();
					}
				});
			}
			
			@Override
			public boolean onPushNotificationIntercepted(PushNotification _n) {
				// For push type 2 with an object id, the matching row is refreshed. Returning
				// false leaves the notification for other handlers.
				if (_n.type == 2 && _n.extra_obj_id != null) {
					CampusFeedUI.this.threadsListAdapter.updateItemWithId(_n.extra_obj_id);
				}
				return false;
			}
		});
	}
	
	
	/**
	 * Returns null when the school has no campus feed categories. Otherwise it returns
	 * comma-joined ids of non-integrated categories, e.g. categories 3 and 7 (5 being integrated)
	 * give "3,7". This can be empty when every category is integrated. A selected category gives
	 * just its id.
	 */
	@Nullable
	private String getPostTypesQueryString() {
		String postTypes;
		
		if (this.currentlySelectedSocialPostCategory == null) {
			// sets the allowed post types for the campus wall query based on the school post categories (removes integrated post categories)
			List<SocialPostCategory> campusFeedPostCategories = this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories();
			if (campusFeedPostCategories.isEmpty()) {
				postTypes = null;
			}
			else {
				final StringBuilder sb = new StringBuilder();
				boolean hasAppended = false;
				for (SocialPostCategory socialPostCategory : campusFeedPostCategories) {
					if (socialPostCategory.is_integrated) {
						continue;
					}
					if (hasAppended) {
						sb.append(",");
					}
					sb.append(socialPostCategory.id);
					hasAppended = true;
				}
				postTypes = sb.toString();
			}
		}
		else {
			postTypes = currentlySelectedSocialPostCategory.id + "";
		}
		return postTypes;
	}
	
	@Override
	protected boolean isPostable() {
		return this.currentlySelectedSocialPostCategory == null || this.currentlySelectedSocialPostCategory.is_postable;
	}
	
	@Override
	protected boolean isSearchable() {
		return true;
	}
	
	/**
	 * called when the postButton is Clicked
	 */
	@Override
	public void actionAddButton() {
		// if the selected category is not postable => do nothing
		if (!this.isPostable()) {
			return;
		}
		
		// A null or empty post-type list means categories have not arrived, or every category is
		// integrated, so there is nowhere to post.
		if(Utils.isStringNullOrEmpty(this.getPostTypesQueryString())){
			// no post categories
			return;
		}
		
		// With no category filter, the user first picks a channel; with a filter, posting goes
		// straight to that category.
		if (this.currentlySelectedSocialPostCategory == null) {
			this.feedPage.openPage(new SelectFeedChannelSubPage(this.mainView));
		}
		else {
			this.feedPage.openPage(new CreateCWTSubPage(this.mainView, this.currentlySelectedSocialPostCategory));
		}
	}
	
	
	@Override
	protected CampusWallThreadListViewAdapter createListAdapter(EmptyFeedView _emptyFeedUI, PullToRefreshListViewContainer __pullToRefreshListViewContainer) {
		IFeedPage feedPage = ((IFeedPage) this.feedPage);
		return new CampusWallThreadListViewAdapter(this.mainView, this.feedPage, this, __pullToRefreshListViewContainer, _emptyFeedUI, feedPage.getNotifiedPostId()) {
			
			// refreshes the feed once the campus feed post categories are received
			private final OLLModelAdapter modelListener = new OLLModelAdapter() {
				
				@Override
				public void campusFeedPostCategoriesChanged() {
					if (!CampusFeedUI.this.feedPage.isKilled()) {
						CampusFeedUI.this.controller.getModel().removeOLLModelListener(this);
						CampusFeedUI.this.refreshUI();
					}
				}
			};
			
			@Override
			protected void refreshQuery(int _start, int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				
				// Without post types the query is postponed rather than sent unfiltered. The pre
				// and post runnables are not run in this case.
				if(Utils.isStringNullOrEmpty(CampusFeedUI.this.getPostTypesQueryString())) {
					// we need to wait for the campusFeedPostCategories to be received
					
					// the listener is reset and added on the UI thread
					this.controller.getMainActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// checks if the feed page is still alive
							if (!CampusFeedUI.this.feedPage.isKilled()) {
								// reset and add the model listener
								CampusFeedUI.this.controller.getModel().removeOLLModelListener(modelListener);
								CampusFeedUI.this.feedPage.addModelListener(modelListener);
							}
						}
					});
				}
				else {
					super.refreshQuery(_start, _end, _preRunnable, _postRunnable);
				}
			}
		};
	}
	
	/**
	 * @param _socialPostCategory
	 */
	public void setCurrentlySelectedSocialPostCategory(@Nullable SocialPostCategory _socialPostCategory) {
		this.currentlySelectedSocialPostCategory = _socialPostCategory;
		this.refreshUI();
	}

	@Override
	public void refreshUI(Runnable _runnable){
		// The constructor can call refreshUI through the search UI before the adapter exists, so
		// this returns early.
		if(this.threadsListAdapter == null){
			return;
		}
		// The adapter gets the current category filter before the base refresh clears the list and
		// queries again.
		String postTypes = this.getPostTypesQueryString();
		((CampusWallThreadListViewAdapter) this.threadsListAdapter).setPostTypesQueryString(postTypes);
		super.refreshUI(_runnable);
	}

}
