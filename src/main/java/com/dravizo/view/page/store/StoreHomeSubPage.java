/*
 * Shows one store's home page: a header with the store's image, name, featured deals or events and
 * social-group controls, above the store's social-group feed. Each refresh fetches the store, then
 * the campus service if the store is a service, then up to six featured items, then the social
 * group when the store has one and a user is signed in. These results are packed into a
 * StoreSubPageModel, and the header is rebuilt on the UI thread. The socialGroupId field, set by
 * each UI refresh, is what the model listener reads to trigger a new refresh when the user's
 * membership changes.
 */
package com.dravizo.view.page.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple3;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusdirectory.SocialGroupsMembersListSubPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.wall.IFeedPage;
import com.dravizo.view.page.wall.SocialGroupSettingsSubPage;
import com.dravizo.view.page.wall.ui.SocialGroupFeedUI;
import com.dravizo.view.uicomponents.uiblock.UIBFeaturedItem;
import com.dravizo.view.uicomponents.uiblock.UIBFeaturedItems;
import com.dravizo.view.uicomponents.uiblock.UIBListSectionTitle;
import com.dravizo.view.uicomponents.uiblock.UIBLocation;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

public class StoreHomeSubPage extends AbstractSubPage implements IFeedPage
{
	/**
	 * Page size for the single featured-items request. Page 1 with this count means at most six
	 * deals or events are shown.
	 */
	private static final int FEATURED_ITEMS_MAX_COUNT = 6;
	
	private final int storeId;

	/**
	 * Handed to the feed through getNotifiedPostId. It stays null when the page is opened with the
	 * two-argument constructor.
	 */
	@Nullable
	private final Integer notifiedPostId;
	
	/**
	 * Stays null until the first refreshUIRun copies the store's group_id here. Until then the
	 * model listener ignores social-group list changes.
	 */
	@Nullable
	private Integer socialGroupId;
	
	/**
	 * Location block created by StoreInfoSubPage for the info-content header layout. It is killed
	 * before being replaced, and again when the page is killed.
	 */
	@Nullable
	private UIBLocation currentItemLocation = null;

	private PullToRefreshListViewContainer pullToRefreshListView;
	
	private WebImageView headerImageView;
	private TextView headerTitleTextView;
	private LinearLayout headerMainContainer;
	/**
	 * Hidden with headerMainContainer while the feed search is open, and shown again when the
	 * search closes.
	 */
	private View headerTopContainer;
	private SocialGroupFeedUI socialGroupFeedUI;
	/**
	 * The two featured UI blocks are created once and their views are moved into
	 * headerMainContainer again on every header rebuild.
	 */
	private UIBListSectionTitle featuredItemsTitleUIBlock;
	private UIBFeaturedItems featuredItemsUIBlock;


	/**
	 * Opens the page with no notified post.
	 */
	public StoreHomeSubPage(@NonNull MainView mainView, int storeId)
	{
		this(mainView, storeId, null);
	}

	public StoreHomeSubPage(@NonNull MainView mainView, int storeId, @Nullable Integer postId)
	{
		super(mainView);

		this.storeId = storeId;
		this.notifiedPostId = postId;
	}

	/**
	 * Builds one featured card from an image URL, a title, an optional hint line and a click
	 * action.
	 */
	@NonNull
	private UIBFeaturedItem.Params createFeaturedItemEntry(@NonNull String imageUrl, @NonNull String titleText, @Nullable String hintText, @NonNull OLLAOnClickListener onClickListener)
	{
		return new UIBFeaturedItem.Params(this.controller.getMainActivity())
				.setImageURL(imageUrl)
				.setTitleText(titleText)
				.setHintText(hintText)
				.setOnClickListener(onClickListener)
				;
	}
	
