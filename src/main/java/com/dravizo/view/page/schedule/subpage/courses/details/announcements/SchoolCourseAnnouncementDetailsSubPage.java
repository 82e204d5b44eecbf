/*
 * Shows one course announcement in full. The static openSubPage marks the announcement as read in
 * the user content model before it creates and opens the page, so callers can read the new read
 * state as soon as the call returns. Once the view is added, refreshUI leads to refreshUIImpl,
 * which shows the wait view and fetches the announcement by id from the webservice sub-controller.
 * A null result closes the page. Otherwise the container is rebuilt on the UI thread with a single
 * announcement block, the wait view is hidden and the end runnable is run.
 */
package com.dravizo.view.page.schedule.subpage.courses.details.announcements;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBCourseAnnouncement;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

public class SchoolCourseAnnouncementDetailsSubPage extends AbstractSubPage {

	/**
	 * Used only for the title; when it is null or empty, the title falls back to a generic string
	 * resource.
	 */
	@Nullable
	private final String courseName;
	/**
	 * The same id is used to mark the announcement read and to fetch it.
	 */
	private final int schoolCourseAnnouncementId;
	
	/**
	 * Assigned in initComponents; refreshUIRun reads it when the fetch result arrives.
	 */
	private UIBlocksContainer uiBlockContainer;
	
	/**
	 * Private, so pages are only built through openSubPage, which marks the announcement read
	 * first.
	 */
	private SchoolCourseAnnouncementDetailsSubPage(@NonNull MainView mainView, @Nullable String courseName, int schoolCourseAnnouncementId) {
		super(mainView);
		this.courseName = courseName;
		this.schoolCourseAnnouncementId = schoolCourseAnnouncementId;
	}
	
	
	
	
	
	
	// static
	
	public static void openSubPage(@NonNull MainView mainView, @Nullable String courseName, int schoolCourseAnnouncementId) {
		// Marking happens before the page opens, so the list's click handler sees read set to true
		// right after this call returns.
		mainView.getController().getModel().getUserContent().markCourseAnnouncementAsRead(schoolCourseAnnouncementId);
		mainView.openPage(new SchoolCourseAnnouncementDetailsSubPage(mainView, courseName, schoolCourseAnnouncementId));
	}

	
	



	//#######################################
	//##### From AbstractSubPage
	//#######################################

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_COURSE_ANNOUNCEMENT_DETAILS;
	}
	
	
	

	@Override
	public void viewAdded() {
		super.viewAdded();

		// Each time the view is added, the announcement is fetched again.
		this.refreshUI();
	}
	
	



	@Override
	protected int getLayoutID() {
		return R.layout.subpage_school_course_announcement_details_d;
	}

	@Override
	protected String getTitleString() {
		// For example, a course name of "" gives the string resource, while "MATH101" is returned
		// as it is.
		if (Utils.isStringNullOrEmpty(this.courseName)) {
			return this.controller.getMainActivity().getString(R.string.announcement_details);
		}
		return this.courseName;
	}
	
	
	
	@Override
	protected void initComponents(@NonNull final View view) {
		this.uiBlockContainer = (UIBlocksContainer) view.findViewById(R.id.subpage_school_course_announcement_details_uiblock);
	}
	
	
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable _refreshEndRunnable) {
		// The wait view stays visible until a non-null announcement has been rendered.
		this.setWaitViewVisible(true);
		
		this.controller.getWebserviceAPISubController().getSchoolCourseAnnouncement(this.schoolCourseAnnouncementId, new GetRequestCallBack<SchoolCourseAnnouncement>() {
			@Override
			protected void requestResult(@Nullable final SchoolCourseAnnouncement _resource) {
				// With a null result the page is closed instead of rendered, and
				// _refreshEndRunnable is not run on this path.
				if (_resource == null) {
					SchoolCourseAnnouncementDetailsSubPage.this.closeSubPage();
					return;
				}
				
				// The view changes are posted through runOnUiThread, so they run on the UI thread
				// whatever thread delivers the result.
				SchoolCourseAnnouncementDetailsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SchoolCourseAnnouncementDetailsSubPage.this.refreshUIRun(_resource);
						SchoolCourseAnnouncementDetailsSubPage.this.setWaitViewVisible(false);
						// Runs last, after the content is in place and the wait view is hidden.
						_refreshEndRunnable.run();
					}
				});
			} 
		});
	}
	
	
	
	
	
	
	
	//#######################################
	//##### Functions
	//#######################################

	private void refreshUIRun(@NonNull SchoolCourseAnnouncement _resource) {
		// Clearing first means a repeated refresh replaces the block instead of adding a second
		// one.
		this.uiBlockContainer.clearContent();
		this.uiBlockContainer.addUIBlockItem(this.controller.getMainActivity(), AbstractUIBCourseAnnouncement.createUIBPFromSchoolCourseAnnouncement(this.controller.getMainActivity(), _resource));
	}
}
