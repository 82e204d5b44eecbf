package com.jalladex.view.calendar;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.core.model.listener.ModelListener;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.schedule.requests.calendars.subscriptions.UpdateSemesterRequest;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.ArticleResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.articles.ArticleDetailSubPage;
import com.jalladex.view.articles.ArticlesPage;
import com.jalladex.view.attendance.UserEventPage;
import com.jalladex.view.subpage.userevent.UserEventDisplayPage;
import com.jalladex.view.listpages.GroupMembersPage;
import com.jalladex.view.community.SocialGroupSettingsPage;
import com.jalladex.view.social.group.ChannelWallCallback;
import com.jalladex.view.wall.threads.SocialGroupWallView;
import com.jalladex.view.uicomponents.CappedListView;
import com.jalladex.view.uicomponents.uiblock.UIBCalendar;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBDueDates;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItem;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItems;
import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.jalladex.view.uicomponents.uiblock.UIBLinkPreviewsGroup;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBMyActivity;
import com.jalladex.view.uicomponents.uiblock.UIBPerson;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Passes itself as the ChannelWallCallback to a SocialGroupWallView. That view drives the wall
 * list and holds the social group id that bindContent reads to choose between the two header
 * layouts.
 */
public class SchoolCalendarDetailsPage extends SubPage implements ChannelWallCallback {
	
	/**
	 * Created in initComponents, so any method that reads the group id must run after it;
	 * applyLoadedData sets that id to the loaded group's id or to null.
	 */
	private SocialGroupWallView pageHelper;
	/**
	 * Before the requests start, refreshUIImpl seeds this from the community model, so it may be
	 * non-null while a load is running; applyLoadedData replaces it with the loaded result.
	 */
	@Nullable
	private SocialGroup socialGroup;
	
	private final int calendarId;
	/**
	 * Fallback for applyLoadedData when the calendar request returns no resource; if this is also
	 * null, the page closes instead.
	 */
	private final UserCalendar cachedCalendar;
	/**
	 * Null until the first successful applyLoadedData; actionSettingsButton, bindContent and
	 * updateHeaderButtons all treat null as not loaded yet.
	 */
	@Nullable
	private UserCalendar calendar;
	@Nullable
	private final Integer extraId;
	
	private UIBlocksContainer blocksContainer;
	private View subscribeButtonContainer;
	/**
	 * Non-to-do events of the calendar; cleared at the start of each refresh, then refilled and
	 * sorted before the header is built.
	 */
	private final List<UserEvent> events = new ArrayList<>();
	/**
	 * Articles shown in the resources section, refilled on each refresh from the article request.
	 */
	private final List<ArticleResource> resources = new ArrayList<>();
	/**
	 * Events whose type UserEvent.UserEventType.isTodo accepts, split off from the same event
	 * request as events.
	 */
	private final List<UserEvent> todoEvents = new ArrayList<>();
	private View joinGroupButtonContainer;
	
	public SchoolCalendarDetailsPage(MainViewManager pageManager, int calendarId) {
		this(pageManager, calendarId, null);
	}
	
	public SchoolCalendarDetailsPage(MainViewManager pageManager, int calendarId, @Nullable Integer extraId) {
		super(pageManager);
		this.calendarId = calendarId;
		this.cachedCalendar = null;
		this.calendar = null;
		this.extraId = extraId;
	}

	@Override
	@Nullable
	public Integer getExtraId() {
		return extraId;
	}

	/**
	 * Opens the group settings page when a social group is attached, and the calendar settings
	 * page otherwise; it does nothing until a calendar has loaded.
	 */
	@Override
	protected void actionSettingsButton(@NonNull ClickCallback callback) {
		if (calendar == null) {
			return;
		}

		Integer socialGroupId = (socialGroup == null) ? null : socialGroup.id;
		if (socialGroupId == null) {
			openPage(new CalendarSettingsPage(mainView, calendar));
		} else {
			openPage(new SocialGroupSettingsPage(mainView, socialGroupId));
		}

		callback.completeWithId(calendar.id);
	}
	
	/**
	 * Also used by updateHeaderButtons as the last view in the accessibility traversal order, so
	 * focus moves from the header into the wall list.
	 */
	@Override
	@Nullable
	public Integer getAccTravFirstBodyViewId() {return R.id.page_wall_threads_list;}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {return OLLAAppContext.SCHOOL_CALENDAR_DETAILS;}

