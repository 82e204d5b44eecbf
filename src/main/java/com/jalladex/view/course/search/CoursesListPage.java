/*
 * Base page listing the user's courses for one calendar filter, shared by the current-term and
 * previous-term pages. refreshUIImpl requests assignments data, and rebuildItems redraws the list
 * on the UI thread. The redraw adds menu cards, the course sections from CourseListBuilder and, on
 * the current filter, a previous-terms row when some calendars had no section. When course sync is
 * enabled, viewAdded starts a sync, and schedule callbacks drive the refresh button animation and
 * reload once syncing stops. The refresh button prompts a manual sync and arms CoursesHandler as a
 * timeout. courseIds holds the shown course ids, which the menu cards pass to the pages they open.
 */
package com.jalladex.view.course.search;

import android.os.Message;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.core.model.listener.ModelListener;
import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.integration.IntegrationAccountManager;
import com.jalladex.controller.service.schedule.data.assignments.AssignmentsData;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.campuslinks.BookstoreSubPage;
import com.jalladex.view.integration.IntegrationConfigPage;
import com.jalladex.view.courseannouncement.AnnouncementListPage;
import com.jalladex.view.course.items.grades.GradesPage;
import com.jalladex.view.list.dueDates.AllCoursesAssignmentsPage;
import com.jalladex.view.list.dueDates.QuizzesPage2;
import com.jalladex.view.uicomponents.UIBListAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBGridMenuOption;
import com.jalladex.view.uicomponents.uiblock.UIBCardMenuOption;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenu;
import com.jalladex.view.uicomponents.uiblock.UIBLeftIconRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBListEmptySection;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

abstract class CoursesListPage extends SubPage {

  /**
   * One handler per page; it receives the delayed message armed by the refresh button.
   */
  private final CoursesHandler refreshHandler;
  
  @NonNull
  private final CourseListBuilder.CalendarFilter filter;

  /**
   * True from the moment a manual sync starts through this page's prompt until the timeout has
   * fired and syncing has stopped. While true, sync state changes cannot stop the spinner, and
   * failed sync statuses show toasts.
   */
  private boolean awaitingRefresh;
  /**
   * Set only by CoursesHandler; it lets updateRefreshAnimation end the manual refresh on the next
   * non-syncing update.
   */
  private boolean refreshTimedOut;

  private UIBListAdapter adapter;
  private UIBEmptyStateListFooter emptyStateFooter;

  /**
   * Refilled on every rebuild. Card clicks read it when tapped, so they use the latest rebuild's
   * ids.
   */
  private final Set<Integer> courseIds = new TreeSet<>();
  
  CoursesListPage(@NonNull MainViewManager mainView, @NonNull CourseListBuilder.CalendarFilter filter) {
    super(mainView);
    this.filter = filter;
    refreshHandler = new CoursesHandler(this);
  }
  
  // Fired after the refresh timeout: marks the timeout and requests one more sync pass.
  private static class CoursesHandler extends MainActivity.WeakHandler<CoursesListPage> {
    CoursesHandler(CoursesListPage p) { super(p); }
    
    @Override
    public void handleMessage(@NonNull Message msg) {
      CoursesListPage p = reference.get();
      // reference.get() may yield null, and a killed page must not start a sync, so both cases
      // drop the message.
      if (p == null || p.killed) return;
      p.refreshTimedOut = true;
      p.controller.getWallController().getCourseSync().startSync();
    }
  }

