/*
 * Course home page: a list whose header holds a grid of feature tiles, an announcements title and
 * a separator, followed by pages of the course's announcements. Each refresh reloads the
 * announcement adapter. When page 1 is requested before the course itself is known, the course is
 * fetched first, then the title and tile grid are bound on the UI thread, and only then are
 * announcements requested. The schoolCourse field is the state shared between that fetch, the
 * binding step and the announcement click handlers. initComponents has to run before refreshUI,
 * since it creates both the adapter and the grid menu.
 */
package com.jalladex.view.course.examtimes;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.classtime.CourseInfoSubPage;
import com.jalladex.view.courseannouncement.AnnouncementDetailsPage;
import com.jalladex.view.coursediscussion.DiscussionThreadsPage;
import com.jalladex.view.course.items.grades.GradesPage;
import com.jalladex.view.list.dueDates.QuizzesPage2;
import com.jalladex.view.list.dueDates.SingleCourseAssignmentsPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBGridMenuOption;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBCardMenuOption;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenu;
import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBSchoolCourseAnnouncementCompact;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

public class SchoolCourseHomePage extends SubPage {
	
	private final int courseId;
	private UIBGridMenu gridMenu;
	/**
	 * Read once in the constructor, so it stays fixed for an open page. It decides the empty view,
	 * pull-to-refresh, the section title's visibility and whether announcements are requested at
	 * all.
	 */
	private final boolean announcementsEnabled;
	private RecyclerAdapter announcementAdapter;
	/**
	 * Null until the first successful course fetch; once set, later page-1 loads skip the fetch
	 * and reuse it.
	 */
	@Nullable
	private SchoolCourse schoolCourse = null;
	
	public SchoolCourseHomePage(@NonNull MainViewManager mainView, int courseId) {
		super(mainView);
		this.courseId = courseId;
		this.announcementsEnabled = controller.getApiController().isAnnouncementsEnabled();
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_school_course_home;
	}
	
	@Override
	protected void initComponents(View layout) {
	    // Placeholder title until bindCourse replaces it with the course code.
	    setTitleComponentText(R.string.loading);
	    
	    REPullRecyclerView listView = (REPullRecyclerView) layout.findViewById(R.id.subpage_school_course_home_main_listview);

	    announcementAdapter = new RecyclerAdapter<SchoolCourseAnnouncement>(controller.getMainActivity(), listView, UIBEmptyStateListFooter.Params.class, UIBSchoolCourseAnnouncementCompact.Params.class) {
			
			@Override
			protected View createEmptyView() {
				// No empty-state view is built when announcements are off.
				if (!announcementsEnabled) return null;
				return UIBlocksContainer.createUIBlock(controller.getMainActivity(), new UIBEmptyStateListFooter.Params(controller.getMainActivity())
					.setIconImageResId(R.drawable.empty_rocket)
					.setHintTitleText(R.string.announcements_empty_placeholder_text_title)
					.setHintBodyText(R.string.announcements_empty_placeholder_text_body)).getInflatedView();
			}
			
			@Override
			protected void loadPage(int pageIndex, int itemCountPerPage, @NonNull ItemLoadCallback<SchoolCourseAnnouncement> loadCallback) {
				// The field is copied once, so the page-1 check uses a single value even if a
				// fetch callback sets schoolCourse meanwhile.
				SchoolCourse course = schoolCourse;
				
				if (pageIndex == 1 && course == null) {
					controller.getAccountController().getSchoolCourseById(courseId, new GetRequestCallBack<SchoolCourse>() {
						@Override
						protected void requestResult(@Nullable SchoolCourse fetchedSchoolCourse, int httpErrorCode, String technicalErrorMessage) {
							// The page closes only if there is still no course at all. If a course
							// is already stored, a failed fetch leaves it in place and loading
							// goes on.
							if (fetchedSchoolCourse == null && schoolCourse == null) {
								closeSubPageWithHttpErrorCode(httpErrorCode);
								return;
							}

							if (fetchedSchoolCourse != null) {
								schoolCourse = fetchedSchoolCourse;
							}

							// The course bind is posted to the UI thread before the announcement
							// request starts, and announcements still load when only a previously
							// stored course is available.
							updateCourseUI();
							loadAnnouncements(pageIndex, itemCountPerPage, loadCallback);
						}
					});
				}else {
					loadAnnouncements(pageIndex, itemCountPerPage, loadCallback);
				}
			}

			private void loadAnnouncements(int pageIndex, int itemCountPerPage,
										   @NonNull ItemLoadCallback<SchoolCourseAnnouncement> loadCallback) {
				// An empty result ends loading at once without a network request, which is how the
				// list stays empty when the feature is off.
				if (!announcementsEnabled) {
					loadCallback.onItemsLoaded(new ArrayList<SchoolCourseAnnouncement>());
					return;
				}
				
				controller.getAccountController().getSchoolCourseAnnouncements(courseId, pageIndex, itemCountPerPage, new GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<SchoolCourseAnnouncement> resource) {
						loadCallback.onItemsLoaded(resource);
					}
				});
			}
			
