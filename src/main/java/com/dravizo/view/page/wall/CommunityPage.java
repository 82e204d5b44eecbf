package com.dravizo.view.page.wall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.OLLNotificationsManager.NotificationsTag;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.UserContentSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.store.StoreHomeSubPage;
import com.dravizo.view.page.wall.ui.CampusFeedUI;
import com.dravizo.view.page.wall.ui.SocialGroupFeedUI;

import java.util.List;

import org.json.JSONObject;

/**
 * Root community page that switches between the campus feed (all channels or one post category)
 * and a single social group feed, with a channels drawer and a messages drawer on top.
 */
public final class CommunityPage extends AbstractRootPage implements IFeedPage {
	
	/**
	 * Builder used by the page factory; restored pages never carry a notified post id, since
	 * buildPage always uses the one-argument constructor.
	 */
	public static final PageFactory.AbstractPageBuilder<CommunityPage> BUILDER = new PageFactory.AbstractPageBuilder<CommunityPage>() {
		@Override
		public CommunityPage buildPage(MainView mainView, PageFactory.AbstractPageParams<CommunityPage> params) {
			return new CommunityPage(mainView);
		}
		@Override
		public PageFactory.AbstractPageParams<CommunityPage> buildPageParams(JSONObject json) {
			return new PageParams(json);
		}
	};
	
	/**
	 * Carries no data of its own; it exists so the page can be rebuilt from JSON through the
	 * factory.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<CommunityPage> {

		PageParams() {}
		PageParams(JSONObject json) {
			super(json);
		}
		
		
	}
	
	
	//////////////////////////////
	//		Page variables		//
	//////////////////////////////
	
	//The notified post id
	private final Integer notifiedPostId;
	
	//The Campus feed UI
	private CampusFeedUI campusFeedUI;
	//The Social Group feed UI
	private SocialGroupFeedUI socialGroupWallUI;
	
	//The currently selected wall object, IE a post category (SocialPostCategory) or a group (SocialGroup)
	private Object currentlySelectedWallObject;
	
	//TextView used for the title view
	private TextView titleView;
	
	//The community channels drawer
	@Nullable
	private CommunityChannelsDrawer communityChannelsDrawer;
	//The community messages drawer
	@Nullable
	private CommunityMessagesDrawer communityMessageDrawer;
	
	//The view that contains the campus wall
	private View campusWallView;
	//The view that contains the social group wall
	private View socialGroupWallView;
	
	
	public CommunityPage(MainView mainView) {
		this(mainView, null);
	}
	/**
	 * notifiedPostId may be null when the page is not opened from a notification; it is only
	 * handed on through getNotifiedPostId.
	 */
	public CommunityPage(MainView mainView, Integer notifiedPostId) {
		super(mainView, new PageParams());
		
		this.notifiedPostId = notifiedPostId;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.COMMUNITY;
	}
	
