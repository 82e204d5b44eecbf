/*
 * Hosts the community tab, which is one page that switches between a campus wall for a post
 * category, a social group wall, a channel wall, the message inbox and an empty state, depending
 * on the object passed to setSelectedContent. initComponents finds the content views, attaches a
 * wall view to each wall, builds the channels drawer and shares one pair of lock and unlock
 * runnables among the three walls. setSelectedContent is the single switch point: it records the
 * selection, updates the title and its click action, and toggles visibility before reapplying
 * accessibility order, which reads that visibility. Header state is recomputed from the community
 * model whenever the model reports community or unread-count changes.
 */
package com.jalladex.view.community;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ActivityHelper;
import app.core.model.CommunityModel;
import app.core.model.listener.ModelListener;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import app.core.ui.accessibility.AccessibilityUtils.AccessibilityHideMode;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.NotificationHelper.NotificationType;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroup.SocialGroupType;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.RootPage;
import com.jalladex.view.calendar.SchoolCalendarDetailsPage;
import com.jalladex.view.community.channel.ChannelInfoPage;
import com.jalladex.view.community.channel.FindChannelSubPage;
import com.jalladex.view.chatlist.InboxList;
import com.jalladex.view.social.group.ChannelWallCallback;
import com.jalladex.view.social.group.UseAsStorePage;
import com.jalladex.view.wall.threads.WallThreadsComponent;
import com.jalladex.view.wall.threads.ChannelWallView;
import com.jalladex.view.wall.threads.SocialGroupWallView;
import com.jalladex.view.store.StoreHomePage;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

public final class CommunityPage extends RootPage implements ChannelWallCallback {
	/**
	 * Only the private constructor sets a value here; the public constructor passes null, and
	 * getExtraId returns the field unchanged.
	 */
	private final @Nullable Integer pageId;

	private OLLIconButton menuButton;
	private TextView titleView;

	private WallThreadsComponent campusWallPresenter;
	private SocialGroupWallView socialGroupWallPresenter;
	private ChannelWallView channelWallPresenter;
	private InboxList inboxPresenter;
	/**
	 * Assigned in initComponents; interceptBackButtonAction checks it for null before using it.
	 */
	@Nullable private CommunityChannelsDrawer drawerHelper;
	
	private View campusWallContent, socialGroupWallContent, channelWallContent, inboxContent;
	private UIBlocksContainer emptyStateContainer;
	
	/**
	 * Holds the last value given to setSelectedContent: a SocialGroup, a SocialPostCategory, a
	 * Channel, the string "messages", or anything else, which means the empty state. refreshUI and
	 * actionInfoButton branch on its type.
	 */
	private Object selectedContent;
	
	public CommunityPage(MainViewManager mainView) {
		this(mainView, null);
	}

	private CommunityPage(MainViewManager mainView, Integer pageId) {
		super(mainView);
		this.pageId = pageId;
	}

