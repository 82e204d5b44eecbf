/*
 * Shows the user's courses grouped into term sections, preceded by a row of menu cards, and runs a
 * manual refresh that ends with one extra full sync. refreshUI reaches refreshUIImpl, which
 * fetches the schedule manager's course list and posts refreshUIRun to the UI thread. refreshUIRun
 * rebuilds the adapter through CoursesListingDisplay and records the ids of the listed courses. A
 * manual refresh hands SetSyncStatusRunnable to the integration configuration step; that runnable
 * raises manualSyncInProgress, and SyncUpdateHandler later raises manualSyncTerminating and starts
 * a full sync. Schedule listener callbacks report the sync state to the refresh button, and the
 * two flags decide when its animation may stop.
 */
package com.dravizo.view.page.schedule.subpage.courses.browse;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campuslinks.FollettBookStoreWebSubPage;
import com.dravizo.view.page.integration.IntegrationConfigSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.announcements.SchoolCourseAnnouncementsSubPage;
import com.dravizo.view.page.schedule.subpage.grades.MyCoursesGradesListingSubPage;
import com.dravizo.view.page.schedule.subpage.myevents.MyCoursesDueDatesSubPage;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBGridMenuOption;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.dravizo.view.uicomponents.uiblock.UIBCardMenuOption;
import com.dravizo.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.dravizo.view.uicomponents.uiblock.UIBGridMenu;
import com.dravizo.view.uicomponents.uiblock.UIBListEmptySection;
import com.dravizo.view.uicomponents.uiblock.UIBListItemWithFlatIcon;
import com.dravizo.view.uicomponents.uiblock.UIBListSectionTitle;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Displays the user's courses grouped by term, for a given terms filtering
 */
abstract class AbstractMyCoursesSubPage extends AbstractSubPage
{
    /**
     * Time between the start of a manual refresh and the follow-up full sync that
     * SyncUpdateHandler launches; the refresh button keeps animating until that later sync ends.
     */
    private static final long SCHEDULE_SYNC_START_DELAY = 10_000; // 10 seconds

    // All courses ids seen by the user for the given filter.
    private final Set<Integer> currentCourseIds = new TreeSet<>();

    private UIBEmptyStateListFooter emptyStateUIBlock;
    private OLLUIBlockArrayAdapter mainListAdapter;

    /**
     * Decides which terms' courses are listed, and whether the bookstore card and the
     * previous-terms link can appear; it is fixed for the page's lifetime.
     */
    private @NonNull final CoursesListingDisplay.TermsFiltering filtering;

    /**
     * Set when a manual refresh starts. While it is true, updateRefreshButtonStateRun ignores
     * sync-state changes, so automatic syncs cannot stop the animation early.
     */
    private boolean manualSyncInProgress;
    /**
     * Set by SyncUpdateHandler once the follow-up sync is launched; the next report of no sync in
     * progress then clears both flags and stops the animation.
     */
    private boolean manualSyncTerminating;

    /**
     * Built in the constructor so that SetSyncStatusRunnable can schedule the delayed follow-up
     * sync through it.
     */
    private @NonNull final SyncUpdateHandler syncUpdateHandler;


    /**
     * Constructor
     */
    AbstractMyCoursesSubPage(@NonNull MainView mainView, @NonNull CoursesListingDisplay.TermsFiltering filtering)
    {
        super(mainView);
        this.filtering = filtering;
        this.syncUpdateHandler = new SyncUpdateHandler(this);
    }

    @Override
    protected final int getLayoutID()
    {
        return R.layout.subpage_my_courses;
    }