	@Override
	protected int getSoftInputMode() {
		return LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	/**
	 * Feed UI gets first chance, then the channels drawer, then the messages drawer; the first one
	 * that consumes back stops the chain. campusFeedUI must already be set by initComponents or
	 * this throws.
	 */
	@Override
	public boolean interceptBackButtonAction() {
		return this.campusFeedUI.interceptBackButtonAction() ||
				(this.communityChannelsDrawer != null && this.communityChannelsDrawer.interceptBackButtonAction()) ||
				(this.communityMessageDrawer != null && this.communityMessageDrawer.interceptBackButtonAction());
	}
	@Override
	protected int getTitleStringResId() {
		return R.string.all_channels;
	}
	@Override
	protected void getViewedNotification(List<Tuple2NN<NotificationsTag, Integer>> notListToFill) {
		//When opening this page, we remove all new campus wall and social group notifications
		notListToFill.add(new Tuple2NN<NotificationsTag, Integer>(NotificationsTag.NEW_CAMPUS_WALL_THREAD, Integer.valueOf(-2)));
		// Each tag is paired with -2, the same value used for every tag here, so all four kinds of
		// notification are cleared together when the page is viewed.
		notListToFill.add(new Tuple2NN<NotificationsTag, Integer>(NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE, Integer.valueOf(-2)));
		
		notListToFill.add(new Tuple2NN<NotificationsTag, Integer>(NotificationsTag.NEW_SOCIAL_GROUP_THREAD, Integer.valueOf(-2)));
		notListToFill.add(new Tuple2NN<NotificationsTag, Integer>(NotificationsTag.NEW_SOCIAL_GROUP_THREAD_LIKE, Integer.valueOf(-2)));
	}
	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode() {
		return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.page_community;
	}
	@Override
	public void initComponents(View rootView) {
		
		//Get the title view
		this.titleView = this.getTitleView();
		
		//Add some padding on the right of the title
		if (this.titleView != null) {
			// Only the right padding changes, to 48dp converted to pixels for the current display
			// density; the other three sides keep their current values.
			this.titleView.setPadding(this.titleView.getPaddingLeft(),
									  this.titleView.getPaddingTop(),
									  (int)AndroidUtils.dipToPixels(this.controller.getMainActivity(), 48.0F),
									  this.titleView.getPaddingBottom());
		}
		
		//Get the content views
		this.campusWallView = rootView.findViewById(R.id.page_community_campus_wall_content);
		// Both walls share the page; exactly one of these two views is visible at a time, and the
		// campus wall is the default.
		this.socialGroupWallView = rootView.findViewById(R.id.page_community_social_group_wall_content);
		
		//Set the default view state to campus wall
		this.socialGroupWallView.setVisibility(View.GONE);
		
		//Setup the UIs
		this.campusFeedUI = new CampusFeedUI(this.controller, this.mainView, this, this.campusWallView);
		// Both UIs are built up front even though only one wall shows, so switching the selected
		// object never has to create a UI.
		this.socialGroupWallUI = new SocialGroupFeedUI(this.controller, this.mainView, this, this.socialGroupWallView);
		
		//If chat is disabled, we hide the messages button and change the right margin of the open search button to 0dp.
		if (!this.controller.getModel().getSchoolInfo().isChatEnabled()) {
			// With chat disabled there is no messages counter on the right, so the search buttons
			// can move to the edge.
			rootView.findViewById(R.id.header_messages_button).setVisibility(View.GONE);
			this.campusFeedUI.setOpenSearchButtonRightMarginDip(0);
			this.socialGroupWallUI.setOpenSearchButtonRightMarginDip(0);
		}
		
		//Create the drawers
		this.communityChannelsDrawer = new CommunityChannelsDrawer(this.mainView, this, rootView);
		// Both drawers are created here and never set back to null, so the runnables below can use
		// them without null checks.
		this.communityMessageDrawer = new CommunityMessagesDrawer(this.mainView, this, rootView);
		
		//Avoid having 2 drawers that can be opened at once
		this.communityChannelsDrawer.setOnDrawerOpenRunnable(new Runnable() {
			@Override
			public void run() {
				CommunityPage.this.communityMessageDrawer.setDrawerLocked(true);
			}
		});
		this.communityChannelsDrawer.setOnDrawerClosedRunnable(new Runnable() {
			@Override
			public void run() {
				CommunityPage.this.communityMessageDrawer.setDrawerLocked(false);
			}
		});
		
		//Close and lock the drawers while the feed search is open
		this.campusFeedUI.setSearchOpenRunnable(new Runnable() {
			@Override
			public void run() {
				CommunityPage.this.communityChannelsDrawer.closeDrawer();
				CommunityPage.this.communityMessageDrawer.closeDrawer();
				CommunityPage.this.communityChannelsDrawer.setDrawerLocked(true);
				CommunityPage.this.communityMessageDrawer.setDrawerLocked(true);
			}
		});
		// Closing the search unlocks both drawers even if the channels drawer was what locked the
		// messages drawer before.
		this.campusFeedUI.setSearchCloseRunnable(new Runnable() {
			@Override
			public void run() {
				CommunityPage.this.communityChannelsDrawer.setDrawerLocked(false);
				CommunityPage.this.communityMessageDrawer.setDrawerLocked(false);
			}
		});
		
		
		//Setup the model listener to refresh the 2 counters
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void counterInboxChanged() {
				CommunityPage.this.refreshTopUnreadCounterViews();
			}
			@Override
			public void notificationCenterContentChanged() {
				CommunityPage.this.refreshTopUnreadCounterViews();
			}
		});
		
