/*
 * Builds the home screen of one course: a scrolling list whose first row is a grid of cards
 * leading to assignments, discussions, grades, roster and course info, followed by a paged
 * announcement feed. When the list adapter asks for a query starting at 1, fetchCardMenuContent
 * runs refreshProcessStep1 on a background thread. That step waits for the course, roster and
 * social groups, may check for discussion threads in refreshProcessStep2, and ends in
 * refreshProcessStep3, which sets the title, caches the course and menu and hands the menu back.
 * The adapter then adds a section title and requests announcements, shifting later ranges by the
 * number of rows that are not announcements.
 */
package com.dravizo.view.page.schedule.subpage.courses.details;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.R.drawable;
import com.dravizo.R.layout;
import com.dravizo.R.string;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CourseRosterItem;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBackAsyncWrapper;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple3;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.announcements.SchoolCourseAnnouncementDetailsSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.discussions.SchoolCourseDThreadsSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.info.SchoolCourseInfoSubPage;
import com.dravizo.view.page.schedule.subpage.grades.MyCourseGradesListingSubPage;
import com.dravizo.view.page.schedule.subpage.myevents.MyCourseDueDatesSubPage;
import com.dravizo.view.uicomponents.AbstractUIBlockFeedArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBGridMenuOption;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.dravizo.view.uicomponents.uiblock.UIBCardMenuOption;
import com.dravizo.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.dravizo.view.uicomponents.uiblock.UIBGridMenu;
import com.dravizo.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.dravizo.view.uicomponents.uiblock.UIBListSectionTitle;
import com.dravizo.view.uicomponents.uiblock.UIBSchoolCourseAnnouncementCompact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The school course home sub page
 */
public class SchoolCourseHomeSubPage extends AbstractSubPage {
	
	/**
	 * Id of the course shown; used for the course, roster, social group and announcement requests
	 * and passed to the assignments, grades and course info pages.
	 */
	private final int schoolCourseId;
	/**
	 * Course from the last successful load; null until one finishes, in which case an announcement
	 * click passes a null course code.
	 */
	@Nullable
    private SchoolCourse cachedSchoolCourse;
	
