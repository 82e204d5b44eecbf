/*
 * Shows a store's home page: a list view whose header carries the store logo and name, a layout
 * chosen by social-group membership, and up to two rows of featured cards, with a group wall
 * below. refreshUIImpl shows the wait view and calls loadStoreAndService, which fetches the store
 * and, for service stores, its campus service, then passes the result to StoreRefreshCallback.
 * runAndRefresh runs an action on the UI thread and then binds a StoreInfoData through
 * bindStoreData and bindStoreHeader. loadDealsOrEvents and loadArticles turn fetched lists into
 * card params whose clicks open detail pages. initComponents must run before any binding, since it
 * creates the header views and blocks that binding fills; groupId, set on each bind, is shared
 * with the membership listener and the wall helper.
 */
package com.jalladex.view.store;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.RETextView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.studentlifemobileapi.resource.ArticleResource;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;
import com.dravizo.utils.tuple.Tuple3;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.articles.ArticleDetailSubPage;
import com.jalladex.view.articles.ArticleListPage;
import com.jalladex.view.events.EventDetailPage;
import com.jalladex.view.subpage2.FullImageSubPage;
import com.jalladex.view.listpages.GroupMembersPage;
import com.jalladex.view.community.SocialGroupSettingsPage;
import com.jalladex.view.social.group.ChannelWallCallback;
import com.jalladex.view.wall.threads.SocialGroupWallView;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItem;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItems;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBLocation;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import app.core.model.listener.ModelListener;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself as the ChannelWallCallback when it builds its SocialGroupWallView in
 * initComponents.
 */
public class StoreHomePage extends SubPage implements ChannelWallCallback {
    
    /**
     * Null until bindStoreData first runs, and the membership listener returns early while it is
     * null; afterwards it holds store.group_id, which counts as having a group only when greater
     * than 0.
     */
    @Nullable
    private Integer groupId;
    
    // UI components:
    private PullToRefreshListViewContainer   listContainer;
    
    /**
     * Tapping this opens the logo full screen, but only while the logo URL is not blank.
     */
    private View                  imageContainer;
    private WebImageView          headerImage;
    private TextView              titleText;
    /**
     * Both this and mainContainer are hidden when the wall locks and shown again when it unlocks.
     */
    private View topContainer;
    /**
     * Emptied and refilled on every bind, so it holds only the layout chosen for the latest data.
     */
    private LinearLayout mainContainer;
    
    /**
     * The deals pair shows the data's primary featured items, which may be deals or events; its
     * title comes from the data.
     */
    private UIBListSectionTitle dealsTitle;
    private UIBFeaturedItems    dealsItems;
    
    /**
     * The resources pair shows the data's secondary featured items under a fixed "resources"
     * title.
     */
    private UIBListSectionTitle resourcesTitle;
    private UIBFeaturedItems    resourcesItems;
    
    /**
     * The group wall shown below the header; it gets the group id on each bind, or null when the
     * store has no group.
     */
    private SocialGroupWallView storeTabsHelper;
    
    /**
     * Exists only while the info-content layout is shown; it is killed before being replaced and
     * when the page is killed.
     */
    @Nullable
    private UIBLocation locationBlock = null;
    
    private final int storeId;
    private final @Nullable Integer extraId;
    
    // ---------
    
    public StoreHomePage(@NonNull final MainViewManager mainView, final int storeId) {
        // Delegates with a null extraId, so getExtraId returns null for pages built this way.
        this(mainView, storeId, null);
    }
    
    public StoreHomePage(@NonNull final MainViewManager mainView, final int storeId, @Nullable final Integer extraId) {
        super(mainView);
        
        this.storeId = storeId;
        this.extraId = extraId;
    }
    
    // ---------
    
    private @NonNull UIBFeaturedItem.Params buildFeaturedParams(@NonNull final String imageURL, @NonNull final String title, @Nullable final String hintText, @NonNull final ActionClickListener actionClickListener) {
        // Builds the parameters of a single card; the caller supplies the listener that opens its
        // detail page and reports the analytics id.
        return new UIBFeaturedItem.Params(controller.getMainActivity())
        
                .setImageURL(imageURL)
                .setTitleText(title)
                .setHintText(hintText)
                
                .setOnClickListener(actionClickListener)
        
                ;
    }
    