		// Runs once at the end, after every UI and listener exists, since refreshUI touches both
		// feed UIs and the counters.
		this.refreshUI();
	}
	
	@Override
	public void refreshUI() {
		
		//Refresh the 2 counters on the top of the page
		this.refreshTopUnreadCounterViews();
		
		//Refresh the view of the wall that should be showing
		if (this.currentlySelectedWallObject instanceof SocialGroup) {
			this.socialGroupWallUI.refreshUI();
		} else {
			this.campusFeedUI.refreshUI();
		}
	}
	/**
	 * Left dot shows unread wall notifications; right dot shows the inbox count, or 0 when chat is
	 * disabled.
	 */
	private void refreshTopUnreadCounterViews() {
		UserContentSubModel userContent = this.controller.getModel().getUserContent();
		
		//Set the value that should be shown for the 2 counters on the top of the page
		this.setUnreadDotLeftCounter(userContent.getCurrentCounterUnreadWallNotifications());
		this.setUnreadDotRightCounter(
				this.controller.getModel().getSchoolInfo().isChatEnabled() ?
					userContent.getCurrentCounterInbox() :
					0);
	}
	
	/**
	 * 
	 * @param _socialGroup the social group, if any, whose page the title view should open when clicked
	 */
	private void setTitleViewOnClickListener(@Nullable final SocialGroup _socialGroup) {
		
		//If there is no title view, stop here
		if (this.titleView == null) {
			return;
		}
		
		//Get the click listener for the title view
		OLLAOnClickListener listener = null;
		// Only store club and calendar groups get a clickable title; any other type, or a null
		// group, leaves listener null.
		SocialGroup.SocialGroupType socialGroupType = SocialGroup.SocialGroupType.getSocialGroupType(_socialGroup);
		if (socialGroupType != null) {
    		//Setup the click listener for the title
    		if (socialGroupType == SocialGroup.SocialGroupType.TYPE_STORE_CLUB) {
    			 // related_obj_id is used as the store id for store clubs and as the calendar id
    			 // for calendar groups.
    			 listener = new OLLAOnClickListener(OLLAAppAction.COMMUNITY_TITLE_CLICK, _socialGroup.id) {
    				@Override
    				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
    					
    					//Open the page for the associated Store Club
    					CommunityPage.this.openPage(new StoreHomeSubPage(CommunityPage.this.mainView, _socialGroup.related_obj_id));
    					
    					callback.onUIActionCompleted();
    				}
    			};
    		} else if (socialGroupType == SocialGroup.SocialGroupType.TYPE_CALENDAR) {
    			 listener = new OLLAOnClickListener(OLLAAppAction.COMMUNITY_TITLE_CLICK, _socialGroup.id) {
	    				@Override
	    				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
	    					
	    					//Open the page for the associated calendar
	    					CommunityPage.this.openPage(new SchoolCalendarDetailsSubPage(CommunityPage.this.mainView,
	    							_socialGroup.related_obj_id));
	    					
	    					callback.onUIActionCompleted();
	    				}
    			};
    		} 
		}
			
		//Setup the background for the title button
		if (listener == null) {
			AndroidUtils.setBackgroundDrawable(this.titleView, null);
		} else {
			OLLRFBGDrawable.createSquareLightBgNoBorder(this.titleView);
		}
		
		//Setup the click listener
		this.titleView.setOnClickListener(listener);
	}
	
	/**
	 * 
	 * @return the currently selected object, will be either a SocialPostCategory or a SocialGroup object, or null
	 */
	public Object getCurrentlySelectedWallObject() {
		return this.currentlySelectedWallObject;
	}
	
	/**
	 * Set the object to display, that can be either:
	 * - a social post category (SocialPostCategory)
	 * - a social group (SocialGroup)
	 * - null for the All Channels view
	 * @param _currentlySelectedWallObject the object to display
	 */
	public void setCurrentlySelectedWallObject(@Nullable Object _currentlySelectedWallObject) {
		
		//Set the currently selected wall object
		this.currentlySelectedWallObject = _currentlySelectedWallObject;
		
		//Setup the views
		if (this.currentlySelectedWallObject instanceof SocialGroup) {
			this.campusWallView.setVisibility(View.GONE);
			this.socialGroupWallView.setVisibility(View.VISIBLE);
			
			SocialGroup socialGroup = (SocialGroup)this.currentlySelectedWallObject;
			// The group id is set before the title, so the group feed has its id before it shows.
			this.socialGroupWallUI.setSocialGroupId(socialGroup.id);
			this.setTitleComponentText(socialGroup.name);
			this.setTitleViewOnClickListener(socialGroup);
			
		} else if (this.currentlySelectedWallObject instanceof SocialPostCategory) {
			this.campusWallView.setVisibility(View.VISIBLE);
			this.socialGroupWallView.setVisibility(View.GONE);
			
			SocialPostCategory socialPostCategory = (SocialPostCategory)this.currentlySelectedWallObject;
			this.campusFeedUI.setCurrentlySelectedSocialPostCategory(socialPostCategory);
			this.setTitleComponentText(socialPostCategory.name);
			
			// Post categories never have a clickable title, so any listener left from a previously
			// selected group is cleared.
			setTitleViewOnClickListener(null);
			
		} else if (this.currentlySelectedWallObject == null) {
			this.campusWallView.setVisibility(View.VISIBLE);
			this.socialGroupWallView.setVisibility(View.GONE);
			
			this.campusFeedUI.setCurrentlySelectedSocialPostCategory(null);
			this.setTitleComponentText(R.string.all_channels);
			setTitleViewOnClickListener(null);
		}
	}
	
	/**
	 * @return The id of the thread to show
	 **/
	@Override
	public Integer getNotifiedPostId() {
		return this.notifiedPostId;
	}
}