    /**
     * refreshUIRun dereferences emptyStateUIBlock and mainListAdapter, which are both set here, so
     * this must have run before any listing refresh.
     */
    @Override
    protected void initComponents(View rootView)
    {
        // Get list
        final ListView mainListView = (ListView) rootView.findViewById(R.id.subpage_my_courses_main_listview);
        // Dividers are turned off so that no line is drawn between rows.
        mainListView.setDivider(null);
        mainListView.setDividerHeight(0);

        // Show sync failure messages while a manual sync is in progress
        this.addModelListener(new OLLModelAdapter()
        {
            @Override
            public void academicAccountChanged()
            {
                // Toasts appear only while a manual refresh is running, so failures of background
                // syncs stay silent.
                if (!manualSyncInProgress)
                {
                    return;
                }

                AcademicAccountInfo courseAcademicAccountInfo = controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();
                if (courseAcademicAccountInfo == null)
                {
                    return;
                }

                // Only two status values raise a toast: 1 shows the start-failed message and 4
                // shows the finish-failed message. Any other value is ignored.
                int status = courseAcademicAccountInfo.getSyncStatusForCourses();
                if (status == 1)
                {
                    AndroidUtils.showLongToastMessage(controller.getMainActivity(), R.string.sync_status_start_failed);
                }
                else if (status == 4)
                {
                    AndroidUtils.showLongToastMessage(controller.getMainActivity(), R.string.sync_status_finish_failed);
                }
            }

        });
        // The refresh button starts hidden and is shown in viewAdded only when a schedule
        // integration exists.
        setRefreshButtonVisible(false);

        // With a schedule integration, the add button is hidden and the empty-state hint uses the
        // other text.
        boolean hasScheduleIntegration = controller.getAcademicAccountManager().hasScheduleIntegration();
        if (hasScheduleIntegration)
        {
            setAddButtonVisible(false);
        }

        // Create empty state footer
        this.emptyStateUIBlock = UIBlocksContainer.createUIBlock(
                controller.getMainActivity(),
                new UIBEmptyStateListFooter.Params(controller.getMainActivity())
                        .setParentListView(mainListView)
                        .setHintText(
                                hasScheduleIntegration ?
                                        R.string.you_dont_have_any_courses_yet :
                                        R.string.courses_empty_placeholder_text)
                        .setIconImageResId(R.drawable.empty_courses)
        );
        // The footer is attached before setAdapter is called, which older ListView versions
        // require. It stays hidden until refreshUIRun finds no courses.
        mainListView.addFooterView(this.emptyStateUIBlock.getInflatedView());
        this.emptyStateUIBlock.setVisible(false);

        // Create adapter
        this.mainListAdapter = new OLLUIBlockArrayAdapter(
                controller.getMainActivity(),
                UIBGridMenu.CardMenuParams.class,
                UIBListSectionTitle.Params.class,
                UIBListEmptySection.Params.class,
                UIBListItemWithFlatIcon.Params.class)
        {
            // As list rows, only flat-icon items respond to taps, which means course rows and the
            // previous-terms link. Cards, section titles and empty spacer sections are disabled.
            @Override
            protected boolean ollIsEnabled(int position)
            {
                AbstractUIBParams param = getItem(position);

                // If its a list item, enabled
                return param instanceof UIBListItemWithFlatIcon.Params;
            }

        };

        // Connect adapter to list
        mainListView.setAdapter(this.mainListAdapter);
    }