	/**
	 * Menu from the last successful load. If a later load cannot get the course or roster, this
	 * menu is handed back again; while it is still null, such a failure closes the page.
	 */
	@Nullable
	private UIBGridMenu.CardMenuParams cachedCardsMenu;
	
	
	/**
	 * Created in initComponents; refreshUI and announcement clicks use it, so they rely on
	 * initComponents having run first.
	 */
	private AbstractUIBlockFeedArrayAdapter mainListAdapter;
	
	
	/**
	 * Constructor
	 * @param _mainView
     * @param _schoolCourseId
	 */
	public SchoolCourseHomeSubPage(@NonNull MainView _mainView, int _schoolCourseId) {
		super(_mainView);
		
		this.schoolCourseId = _schoolCourseId;
		// Both caches start empty, so a failed first load closes the page instead of showing an
		// empty menu.
		this.cachedSchoolCourse = null;
		this.cachedCardsMenu = null;
	}
	
	
	/* ############################
	 * Analytics etc.
	 * ##############################
	 */
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_COURSE_HOME;
	}
	
	
	/* ############################
	 * Cards Menu Content Creation
	 * ##############################
	 */
	
	/**
	 * Creates the card menu params object
	 * @param _rosterItems
	 * @param _discussionSocialGroup
	 * @return
	 */
	private UIBGridMenu.CardMenuParams createCardMenuParams(@NonNull List<CourseRosterItem> _rosterItems, @Nullable final SocialGroup _discussionSocialGroup) {
	    // Cards are added in a fixed order: assignments, discussions only when a group is given,
	    // grades, roster only when the roster is non-empty, and course info, so the grid holds
	    // three to five cards.
	    final List<AbstractUIBGridMenuOption.Params> cardsMenuOptions = new ArrayList<>();
	    
	    // Each card's listener opens its sub page and then reports completion through the
	    // callback; the OLLAAppAction passed to the listener identifies which card was tapped.
	    cardsMenuOptions.add(new UIBCardMenuOption.Params(this.controller.getMainActivity())
	            .setDrawableResId(Integer.valueOf(drawable.ic_tile_assignments))
	            .setTextResId(Integer.valueOf(string.assignments))
	            .setOnClickAction(new OLLAOnClickListener(OLLAAppAction.COURSES_CARD_ASSIGNMENTS) {
                    @Override
                    public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                        SchoolCourseHomeSubPage.this.openPage(new MyCourseDueDatesSubPage(SchoolCourseHomeSubPage.this.mainView, SchoolCourseHomeSubPage.this.schoolCourseId));
                        _callback.onUIActionCompleted();
                    }
                }));
	    
	    // Null when no usable group was found or the group has no threads, as decided in
	    // refreshProcessStep1 and refreshProcessStep2.
	    if (_discussionSocialGroup != null) {
	        
            cardsMenuOptions.add(new UIBCardMenuOption.Params(this.controller.getMainActivity())
                    .setDrawableResId(Integer.valueOf(drawable.ic_tile_discussions))
                    .setTextResId(Integer.valueOf(string.discussions))
                    .setOnClickAction(new OLLAOnClickListener(OLLAAppAction.COURSES_CARD_DISCUSSIONS) {
                        @Override
                        public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                            // The discussions page receives the group itself rather than the
                            // course id.
                            SchoolCourseHomeSubPage.this.openPage(new SchoolCourseDThreadsSubPage(SchoolCourseHomeSubPage.this.mainView, _discussionSocialGroup));
                            _callback.onUIActionCompleted();
                        }
                    }));
        }
	    
	    cardsMenuOptions.add(new UIBCardMenuOption.Params(this.controller.getMainActivity())
                .setDrawableResId(Integer.valueOf(drawable.ic_tile_grades))
                .setTextResId(Integer.valueOf(string.grades))
                .setOnClickAction(new OLLAOnClickListener(OLLAAppAction.COURSES_CARD_EXAMS) {
                    @Override
                    public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                        SchoolCourseHomeSubPage.this.openPage(new MyCourseGradesListingSubPage(SchoolCourseHomeSubPage.this.mainView, SchoolCourseHomeSubPage.this.schoolCourseId));
                        _callback.onUIActionCompleted();
                    }
                }));
	    
	    // An empty roster hides the card; the roster page receives this same list reference.
	    if (_rosterItems.isEmpty() == false) {
	        
	        cardsMenuOptions.add(new UIBCardMenuOption.Params(this.controller.getMainActivity())
	                .setDrawableResId(Integer.valueOf(drawable.ic_tile_roster))
	                .setTextResId(Integer.valueOf(string.course_roster))
	                .setOnClickAction(new OLLAOnClickListener(OLLAAppAction.COURSES_CARD_ROSTER) {
	                    @Override
	                    public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
	                        SchoolCourseHomeSubPage.this.openPage(new SchoolCourseRosterSubPage(SchoolCourseHomeSubPage.this.mainView, _rosterItems));
	                        _callback.onUIActionCompleted();
	                    }
	                }));
	    }
	    
	    cardsMenuOptions.add(new UIBCardMenuOption.Params(this.controller.getMainActivity())
                .setDrawableResId(Integer.valueOf(drawable.ic_tile_courseinfo))
                .setTextResId(Integer.valueOf(string.course_info))
                .setOnClickAction(new OLLAOnClickListener(OLLAAppAction.COURSES_CARD_INFO) {
                    @Override
                    public void onClickImpl(final View _view, final OLLAUIActionListenerCallback _callback) {
                        SchoolCourseHomeSubPage.this.openPage(new SchoolCourseInfoSubPage(SchoolCourseHomeSubPage.this.mainView, SchoolCourseHomeSubPage.this.schoolCourseId));
                        _callback.onUIActionCompleted();
                    }
                }));
	    
	    
	    // Wrapped in CardMenuParams so the grid can be placed as an ordinary list row, one of the
	    // row types registered with the adapter in initComponents.
	    final UIBGridMenu.CardMenuParams cardMenuParams = new UIBGridMenu.CardMenuParams(this.controller.getMainActivity());
	    cardMenuParams.setMenuContent(cardsMenuOptions);
		return cardMenuParams;
	}
	
	/**
	 * Fetches the card menu content in the background
	 */
	private void fetchCardMenuContent(@NonNull final CallbackNN<UIBGridMenu.CardMenuParams> _callback) {
	    // The wait view is shown on the calling thread and hidden on the background thread once
	    // refreshProcessStep1 returns; when a discussion group exists, step 3 runs later from the
	    // thread request's callback.
	    this.setWaitViewVisible(true);
	    // refreshProcessStep1 waits on request results, so it runs as a background task rather
	    // than on the calling thread.
	    this.controller.runTaskInBackground(new Runnable() {
            @Override
            public void run() {
        	    SchoolCourseHomeSubPage.this.refreshProcessStep1(_callback);
        	    SchoolCourseHomeSubPage.this.setWaitViewVisible(false);
            }
        });
	}
	
	/**
	 * Refresh process step 1, fetches the data to refresh the UI
	 * @param _callback
	 */
	private void refreshProcessStep1(@NonNull final CallbackNN<UIBGridMenu.CardMenuParams> _callback) {
	    // The three requests are all issued before any result is awaited, so they can be in flight
	    // together; the results are then awaited in the order course, roster, groups.
	    final GetRequestCallBack<SchoolCourse> _schoolCourseRC = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<SchoolCourse>());
        final GetRequestCallBack<ResourcesListResource<CourseRosterItem>> _rosterRC = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<ResourcesListResource<CourseRosterItem>>());
        final GetRequestCallBack<ResourcesListResource<SocialGroup>> _socialGroupsRC = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<ResourcesListResource<SocialGroup>>());
        
        this.controller.getWebserviceAPISubController().getSchoolCourseById(this.schoolCourseId, _schoolCourseRC);
        this.controller.getWebserviceAPISubController().getSchoolCourseRosters(this.schoolCourseId, _rosterRC);
        this.controller.getWebserviceAPISubController().getSocialGroupBySchoolCourseId(this.schoolCourseId, _socialGroupsRC);
        
        // The first element of each triple is the loaded resource; the code treats null there as a
        // failed load.
        final Tuple3<SchoolCourse, ?, ?> schoolCourseT = _schoolCourseRC.waitAndGetResult();
        final Tuple3<ResourcesListResource<CourseRosterItem>, ?, ?> rosterT = _rosterRC.waitAndGetResult();
        final Tuple3<ResourcesListResource<SocialGroup>, ?, ?> socialGroupT = _socialGroupsRC.waitAndGetResult();
        
        final SchoolCourse _schoolCourse = schoolCourseT.get1();
        final ResourcesListResource<CourseRosterItem> _rosterResource = rosterT.get1();
        
        // Course and roster are required; a failed social group request only removes the
        // discussions card.
        if (_schoolCourse == null || _rosterResource == null) {
            //Closing page
            if (this.cachedCardsMenu == null) {
                // With nothing cached the page closes and the callback is not called on this path.
                this.closeSubPage();
            } else {
                // A failed refresh after an earlier success hands back the previous menu and
                // leaves the title and cached course unchanged.
                _callback.result(this.cachedCardsMenu);
            }
        } else {

            final ResourcesListResource<SocialGroup> _socialGroups = socialGroupT.get1();
            
            SocialGroup _discussionSocialGroup = null;
            if (_socialGroups != null) {
                // Takes the first group, in list order, whose wall is enabled and whose type is
                // course-integrated; all other groups are ignored.
                for (SocialGroup group : _socialGroups.resourcesList) {
                    if (SocialGroup.isWallDisabled(group) == false) {
                        if (SocialGroup.SocialGroupType.getSocialGroupType(group) == SocialGroup.SocialGroupType.TYPE_COURSE_INTEGRATED) {
                            _discussionSocialGroup = group;
                            break;
                        }
                    }
                }
            }
            
            
            final List<CourseRosterItem> _rosterItems = _rosterResource.resourcesList;
            
            // Without a discussion group the thread check is skipped and step 3 runs directly on
            // this background thread.
            if (_discussionSocialGroup == null) {
                this.refreshProcessStep3(_schoolCourse, _rosterItems, null, _callback);
            } else {
                this.refreshProcessStep2(_schoolCourse, _rosterItems, _discussionSocialGroup, _callback);
            }
            
        }
    }
	
	/**
	 * Second step of the refresh process
	 * @param _schoolCourse
	 * @param _rosterItems
	 * @param _discussionSocialGroup
	 * @param _callback
	 */
	private void refreshProcessStep2(@NonNull final SchoolCourse _schoolCourse, @NonNull final List<CourseRosterItem> _rosterItems, @NonNull final SocialGroup _discussionSocialGroup, @NonNull final CallbackNN<UIBGridMenu.CardMenuParams> _callback) {
        
        // Only whether the group has any thread matters; the thread content itself is never read.
        this.controller.getWebserviceAPISubController().getSocialGroupThreads(_discussionSocialGroup.id, 1, 1, null, new GetRequestCallBack<ResourcesListResource<SocialGroupThread>>() {
            @Override
            protected void requestResult(@Nullable final ResourcesListResource<SocialGroupThread> _resourcesListResource) {
                boolean hasDiscussions = false;
                // A failed request (null) counts the same as a group with no threads, so the
                // discussions card is hidden in both cases.
                if (_resourcesListResource != null && (_resourcesListResource.resourcesList.isEmpty() == false)) {
                    hasDiscussions = true;
                }
                SchoolCourseHomeSubPage.this.refreshProcessStep3(_schoolCourse, _rosterItems, hasDiscussions ? _discussionSocialGroup : null, _callback);
            }
        });
    }
	
	/**
	 * Last step of the refresh process
	 * @param _schoolCourse
	 * @param _rosterItems
	 * @param _discussionSocialGroup
	 * @param _callback
	 */
	private void refreshProcessStep3(@NonNull final SchoolCourse _schoolCourse, @NonNull final List<CourseRosterItem> _rosterItems, @Nullable final SocialGroup _discussionSocialGroup, @NonNull final CallbackNN<UIBGridMenu.CardMenuParams> _callback) {

        
        // The course code becomes the title unless it is null or empty, in which case the course
        // name is used.
        final String title = Utils.isStringNullOrEmpty(_schoolCourse.course_code) ? _schoolCourse.course_name : _schoolCourse.course_code;
        this.setTitleComponentText(title);
        // Both caches are updated before the callback, so announcement clicks and any later failed
        // refresh see this load.
        this.cachedSchoolCourse = _schoolCourse;
        this.cachedCardsMenu = this.createCardMenuParams(_rosterItems, _discussionSocialGroup);

        _callback.result(this.cachedCardsMenu);
        
        
    }
    
    /* ############################
	 * UI
	 * ##############################
	 */
	@Override
	protected int getLayoutID() {
		return layout.subpage_school_course_home_d;
	}
	
	@Override
	protected void initComponents(View _contentView) {
		// Placeholder title until refreshProcessStep3 sets the course code or name.
		this.setTitleComponentText(string.loading);
	    
		final PullToRefreshListViewContainer _subpage_school_course_home_main_listview = (PullToRefreshListViewContainer) _contentView.findViewById(R.id.subpage_school_course_home_main_listview);
		
        // Separation between rows comes from UIBHorizontalSeparator rows, so the list's own
        // divider is removed.
        _subpage_school_course_home_main_listview.getListView().setDivider(null);
		_subpage_school_course_home_main_listview.getListView().setDividerHeight(0);
        
        // The adapter is given the card menu, section title, empty-state footer and compact
        // announcement row types.
        this.mainListAdapter = new AbstractUIBlockFeedArrayAdapter(this.controller.getMainActivity(), _subpage_school_course_home_main_listview, UIBGridMenu.CardMenuParams.class, UIBListSectionTitle.Params.class, UIBEmptyStateListFooter.Params.class, UIBSchoolCourseAnnouncementCompact.Params.class) {
		    
		    // Number of rows added so far that are not announcements: card menu and section title,
		    // the leading separator or empty footer, and the separator after each announcement. It
		    // converts list positions into announcement positions and is reset by every query
		    // starting at 1.
		    private int nonAnnouncementRowCount = 0;
		    
		    @Override
            protected int getObjectId(AbstractUIBParams _abstractUIBParams) {
                // Announcement rows are identified by announcement id; every other row gets 0.
                if (_abstractUIBParams instanceof UIBSchoolCourseAnnouncementCompact.Params) {
                    final SchoolCourseAnnouncement _sca = ((UIBSchoolCourseAnnouncementCompact.Params) _abstractUIBParams).schoolCourseAnnouncement;
                    return _sca.id;
                }
                return 0;
            }
            
            @Override
            protected boolean isDuplicateObject(AbstractUIBParams _abstractUIBParams) {
                // Structural rows are never reported as duplicates, so a rebuilt list head is
                // kept; only announcement rows go to the parent's duplicate check.
                if (_abstractUIBParams instanceof UIBGridMenu.CardMenuParams) {
                    return false;
                }
                if (_abstractUIBParams instanceof UIBListSectionTitle.Params) {
                    return false;
                }
                if (_abstractUIBParams instanceof UIBEmptyStateListFooter.Params) {
                    return false;
                }
                if (_abstractUIBParams instanceof UIBHorizontalSeparator.Params) {
                    return false;
                }
                return super.isDuplicateObject(_abstractUIBParams);
            }
            
            @Override
            protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
                
                // A query starting at 1 rebuilds the head of the list (card menu, section title,
                // announcements); later ranges only fetch announcements.
                final boolean isFirstPageQuery = _start == 1;
                if (isFirstPageQuery) {
                    this.nonAnnouncementRowCount = 0;
                }
                
                // Target row count for this query across all row types, e.g. 20 for a start of 1
                // and an end of 21.
                final int expectedItemsCount = _end - _start;
                
                final List<AbstractUIBParams> resultsList = new ArrayList<>();
                
                // Shared by both branches: it adds rows for the announcements received and then
                // hands the whole resultsList to queryResult, even when the request failed and
                // only the head rows are present.
                final GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>> _courseAnnouncementsCB = new GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>>() {
                    
                    @Override
                    protected void requestResult(@Nullable final ResourcesListResource<SchoolCourseAnnouncement> _resourcesListResource) {
                        
                        if (_resourcesListResource != null) {
                            
                            // On the first page, a single empty-state footer stands in for the
                            // feed when there are no announcements; otherwise a separator goes
                            // between the section title and the first announcement.
                            if (isFirstPageQuery) {
                                if (_resourcesListResource.resourcesList.isEmpty()) {
                                    
                                    resultsList.add(new UIBEmptyStateListFooter.Params(SchoolCourseHomeSubPage.this.controller.getMainActivity())
                                            .setIconImageResId(Integer.valueOf(drawable.empty_rocket))
                                            .setHintText(Integer.valueOf(string.announcement_not_available)));
                                    nonAnnouncementRowCount++;
                                } else {
                                    resultsList.add(new UIBHorizontalSeparator.Params(SchoolCourseHomeSubPage.this.controller.getMainActivity()));
                                    nonAnnouncementRowCount++;
                                }
                            }
                            
                            // Each announcement adds two rows, itself and a separator, but only
                            // the separator is counted as a non-announcement row.
                            for (SchoolCourseAnnouncement _sca : _resourcesListResource.resourcesList) {
                                
                                resultsList.add(SchoolCourseHomeSubPage.this.scaToUIBP(_sca));
                                resultsList.add(new UIBHorizontalSeparator.Params(SchoolCourseHomeSubPage.this.controller.getMainActivity()));
                                nonAnnouncementRowCount++;
                                // Stops once the rows reach the target. Example: target 20 with
                                // menu, title and separator already present (3 rows); after 8
                                // announcements there are 19 rows and after 9 there are 21, so the
                                // loop stops with the count at 12.
                                if (resultsList.size() >= expectedItemsCount) {
                                    break;
                                }
                            }
                            
                        }
                        
                        queryResult(_start, _end, _preRunnable, _postRunnable, resultsList);
                    }
                };
                
                
                if (isFirstPageQuery) {
                    
                    // The card menu is loaded first and always becomes the top row of the first
                    // page.
                    SchoolCourseHomeSubPage.this.fetchCardMenuContent(new CallbackNN<UIBGridMenu.CardMenuParams>() {
                        @SuppressWarnings("null")
                        @Override
                        public void result(@NonNull final UIBGridMenu.CardMenuParams _result) {
                            resultsList.add(_result);
                            
                            
                            // Without course announcement integration, the first page is just the
                            // card menu and no announcement request is made.
                            if (SchoolCourseHomeSubPage.this.controller.getAcademicAccountManager().hasCourseAnnouncementsIntegration() == false) {
                                queryResult(_start, _end, _preRunnable, _postRunnable, resultsList);
                                return;
                            } else {
                                // Two increments: one for the card menu row already added and one
                                // for the section title below.
                                nonAnnouncementRowCount++;
                                resultsList.add(new UIBListSectionTitle.Params(SchoolCourseHomeSubPage.this.controller.getMainActivity()).setTitleTextResId(Integer.valueOf(string.announcements)));
                                nonAnnouncementRowCount++;
                            }
                            
                            // Requests announcements from _start up to _end minus the rows already
                            // used; e.g. 1 to 21 with a count of 2 requests 1 to 19.
                            SchoolCourseHomeSubPage.this.controller.getWebserviceAPISubController().getSchoolCourseAnnouncements(SchoolCourseHomeSubPage.this.schoolCourseId, _start, _end - nonAnnouncementRowCount, _courseAnnouncementsCB);
                        }
                    });
                    
                } else {
                    
                    // Later pages shift the adapter's row range back by the non-announcement rows
                    // counted so far; with a count of 12, rows 21 to 41 become announcements 9 to
                    // 29.
                    SchoolCourseHomeSubPage.this.controller.getWebserviceAPISubController().getSchoolCourseAnnouncements(SchoolCourseHomeSubPage.this.schoolCourseId, _start - this.nonAnnouncementRowCount, _end - this.nonAnnouncementRowCount, _courseAnnouncementsCB);
                    
                }
                
            }
		};
		
		_subpage_school_course_home_main_listview.setAdapter(this.mainListAdapter);
		
	}
	
	/**
	 * resource to ui params object conversion
	 * @param _sca
	 */
	private AbstractUIBParams<UIBSchoolCourseAnnouncementCompact> scaToUIBP(@NonNull final SchoolCourseAnnouncement _sca) {
	    final int schoolCourseAnnouncementId = _sca.id;
	    // The read flag is taken from the user content model when the row is built.
	    final UIBSchoolCourseAnnouncementCompact.Params scaUIBP = new UIBSchoolCourseAnnouncementCompact.Params(this.controller.getMainActivity(), _sca).setRead(this.controller.getModel().getUserContent().isCourseAnnouncementRead(schoolCourseAnnouncementId));
	    
	    final OLLAOnClickListener ocl = new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            public void onClickImpl(final View _v, final OLLAUIActionListenerCallback _callback) {
                
                // Uses the course code from the last successful load, or null if none has finished
                // yet.
                final String courseCode = SchoolCourseHomeSubPage.this.cachedSchoolCourse == null ? null : SchoolCourseHomeSubPage.this.cachedSchoolCourse.course_code;
                SchoolCourseAnnouncementDetailsSubPage.openSubPage(SchoolCourseHomeSubPage.this.mainView, courseCode, schoolCourseAnnouncementId);
                
                // After the details page is opened, the read flag is read again from the model and
                // the list is redrawn, so the row shows as read if the model now says so.
                scaUIBP.setRead(SchoolCourseHomeSubPage.this.controller.getModel().getUserContent().isCourseAnnouncementRead(schoolCourseAnnouncementId));
                SchoolCourseHomeSubPage.this.mainListAdapter.notifyDataSetChanged();
                _callback.onUIActionCompleted();
            }
        };
	    
	    return scaUIBP.setOnClickListener(ocl);
	}
	
	@Override
	public void refreshUI() {
		super.refreshUI();
		
		// Delegates the reload to the adapter; mainListAdapter must already be set by
		// initComponents.
		this.mainListAdapter.refreshMostRecent();
		
	}

    @Override
    public void viewAdded() {
        super.viewAdded();
        // Loading starts each time the view is added, not only on an explicit refresh.
        this.refreshUI();
        
    }
	
	
}