	/**
	 * Returns null when the request gave no result, so the caller can tell a failed fetch from an
	 * empty list. Each deal becomes a card with no hint line. Tapping it opens the deal detail for
	 * this store and passes the deal id to the completion callback.
	 */
	@Nullable
	private List<UIBFeaturedItem.Params> dealsWSResultToFeaturedItemsList(final int storeId, @Nullable ResourcesListResource<Deal> result)
	{
		if (result == null)
		{
			return null;
		}

		List<UIBFeaturedItem.Params> params = new ArrayList<>();
		for (final Deal deal : result.resourcesList)
		{
			params.add(this.createFeaturedItemEntry(deal.image_url, deal.title, null, new OLLAOnClickListener(OLLAAppAction.DEAL_CARD_CLICK)
			{
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback onActionCompleted)
				{
					StoreHomeSubPage.this.openPage(new DealDetailSubPage(StoreHomeSubPage.this.mainView, storeId, deal.id));
					onActionCompleted.onUIActionCompleted(deal.id);
				}
			}));
		}

		return params;
	}
	
	/**
	 * Same mapping as for deals, but for events. The hint line is the event start, which is in
	 * epoch seconds, formatted as a date and time, and tapping opens the event details.
	 */
	@Nullable
	private List<UIBFeaturedItem.Params> eventsWSResultToFeaturedItemsList(@Nullable ResourcesListResource<Event> result)
	{
		if (result == null)
		{
			return null;
		}

		List<UIBFeaturedItem.Params> params = new ArrayList<>();
		for (final Event event : result.resourcesList)
		{
			String dateAsString = RETimeFormatter.dateTimeToString(this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(event.start));
			params.add(this.createFeaturedItemEntry(event.getImageUrl(), event.title, dateAsString, new OLLAOnClickListener(OLLAAppAction.EVENT_CARD_CLICK)
			{
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback onActionCompleted)
				{
					StoreHomeSubPage.this.openPage(new EventDetailsSubPage(StoreHomeSubPage.this.mainView, event.id));
					onActionCompleted.onUIActionCompleted(event.id);
				}
			}));
		}

		return params;
	}

	/**
	 * Store.isDealsStore picks the source. Deal stores request their first page of deals, and all
	 * other stores request their first page of events. The converted list, or null on a failed
	 * request, goes to the callback.
	 */
	private void performGetFirstStoreItems(@NonNull final Store store, @NonNull final Callback<List<UIBFeaturedItem.Params>> callback)
	{
		final int storeId = store.id;
		if (Store.isDealsStore(store))
		{
			this.controller.getWebserviceAPISubController().getDeals(storeId, 1, FEATURED_ITEMS_MAX_COUNT, new GetRequestCallBack<ResourcesListResource<Deal>>()
			{
				@Override
				protected void requestResult(@Nullable ResourcesListResource<Deal> result)
				{
					callback.result(StoreHomeSubPage.this.dealsWSResultToFeaturedItemsList(storeId, result));
				}
			});
		}
		else
		{
			this.controller.getWebserviceAPISubController().getEventsForStoreId(storeId, 1, FEATURED_ITEMS_MAX_COUNT, new GetRequestCallBack<ResourcesListResource<Event>>()
			{
				@Override
				protected void requestResult(@Nullable ResourcesListResource<Event> result)
				{
					callback.result(StoreHomeSubPage.this.eventsWSResultToFeaturedItemsList(result));
				}
			});
		}
	}
	
	/**
	 * The refresh-end runnable runs before the UI is rebuilt, and both happen on the main thread
	 * because the web service callbacks deliver results off it.
	 */
	private void performRefreshUI(@NonNull final StoreSubPageModel storeSubPageModel, final Runnable refreshEndRunnable)
	{
		this.controller.getMainActivity().runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				refreshEndRunnable.run();
				StoreHomeSubPage.this.refreshUIRun(storeSubPageModel);
			}

		});
	}

	/**
	 * Rebuilds the header for one of three layouts. Joined is used when a social group exists and
	 * the user is a member, not-joined when a group exists without membership, and the
	 * info-content layout when there is no group.
	 */
	private void refreshUIHeaderRun(final StoreSubPageModel storeSubPageModel)
	{
		this.headerImageView.setBitmapUrl(storeSubPageModel.getHeaderImageURL());
		final Store store = storeSubPageModel.getStore();
		
		// A category_id of 0 is treated as a club, which only changes the join button text.
		boolean isClubs = store.category_id == 0;
		this.headerTitleTextView.setText(store.name);

		// Kept as a final local so the click listeners below use the group id of this refresh.
		final int socialGroupId = store.group_id;
		final SocialGroup socialGroup = storeSubPageModel.getSocialGroup();
		final boolean hasSocialGroup = storeSubPageModel.hasSocialGroup();
		final boolean isFollowingSocialGroup = socialGroup != null && socialGroup.is_member;
		
		int layoutId = -1;
		if (hasSocialGroup && isFollowingSocialGroup)
		{
			layoutId = R.layout.subpage_store__header__joined;
		}
		else if (hasSocialGroup)
		{
			layoutId = R.layout.subpage_store__header__not_joined;
		}
		else
		{
			layoutId = R.layout.subpage_store_info__content_d;
		}
		
		// The featured blocks are the same view objects on every refresh. Clearing the container
		// detaches them, so adding them again does not fail because they already have a parent.
		this.headerMainContainer.removeAllViews();
		AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(layoutId, this.headerMainContainer, true);
		// Joined layout: the separator, title, items and embedded separator are appended after the
		// inflated header content.
		if (layoutId == R.layout.subpage_store__header__joined)
		{
			this.headerMainContainer.addView(AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.component_simple_line_separator_full_12_dp, null));
			this.headerMainContainer.addView(this.featuredItemsTitleUIBlock.getInflatedView());
			this.headerMainContainer.addView(this.featuredItemsUIBlock.getInflatedView());
			this.headerMainContainer.addView(AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.component_simple_line_separator_full_1_dp_embedded, null));
		}
		else
		{
			// Other layouts put the featured blocks on top. Each insert is at index 0, so later
			// inserts end up higher. For the info layout the order becomes title, items, 12dp
			// separator, then the inflated content.
			if (layoutId == R.layout.subpage_store_info__content_d)
			{
				this.headerMainContainer.addView(AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.component_simple_line_separator_full_12_dp, null), 0);
			}
			
			this.headerMainContainer.addView(this.featuredItemsUIBlock.getInflatedView(), 0);
			this.headerMainContainer.addView(this.featuredItemsTitleUIBlock.getInflatedView(), 0);
		}
		
		// All store types have featured item elements
		List<UIBFeaturedItem.Params> featuredItems = storeSubPageModel.getFeaturedItems();
		// Both blocks are hidden when there is nothing to show, so an empty store shows no "view
		// all" title.
		if (featuredItems.isEmpty())
		{
			this.featuredItemsTitleUIBlock.setVisible(false);
			this.featuredItemsUIBlock.setVisible(false);
		}
		else
		{
			this.featuredItemsTitleUIBlock.setVisible(true);
			this.featuredItemsUIBlock.setVisible(true);
			this.featuredItemsTitleUIBlock.setParams(new UIBListSectionTitle.Params(this.controller.getMainActivity())
					.setTitleTextResId(storeSubPageModel.getItemsButtonTextResId())
					.setActionButtonText(R.string.view_all)
					.setActionButtonAction(new OLLAOnClickListener(storeSubPageModel.getItemsButtonAnalyticsAction())
					{
						@Override
						public void onClickImpl(View v, OLLAUIActionListenerCallback onActionCompleted)
						{
							// The model decides what "view all" opens for deals or events.
							storeSubPageModel.itemsButtonAction(StoreHomeSubPage.this.mainView);
							onActionCompleted.onUIActionCompleted();
						}
					})
					);
			this.featuredItemsUIBlock.setParams(new UIBFeaturedItems.Params(this.controller.getMainActivity()).setFeaturedItems(featuredItems));
		}
		
		// The info-content layout has no join, members, settings or info buttons. Instead its UI
		// block container is filled with the store info.
		if (layoutId == R.layout.subpage_store_info__content_d)
		{
			// For this, we update the store info UI block
			UIBLocation.kill(this.currentItemLocation);
			
			UIBlocksContainer uiBlocksContainer = (UIBlocksContainer) this.headerMainContainer.findViewById(R.id.subpage_store_info__content_ui_block);
			this.currentItemLocation = StoreInfoSubPage.fillUIBlockWithStoreInfo(this.controller, this.mainView, storeSubPageModel, uiBlocksContainer);
		}
		else
		{
			final View joinButtonContainer = this.headerMainContainer.findViewById(R.id.subpage_store_header_join_button_container);
			final TextView joinButton = (TextView) this.headerMainContainer.findViewById(R.id.subpage_store_header_join_button);
			final TextView descriptionView = (TextView) this.headerMainContainer.findViewById(R.id.subpage_store_header_description);
			final View membersButton = this.headerMainContainer.findViewById(R.id.subpage_store_header_button_members);
			final View settingsButton = this.headerMainContainer.findViewById(R.id.subpage_store_header_button_settings);
			final View infoButton = this.headerMainContainer.findViewById(R.id.subpage_store_header_button_info);
			
			// The views are looked up by id and null-checked because each header layout may lack
			// some of them.
			if (joinButtonContainer != null && joinButton != null)
			{
				if (isClubs)
				{
					joinButton.setText(R.string.join_club);
				}
					
				// The join button is hidden once the user already follows the group.
				joinButtonContainer.setVisibility(isFollowingSocialGroup ? View.GONE : View.VISIBLE);
				joinButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.JOIN_GROUP)
				{
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback onActionCompleted)
					{
						// If a login prompt was shown, the join is abandoned and the completion
						// callback is not called.
						if (StoreHomeSubPage.this.controller.actionIsPromptForLoginIfNecessary())
						{
							return;
						}
						
						// Disabled while the membership request is in flight to avoid duplicate
						// joins. It is enabled again on the UI thread whatever the result, and a
						// full refresh follows.
						joinButton.setEnabled(false);
						StoreHomeSubPage.this.controller.getWebserviceAPISubController().actionSetSocialGroupMembership(socialGroupId, true, new Callback<Boolean>()
						{
							@Override
							public void result(@Nullable Boolean success)
							{
								StoreHomeSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable()
								{
									
									@Override
									public void run()
									{
										joinButton.setEnabled(true);
									}
								});
								
								StoreHomeSubPage.this.refreshUI();
							}
						});
						onActionCompleted.onUIActionCompleted();
					}
				});
			}
			
			if (descriptionView != null)
			{
				String description = store.description;
				// An empty or null description hides the view rather than showing a blank line.
				descriptionView.setVisibility(Utils.isStringNullOrEmpty(description) ? View.GONE : View.VISIBLE);
				descriptionView.setText(description);
			}
			
			if (membersButton != null)
			{
				// The model decides whether the group has members to list.
				membersButton.setVisibility(storeSubPageModel.hasMembers() ? View.VISIBLE : View.GONE);
				membersButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SHOW_MEMBERS)
				{
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback onActionCompleted)
					{
						StoreHomeSubPage.this.openPage(new SocialGroupsMembersListSubPage(StoreHomeSubPage.this.mainView, store, socialGroupId));
						onActionCompleted.onUIActionCompleted();
					}
				});
			}
			
			if (settingsButton != null)
			{
				settingsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STORE_HOME_SETTINGS)
				{
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback onActionCompleted)
					{
						StoreHomeSubPage.this.openPage(new SocialGroupSettingsSubPage(StoreHomeSubPage.this.mainView, socialGroupId));
						onActionCompleted.onUIActionCompleted();
					}
				});
			}
			
			if (infoButton != null)
			{
				infoButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STORE_HOME_INFO)
				{
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback onActionCompleted)
					{
						// We can reuse the store subpage model for the new page.
						StoreHomeSubPage.this.openPage(new StoreInfoSubPage(StoreHomeSubPage.this.mainView, storeSubPageModel));
						onActionCompleted.onUIActionCompleted();
					}
				});
			}
		}
		
	}
	
	/**
	 * Stores the group id for the model listener, sets the real title and rebuilds the header. It
	 * then points the feed at the group only when group_id is positive, and allows pull-to-refresh
	 * only for members of that group.
	 */
	private void refreshUIRun(@NonNull StoreSubPageModel storeSubPageModel)
	{
		final Store store = storeSubPageModel.getStore();
		this.socialGroupId = store.group_id;
		setTitleComponentText(storeSubPageModel.getTitleComponentTextResId());
		
		refreshUIHeaderRun(storeSubPageModel);
		
		boolean hasSocialGroup = store.group_id > 0;
		boolean isFollowingSocialGroup = storeSubPageModel.isGroupMember();
		
		this.socialGroupFeedUI.setSocialGroupId(hasSocialGroup ? this.socialGroupId : null);
		
		this.pullToRefreshListView.setPullToRefreshMotionEnabled(hasSocialGroup && isFollowingSocialGroup);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext()
	{
		return OLLAAppContext.STORE_HOME;
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.subpage_store;
	}
	
	@Override
	@Nullable
	public Integer getNotifiedPostId()
	{
		return this.notifiedPostId;
	}

	@Override
	protected int getTitleStringResId()
	{
		// Shown as the title until refreshUIRun sets the store-specific title.
		return R.string.loading;
	}

	@Override
	protected void initComponents(View subPageView)
	{
		// The header is added as a list header view, so it scrolls with the feed rows.
		this.pullToRefreshListView = (PullToRefreshListViewContainer) subPageView.findViewById(R.id.page_wall_threads_list);
		
		final View listHeaderView = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.subpage_store__header, null);
		this.headerImageView = (WebImageView) listHeaderView.findViewById(R.id.subpage_store_header_imageview);
		this.headerTitleTextView = (TextView) listHeaderView.findViewById(R.id.subpage_store_header_title_textview);
		this.headerTopContainer = listHeaderView.findViewById(R.id.subpage_store_header_top_container);
		this.headerMainContainer = (LinearLayout) listHeaderView.findViewById(R.id.subpage_store_header_main_container);
		
		this.featuredItemsTitleUIBlock = UIBlocksContainer.createUIBlock(this.controller.getMainActivity(), UIBListSectionTitle.class);
		this.featuredItemsUIBlock = UIBlocksContainer.createUIBlock(this.controller.getMainActivity(), UIBFeaturedItems.class);
		
		this.pullToRefreshListView.getListView().addHeaderView(listHeaderView);
		// Off until the first refresh knows whether the user belongs to the store's group.
		this.pullToRefreshListView.setPullToRefreshMotionEnabled(false);
		
		this.socialGroupFeedUI = new SocialGroupFeedUI(this.controller, this.mainView, this, this.view);
		
		// Change the search button margin
		this.socialGroupFeedUI.setOpenSearchButtonRightMarginDip(0);
		// Opening search hides both header parts so results take the space, and closing search
		// restores them.
		this.socialGroupFeedUI.setSearchOpenRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				StoreHomeSubPage.this.headerTopContainer.setVisibility(View.GONE);
				StoreHomeSubPage.this.headerMainContainer.setVisibility(View.GONE);
			}
		});
		this.socialGroupFeedUI.setSearchCloseRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				StoreHomeSubPage.this.headerTopContainer.setVisibility(View.VISIBLE);
				StoreHomeSubPage.this.headerMainContainer.setVisibility(View.VISIBLE);
			}
		});
		
		// Compares the user's current membership with the last value seen. A refresh runs only
		// when they differ, so unrelated social-group list changes do not reload the page.
		this.addModelListener(new OLLModelAdapter()
		{
			@Nullable
			private Boolean lastIsMemberValue = null;
			
			@Override
			public void socialGroupsListChanged()
			{
				if (StoreHomeSubPage.this.socialGroupId == null)
				{
					// the social group id isn't set yet
					return;
				}
				
				boolean isMember = StoreHomeSubPage.this.controller.getModel().getUserContent().hasSocialGroupWithId(StoreHomeSubPage.this.socialGroupId);
				if (!Utils.isObjectsEqual(isMember, this.lastIsMemberValue))
				{
					this.lastIsMemberValue = Boolean.valueOf(isMember);
					StoreHomeSubPage.this.refreshUI();
				}
			}
			
		});
		
		// do the first refresh
		this.refreshUI();
	}

	/**
	 * Kills the current location block after the base page is killed.
	 */
	@Override
	public synchronized void kill()
	{
		super.kill();
		
		UIBLocation.kill(this.currentItemLocation);
	}
	
	/**
	 * Delivers a triple of store, campus service and HTTP error code. The service is null unless
	 * the store was found and is a service, and the error code always comes from the store
	 * request.
	 */
	protected void performGetStore(@NonNull final CallbackNN<Tuple3<Store, CampusService, Integer>> callback)
	{
		this.controller.getWebserviceAPISubController().getStore(StoreHomeSubPage.this.storeId, new GetRequestCallBack<Store>()
		{
			@Override
			protected void requestResult(@Nullable Store result, int httpErrorCode, String errorMessage)
			{
				// A service store needs a second request, and the callback only fires once the
				// service lookup has returned, even if the service is null.
				if (result != null && result.isService)
				{
					// If it's a service, we request to get the service info before continuing. 
					StoreHomeSubPage.this.controller.getWebserviceAPISubController().getCampusServiceByStoreId(storeId, new GetRequestCallBack<CampusService>()
					{
						@Override
						protected void requestResult(@Nullable CampusService serviceResult)
						{
							callback.result(new Tuple3<>(result, serviceResult, Integer.valueOf(httpErrorCode)));
						}
					});
				}
				else
				{
					callback.result(new Tuple3<>(result, null, Integer.valueOf(httpErrorCode)));
				}
			}
		});
	}

	/**
	 * Chains the requests in order: store, featured items, then optionally the social group. A
	 * missing store or missing social group closes the page with the HTTP error code of that
	 * request instead of rendering it.
	 */
	@Override
	protected void refreshUIImpl(final Runnable refreshEndRunnable)
	{
		this.setWaitViewVisible(true);
		this.performGetStore(new CallbackNN<Tuple3<Store, CampusService, Integer>>()
		{
			@Override
			public void result(@NonNull final Tuple3<Store, CampusService, Integer> resultStore)
			{
				final Store result = resultStore.get1();
				if (result == null)
				{
					StoreHomeSubPage.this.closeSubPageWithHttpErrorCode(resultStore.get3());
					return;
				}
				
				StoreHomeSubPage.this.performGetFirstStoreItems(result, new Callback<List<UIBFeaturedItem.Params>>()
				{
					@Override
					public void result(@Nullable final List<UIBFeaturedItem.Params> featuredItemsResult)
					{
						// The group is only fetched for a signed-in user when group_id is
						// positive. Otherwise the model gets a null social group.
						if (result.group_id > 0 && StoreHomeSubPage.this.controller.getSessionManager().getCurrentUser() != null)
						{
							StoreHomeSubPage.this.controller.getWebserviceAPISubController().getSocialGroup(result.group_id, new GetRequestCallBack<SocialGroup>()
							{
								@Override
								protected void requestResult(@Nullable SocialGroup socialGroup, int httpErrorCode, String errorMessage)
								{
									if (socialGroup == null)
									{
										StoreHomeSubPage.this.closeSubPageWithHttpErrorCode(httpErrorCode);
										return;
									}
									
									StoreHomeSubPage.this.performRefreshUI(new StoreSubPageModel(result, resultStore.get2(), result.group_id, socialGroup, featuredItemsResult), refreshEndRunnable);
								}
							});
						}
						else
						{
							StoreHomeSubPage.this.performRefreshUI(new StoreSubPageModel(result, resultStore.get2(), result.group_id, null, featuredItemsResult), refreshEndRunnable);
						}
					}
				});
				
			}
		});
	}
}