    /**
     * Runs on the Ui Thread to add options to the adapter
     */
    private void addMenuOptionsToAdapter()
    {
        // Builds the cards in display order. Announcements comes first if the account supports it,
        // then assignments and grades always, then the bookstore only on the current-terms page
        // with bookstore integration. All cards go into one grid menu, which is added as a single
        // adapter item.
        List<AbstractUIBGridMenuOption.Params> menuContent = new ArrayList<>();
        AbstractUIBGridMenuOption.Params baseCardParams;

        {
            // Only add announcements option if the academic account has announcements integration
            if (controller.getAcademicAccountManager().hasCourseAnnouncementsIntegration())
            {
                baseCardParams = (UIBCardMenuOption.Params) new UIBCardMenuOption.Params(controller.getMainActivity())
                        .setDrawableResId(R.drawable.ic_tile_announcements)
                        .setTextResId(R.string.announcements)
                        .setOnClickAction(new OLLAOnClickListener(OLLAAppAction.COURSES_CARD_ANNOUNCEMENTS)
                        {

                            @Override
                            public void onClickImpl(View v, OLLAUIActionListenerCallback afterTerminationCallback)
                            {
                                // Each course-scoped card passes currentCourseIds, which is
                                // refilled on every refresh, so the opened page is given the
                                // courses this listing shows.
                                openPage(new SchoolCourseAnnouncementsSubPage(mainView, currentCourseIds));
                                afterTerminationCallback.onUIActionCompleted();
                            }
                        });
                menuContent.add(baseCardParams);
            }

            baseCardParams = (UIBCardMenuOption.Params) new UIBCardMenuOption.Params(controller.getMainActivity())
                    .setDrawableResId(R.drawable.ic_tile_assignments)
                    .setTextResId(R.string.assignments)
                    .setOnClickAction(new OLLAOnClickListener(OLLAAppAction.COURSES_CARD_ASSIGNMENTS)
                    {
                        @Override
                        public void onClickImpl(View v, OLLAUIActionListenerCallback afterTerminationCallback)
                        {
                            openPage(new MyCoursesDueDatesSubPage(mainView, currentCourseIds));
                            afterTerminationCallback.onUIActionCompleted();
                        }
                    });
            menuContent.add(baseCardParams);

            baseCardParams = (UIBCardMenuOption.Params) new UIBCardMenuOption.Params(controller.getMainActivity())
                    .setDrawableResId(R.drawable.ic_tile_grades)
                    .setTextResId(R.string.grades)
                    .setOnClickAction(new OLLAOnClickListener(OLLAAppAction.COURSES_CARD_EXAMS)
                    {
                        @Override
                        public void onClickImpl(View v, OLLAUIActionListenerCallback afterTerminationCallback)
                        {
                            openPage(new MyCoursesGradesListingSubPage(mainView, currentCourseIds));
                            afterTerminationCallback.onUIActionCompleted();
                        }
                    });
            menuContent.add(baseCardParams);

            // Only add bookstore integration if it can be used with the user academic account
            if (this.filtering == CoursesListingDisplay.TermsFiltering.CURRENT_ONLY &&
                    controller.getAcademicAccountManager().hasFollettBookStoreIntegration())
            {

                baseCardParams = (UIBCardMenuOption.Params) new UIBCardMenuOption.Params(controller.getMainActivity())
                        .setDrawableResId(R.drawable.ic_tile_bookstore)
                        .setTextResId(R.string.buy_books)
                        .setOnClickAction(new OLLAOnClickListener(OLLAAppAction.COURSES_CARD_BOOKSTORE)
                        {
                            @Override
                            public void onClickImpl(View v, OLLAUIActionListenerCallback afterTerminationCallback)
                            {
                                // Unlike the other cards, the bookstore card opens without the
                                // listed course ids.
                                FollettBookStoreWebSubPage.attemptOpenFolletBookStore(mainView, null);
                                afterTerminationCallback.onUIActionCompleted();

                            }
                        });
                menuContent.add(baseCardParams);
            }
        }

        // Add menu content
        UIBGridMenu.CardMenuParams cardMenu = new UIBGridMenu.CardMenuParams(controller.getMainActivity());
        cardMenu.setMenuContent(menuContent);
        this.mainListAdapter.add(cardMenu);
    }

    /**
     * Counts the entries that have a non-null course; a null list counts as zero. Example: three
     * entries, one with a null course, give 2.
     */
    private static int getCoursesCount(@Nullable List<SchoolCourseInfo> sciList)
    {
        int coursesCount = 0;

        if (sciList != null)
        {
            for (SchoolCourseInfo sci : sciList)
            {
                if (sci.course != null)
                {
                    coursesCount += 1;
                }
            }

        }
        return coursesCount;
    }