    /**
     * Returns null for a null response and an empty list when the response holds no deals, so
     * callers can tell a failed request from an empty one.
     */
    private @Nullable List<UIBFeaturedItem.Params> buildDealParams(final int storeId, @Nullable final ResourcesListResource<Deal> deals) {
        if (deals == null) return null;
        
        final List<UIBFeaturedItem.Params> result = new ArrayList<>();
        for (final Deal deal : deals.resourcesList) {
            
            result.add(buildFeaturedParams(deal.image_url, deal.title, null, new ActionClickListener(OLLAAppAction.DEAL_CARD_CLICK) {
                
                @Override
                public void onClickImpl(final View v, final @NonNull ClickCallback callback) {
                    // Uses the storeId passed in, which shadows the field of the same name.
                    openPage(new DealDetailsPage(mainView, storeId, deal.id));
                    callback.completeWithId(deal.id);
                }
            }));
        }
        return result;
    }
    
    /**
     * Same null and empty rules as buildDealParams; each card's hint is the event's start time
     * formatted as a date and time.
     */
    private @Nullable List<UIBFeaturedItem.Params> buildEventParams(@Nullable final ResourcesListResource<Event> events) {
        if (events == null) return null;
        
        final List<UIBFeaturedItem.Params> result = new ArrayList<>();
        for (final Event event : events.resourcesList) {
            // event.start is read as seconds, and the all-day flag changes how the formatter
            // prints it.
            final String hintText = RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(event.start), event.is_all_day);
            
            result.add(buildFeaturedParams(event.getImageUrl(), event.title, hintText, new ActionClickListener(OLLAAppAction.EVENT_CARD_CLICK) {
                
                @Override
                public void onClickImpl(final View v, final @NonNull ClickCallback callback) {
                    openPage(new EventDetailPage(mainView, event.id));
                    
                    callback.completeWithId(event.id);
                }
            }));
        }
        return result;
    }
    
    /**
     * Loads deals, or events if not deals store
     */
    final void loadDealsOrEvents(@NonNull final Store store, @NonNull final ResultCallback<List<UIBFeaturedItem.Params>> callback) {
        final int storeId = store.id;
        if (Store.isDealsStore(store)) {
            controller.getAccountController().getDeals(storeId, 1, 6, new GetRequestCallBack<ResourcesListResource<Deal>>() {
                
                @Override
                protected void requestResult(@Nullable final ResourcesListResource<Deal> deals) {
                    callback.result(buildDealParams(storeId, deals));
                }
            });
        }
        else {
            // We get last events
            controller.getAccountController().getEventsForStore(storeId, 1, 6, new GetRequestCallBack<ResourcesListResource<Event>>() {
                
                @Override
                protected void requestResult(@Nullable final ResourcesListResource<Event> events) {
                    callback.result(buildEventParams(events));
                }
            });
        }
    }
    
    /**
     * Fetches the store's resource articles and hands the callback the card params from
     * buildArticleParams, or null for a null response.
     */
    final void loadArticles(@NonNull final Store store, @NonNull final ResultCallback<List<UIBFeaturedItem.Params>> callback) {
        controller.getAccountController().getArticleResourcesForStore(store.id, 1, 6, null, new GetRequestCallBack<ResourcesListResource<ArticleResource>>() {
            
            @Override
            protected void requestResult(@Nullable final ResourcesListResource<ArticleResource> articles) {
                callback.result(buildArticleParams(articles));
            }
        });
    }
    
    /**
     * The action runs before the rebind on the UI thread, so any state it changes is in place when
     * bindStoreData reads the data.
     */
    final void runAndRefresh(@NonNull final StoreInfoData data, final Runnable action) {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                action.run();
                bindStoreData(data);
            }
        });
    }
    
    /**
     * Rebuilds the whole header on every bind: logo, title, a layout chosen by group membership,
     * the two featured rows, and either the info blocks or the group buttons.
     */
    private void bindStoreHeader(final StoreInfoData data) {
        
        final String logoUrl = data.getLogoUrl();
        headerImage.setBitmapUrl(logoUrl);
        
        // A blank or null URL clears the listener, so tapping an empty logo does nothing.
        if (Utils.isTrimmedStringNullOrEmpty(logoUrl))
            imageContainer.setOnClickListener(null);
        else
            imageContainer.setOnClickListener(new ActionClickListener(OLLAAppAction.IMAGE_FULLSCREEN_CLICK) {
                
                @Override
                public void onClickImpl(final View v, final @NonNull ClickCallback callback) {
                    
                    openPage(new FullImageSubPage(mainView, logoUrl));
                    // Reports the page's storeId field, not the logo URL, as the analytics id.
                    callback.completeWithId(storeId);
                }
            });
        
        final Store store = data.getStore();
        titleText.setText(store.name);
        
        // Figure out which kind of header to show:
        final int        groupId       = store.group_id;
        final SocialGroup socialGroup  = data.getSocialGroup();
        // The layout choice rests on data.hasItemCount(), while bindStoreData decides whether
        // there is a group by testing group_id > 0.
        final boolean    hasSocialGroup = data.hasItemCount();
        
        final boolean isMember = socialGroup != null && socialGroup.is_member;
        
        // Three cases: a group the user belongs to gives the joined header; a group without
        // membership gives the not-joined header; anything else gives the store info content.
        final int headerLayoutResId;
        if (hasSocialGroup && isMember) {
            headerLayoutResId = R.layout.subpage_store__header__joined;
        }
        else if (hasSocialGroup) {
            headerLayoutResId = R.layout.subpage_store__header__not_joined;
        }
        else {
            headerLayoutResId = R.layout.subpage_store_info__content;
        }
        
        // Needed because this runs on every refresh; without it layouts would pile up, and the
        // reused blocks would still have a parent, which makes addView throw.
        mainContainer.removeAllViews();
        
        ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(headerLayoutResId, mainContainer, true);
        
        // Add initial stuff:
        if (headerLayoutResId == R.layout.subpage_store__header__joined) {
            mainContainer.addView(ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(R.layout.component_simple_line_separator_full_12_dp, null));
            mainContainer.addView(dealsTitle.getInflatedView());
            mainContainer.addView(dealsItems.getInflatedView());
            mainContainer.addView(resourcesTitle.getInflatedView());
            mainContainer.addView(resourcesItems.getInflatedView());
            mainContainer.addView(ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(R.layout.component_simple_line_separator_full_1_dp_embedded, null));
        }
        else {
            if (headerLayoutResId == R.layout.subpage_store_info__content) {
                mainContainer.addView(ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(R.layout.component_simple_line_separator_full_12_dp, null), 0);
            }
            
            mainContainer.addView(resourcesItems.getInflatedView(), 0);
            mainContainer.addView(resourcesTitle.getInflatedView(), 0);
            mainContainer.addView(dealsItems.getInflatedView(), 0);
            mainContainer.addView(dealsTitle.getInflatedView(), 0);
        }
        
        // Bind 1st items
        final List<UIBFeaturedItem.Params> primaryFeaturedItems = data.getFeaturedItems();
        if (primaryFeaturedItems.isEmpty()) {
            dealsTitle.setVisible(false);
            dealsItems.setVisible(false);
        }
        else {
            dealsTitle.setVisible(true);
            dealsItems.setVisible(true);
            
            // "View all" opens whatever details page the data names, under the data's analytics
            // action.
            dealsTitle.setParams(new UIBListSectionTitle.Params(controller.getMainActivity())
                    .setTitleTextResId(data.getListTitleResId())
                    .setActionButtonText(R.string.view_all)
                    .setActionButtonAction(new ActionClickListener(data.getAnalyticsAction()) {
                        
                        @Override
                        public void onClickImpl(final View v, final @NonNull ClickCallback callback) {
                            data.openDetailsPage(mainView);
                            callback.complete();
                        }
                        
                    })
                    
            );
            
            dealsItems.setParams(new UIBFeaturedItems.Params(controller.getMainActivity())
                    .setFeaturedItems(primaryFeaturedItems)
            );
        }
        
        // Bind 2nd items
        final List<UIBFeaturedItem.Params> secondaryFeaturedItems = data.getSecondaryFeaturedItems();
        if (secondaryFeaturedItems.isEmpty()) {
            resourcesTitle.setVisible(false);
            resourcesItems.setVisible(false);
        }
        else {
            resourcesTitle.setVisible(true);
            resourcesItems.setVisible(true);
            
            // "View all" here always opens the article list for this store, though it logs under
            // the data's analytics action.
            resourcesTitle.setParams(new UIBListSectionTitle.Params(controller.getMainActivity())
                    .setTitleTextResId(R.string.resources)
                    .setActionButtonText(R.string.view_all)
                    .setActionButtonAction(new ActionClickListener(data.getAnalyticsAction()) {
                        
                        @Override
                        public void onClickImpl(final View v, final @NonNull ClickCallback callback) {
                            openPage(new ArticleListPage(mainView, store.id));
                            callback.complete();
                        }
                        
                    })
            );
            
            resourcesItems.setParams(new UIBFeaturedItems.Params(controller.getMainActivity())
                    .setFeaturedItems(secondaryFeaturedItems)
            );
        }
        
        // Only the info layout hosts location blocks: the old block is killed, then a new one is
        // built into the freshly inflated container.
        if (headerLayoutResId == R.layout.subpage_store_info__content) {
            UIBLocation.kill(locationBlock);
            final UIBlocksContainer uiBlocksContainer = mainContainer.findViewById(R.id.subpage_store_info__content_ui_block);
            locationBlock = StoreInfoPage.addBlocks(controller, mainView, data, uiBlocksContainer);
            
        }
        else {
            // Each of these may be absent from the inflated layout, so every one is null-checked
            // before use.
            final View      joinButtonContainer = mainContainer.findViewById(R.id.subpage_store_header_join_button_container);
            final TextView joinButton          = mainContainer.findViewById(R.id.subpage_store_header_join_button);
            final RETextView description         = mainContainer.findViewById(R.id.subpage_store_header_description);
            final View      buttonMembers       = mainContainer.findViewById(R.id.subpage_store_header_button_members);
            final View      buttonSettings      = mainContainer.findViewById(R.id.subpage_store_header_button_settings);
            final View      buttonInfo          = mainContainer.findViewById(R.id.subpage_store_header_button_info);
            
            // Initialize click listeners:
            
            if (joinButtonContainer != null && joinButton != null) {
                // Members don't see the join button; a store with a group but no membership shows
                // it.
                joinButtonContainer.setVisibility(isMember ? View.GONE : View.VISIBLE);
                
                joinButton.setOnClickListener(new ActionClickListener(OLLAAppAction.JOIN_GROUP) {
                    
                    @Override
                    public void onClickImpl(final View view, final @NonNull ClickCallback callback) {
                        // A visitor who is prompted to sign in stops here, before the button is
                        // disabled or any request is sent.
                        if (controller.promptVisitorSignIn()) return;
                        
                        // Disabled to block repeated taps until the membership request returns; it
                        // is re-enabled on the UI thread whatever the result.
                        joinButton.setEnabled(false);
                        
                        controller.getAccountController().applySocialGroupMembershipWithSync(groupId, true, new ResultCallback<Boolean>() {
                            
                            @Override
                            public void result(@Nullable final Boolean joined) {
                                controller.getMainActivity().runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        joinButton.setEnabled(true);
                                    }
                                });
                                
                                // Reloads the store so the header can move to the layout that
                                // matches the new membership.
                                refreshUI(); // because we joined/left this group, the UI has to adapt to it!
                            }
                        });
                        
                        // Completes the click right after the request is started, without waiting
                        // for its result.
                        callback.complete();
                    }
                });
            }
            
            if (description != null) {
                final String descriptionText = store.description;
                // The text is set even when the view is hidden for a null or empty description.
                description.setVisibility(Utils.isStringNullOrEmpty(descriptionText) ? View.GONE : View.VISIBLE);
                description.setText(descriptionText);
                description.setLinkClickAnalyticsActionParams(new AnalyticsParams(store.id));
            }
            if (buttonMembers != null) {
                // Hidden when the data reports no group members.
                buttonMembers.setVisibility(!data.hasSocialGroupMembers() ? View.GONE : View.VISIBLE);
                
                buttonMembers.setOnClickListener(new ActionClickListener(OLLAAppAction.SHOW_MEMBERS) {
                    
                    @Override
                    public void onClickImpl(final View v, final @NonNull ClickCallback callback) {
                        openPage(new GroupMembersPage(mainView, store, groupId));
                        callback.complete();
                    }
                });
            }
            
            if (buttonSettings != null) {
                buttonSettings.setOnClickListener(new ActionClickListener(OLLAAppAction.STORE_HOME_SETTINGS) {
                    
                    @Override
                    public void onClickImpl(final View v, final @NonNull ClickCallback callback) {
                        openPage(new SocialGroupSettingsPage(mainView, groupId));
                        callback.complete();
                    }
                });
            }
            
            if (buttonInfo != null) {
                buttonInfo.setOnClickListener(new ActionClickListener(OLLAAppAction.STORE_HOME_INFO) {
                    
                    @Override
                    public void onClickImpl(final View v, final @NonNull ClickCallback callback) {
                        openPage(new StoreInfoPage(mainView, data));
                        callback.complete();
                    }
                });
            }
        }
    }
    
    private void bindStoreData(@NonNull final StoreInfoData data) {
        
        final Store store = data.getStore();
        // Stored before the header is bound, so the model listener and the wall both see this
        // store's group id.
        this.groupId = store.group_id;
        
        setTitleComponentText(data.getDetailsTitleResId());
        
        bindStoreHeader(data);
        
        // A group_id of 0 or less means no group, and the wall then gets a null group id.
        final boolean hasSocialGroup = store.group_id > 0;
        final boolean isMemberOfSocialGroup = data.isSocialGroupMember();
        
        storeTabsHelper.setGroupId(hasSocialGroup ? groupId : null);
        
        // Pull-to-refresh is only useful while the member wall is shown, so it is enabled only for
        // members of an existing group.
        listContainer.setPullToRefreshMotionEnabled(hasSocialGroup && isMemberOfSocialGroup);
    }
    
    // Resource article
    private @Nullable List<UIBFeaturedItem.Params> buildArticleParams(@Nullable final ResourcesListResource<ArticleResource> articles) {
        if (articles == null) return null;
        
        final List<UIBFeaturedItem.Params> result = new ArrayList<>();
        for (final ArticleResource article : articles.resourcesList) {
            result.add(buildFeaturedParams(article.cover_image_url, article.title, article.content_excerpt, new ActionClickListener(OLLAAppAction.RESOURCE_CARD_CLICK) {
                
                @Override
                public void onClickImpl(final View v, final @NonNull ClickCallback callback) {
                    openPage(new ArticleDetailSubPage(mainView, article.id));
                    callback.completeWithId(article.id);
                }
            }));
        }
        return result;
    }
    
    /**
     * Yields (store, service, status). For a null store or a store that is not a service, the
     * service is null and only one request is sent; otherwise a second request fetches the
     * service, and the status code still comes from the store request.
     */
    protected void loadStoreAndService(@NonNull final ResultCallback2<Tuple3<Store, CampusService, Integer>> callback) {
        controller.getAccountController().getStore(storeId, new GetRequestCallBack<Store>() {
            
            @Override
            protected void requestResult(@Nullable final Store store, final int statusCode, final String errorMsg) {
                if (store == null || !store.isService) {
                    callback.result(new Tuple3<>(store, null, statusCode));
                    return;
                }
                
                controller.getAccountController().getCampusServiceByStoreId(storeId, new GetRequestCallBack<CampusService>() {
                    
                    @Override
                    protected void requestResult(@Nullable final CampusService service) {
                        callback.result(new Tuple3<>(store, service, statusCode));
                    }
                });
            }
        });
    }
    
    // ------------------------------------------ LIFECYCLE ------------------------------------------
    
    @Override
    protected int getLayoutID() {
        return R.layout.subpage_store;
    }
    
    @Override
    protected void initComponents(final View view) {
        // Creates every view and block that binding later fills, then starts the first load.
        this.listContainer     = view.findViewById(R.id.page_wall_threads_list);
        
        // The header is inflated without a parent and added to the list as a header view, so it
        // scrolls with the wall's rows.
        final View Header = ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(R.layout.subpage_store__header, null);
        AccessibilityUtils.setAccessibilityHideMode(Header, AccessibilityUtils.AccessibilityHideMode.NO);
        this.imageContainer   = Header.findViewById(R.id.subpage_store_header_imageview_container);
        this.headerImage      = Header.findViewById(R.id.subpage_store_header_imageview);
        this.titleText        = Header.findViewById(R.id.subpage_store_header_title_textview);
        this.topContainer     = Header.findViewById(R.id.subpage_store_header_top_container);
        this.mainContainer    = Header.findViewById(R.id.subpage_store_header_main_container);
        
        this.dealsTitle           = UIBlocksContainer.createUIBlock(controller.getMainActivity(), UIBListSectionTitle.class);
        this.dealsItems           = UIBlocksContainer.createUIBlock(controller.getMainActivity(), UIBFeaturedItems.class);
        this.resourcesTitle       = UIBlocksContainer.createUIBlock(controller.getMainActivity(), UIBListSectionTitle.class);
        this.resourcesItems       = UIBlocksContainer.createUIBlock(controller.getMainActivity(), UIBFeaturedItems.class);
        
        listContainer.getListView().addHeaderView(Header);
        // Stays off until bindStoreData confirms membership of an existing group.
        listContainer.setPullToRefreshMotionEnabled(false);
        
        // The wall shares this page's view and gets this page as its callback; its group id
        // arrives on each bind.
        this.storeTabsHelper = new SocialGroupWallView(controller, mainView, this, this.view);
        
        // No title padding for the wall; the group id follows once the store loads.
        this.storeTabsHelper.setTitlePaddingRightDip(0);
        
        // Hide or show the store header together with the wall
        this.storeTabsHelper.setOnLockAction(new Runnable() {
            @Override
            public void run() {
                topContainer.setVisibility(View.GONE);
                mainContainer.setVisibility(View.GONE);
            }
        });
        this.storeTabsHelper.setOnUnlockAction(new Runnable() {
            @Override
            public void run() {
                topContainer.setVisibility(View.VISIBLE);
                mainContainer.setVisibility(View.VISIBLE);
            }
        });
        
        // Keeps the page, and its wall (a member's posts and New post), in step with membership changes.
        addModelListener(new ModelListener() {
            
            // Starts as null, so the first change seen after groupId is set always refreshes; for
            // example, with lastValue null and newVal false the values differ, so the page
            // refreshes and lastValue becomes false, and later calls that still report false do
            // nothing.
            private Boolean lastValue = null;
            
            @Override
            public void onModelChanged() {
                // Model changes before the store loads are ignored, and lastValue stays null until
                // then.
                if (groupId == null) return; // not loaded yet...
                
                final boolean newVal = controller.getModel().getCommunityModel().isSocialGroupMember(groupId);
                
                if (!Utils.isObjectsEqual(newVal, lastValue)) {
                    lastValue = newVal;
                    refreshUI();
                    storeTabsHelper.refresh();
                }
            }
        });
        
        // Starts the first load through refreshUIImpl.
        refreshUI();
    }
    
    @Override
    public synchronized void kill() {
        super.kill();
        
        UIBLocation.kill(locationBlock);
    }
    
    @Override
    protected void refreshUIImpl(@NonNull final Runnable redrawUIRunnable) {
        // Shows the wait view before the store request starts; the result goes to a
        // StoreRefreshCallback built with this page and the redraw runnable.
        setWaitViewVisible(true);
        
        loadStoreAndService(new StoreRefreshCallback(this, redrawUIRunnable));
    }
    
    @Override
    protected int getTitleStringResId() {
        // The title reads "loading" until bindStoreData sets the title from the data.
        return R.string.loading;
    }
    
    @Override
    protected @Nullable Integer getLogEventPageViewedExtraId() {
        // The page-view event carries the store id.
        return storeId;
    }
    
    @Override
    public @Nullable Integer getExtraId() {
        return extraId;
    }
    
    @Override
    public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.STORE_HOME;
    }
    
    @Override
    @Nullable
    public Integer getAccTravFirstBodyViewId() {
        // Accessibility traversal starts at the list's internal view.
        return R.id.pull_to_refresh_internal_view;
    }
}
