package com.dravizo.view.page.wall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.OLLNotificationsManager.NotificationsTag;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationTreeCampusFeedSettingsSubPage;
import com.dravizo.view.page.wall.ui.CampusFeedUI;

import java.util.List;

/**
 * Subpage that shows the campus feed for one channel, looked up by campusFeedChannelId; the page
 * stays in a loading state until the model knows that category.
 */
public final class FeedCategorySubPage extends AbstractSubPage implements IFeedPage {

	//Flag used to know if at least one refreshUI run has been done with a true category
	private boolean firstRefreshDone;
	
	//The channel id that should be displayed
	private final int campusFeedChannelId;
	//The notified post id
	@Nullable
	private final Integer notifiedPostId;
	
	//The campus feed ui
	private CampusFeedUI campusFeedUI;
	
	/**
	 * campusFeedChannelId is only looked up in the model; no check is made here that it exists.
	 */
	public FeedCategorySubPage(MainView mainView, int campusFeedChannelId, @Nullable Integer notifiedPostId) {
		super(mainView);
		
		this.firstRefreshDone = false;
		
		this.campusFeedChannelId = campusFeedChannelId;
		this.notifiedPostId = notifiedPostId;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.FEED_CATEGORY_FEED;
	}
	
	@Override
	protected int getSoftInputMode() {
		return LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	@Override
	public boolean interceptBackButtonAction() {
		return this.campusFeedUI.interceptBackButtonAction();
	}
	@Override
	protected void getViewedNotification(List<Tuple2NN<NotificationsTag, Integer>> notListToFill) {
		// Only campus wall tags are cleared here, both with -2 as in CommunityPage; social group
		// notifications are left alone.
		notListToFill.add(new Tuple2NN<NotificationsTag, Integer>(NotificationsTag.NEW_CAMPUS_WALL_THREAD, Integer.valueOf(-2)));
		notListToFill.add(new Tuple2NN<NotificationsTag, Integer>(NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE, Integer.valueOf(-2)));
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_wall_category;
	}
	@Override
	public void initComponents(View rootView) {
		// The title stays at loading until refreshUIImpl finds the category.
		this.setTitleComponentText(R.string.loading);
		
		//Setup the UIs
		this.campusFeedUI = new CampusFeedUI(this.controller, this.mainView, this, rootView);
		
		//We change the right margin of the open search button to 0dp.
		this.campusFeedUI.setOpenSearchButtonRightMarginDip(0);
		
		//Setup the model listeners to update the page when needed
		this.addModelListener(new OLLModelAdapter() {
			// Once the category is found, later category list changes are ignored, so the title
			// and category are set only once.
			@Override
			public void campusFeedPostCategoriesChanged() {
				
				//Refresh only while the category has not been found yet
				if (FeedCategorySubPage.this.firstRefreshDone) {
					return;
				}
				FeedCategorySubPage.this.refreshUI();
			}
		});
		
		this.refreshUI();
	}
	@Override
	protected void refreshUIImpl(Runnable runWhenDoneRefreshing) {
		
		//Once the category has been set, only refresh the feed
		if (this.firstRefreshDone) {
			this.campusFeedUI.refreshUI(runWhenDoneRefreshing);
			return;
		}

		//Get the category we should show
		SocialPostCategory category = this.controller.getModel().getSchoolInfo().getCampusFeedPostCategory(this.campusFeedChannelId);
		
		//We don't have the category yet
		if (category == null) {
			// Not an error; the categories listener retries once the model has them.
			runWhenDoneRefreshing.run();
			return;
		}
		// Set before the UI calls so that a re-entrant refresh takes the feed-only path.
		this.firstRefreshDone = true;
		
		//Set the page title to the category name
		this.setTitleComponentText(category.name);
		
		//Make sure the wait view is hidden
		this.setWaitViewVisible(false);
		
		//Set the campus wall ui category
		this.campusFeedUI.setCurrentlySelectedSocialPostCategory(category);
		
		runWhenDoneRefreshing.run();
	}
	@Override
	@Nullable
	public Integer getNotifiedPostId() {
		return this.notifiedPostId;
	}
	@Override
	protected void actionSettingsButton(OLLAUIActionListenerCallback callback) {
		this.openPage(new NotificationTreeCampusFeedSettingsSubPage(this.mainView));
		
		callback.onUIActionCompleted();
	}
}