			@Override
			protected int getObjectId(@NonNull SchoolCourseAnnouncement elem) {
				return elem.id;
			}
			
			@Override
			@Nullable
			protected AbstractUIBParams createItemParams(@NonNull SchoolCourseAnnouncement elem) {
				final int announcementId = elem.id;
				// Read state is looked up when the row's params are created, so it reflects user
				// data at load time.
				final UIBSchoolCourseAnnouncementCompact.Params params = new UIBSchoolCourseAnnouncementCompact.Params(controller.getMainActivity(), elem)
						.setRead(controller.getModel().getUserData().isAnnouncementRead(announcementId));
				return params.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						// The course code is used only if the course has loaded; otherwise the
						// details page receives null for it.
						String schoolCourseName = schoolCourse == null ? null : schoolCourse.course_code;
						AnnouncementDetailsPage.openAnnouncementDetails(mainView, schoolCourseName, announcementId);
						// After the details page opens, the read state is queried again and the
						// adapter redrawn, so the row can show as read without a reload.
						params.setRead(controller.getModel().getUserData().isAnnouncementRead(announcementId));
						announcementAdapter.notifyDataSetChanged();
						callback.complete();
					}
				});
			}
		};
		listView.setAdapter(announcementAdapter);
		
		// Pull-to-refresh is offered only when there are announcements to reload.
		listView.setPullToRefreshMotionEnabled(announcementsEnabled);
		
		// Header order is fixed by the addHeaderView calls: tile grid, announcements title,
		// separator. The grid has no tiles until bindCourse gives it params.
		gridMenu = UIBlocksContainer.createUIBlock(controller.getMainActivity(), UIBGridMenu.class);
		announcementAdapter.addHeaderView(gridMenu.getInflatedView());
		
		UIBListSectionTitle announcementListTitle = UIBlocksContainer.createUIBlock(controller.getMainActivity(), new UIBListSectionTitle.Params(controller.getMainActivity()).setTitleTextResId(R.string.announcements));
        announcementAdapter.addHeaderView(announcementListTitle.getInflatedView());
        // The title is still added as a header when announcements are off, just hidden.
        announcementListTitle.setVisible(announcementsEnabled);
        
        announcementAdapter.addHeaderView(UIBlocksContainer.createUIBlock(controller.getMainActivity(), new UIBHorizontalSeparator.Params(controller.getMainActivity())).getInflatedView());
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		refreshUI();
	}
	
	@Override
	public void refreshUI() {
		super.refreshUI();
		
		// Reloading the adapter goes through loadPage, where a page-1 request triggers the course
		// fetch if no course is stored.
		announcementAdapter.refresh();
	}

	/**
	 * Whether the user's groups hold this course's discussion group: a course-integrated group
	 * whose wall is on.
	 */
	private boolean hasDiscussionGroup() {
		// Only groups already in the community model are checked; a match needs all three
		// conditions, and the first match ends the scan.
		for (SocialGroup group : controller.getModel().getCommunityModel().getSocialGroups()) {
			if (group.related_obj_id == courseId && !SocialGroup.isWallDisabled(group) && SocialGroup.SocialGroupType.getSocialGroupType(group) == SocialGroup.SocialGroupType.TYPE_COURSE_INTEGRATED) {
				return true;
			}
		}
		return false;
	}
	
	private UIBGridMenu.CardMenuParams buildCardMenuParams() {
		// Tiles appear in the order added: Assignments, Quizzes, Discussions, Grades, Roster,
		// Course Info. Quizzes, Discussions and Roster are added only when their check passes, so
		// the grid holds between three and six tiles, and the checks are made each time the menu
		// is built.
		final List<AbstractUIBGridMenuOption.Params> contentItems = new ArrayList<>();
		
		//Assignments
		contentItems.add((AbstractUIBGridMenuOption.Params) new UIBCardMenuOption.Params(controller.getMainActivity())
												.setDrawableResId(R.drawable.ic_tile_assignments)
												.setTextResId(R.string.assignments)
												.setOnClickListener(new ActionClickListener(OLLAAppAction.COURSES_CARD_ASSIGNMENTS) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// Each tile opens its page for this courseId and then completes the click
				// callback.
				openPage(new SingleCourseAssignmentsPage(mainView, courseId));
				callback.complete();
			}
		}));
		
		//Quizzes
		if (controller.getApiController().isQuizzesEnabled()) {
			contentItems.add((AbstractUIBGridMenuOption.Params) new UIBCardMenuOption.Params(controller.getMainActivity())
											.setDrawableResId(R.drawable.ic_tile_examsquizzes)
											.setTextResId(R.string.quizzes)
											.setOnClickListener(new ActionClickListener(OLLAAppAction.COURSES_CARD_QUIZZES) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					openPage(new QuizzesPage2(mainView, courseId));
					callback.complete();
				}
			}));
		}
		
		//Discussions
		if (hasDiscussionGroup()) {
			contentItems.add((AbstractUIBGridMenuOption.Params) new UIBCardMenuOption.Params(controller.getMainActivity())
											.setDrawableResId(R.drawable.ic_tile_discussions)
											.setTextResId(R.string.discussions)
											.setOnClickListener(new ActionClickListener(OLLAAppAction.COURSES_CARD_DISCUSSIONS) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					openPage(new DiscussionThreadsPage(mainView, courseId));
					callback.complete();
				}
			}));
		}
		
		//Grades
		contentItems.add((AbstractUIBGridMenuOption.Params) new UIBCardMenuOption.Params(controller.getMainActivity())
										.setDrawableResId(R.drawable.ic_tile_grades)
										.setTextResId(R.string.grades)
										.setOnClickListener(new ActionClickListener(OLLAAppAction.COURSES_CARD_EXAMS) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				openPage(new GradesPage(mainView, courseId));
				callback.complete();
			}
		}));
		
		//Roster
		if (controller.getApiController().isCourseRosterEnabled()) {
			contentItems.add((AbstractUIBGridMenuOption.Params) new UIBCardMenuOption.Params(controller.getMainActivity())
					.setDrawableResId(R.drawable.ic_tile_roster)
					.setTextResId(R.string.course_roster)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.COURSES_CARD_ROSTER) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					openPage(new CourseRosterPage(mainView, courseId));
					callback.complete();
				}
			}));
		}
		
		//Course Info
		contentItems.add((AbstractUIBGridMenuOption.Params) new UIBCardMenuOption.Params(controller.getMainActivity())
										.setDrawableResId(R.drawable.ic_tile_courseinfo)
										.setTextResId(R.string.course_info)
										.setOnClickListener(new ActionClickListener(OLLAAppAction.COURSES_CARD_INFO) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				openPage(new CourseInfoSubPage(mainView, courseId));
				callback.complete();
			}
		}));
		
		// The list is wrapped in card-style grid params, which bindCourse hands to the grid menu.
		final UIBGridMenu.CardMenuParams cardParams = new UIBGridMenu.CardMenuParams(controller.getMainActivity());
		cardParams.setMenuContent(contentItems);
		return cardParams;
	}
	
	private void updateCourseUI() {
		// Copied to a final local so the posted Runnable binds the course seen here. With no
		// course there is nothing to show, and no UI work is posted.
		final SchoolCourse course = schoolCourse;
		if (course == null) return;
		
		// the course arrives on the request's thread
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bindCourse(course);
			}
		});
	}
	
	@UiThread
	private void bindCourse(@NonNull SchoolCourse course) {
		// The course code replaces the loading title.
		setTitleComponentText(course.course_code);
		
		// The tile grid is rebuilt on each bind, so feature flags and the user's groups are read
		// at that moment.
		gridMenu.setParams(buildCardMenuParams());

		// The wait view is hidden only here, once a course has been bound.
		setWaitViewVisible(false);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_COURSE_HOME;
	}
}
