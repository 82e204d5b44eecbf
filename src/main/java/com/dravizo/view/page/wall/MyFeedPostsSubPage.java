/*
 * Shows a campus feed list limited to the signed-in user's own posts, with searching and posting
 * turned off. initComponents builds the feed UI through createCampusFeedUI and then refreshes it.
 * refreshUI hands all work to that UI. The feed UI only exists once initComponents has run, so
 * refreshUI depends on that order.
 */
package com.dravizo.view.page.wall;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.wall.listadapters.CampusWallThreadListViewAdapter;
import com.dravizo.view.page.wall.ui.CampusFeedUI;
import com.jalladex.view.wall.threads.EmptyFeedView;

public class MyFeedPostsSubPage extends AbstractFeedSubPage {

	
	//The Campus feed UI
	private CampusFeedUI campusFeedUI;
	
	public MyFeedPostsSubPage(MainView mainView) {
		super(mainView, null, null);
	}
	
	@NonNull
	private CampusFeedUI createCampusFeedUI(View rootView) {
		// An anonymous CampusFeedUI subclass overrides its hooks so that this page gets a
		// read-only, unsearchable feed without a separate UI class.
		return new CampusFeedUI(this.controller, this.mainView, this, rootView) {
			
			//We are not searchable
			@Override
			protected boolean isSearchable() {
				return false;
			}
			@Override
			protected boolean isPostable() {
				return false;
			}
			@Override
			protected CampusWallThreadListViewAdapter createListAdapter(
					EmptyFeedView emptyFeedUI,
					PullToRefreshListViewContainer listViewContainer
			) {
				// The adapter receives `this`, the enclosing feed UI, rather than the page, so
				// list events reach the customised UI.
				return new CampusWallThreadListViewAdapter(
						MyFeedPostsSubPage.this.mainView,
						MyFeedPostsSubPage.this,
						this,
						listViewContainer,
						emptyFeedUI,
						null
						) {
					
					//We should only show the users own post
					@Override
					protected boolean isSelfPostsOnly() {
						// Returning true here is the only thing that narrows the list to the
						// user's own posts.
						return true;
					}
				};
			}
		};
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_FEED_POSTS;
	}
	@Override
	protected int getTitleStringResId() {
		return R.string.my_feed_posts;
	}
	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode() {
		return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
	}
	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}
	@Override
	protected int getSoftInputMode() {
		return LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_my_feed_posts;
	}
	@Override
	public void initComponents(View rootView) {

		//Setup the UIs
		this.campusFeedUI = createCampusFeedUI(rootView);
		
		this.refreshUI();
	}
	
	@Override
	public void refreshUI() {
		// campusFeedUI is assigned in initComponents, so a call made before that throws
		// NullPointerException.
		this.campusFeedUI.refreshUI();
	}
}
