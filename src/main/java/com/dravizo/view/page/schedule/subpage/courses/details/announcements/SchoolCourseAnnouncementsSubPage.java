/*
 * Lists the announcements for a set of course ids in a pull-to-refresh list. initComponents builds
 * an anonymous feed adapter. Its refreshQuery fetches one start–end range of announcements for the
 * course ids, turns each one into row params with scaToUIBParam, and hands the list to
 * queryResult, or hands null when the request fails. refreshUI first loads the schedule's course
 * list into courseIdToNameMap, and only inside that callback asks the adapter for the most recent
 * rows, so new rows can show course codes. Clicking a row opens the details page, copies the
 * updated read flag into that row's params and redraws the list.
 */
package com.dravizo.view.page.schedule.subpage.courses.details.announcements;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.AbstractUIBlockFeedArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBCourseAnnouncement;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.dravizo.view.uicomponents.uiblock.UIBSchoolCourseAnnouncementHTML;
import com.dravizo.view.uicomponents.uiblock.UIBSchoolCourseAnnouncementRaw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchoolCourseAnnouncementsSubPage extends AbstractSubPage {


	//#########################################
	//##### Constants & Attributes
	//#########################################

	
	//##### Constants

	private final Map<Integer, String> courseIdToNameMap = new HashMap<>();
	/**
	 * Held as passed in and sent with every page request.
	 */
	@NonNull
	private final Set<Integer> courseIds;

	
	
	//##### UI Components
	
	private AbstractUIBlockFeedArrayAdapter mainListAdapter;
	
	
	
	
	
	
	//#########################################
	//##### Constructor
	//#########################################
	
	public SchoolCourseAnnouncementsSubPage(@NonNull MainView mc, @NonNull Set<Integer> _courseIds) {
		super(mc);
		this.courseIds = _courseIds;
	}
	
	
	
	
	
	//#########################################################
	//##### Implementation of AbstractSubPage's methods
	//#########################################################
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_COURSE_ANNOUNCEMENTS;
	}
	
	

	@Override
	public void viewAdded() {
		super.viewAdded();

		// Starts the two-step load: course names first, then the list.
		this.refreshUI();
	}
	
	

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_school_course_announcements;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.announcements;
	}
	
	
	
	@Override
	protected void initComponents(@NonNull final View view) {
		final PullToRefreshListViewContainer pullToRefreshListViewContainer = (PullToRefreshListViewContainer) view.findViewById(R.id.subpage_school_course_announcements_main_listview);
		// The null divider together with zero height removes the separators between rows.
		pullToRefreshListViewContainer.getListView().setDivider(null);
		pullToRefreshListViewContainer.getListView().setDividerHeight(0);
		
		// Both Raw and HTML announcement params are registered as row types, although
		// scaToUIBParam here only builds Raw params.
		this.mainListAdapter = new AbstractUIBlockFeedArrayAdapter(this.controller.getMainActivity(), pullToRefreshListViewContainer, UIBSchoolCourseAnnouncementRaw.Params.class, UIBSchoolCourseAnnouncementHTML.Params.class) {
			@Override
			protected int getObjectId(AbstractUIBParams _element) {
				// The cast holds because every row is built by scaToUIBParam; the announcement id
				// is the row's identity.
				return ((AbstractUIBCourseAnnouncement.Params)_element).schoolCourseAnnouncement.id;
			}
			
			@Override
			protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable) {
				// _start and _end are forwarded unchanged, together with the same course id set on
				// every call.
				SchoolCourseAnnouncementsSubPage.this.controller.getWebserviceAPISubController().getSchoolCourseAnnouncements(SchoolCourseAnnouncementsSubPage.this.courseIds, _start, _end, new GetRequestCallBack<ResourcesListResource<SchoolCourseAnnouncement>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<SchoolCourseAnnouncement> _resource) {
						// Stays null on failure so that queryResult can tell a failed request from
						// an empty page; a resource with zero announcements gives an empty list.
						List<AbstractUIBParams> uiBlockItemsParams = null;
						
						if (_resource != null) {
							uiBlockItemsParams = new ArrayList<>();
							for (SchoolCourseAnnouncement sca : _resource.resourcesList) {
								uiBlockItemsParams.add(SchoolCourseAnnouncementsSubPage.this.scaToUIBParam(sca));
							}
						}
						
						// Called on both paths, so the pre and post runnables always reach the
						// adapter.
						queryResult(_start, _end, _preRunnable, _postRunnable, uiBlockItemsParams);
					}
				});
			}
		};

		pullToRefreshListViewContainer.setAdapter(this.mainListAdapter);
	}
	
	
	
	@Override
	public void refreshUI() {
		super.refreshUI();
		
		this.setWaitViewVisible(true);
		// The list refresh is placed inside this callback so names are in the map before rows are
		// built.
		this.controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override
			public void result(@Nullable List<SchoolCourseInfo> _resource) {
				// A null course list still lets the list refresh; rows then find only the names
				// that earlier loads stored, or null.
				if (_resource != null) {
					for (SchoolCourseInfo sci : _resource) {
						// Entries with no course are skipped, so their ids stay unmapped.
						if (sci.course != null) {
							SchoolCourseAnnouncementsSubPage.this.courseIdToNameMap.put(sci.course.id, sci.course.course_code);
						}
					}
				}
				
				SchoolCourseAnnouncementsSubPage.this.mainListAdapter.refreshMostRecent();
				
				SchoolCourseAnnouncementsSubPage.this.setWaitViewVisible(false);
			}
		});
	}




	private AbstractUIBParams<UIBSchoolCourseAnnouncementRaw> scaToUIBParam(@NonNull final SchoolCourseAnnouncement sca) {

		// Null when the course id has no entry, for example after a failed course list load.
		final String courseName = this.courseIdToNameMap.get(sca.school_course_id);
		
		// Copied into a final local so that the click listener can capture it.
		final int schoolCourseAnnouncementId = sca.id;
		// The read flag is read from user content when the params are built; the click handler
		// updates it later.
		final AbstractUIBCourseAnnouncement.Params scaUIBP = new UIBSchoolCourseAnnouncementRaw.Params(this.controller.getMainActivity(), sca)
		.setSummaryViewMode(true)
		.setCourseName(courseName)
		.setRead(this.controller.getModel().getUserContent().isCourseAnnouncementRead(schoolCourseAnnouncementId));
		
		return scaUIBP.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			public void onClickImpl(View _view, final OLLAUIActionListenerCallback _callBack) {
				// openSubPage marks the announcement read synchronously, so the next line already
				// reads true.
				SchoolCourseAnnouncementDetailsSubPage.openSubPage(SchoolCourseAnnouncementsSubPage.this.mainView, courseName, schoolCourseAnnouncementId);
				
				scaUIBP.setRead(SchoolCourseAnnouncementsSubPage.this.controller.getModel().getUserContent().isCourseAnnouncementRead(schoolCourseAnnouncementId));
				// Redraws the visible rows so the changed read flag shows without a new query.
				SchoolCourseAnnouncementsSubPage.this.mainListAdapter.notifyDataSetChanged();
				
				// Reports the action as finished to the listener's callback.
				_callBack.onUIActionCompleted();
			}
		});
	}
}