	@Override
	public Integer getExtraId() {
		return pageId;
	}

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.COMMUNITY;
	}

	@Override
	public int getLayoutID() {
		return R.layout.page_community;
	}

	private void updateHeader() {
		CommunityModel communityModel = controller.getModel().getCommunityModel();
		
		// The menu button's spoken label is its name plus a suffix built from the community
		// model's new-items count.
		AccessibilityUtils.setContentDescription(menuButton, 
				controller.getActivity().getString(R.string.header_menu_button_name) + ActivityHelper.getNewItemsSuffix(controller.getActivity(), communityModel.getNewItemsCount()));
		
		// Unread posts count toward the dot only when social features are enabled for the session;
		// for example, 0 new items and 3 unread posts show the dot with social enabled but hide it
		// with social disabled.
		int amountOfUnreadPosts = 0;
		if (controller.getModel().getSchoolSession().isSocialEnabled()) {
			amountOfUnreadPosts = communityModel.getUnreadPostsCount();
		}
		setUnreadDotLeftVisible(communityModel.getNewItemsCount() + amountOfUnreadPosts > 0);
	}
	
	private void updateTitle(@Nullable SocialGroup newSelectedSocialGroup) {
		// titleView is set in initComponents, so calls made before then leave the title untouched.
		if (titleView == null) return;
		
		SocialGroupType socialGroupType = SocialGroupType.getSocialGroupType(newSelectedSocialGroup);
		
		ActionClickListener actionClickListener = null;
		// Only store-club and calendar groups get a click action, which opens the related store or
		// calendar by related_obj_id; any other or null type leaves the listener null.
		if (socialGroupType != null) {
			if (socialGroupType == SocialGroupType.TYPE_STORE_CLUB) {
				actionClickListener = new ActionClickListener(OLLAAppAction.COMMUNITY_TITLE_CLICK, newSelectedSocialGroup.id) {
					@Override
					public void onClickImpl(View widget, @NonNull ClickCallback callback) {
						openPage(new StoreHomePage(mainView, newSelectedSocialGroup.related_obj_id));
						callback.complete();
					}
				};
			}else if (socialGroupType == SocialGroupType.TYPE_CALENDAR) {
				actionClickListener = new ActionClickListener(OLLAAppAction.COMMUNITY_TITLE_CLICK, newSelectedSocialGroup.id) {
					@Override
					public void onClickImpl(View widget, @NonNull ClickCallback callback) {
						openPage(new SchoolCalendarDetailsPage(mainView, newSelectedSocialGroup.related_obj_id));
						callback.complete();
					}
				};	
			}
		}
		
		// The press background is added only when there is an action and removed otherwise, so the
		// title looks tappable only when it is; passing null to setOnClickListener also clears an
		// action left by an earlier group.
		if (actionClickListener == null) {
			ViewUtils.setBackground(titleView, null);
		}else {
			OLLRFBGDrawable.createSquareLightBgNoBorder(titleView);
		}
		titleView.setOnClickListener(actionClickListener);
	}

	private void showCategory(@NonNull SocialPostCategory category) {
		// Categories, channels, messages and the empty state all pass null here, which removes any
		// title action a previously shown group installed.
		updateTitle(null);
		campusWallPresenter.setCategory(category);
		setTitleComponentText(category.name);
	}

	private void showGroup(SocialGroup group) {
		updateTitle(group);
		socialGroupWallPresenter.setGroupId(group.id);
		setTitleComponentText(group.name);
	}

	private void showChannel(@NonNull Channel channel) {
		updateTitle(null);
		channelWallPresenter.setChannelId(channel.id);
		setTitleComponentText(channel.name);
	}

	private void showMessages() {
		updateTitle(null);
		setTitleComponentText(R.string.messages);
		inboxPresenter.refresh();
	}

	private void showCommunityEmptyState() {
		updateTitle(null);
		setTitleComponentText(R.string.main_tab_community);
		UIBEmptyStateListFooter.Params params = new UIBEmptyStateListFooter.Params(controller.getActivity())
				.setIconImageResId(R.drawable.ic_posts_empty);

		// Without an acting host the button offers channel discovery; while acting as a host it
		// offers switching host instead.
		if (controller.getModel().getCommunityModel().getActingHost() == null) {
			params
				.setHintBodyText(R.string.community_empty_state_hint_as_user)
				.setButtonText(R.string.find_a_channel)
				.setOnButtonClickAction(new ActionClickListener(OLLAAppAction.FIND_A_CHANNEL_BUTTON) {
					@Override
					public void onClickImpl(View widget, @NonNull ClickCallback callback) {
						mainView.showPage(new FindChannelSubPage(mainView));
						callback.complete();
					}
				});
		}else {
			params
				.setHintBodyText(R.string.community_empty_state_hint_as_host)
				.setButtonText(R.string.change_host)
				.setOnButtonClickAction(new ActionClickListener(OLLAAppAction.CHANGE_HOST_BUTTON) {
					@Override
					public void onClickImpl(View widget, @NonNull ClickCallback callback) {
						mainView.showPage(new UseAsStorePage(mainView));
						callback.complete();
					}
				});
		}

		// Clearing first keeps repeated calls from stacking several empty-state blocks in the
		// container.
		emptyStateContainer.clearContent();
		emptyStateContainer.addUIBlockItem(controller.getActivity(), params);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.main_tab_community;
	}

	@Override
	public void initComponents(View pageView) {
		menuButton = (OLLIconButton)pageView.findViewById(R.id.header_drawer_button);
		titleView = getTitleView();
		
		campusWallContent = pageView.findViewById(R.id.page_community_campus_wall_content);
		socialGroupWallContent = pageView.findViewById(R.id.page_community_social_group_wall_content);
		channelWallContent = pageView.findViewById(R.id.page_community_channel_wall_content);
		inboxContent = pageView.findViewById(R.id.page_community_inbox_content);
		
		// Only the campus wall starts visible; the other three content views stay hidden until
		// setSelectedContent picks them.
		socialGroupWallContent.setVisibility(View.GONE);
		channelWallContent.setVisibility(View.GONE);
		inboxContent.setVisibility(View.GONE);
		
		campusWallPresenter = new WallThreadsComponent(controller, mainView, this, campusWallContent);
		socialGroupWallPresenter = new SocialGroupWallView(controller, mainView, this, socialGroupWallContent);
		channelWallPresenter = new ChannelWallView(controller, mainView, this, channelWallContent);
		
		campusWallPresenter.setTitlePaddingRightDip(0);
		socialGroupWallPresenter.setTitlePaddingRightDip(0);
		// The channel wall reserves 48 dp on the right of its title, the same padding
		// setSelectedContent applies when the Info button is shown.
		channelWallPresenter.setTitlePaddingRightDip(48);
		
		inboxPresenter = new InboxList(mainView, this, inboxContent, R.id.page_community_inbox_list, R.id.page_community_inbox_fab_menu_overlay);
		
		emptyStateContainer = (UIBlocksContainer)pageView.findViewById(R.id.page_community_empty_state_uib_container);
		
		{ // Drawer & animations
			drawerHelper = new CommunityChannelsDrawer(mainView, this, pageView, menuButton);
			
			// Both runnables are shared by all three walls, so a lock from any wall closes and
			// locks the drawer and updates the header's accessibility; unlock only unlocks and
			// does not reopen the drawer. They read drawerHelper when they run, after it has been
			// assigned above.
			Runnable lockActionRunnable = new Runnable() {
				@Override
				public void run() {
					drawerHelper.close();
					drawerHelper.setLocked(true);
					setAccessibilityHidden(true);
				}
			};
			Runnable unlockActionRunnable = new Runnable() {
				@Override
				public void run() {
					drawerHelper.setLocked(false);
					setAccessibilityHidden(false);
				}
			};

			campusWallPresenter.setOnLockAction(lockActionRunnable);
			campusWallPresenter.setOnUnlockAction(unlockActionRunnable);
			socialGroupWallPresenter.setOnLockAction(lockActionRunnable);
			socialGroupWallPresenter.setOnUnlockAction(unlockActionRunnable);
			channelWallPresenter.setOnLockAction(lockActionRunnable);
			channelWallPresenter.setOnUnlockAction(unlockActionRunnable);
		}

		addModelListener(new ModelListener() {
			@Override
			public void onCommunityUpdated() {
				updateHeader();
			}
			@Override
			public void onUnreadCountsUpdated() {
				updateHeader();
			}
		});

		// The header is computed once here because the model listener fires only on later changes;
		// setup runs last, after every wall and the drawer exist.
		updateHeader();
		drawerHelper.setup();
	}

	@Override
	protected void applyAccTravOrderRun() {
		if (!AccessibilityUtils.isAccessibilityEnabled()) return;
		
		View currentContent;
		
		// Checks campus, then group, then channel; when no wall is visible and the inbox is hidden
		// too, the channel wall is used, so the inbox is chosen only when it is the visible one
		// among channel and inbox.
		if (campusWallContent.getVisibility() == View.VISIBLE) {
			currentContent = campusWallContent;
		}else if (socialGroupWallContent.getVisibility() == View.VISIBLE) {
			currentContent = socialGroupWallContent;
		}else if (channelWallContent.getVisibility() == View.VISIBLE || inboxContent.getVisibility() != View.VISIBLE) {
			currentContent = channelWallContent;
		} else {
			currentContent = inboxContent;
		}
		
		// The header Info button joins the order only for the channel wall; the search button and
		// the list come from whichever content view was chosen.
		AccessibilityUtils.setTraversalOrder(
				getView().findViewById(R.id.header_drawer_button), getView().findViewById(R.id.header_title_textview),
				currentContent.findViewById(R.id.header_search_button), (currentContent == channelWallContent ? getView().findViewById(R.id.header_info_button) : null),
				getView().findViewById(R.id.header_messages_button),
				currentContent.findViewById(R.id.pull_to_refresh_internal_view));
	}

	public Object getSelectedContent() {
		return selectedContent;
	}
	
	public void setSelectedContent(@Nullable Object obj) {
		selectedContent = obj;
		
		// Example: a Channel turns on the channel wall, the Info button and 48 dp of title
		// padding; the string "messages" shows the inbox and refreshes it; any other value shows
		// the empty state with no padding.
		boolean showCampusWallContent = false, showSocialGroupWallContent = false, showChannelWallContent = false, showInboxContent = false, showEmptyState = false, showInfoButton = false;
		int titleViewPaddingRightDp = 0;
		if (obj instanceof SocialGroup) {
			showSocialGroupWallContent = true;
			showGroup((SocialGroup)obj);
		}else if (obj instanceof SocialPostCategory) {
			showCampusWallContent = true;
			showCategory((SocialPostCategory)obj);
		}else if (obj instanceof Channel) {
			showChannelWallContent = true;
			showChannel((Channel)obj);
			
			titleViewPaddingRightDp = 48; // for the Info button
			showInfoButton = true;
		}else {
			if (Utils.isObjectsEqual(obj, "messages")) {
				showInboxContent = true;
				showMessages();
			}else {
				showEmptyState = true;
				showCommunityEmptyState();
			}
		}
		
		// Every flag is written, so each content view other than the chosen one is set GONE,
		// whatever was visible before.
		campusWallContent.setVisibility(showCampusWallContent ? View.VISIBLE : View.GONE);
		socialGroupWallContent.setVisibility(showSocialGroupWallContent ? View.VISIBLE : View.GONE);
		channelWallContent.setVisibility(showChannelWallContent ? View.VISIBLE : View.GONE);
		inboxContent.setVisibility(showInboxContent ? View.VISIBLE : View.GONE);
		emptyStateContainer.setVisibility(showEmptyState ? View.VISIBLE : View.GONE);
		
		setTitleViewPaddingRightDipRun(titleViewPaddingRightDp);
		setInfoButtonVisible(showInfoButton);
		
		// Must follow the visibility changes, because applyAccTravOrderRun picks the current
		// content by reading which view is visible.
		applyAccTravOrder();
		focusAccessibilityOnFirstView();
	}

	@Override
	protected void actionInfoButton(@NonNull ClickCallback callback) {
		// The Info button acts only while a channel is selected, opening that channel's info page
		// by id.
		if (selectedContent instanceof Channel) {
			openPage(new ChannelInfoPage(mainView, ((Channel)selectedContent).id));
		}
	}
	
	@Override public void refreshUI() {
		updateHeader();
		
		// Channel and group selections refresh their own walls; categories, messages and the empty
		// state all refresh the campus wall.
		if (selectedContent instanceof Channel) {
			channelWallPresenter.refresh();
		} else if (selectedContent instanceof SocialGroup) {
			socialGroupWallPresenter.refresh();
		} else {
			campusWallPresenter.refresh();
		}
	}

	@Override public boolean interceptBackButtonAction() {
		// The campus wall gets first chance even when another content is shown, and the drawer is
		// asked only if the wall did not consume the press; true means one of them handled it.
		if (campusWallPresenter.handleBackButton() || (drawerHelper != null && drawerHelper.handleBackButton())) {
			return true;
		}else {
			return false;
		}
	}

	@Override public void viewAdded() {
		super.viewAdded();
		
		refreshBadges();
	}

	@Override public synchronized void kill() {
		super.kill();
		
		// Detaches the community model's selection listener once the page is killed.
		controller.getModel().getCommunityModel().setSelectionListener(null);
	}
	
	@Override
	protected int getSoftInputMode() {
		// Panning keeps the focused input visible by shifting the window rather than resizing this
		// page's layout.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	private void setAccessibilityHidden(boolean hidden) {
		// Used by the shared lock and unlock runnables; only the menu button and title have their
		// accessibility mode changed.
		AccessibilityUtils.setAccessibilityHideMode(hidden ? AccessibilityHideMode.NO_HIDE_DESCENDANTS : AccessibilityHideMode.YES, 
				menuButton,
				titleView);
	}
	
	private void refreshBadges() {
		// Runs on every viewAdded, so the four wall and group badges are recomputed each time the
		// page is shown again.
		controller.getNotificationController().refreshCampusWallThreadBadge();
		controller.getNotificationController().refreshCampusWallLikeBadge();
		controller.getNotificationController().refreshSocialGroupThreadBadge();
		controller.getNotificationController().refreshSocialGroupLikeBadge();
	}

	@Override protected void getViewedNotification(List<Tuple2<NotificationType, Integer>> notifications) {
		// All four campus-wall and social-group notification types are reported with the same id
		// value, -2.
		notifications.add(new Tuple2<>(NotificationType.NEW_CAMPUS_WALL_THREAD, -2));
		notifications.add(new Tuple2<>(NotificationType.NEW_CAMPUS_WALL_THREAD_LIKE, -2));
		notifications.add(new Tuple2<>(NotificationType.NEW_SOCIAL_GROUP_THREAD, -2));
		notifications.add(new Tuple2<>(NotificationType.NEW_SOCIAL_GROUP_THREAD_LIKE, -2));
	}

}