	@Override
	public int getLayoutID() {return R.layout.subpage_school_calendar_details;}

	@Nullable
	@Override
	protected Integer getLogEventPageViewedExtraId() {return calendarId;}

	@Override
	protected int getTitleStringResId() {return R.string.calendar_details;}

	/**
	 * The header is inflated with no parent and added as a list header view, so blocksContainer
	 * and all blocks built by bindContent scroll together with the wall list.
	 */
	@Override
	public void initComponents(View rootView) {
		// Both header buttons start hidden; the closing updateHeaderButtons(false) call keeps
		// settings hidden because calendar is still null at this point.
		setSettingsButtonVisible(false);
		setSearchButtonVisible(false);

		PullToRefreshListViewContainer listView = rootView.findViewById(R.id.page_wall_threads_list);

		View headerLayout = ViewUtils.getLayoutInflater(controller.getMainActivity()).inflate(R.layout.subpage_school_calendar_details_header, null);
		AccessibilityUtils.setAccessibilityHideMode(headerLayout, AccessibilityUtils.AccessibilityHideMode.NO);
		blocksContainer = headerLayout.findViewById(R.id.subpage_school_calendar_details_header_ui_block);
		listView.getListView().addHeaderView(headerLayout);

		subscribeButtonContainer = rootView.findViewById(R.id.subpage_school_calendar_details_subscribe_button_container);
		joinGroupButtonContainer = rootView.findViewById(R.id.subpage_school_calendar_details_join_group_button_container);
		
		View button = rootView.findViewById(R.id.subpage_school_calendar_details_subscribe_button);
		button.setOnClickListener(new ActionClickListener(OLLAAppAction.ADD_TO_TIMETABLE_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				subscribeToCalendar();
				clickCallback.complete();
			}
		});