    /**
     * Callback method supposed to be called on the ui thread
     */
    @UiThread
    private void refreshUIRun(@Nullable List<SchoolCourseInfo> sciList)
    {
        // The adapter and the id set are both emptied first, so each refresh rebuilds the whole
        // listing instead of appending to it.
        this.mainListAdapter.clear();
        this.currentCourseIds.clear();

        // Get number of courses
        int coursesCount = getCoursesCount(sciList);
        // The footer shows only when no entry has a course. If courses exist but none pass the
        // filter, the footer stays hidden, and only the cards and possibly the previous-terms link
        // appear.
        this.emptyStateUIBlock.setVisible(coursesCount == 0);

        if (coursesCount > 0)
        {
            if (sciList != null)
            {
                // Add menu cards
                this.addMenuOptionsToAdapter();

                // Add courses
                this.currentCourseIds.addAll(CoursesListingDisplay.addCourseInfoToAdapter(this.mainView, this.mainListAdapter, sciList, this.filtering));
                // Fewer listed ids than counted courses means some courses were left out. The
                // cause can be the term filter, a missing calendar, or duplicate ids collapsing in
                // the set. Example: 5 courses with 3 in current terms gives 3 != 5, so the link is
                // added.
                boolean coursesFiltered = (this.currentCourseIds.size() != coursesCount);

                if (coursesFiltered)
                {
                    // Some courses are not listed with the current filtering
                    if (this.filtering == CoursesListingDisplay.TermsFiltering.CURRENT_ONLY)
                    {
                        // Add link to the previous terms
                        this.mainListAdapter.add(new UIBListEmptySection.Params(this.controller.getMainActivity()));

                        this.mainListAdapter.add(new UIBListItemWithFlatIcon.Params(this.controller.getMainActivity())
                                .setIconImageResId(R.drawable.ic_time)
                                .setIconColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.gray))
                                .setTitleTextResId(R.string.previous_terms)
                                .setOnClickAction(new OLLAOnClickListener(OLLAAppAction.VIEW_PREVIOUS_TERMS)
                                {

                                    @Override
                                    public void onClickImpl(View v, OLLAUIActionListenerCallback afterTerminationCallback)
                                    {
                                        AbstractMyCoursesSubPage.this.openPage(new PreviousTermsSubPage(AbstractMyCoursesSubPage.this.mainView));
                                        afterTerminationCallback.onUIActionCompleted();
                                    }
                                }));
                    }
                }
            }
        }

        // Warn adapter that its data changed
        this.mainListAdapter.notifyDataSetChanged();
    }

    /**
     * Prefers the courses account and falls back to the events account. It returns null when
     * neither exists, and a manual refresh then does nothing.
     */
    @Nullable
    private AcademicAccountInfo getCourseOrEventsAcademicAccountInfo()
    {
        AcademicAccountInfo academicAccountInfo = this.controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();

        if (academicAccountInfo != null)
        {
            return academicAccountInfo;
        }

        academicAccountInfo = this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
        if (academicAccountInfo != null)
        {
            return academicAccountInfo;
        }

        return null;
    }

    /**
     * Callback method supposed to be called on the ui thread
     *
     * @param refreshingAnimating true if need to animate the refresh button
     */
    @UiThread
    private void updateRefreshButtonStateRun(boolean refreshingAnimating)
    {
        // Only ignore automatic syncs when a manual sync is in progress.
        if (!manualSyncInProgress)
        {
            setRefreshButtonAnimating(refreshingAnimating);
        }

        // Do not stop animating until the next background sync is complete.
        if (manualSyncTerminating && !refreshingAnimating)
        {
            // Example: a manual refresh sets manualSyncInProgress, and ten seconds later the
            // handler sets manualSyncTerminating and starts a sync. Reports of syncing are
            // ignored, and the first report of not syncing lands here, clearing both flags and
            // stopping the animation. A not-syncing report that arrives before the handler fires
            // changes nothing, because the terminating flag is still false.
            manualSyncInProgress = false;
            manualSyncTerminating = false;
            setRefreshButtonAnimating(false);
        }
    }

    /**
     * this method can be called on any thread
     */
    private void updateRefreshButtonWithSyncState(final boolean refreshingAnimating)
    {
        // Posting keeps the flag checks and button changes of updateRefreshButtonStateRun on the
        // UI thread, as its annotation requires.
        this.controller.getMainActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateRefreshButtonStateRun(refreshingAnimating);
            }
        });
    }

    @Override
    protected void actionAddButton(OLLAUIActionListenerCallback afterTerminationCallback)
    {
        // This is reachable only while the add button is visible, and initComponents hides that
        // button when a schedule integration exists.
        this.openPage(new SearchAddCourseSubPage(this.mainView));
        afterTerminationCallback.onUIActionCompleted();
    }

    /**
     * A single shared instance, handed to the integration configuration step on every manual
     * refresh.
     */
    private @NonNull final SetSyncStatusRunnable setSyncStatusRunnable = new SetSyncStatusRunnable();

    private class SetSyncStatusRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // Resetting manualSyncTerminating means only the handler's later call can arm the stop
            // for this refresh.
            manualSyncInProgress = true;
            manualSyncTerminating = false;
            setRefreshButtonAnimating(true);
            // After SCHEDULE_SYNC_START_DELAY, SyncUpdateHandler arms the stop and launches the
            // follow-up full sync.
            AbstractMyCoursesSubPage.this.syncUpdateHandler.runHandleMessageWithDelay(SCHEDULE_SYNC_START_DELAY);
        }

    }

    @Override
    protected void actionRefreshButton(OLLAUIActionListenerCallback afterTerminationCallback)
    {
        // Without an account or its integration data, the action returns early and
        // afterTerminationCallback is never called.
        AcademicAccountInfo courseOrEventsAcademicAccountInfo = this.getCourseOrEventsAcademicAccountInfo();
        if (courseOrEventsAcademicAccountInfo == null)
        {
            return;
        }

        IntegrationData integrationData = courseOrEventsAcademicAccountInfo.getIntegrationData();
        if (integrationData == null)
        {
            return;
        }

        // The sync status runnable is passed along rather than run here. Manual-refresh state
        // begins only if that step runs it.
        IntegrationConfigSubPage.startConfigureActionRun(this.controller, this, courseOrEventsAcademicAccountInfo, integrationData, null, this.setSyncStatusRunnable);

        afterTerminationCallback.onUIActionCompleted();
    }

    @Override
    public void viewAdded()
    {
        super.viewAdded();

        // Connect listener
        final boolean hasScheduleIntegration = this.controller.getAcademicAccountManager().hasScheduleIntegration();
        this.addScheduleListener(new OLLScheduleAdapter()
        {
            @Override
            public void syncingStatusChanged()
            {
                if (!hasScheduleIntegration)
                {
                    return;
                }

                // When the ScheduleManager syncing status changes, tells the refresh button to start or stop animating
                boolean syncing = controller.getScheduleManager().getSyncingStatus() != 0;
                updateRefreshButtonWithSyncState(syncing);

                // When the sync is done, make sure we get the up to date listing.
                if (!syncing)
                {
                    // Rebuilds the listing after every finished sync, manual or automatic.
                    refreshUI();
                }

            }

            @Override
            public void schoolCoursesChanged()
            {
                // A change to the course list rebuilds the listing whether or not a schedule
                // integration exists.
                refreshUI();
            }

        });

        // Refresh listing, then start a sync when there is a schedule integration
        // Doing a sync will auto-update the UI when courses are pulled from the scheduling system
        this.refreshUI();
        if (hasScheduleIntegration)
        {
            // The button is shown and animated before startFullSync. Its end arrives through
            // syncingStatusChanged, which stops the animation unless a manual refresh is running.
            setRefreshButtonVisible(true);
            setRefreshButtonAnimating(true);

            this.controller.getScheduleManager().startFullSync();
        }
    }

    @Override
    protected void refreshUIImpl(final Runnable refreshEndRunnable)
    {
        // Use the school courses list of the schedule manager since it's the one being synced
        this.controller.getScheduleManager().getSchoolCoursesList(new com.dravizo.utils.Callback<List<SchoolCourseInfo>>()
        {

            @Override
            public void result(@Nullable final List<SchoolCourseInfo> sciList)
            {
                // The list arrives through a callback, and the adapter rebuild is posted to the UI
                // thread.
                controller.getMainActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AbstractMyCoursesSubPage.this.refreshUIRun(sciList);
                    }
                });

                // refreshEndRunnable and hiding the wait view run straight after the post, on the
                // callback's thread, without waiting for the posted rebuild.
                refreshEndRunnable.run();
                AbstractMyCoursesSubPage.this.setWaitViewVisible(false);
            }
        });
    }


    /**
     * Class used to start the follow-up sync that ends a manual sync.
     */
    private static class SyncUpdateHandler extends MainActivity.OLLHandler<AbstractMyCoursesSubPage>
    {

        SyncUpdateHandler(AbstractMyCoursesSubPage caller)
        {
            super(caller);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The page may be gone or killed by the time the delayed message arrives. In that case
            // nothing happens and both flags stay as they were.
            AbstractMyCoursesSubPage subPage = this.weakReference.get();
            if (subPage != null && !subPage.killed)
            {
                // The stop is armed before the sync starts, so the first not-syncing report after
                // this ends the manual refresh.
                subPage.manualSyncTerminating = true;
                subPage.controller.getScheduleManager().startFullSync();
            }
        }
    }


}