  @UiThread
  private void rebuildItems(@NonNull AssignmentsData calendarIdLinks) {
    adapter.clear();
    courseIds.clear();
    
    // Counts distinct calendar ids across all course times, before any filtering.
    final int calendarsCount = countCalendarIds(calendarIdLinks);
    
    // The empty-state footer shows only when the data has no calendar at all, not when the filter
    // hides every calendar.
    emptyStateFooter.setVisible(calendarsCount == 0);
    
    if(calendarsCount > 0) {
      buildMenuCards();
      
      Tuple2<Set<Integer>, Set<Integer>> ids = CourseListBuilder.loadCourses(mainView, adapter, calendarIdLinks, filter);
      Set<Integer> shownCalendarIds = ids.get1();
      Set<Integer> shownCourseIds = ids.get2();
      
      courseIds.addAll(shownCourseIds);

      // Any calendar id in the data that got no section makes this true. Example: the data has ids
      // 3, 5 and 8, and the current filter shows 3 and 5, so 2 != 3 and the previous-terms row is
      // added.
      final boolean hasPreviousCourses = shownCalendarIds.size() != calendarsCount;
      if(hasPreviousCourses && filter == CourseListBuilder.CalendarFilter.CURRENT_ONLY) {
        adapter.add(new UIBListEmptySection.Params(controller.getActivity()));
        adapter.add(new UIBLeftIconRowItem.Params(controller.getActivity())
            .setIconImageResId(R.drawable.ic_clock_line)
            .setIconColor(ViewUtils.getColor(controller.getActivity(), R.color.gray))
            .setTitle(Integer.valueOf(R.string.previous_terms))
            .setOnClickListener(new ActionClickListener(OLLAAppAction.VIEW_PREVIOUS_TERMS) {
              @Override
              public void onClickImpl(View v, @NonNull ClickCallback onFinish) {
                openPage(new PreviousCoursesPage(mainView));
                onFinish.complete();
              }
            })
        );
      }
    }
    
    // Notified once, after every item is in place.
    adapter.notifyDataSetChanged();
  }
  
  @UiThread
  private void updateRefreshAnimation(final boolean animating) {
    // While a manual refresh is pending, sync callbacks leave the spinner running. Trace: the
    // manual sync sets awaitingRefresh, and a sync stop before the timeout changes nothing. The
    // handler then sets refreshTimedOut and restarts sync, and the next non-syncing update clears
    // both flags and stops the spinner.
    if(!awaitingRefresh) setRefreshButtonAnimating(animating);
    if(refreshTimedOut && !animating) {
      awaitingRefresh = false;
      refreshTimedOut = false;
      setRefreshButtonAnimating(false);
    }
  }
  