		button = rootView.findViewById(R.id.subpage_school_calendar_details_join_group_button);
		button.setOnClickListener(new ActionClickListener(OLLAAppAction.JOIN_GROUP) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				// Uses the wall view's group id, which applyLoadedData sets; before the first load
				// it may be null and the click then does nothing.
				Integer socialGroupId = pageHelper.getSocialGroupId();
				if (socialGroupId == null) {
					return;
				}

				setWaitViewVisible(true);
				// The wait view stays up until the refresh run from this callback completes;
				// refreshUI is called whatever the result is, so a failed join also clears the
				// wait.
				controller.getAccountController().applySocialGroupMembershipWithSync(socialGroupId, true, new ResultCallback<Boolean>() {
					@Override
					public void result(@Nullable Boolean result) {
						refreshUI();
					}
				});

				clickCallback.complete();
			}
		});

		pageHelper = new SocialGroupWallView(controller, mainView, this, rootView);
		// While the wall is locked the header blocks are hidden, and they are shown again on
		// unlock.
		pageHelper.setOnLockAction(new Runnable() {
			@Override
			public void run() {
				blocksContainer.setVisibility(View.GONE);
			}});
		pageHelper.setOnUnlockAction(new Runnable() {
			@Override
			public void run() {
				blocksContainer.setVisibility(View.VISIBLE);
			}});
		
		addScheduleListener(new ScheduleListener() {
			// Snapshot of the cached subscription state taken when the listener is created;
			// onScheduleChanged compares against it, so only a flip, such as false to true after
			// subscribing, triggers a refresh.
			private boolean subscribed = computeSubscribed();
			
			// Treats a calendar missing from the cache the same as one that is not subscribed.
			private boolean computeSubscribed() {
				UserCalendar c = controller.getScheduleManager().getCalendarsCache().getCalendar(calendarId);
				return c != null && c.is_subscribed;
			}
			
			@Override
			public void onScheduleChanged() {
				boolean subscribed_old = subscribed;
				subscribed = computeSubscribed();
				if (subscribed_old == subscribed) {
					return;
				}
				
				refreshUI();
			}
			
			@Override
			public void onCalendarUpdated(int calendarId, boolean isTimetableEventsUpdated) {
				// A request for this calendar has ended; one that failed leaves the subscription
				// state as it was, so only this refresh ends the wait view the request showed.
				if (calendarId != SchoolCalendarDetailsPage.this.calendarId) {
					return;
				}
				refreshUI();
			}});
		
		// Any model change rebuilds the whole page through refreshUI.
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}});
		
		addSessionManagerListener(new SessionManagerListener() {
			@Override
			public void onSessionStateChanged() {
				// Refreshes only when the session manager reports state 2; other state changes are
				// ignored.
				if (controller.getSessionManager().getSessionState() == 2) {
					refreshUI();
				}
			}});

		updateHeaderButtons(false);
	}

	@Override
	public boolean isFullScreen() {return true;}

	@Override
	protected void refreshUIImpl(@NonNull final Runnable onUiUpdateComplete) {
		// Settings stay hidden until bindContent decides through updateHeaderButtons whether to
		// show them again.
		setWaitViewVisible(true);
		setSettingsButtonVisible(false);

		// While a calendar request is still pending the refresh stops here, so the wait view stays
		// up and onUiUpdateComplete is never run; the schedule listener triggers a new refresh
		// once the request has ended.
		if (controller.getScheduleManager().getRequestManager().isCalendarUpdatePending(calendarId)) {
			return;
		}

		{
			// The lists are emptied before the new data arrives, so the header keeps only what
			// this run's applyLoadedData adds back.
			events.clear();
			resources.clear();
			todoEvents.clear();
			
			// Seeds the group from the community model; when it is found, the group request below
			// is skipped and a one-item result is built from it.
			socialGroup = controller.getModel().getCommunityModel().getCalendarSocialGroup(calendarId);

			// With no current user, the group result is completed at once with an empty list, so
			// applyLoadedData clears the group and the page uses the due-dates layout.
			User user = controller.getSessionManager().getCurrentUser();
			GetRequestCallBack<ResourcesListResource<SocialGroup>> getSocialGroup = new GetRequestCallBack<>();
			GetRequestCallBack<UserCalendar> getCalendar = new GetRequestCallBack<>();
			GetRequestCallBack<ResourcesListResource<UserEvent>> getEvents = new GetRequestCallBack<>();
			GetRequestCallBack<ResourcesListResource<ArticleResource>> getArticles = new GetRequestCallBack<>();

			// all requests are started first, then awaited together
			if (user == null) {
				getSocialGroup.requestCompleted(new SLMAPIWebServiceCaller.SLMAPIRequestResult<>(new ResourcesListResource<SocialGroup>(new ArrayList<SocialGroup>())));
			} else {
				if (socialGroup == null) {
					controller.getAccountController().getSocialGroupsByCalendarId(calendarId, getSocialGroup);
				} else {
					getSocialGroup.requestCompleted(new SLMAPIWebServiceCaller.SLMAPIRequestResult<>(new ResourcesListResource<SocialGroup>(Collections.singletonList(socialGroup))));
				}
			}
			controller.getAccountController().getUserCalendar(calendarId, getCalendar);
			controller.getAccountController().getUserEventsForCalendarId(calendarId, getEvents);
			controller.getAccountController().getArticleResourcesForCalendar(calendarId, 1, 6, null, getArticles);

			// Each waitAndGetResult call waits on its own callback; all four requests were issued
			// before the first wait. The locals calendar and events shadow the fields of the same
			// names for the rest of this block.
			final SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<SocialGroup>> group = getSocialGroup.waitAndGetResult();
			final SLMAPIWebServiceCaller.SLMAPIRequestResult<UserCalendar> calendar = getCalendar.waitAndGetResult();
			final SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<UserEvent>> events = getEvents.waitAndGetResult();
			final SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<ArticleResource>> articles = getArticles.waitAndGetResult();
			
			// The UI work is posted to the main thread; onUiUpdateComplete runs only when
			// applyLoadedData succeeds, because a failed load closes the page instead.
			controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!applyLoadedData(group, calendar, events, articles)) return;
					
					bindContent();
					
					setWaitViewVisible(false);
					onUiUpdateComplete.run();
				}});
		}
	}

	@Override
	public void setWaitViewVisible(boolean visible) {
		super.setWaitViewVisible(visible);
		if (visible) {
			setSettingsButtonVisible(false);
		}
	}

	/**
	 * Each time the view is added, it triggers a full reload.
	 */
	@Override
	public void viewAdded() {
		super.viewAdded();
		refreshUI();
	}

	/**
	 * Checks the results in a fixed order: group, calendar, events, articles. A null result closes
	 * the page with no code, and a result with no resource closes it with its HTTP code; the group
	 * is applied before the later checks, so the wall's group id may change even when a later
	 * check closes the page. Returns true only when all four checks pass.
	 */
	private boolean applyLoadedData(@Nullable SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<SocialGroup>> group,
									@Nullable SLMAPIWebServiceCaller.SLMAPIRequestResult<UserCalendar> calendar,
									@Nullable SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<UserEvent>> events,
									@Nullable SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<ArticleResource>> articles) {
		if (group == null) {
			closeSubPageWithHttpErrorCode(null);
			return false;
		}
		
		if (group.resource == null) {
			closeSubPageWithHttpErrorCode(group.getHttpResponseCode());
			return false;
		}
		
		// An empty group list means no group is attached; otherwise the first group in the list is
		// used and any others are ignored.
		if (group.resource.getList().isEmpty()) {
			socialGroup = null;
			pageHelper.setGroupId(null);
		} else {
			socialGroup = group.resource.getList().get(0);
			pageHelper.setGroupId(socialGroup.id);
		}
		
		if (calendar == null) {
			closeSubPageWithHttpErrorCode(null);
			return false;
		}
		
		// A missing calendar resource falls back to cachedCalendar rather than closing, and closes
		// only when that is null as well.
		if (calendar.resource == null) {
			if (cachedCalendar == null) {
				closeSubPageWithHttpErrorCode(calendar.getHttpResponseCode());
				return false;
			}
			
			this.calendar = cachedCalendar;
		} else {
			this.calendar = calendar.resource;
		}
		
		if (events == null) {
			closeSubPageWithHttpErrorCode(null);
			return false;
		}
		
		if (events.resource == null) {
			closeSubPageWithHttpErrorCode(events.getHttpResponseCode());
			return false;
		}
		
		// Splits one event list into to-do and other events; the parameter events shadows the
		// field, hence this.events.
		for (UserEvent e : events.resource.resourcesList) {
			(UserEvent.UserEventType.isTodo(e.type) ? todoEvents : this.events).add(e);
		}
		
		if (articles == null) {
			closeSubPageWithHttpErrorCode(null);
			return false;
		}
		
		if (articles.resource == null) {
			closeSubPageWithHttpErrorCode(articles.getHttpResponseCode());
			return false;
		}
		
		// Appends to resources, which refreshUIImpl cleared before the requests started.
		resources.addAll(articles.resource.getList());
		
		return true;
	}

	/**
	 * Rebuilds the header from the lists filled by applyLoadedData. Sorting here with
	 * DEFAULT_COMPARATOR gives filterUpcomingEvents its order, so it keeps the first six matching
	 * events by that order.
	 */
	@UiThread
	private void bindContent() {
		if (calendar == null) {
			return;
		}
		
		Collections.sort(events, UserEvent.DEFAULT_COMPARATOR);
		Collections.sort(todoEvents, UserEvent.DEFAULT_COMPARATOR);
		
		final Integer socialGroupId = pageHelper.getSocialGroupId();
		
		// Without a group the user cannot be a member; with one, membership comes from the
		// community model, not from the loaded group.
		final boolean isMember;
		if (socialGroupId == null) {
			addDueDatesContent();
			isMember = false;
		} else {
			isMember = controller.getModel().getCommunityModel().isSocialGroupMember(socialGroupId);
			addMembersAndActivity();
		}
		
		updateHeaderButtons(isMember);
		// Subscribe shows only when there is no group and the calendar is not subscribed; join
		// shows only when there is a group and the user is not a member. For example, a group with
		// isMember false shows join and hides subscribe.
		subscribeButtonContainer.setVisibility(socialGroupId != null || calendar.is_subscribed ? View.GONE : View.VISIBLE);
		joinGroupButtonContainer.setVisibility(socialGroupId == null || isMember ? View.GONE : View.VISIBLE);
	}

	/**
	 * Group layout: the same calendar header, events and resources as the due-dates layout, then a
	 * due-dates button when to-do events exist, a members block, and, if the calendar logs
	 * attendance, a my-activity block.
	 */
	private void addMembersAndActivity() {
		blocksContainer.clearContent();
		addCalendarHeader(calendar);
		addEventsSection();
		addResourcesSection();
		if (!todoEvents.isEmpty()) {
			addDueDatesButton();
		}
		
		UIBPerson.Params params = (UIBPerson.Params) new UIBPerson.Params(controller.getMainActivity())
				.setTitle(R.string.members)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.SCHOOL_CALENDAR_MEMBERS_BUTTON) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
						final Integer socialGroupId = pageHelper.getSocialGroupId();
						if (socialGroupId == null) {
							return;
						}

						openPage(new GroupMembersPage(mainView, null, socialGroupId));
						clickCallback.complete();
					}
				});
		
		blocksContainer.addUIBlockItem(controller.getMainActivity(), UIBPerson.class, new UIBlocksContainer.UIBAddParams().setSeparatorAfter(true)).setParams(params);
		
		if (calendar != null && calendar.has_user_event_attendance_log) {
			UIBMyActivity.Params myActivityParams = (UIBMyActivity.Params) new UIBMyActivity.Params(controller.getMainActivity())
					.setTitle(R.string.my_activity)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.SCHOOL_CALENDAR_MY_ACTIVITY_BUTTON) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
							openPage(new UserEventPage(mainView, calendarId));
							clickCallback.complete();
						}
					});
			
			blocksContainer.addUIBlockItem(controller.getMainActivity(), UIBMyActivity.class, new UIBlocksContainer.UIBAddParams().setSeparatorAfter(true)).setParams(myActivityParams);
		}
	}

	/**
	 * No-group layout: when some to-do events have not ended yet, up to six of them are listed
	 * inline with a see-all link; when none remain, only the due-dates button is added.
	 */
	private void addDueDatesContent() {
		blocksContainer.clearContent();
		
		addCalendarHeader(calendar);
		addEventsSection();
		addResourcesSection();
		
		if (!todoEvents.isEmpty()) {
			// The rows are built from events whose end is in the future, but each EventRow stays
			// visible only while its start is in the future. An event that has started but not
			// ended still counts toward rows here, even though its row is hidden.
			List<EventRow> rows = toDueDateRows(filterUpcomingEvents(new ArrayList<>(todoEvents)));
			if (rows.isEmpty()) {
				addDueDatesButton();
			} else {
				CappedListView dueDatesView = new CappedListView(controller.getMainActivity());
				dueDatesView.setTitle(R.string.due_dates);
				dueDatesView.showItems(controller.getMainActivity(), rows);
				dueDatesView.setSeeAllButtonText(R.string.see_all);
				dueDatesView.setSeeAllButtonOnClickListener(new ActionClickListener(OLLAAppAction.SEE_ALL_DUE_DATES) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
						openPage(new DueDatesPage(mainView, SchoolCalendarDetailsPage.this, todoEvents));
						clickCallback.complete();
					}
				});
				
				blocksContainer.addViewAsUIBlock(dueDatesView);
			}
		}
	}

	/**
	 * Settings show for a member of the group, or, when no group is attached, for a loaded
	 * calendar the user is subscribed to. The accessibility traversal order includes the search
	 * and settings buttons only when settings are visible.
	 */
	private void updateHeaderButtons(boolean isMember) {
		boolean showSettingsButton = isMember || (socialGroup == null && calendar != null && calendar.is_subscribed);
		setSettingsButtonVisible(showSettingsButton);
		
		if (showSettingsButton) {
			AccessibilityUtils.setTraversalOrder(getView(), R.id.header_close_button, R.id.header_title_textview, R.id.header_search_button, R.id.header_settings_button, getAccTravFirstBodyViewId());
		} else {
			AccessibilityUtils.setTraversalOrder(getView(), R.id.header_close_button, R.id.header_title_textview, getAccTravFirstBodyViewId());
		}
	}
	
	/**
	 * Row of the inline due-dates list; it keeps its start time to decide its own visibility.
	 */
	private static final class EventRow extends CappedListView.ListItem {
		private final long startMillis;
		
		EventRow(@NonNull Context context, @NonNull UserEvent event, ActionClickListener actionClickListener) {
			super(event.title, RETimeFormatter.dateTimeToString(context, RETimeFormatter.Timestamp.fromSeconds(event.start), event.is_all_day), actionClickListener);
			
			// event.start is in seconds; multiplying by 1000L does the math in long and gives
			// milliseconds to compare with System.currentTimeMillis.
			startMillis = event.start * 1000L;
		}
		
		@Override
		protected boolean isVisibleInList() {
			return startMillis > System.currentTimeMillis();
		}
	}
	
	@NonNull
	private ArrayList<EventRow> toDueDateRows(@NonNull List<UserEvent> events) {
		ArrayList<EventRow> result = new ArrayList<>();
		
		for (UserEvent event : events) {
			result.add(new EventRow(controller.getMainActivity(), event, new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
					openPage(new UserEventDisplayPage(mainView, event.id));
					clickCallback.complete();
				}}));
		}
		
		return result;
	}

	/**
	 * promptVisitorSignIn returning true means read-only mode, and the subscribe is dropped.
	 * Otherwise the wait view stays up until onCalendarUpdated refreshes the page; refreshUIImpl
	 * returns early while the request is pending, which keeps the wait view showing.
	 */
	private void subscribeToCalendar() {
		boolean isReadOnlyMode = controller.promptVisitorSignIn();
		if (isReadOnlyMode) {
			return;
		}

		setWaitViewVisible(true);

		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				controller.getScheduleManager().getRequestManager().send(
					new UpdateSemesterRequest(calendarId)
							.setSubscribed(true));
			}
		});
	}

	/**
	 * Skipped when no articles were loaded; otherwise it adds a section title with a view-all
	 * link, then one card per article, each opening that article by its id.
	 */
	private void addResourcesSection() {
		if (resources.isEmpty()) {
			return;
		}
		
		final UIBListSectionTitle.Params resourcesSectionTitle = new UIBListSectionTitle.Params(controller.getMainActivity())
				.setTitleTextResId(R.string.resources)
				.setActionButtonText(R.string.view_all)
				.setActionButtonAction(new ActionClickListener(OLLAAppAction.VIEW_ALL_RESOURCES) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
						openPage(new ArticlesPage(mainView, calendarId));
						clickCallback.complete();
					}
				});
		blocksContainer.addUIBlockItem(controller.getMainActivity(), resourcesSectionTitle);

		List<UIBFeaturedItem.Params> groupList = new ArrayList<>();
		for (final ArticleResource r : resources) {
			groupList.add(new UIBFeaturedItem.Params(controller.getMainActivity())
					.setImageURL(r.cover_image_url)
					.setTitleText(r.title)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.RESOURCE_CARD_CLICK) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
							openPage(new ArticleDetailSubPage(mainView, r.id));
							clickCallback.completeWithId(r.id);
						}
					}));
		}

		blocksContainer.addUIBlockItem(controller.getMainActivity(), new UIBFeaturedItems.Params(controller.getMainActivity()).setFeaturedItems(groupList));
	}

	private void addDueDatesButton() {
		final UIBDueDates.Params dueDatesListButton = (UIBDueDates.Params) new UIBDueDates.Params(controller.getMainActivity())
				.setTitle(R.string.due_dates)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.SCHOOL_CALENDAR_DUE_DATES_BUTTON) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
						openPage(new DueDatesPage(mainView, SchoolCalendarDetailsPage.this, todoEvents));
						clickCallback.complete();
					}
				});

		blocksContainer.addUIBlockItem(controller.getMainActivity(), UIBDueDates.class, new UIBlocksContainer.UIBAddParams().setSeparatorAfter(true)).setParams(dueDatesListButton);
	}

	/**
	 * The featured cards show only events that have not ended, up to six. If every event has
	 * ended, a calendar button opening the full events page takes their place, so the section
	 * never shows an empty card row.
	 */
	private void addEventsSection() {
		if (events.isEmpty()) {return;}

		List<UserEvent> limitedEvents = filterUpcomingEvents(events);

		if (limitedEvents.isEmpty()) {
			final UIBCalendar.Params eventsCalendarButton = (UIBCalendar.Params) new UIBCalendar.Params(controller.getMainActivity())
					.setTitle(R.string.events)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.SEE_ALL_EVENTS) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
							openPage(new EventsPage(mainView, SchoolCalendarDetailsPage.this, events));
							clickCallback.complete();
						}
					});

			blocksContainer.addUIBlockItem(controller.getMainActivity(), UIBCalendar.class, new UIBlocksContainer.UIBAddParams().setSeparatorAfter(true)).setParams(eventsCalendarButton);
		} else {
			final UIBListSectionTitle.Params eventsSectionTitle = new UIBListSectionTitle.Params(controller.getMainActivity())
					.setTitleTextResId(R.string.events)
					.setActionButtonText(R.string.view_all)
					.setActionButtonAction(new ActionClickListener(OLLAAppAction.SCHOOL_CALENDAR_EVENTS_BUTTON) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
							openPage(new EventsPage(mainView, SchoolCalendarDetailsPage.this, events));
							clickCallback.complete();
						}
					});
			blocksContainer.addUIBlockItem(controller.getMainActivity(), eventsSectionTitle);

			List<UIBFeaturedItem.Params> groupList = new ArrayList<>();
			for (final UserEvent e : limitedEvents) {
				String dateAndTime = RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(e.start), e.is_all_day);
				groupList.add(new UIBFeaturedItem.Params(controller.getMainActivity())
						.setImageURL(e.image_url)
						.setTitleText(e.title)
						.setHintText(dateAndTime)
						.setOnClickListener(new ActionClickListener(OLLAAppAction.SCHOOL_CALENDAR_EVENT_CARD_CLICK) {
							@Override
							public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
								openPage(new UserEventDisplayPage(mainView, e.id));
								clickCallback.completeWithId(e.id);
							}
						}));
			}

			blocksContainer.addUIBlockItem(controller.getMainActivity(), new UIBFeaturedItems.Params(controller.getMainActivity()).setFeaturedItems(groupList));
		}
	}

	@NonNull
	private ArrayList<UserEvent> filterUpcomingEvents(@NonNull List<UserEvent> originalEvents) {
		ArrayList<UserEvent> result = new ArrayList<>();

		// The current time is normalized by Utils.normalizeTimeMillis and then made into
		// seconds to compare with event end times, which are in seconds.
		long nowSeconds = Utils.normalizeTimeMillis(System.currentTimeMillis()) / 1000L;
		for (UserEvent e : originalEvents) {
			if (e.end > nowSeconds) {
				result.add(e);
			}

			// The size check follows the add, so the loop stops right after the sixth match
			// instead of scanning the rest of the list.
			if (result.size() >= 6) {
				break;
			}
		}

		return result;
	}
	
	/**
	 * Returns null until a load has succeeded.
	 */
	@Nullable
	public UserCalendar getCalendar() {
		return calendar;
	}
	
	int getCalendarId() {
		return calendarId;
	}
	
	/**
	 * Reflects the field as last set by refreshUIImpl or applyLoadedData, so during a load it can
	 * still hold the model's group.
	 */
	boolean hasSocialGroup() {
		return socialGroup != null;
	}

	/**
	 * Adds a block for the name and one for the description only when they are not blank after
	 * trimming, and link previews when metadata is not empty. metadata is read with no null check,
	 * so it must be non-null. One separator follows if any block was added.
	 */
	private void addCalendarHeader(@Nullable UserCalendar calendar) {
		if (calendar == null) {
			return;
		}

		boolean shouldAddSeparator = false;

		if (!Utils.isTrimmedStringNullOrEmpty(calendar.name)) {
			blocksContainer.addUIBlockItem(controller.getMainActivity(), new UIBListSectionTitle.Params(controller.getMainActivity())
					.setTitleText(calendar.name));
			shouldAddSeparator = true;
		}

		if (!calendar.metadata.isEmpty()) {
			blocksContainer.addUIBlockItem(controller.getMainActivity(), new UIBLinkPreviewsGroup.Params(controller.getMainActivity())
					.setLinksMetadataList(calendar.metadata));
			shouldAddSeparator = true;
		}

		if (!Utils.isTrimmedStringNullOrEmpty(calendar.description)) {
			UIBDescription.Params descriptionParams = new UIBDescription.Params(controller.getMainActivity())
					.setText(calendar.description)
					.setLinkClickAnalyticsActionParams(new AnalyticsParams(calendarId));
			blocksContainer.addUIBlockItem(controller.getMainActivity(), descriptionParams);
			shouldAddSeparator = true;
		}

		if (shouldAddSeparator) {
			blocksContainer.addUIBlockItem(controller.getMainActivity(), new UIBHorizontalSeparator.Params(controller.getMainActivity()));
		}
	}
}