  private void runRefreshAnimationOnUi(final boolean animating) {
    // Schedule callbacks come through here so the UI-thread-only animation update runs on the
    // activity's UI thread.
    controller.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        updateRefreshAnimation(animating);
      }
    });
  }
  
  /**
   * Card order follows insertion order. Announcements and quizzes depend on API flags, assignments
   * and grades are always added, and the bookstore card appears only on the current page when
   * enabled.
   */
  private void buildMenuCards() {
    List<AbstractUIBGridMenuOption.Params> options = new ArrayList<>();
    
    if(controller.getApiController().isAnnouncementsEnabled()) {
      options.add((AbstractUIBGridMenuOption.Params) new UIBCardMenuOption.Params(controller.getActivity()).
          setDrawableResId(R.drawable.ic_tile_announcements).
          setTextResId(R.string.announcements).
          setOnClickListener(new ActionClickListener(OLLAAppAction.COURSES_CARD_ANNOUNCEMENTS) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback onFinish) {
              // courseIds is read at click time, not when the card is built.
              openPage(new AnnouncementListPage(mainView, courseIds));
              onFinish.complete();
            }
          })
      );
    }
    
    options.add((AbstractUIBGridMenuOption.Params) new UIBCardMenuOption.Params(controller.getActivity()).
        setDrawableResId(R.drawable.ic_tile_assignments).
        setTextResId(R.string.assignments).
        setOnClickListener(new ActionClickListener(OLLAAppAction.COURSES_CARD_ASSIGNMENTS) {
          @Override
          public void onClickImpl(View v, @NonNull ClickCallback onFinish) {
            openPage(new AllCoursesAssignmentsPage(mainView, courseIds));
            onFinish.complete();
          }
        })
    );

    if(controller.getApiController().isQuizzesEnabled()) {
      options.add((AbstractUIBGridMenuOption.Params) new UIBCardMenuOption.Params(controller.getActivity()).
          setDrawableResId(R.drawable.ic_tile_examsquizzes).
          setTextResId(R.string.quizzes).
          setOnClickListener(new ActionClickListener(OLLAAppAction.COURSES_CARD_QUIZZES) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback onFinish) {
              openPage(new QuizzesPage2(mainView, courseIds));
              onFinish.complete();
            }
          })
      );
    }

    options.add((AbstractUIBGridMenuOption.Params) new UIBCardMenuOption.Params(controller.getActivity()).
        setDrawableResId(R.drawable.ic_tile_grades).
        setTextResId(R.string.grades).
        setOnClickListener(new ActionClickListener(OLLAAppAction.COURSES_CARD_EXAMS) {
          @Override
          public void onClickImpl(View v, @NonNull ClickCallback onFinish) {
            openPage(new GradesPage(mainView, courseIds));
            onFinish.complete();
          }
        })
    );

    if(filter == CourseListBuilder.CalendarFilter.CURRENT_ONLY) {
      if(controller.getApiController().isBookstoreEnabled()) {
        options.add((AbstractUIBGridMenuOption.Params) new UIBCardMenuOption.Params(controller.getActivity()).
            setDrawableResId(R.drawable.ic_tile_bookstore).
            setTextResId(R.string.buy_books).
            setOnClickListener(new ActionClickListener(OLLAAppAction.COURSES_CARD_BOOKSTORE) {
              @Override
              public void onClickImpl(View v, @NonNull ClickCallback onFinish) {
                // Opens the term picker with null as the second argument.
                BookstoreSubPage.openTermPicker(mainView, null);
                onFinish.complete();
              }
            })
        );
      }
    }
    
    UIBGridMenu.AbstractGridMenuParams<UIBGridMenu> menuParams = new UIBGridMenu.CardMenuParams(controller.getActivity());
    menuParams.setMenuContent(options);
    adapter.add(menuParams);
  }

  /**
   * Duplicate ids collapse in the set. Example: course times with calendar ids 5, 5 and 7 give 2.
   */
  private static int countCalendarIds(@NonNull AssignmentsData links) {
    Set<Integer> calendarIds = new TreeSet<>();
    
    for(SchoolCourseTime l: links.getCourseTimes()) {
      calendarIds.add(l.calendar_id);
    }
    
    return calendarIds.size();
  }

  @Override
  protected void actionAddButton(@NonNull ClickCallback onFinish) {
    openPage(new AddCourseSubpage(mainView));
    onFinish.complete();
  }
  
  @Nullable
  private IntegrationAccountManager getSyncService() {
    IntegrationAccountManager sis = controller.getApiController().getPrimaryIntegrationAccount();
    if(sis != null) return sis;
    return controller.getApiController().getSecondaryIntegrationAccount();
  }

  @Override
  protected void actionRefreshButton(@NonNull ClickCallback onFinish) {
    final IntegrationAccountManager sis = getSyncService();
    // With no account or no integration data, this completes the callback and returns.
    if(sis == null) { onFinish.complete(); return; }
    
    IntegrationData d = sis.getIntegrationData();
    if(d == null) { onFinish.complete(); return; }
    
    // The runnable marks a manual refresh as pending, starts the spinner and arms the timeout, so
    // the spinner starts only when that runnable runs.
    IntegrationConfigPage.syncWithPrompt(controller, this, sis, d, new Runnable() {
      @Override
      public void run() {
        awaitingRefresh = true;
        refreshTimedOut = false;
        setRefreshButtonAnimating(true);
        // Arms CoursesHandler with 10000L. When it fires, it marks the timeout and restarts the
        // course sync.
        refreshHandler.scheduleDelayed(10000L);
      }
    });
    
    // Completed right after asking for the prompt, without waiting for the sync.
    onFinish.complete();
  }

  @Override
  protected final int getLayoutID() {
    return R.layout.subpage_my_courses;
  }

  @Override
  protected void initComponents(View rootView) {
    // Dividers are removed so the card menu, titles and rows sit flush.
    ListView mainListView = (ListView) rootView.findViewById(R.id.subpage_my_courses_main_listview);
    mainListView.setDivider(null);
    mainListView.setDividerHeight(0);

    addModelListener(new ModelListener() {
      @Override
      public void onIntegrationsChanged() {
        // Toasts appear only during a manual refresh, and only the primary account's course sync
        // status is checked.
        if(!awaitingRefresh) return;

        IntegrationAccountManager sis = controller.getApiController().getPrimaryIntegrationAccount();
        if(sis == null) return;

        // 1: the sync failed to start, 4: the sync failed to finish
        int syncStatus = sis.getSyncStatusCourses();
        if(syncStatus == 1)
          ViewUtils.showToast(controller.getActivity(), R.string.sync_status_start_failed);
        else if(syncStatus == 4)
          ViewUtils.showToast(controller.getActivity(), R.string.sync_status_finish_failed);
      }
    });
    
    // Hidden until viewAdded knows whether course sync is enabled.
    setRefreshButtonVisible(false);
    
    final boolean courseSyncEnabled = controller.getApiController().hasCourses();
    // When courses come from sync, manual adding is hidden.
    if(courseSyncEnabled) setAddButtonVisible(false);
    
    UIBEmptyStateListFooter uibEmptyStateFooter = UIBlocksContainer.createUIBlock(
        controller.getActivity(),
        new UIBEmptyStateListFooter.Params(controller.getActivity()).
            setParentListView(mainListView).
            setHintBodyText(Integer.valueOf(courseSyncEnabled ? R.string.you_dont_have_any_courses_yet : R.string.courses_empty_placeholder_text)).
            setIconImageResId(Integer.valueOf(R.drawable.empty_courses))
        );
    emptyStateFooter = uibEmptyStateFooter;
    
    mainListView.addFooterView(uibEmptyStateFooter.getInflatedView());
    // Kept hidden until the first rebuild decides whether any calendar exists.
    emptyStateFooter.setVisible(false);

    // The adapter is built with the four item param types that rebuildItems and buildMenuCards
    // add.
    mainListView.setAdapter(adapter = new UIBListAdapter(
        controller.getActivity(),
        UIBGridMenu.CardMenuParams.class, 
        UIBListSectionTitle.Params.class,
        UIBListEmptySection.Params.class,
        UIBLeftIconRowItem.Params.class
    ) {
      @Override
      protected boolean ollIsEnabled(int sourcePosition) {
        // Only UIBLeftIconRowItem entries are enabled, meaning course rows and the previous-terms
        // row; titles, spacers and the card menu are not.
        return getItem(sourcePosition) instanceof UIBLeftIconRowItem.Params;
      }
    });
  }

  @Override
  protected void refreshUIImpl(@NonNull final Runnable onDone) {
      // The rebuild is posted to the UI thread. onDone and hiding the wait view follow at once,
      // without waiting for that posted rebuild.
      controller.getWallController().getScheduleController().requestAssignmentsData(new ResultCallback2<AssignmentsData>() {
      @Override
      public void result(@NonNull final AssignmentsData result) {
        controller.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            rebuildItems(result);
          }
        });

        onDone.run();
        setWaitViewVisible(false);
      }
    });
  }

  @Override
  public void viewAdded() {
    super.viewAdded();
    
    // Read once when the page is added; the listener below keeps this value.
    final boolean courseSyncEnabled = controller.getApiController().hasCourses();
    
    addScheduleListener(new ScheduleListener() {
      @Override
      public void onCourseSyncStateChanged() {
        // With course sync off, sync state changes are ignored.
        if(!courseSyncEnabled) return;
        boolean refreshing = controller.getWallController().getCourseSync().isSyncing();
        runRefreshAnimationOnUi(refreshing);
        // Reloads the list once syncing stops, so synced courses appear.
        if(!refreshing) refreshUI();
      }
    
      @Override
      public void onCoursesChanged() { refreshUI(); }
    });
    
    // The first load runs whether or not sync is enabled. With sync enabled, the spinner is shown
    // and a sync is started right after.
    refreshUI();
    
    if(courseSyncEnabled) {
      setRefreshButtonVisible(true);
      setRefreshButtonAnimating(true);
      controller.getWallController().getCourseSync().startSync();
    }
  }
}
