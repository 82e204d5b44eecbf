/*
 * Shows one grade's details: its course code, the title and description of its user event, and the
 * grade value. A refresh runs on a background thread, issues the course and user event requests,
 * and then waits on each. If either resource is missing, the page closes with that request's HTTP
 * response code. When both are present, bindDetails fills the views on the UI thread, and the
 * refresh callback is posted after that.
 */
package com.jalladex.view.course.items.grades;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.dravizo.studentlifemobileapi.resource.Grade;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

class GradeDetailsPage extends SubPage {

	/**
	 * The grade passed at construction. Its course_id and user_event_id select what the refresh
	 * requests.
	 */
	private final Grade grade;

	private TextView courseCodeView;
	private TextView gradeTitleView;
	private TextView gradeValueView;
	private TextView descriptionView;

	GradeDetailsPage(@NonNull MainViewManager mainViewManager, @NonNull Grade grade) {
		super(mainViewManager);
		this.grade = grade;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.GRADE_DETAILS;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_grade_details;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.grade_details;
	}

	@Override
	protected void initComponents(View v) {
		// These views must be found here before bindDetails runs, because it writes to them
		// directly.
		courseCodeView = v.findViewById(R.id.subpage_grade_details_course_code_text);
		gradeTitleView = v.findViewById(R.id.subpage_grade_details_grade_title_text);
		gradeValueView = v.findViewById(R.id.subpage_grade_details_grade_value_text);
		descriptionView = v.findViewById(R.id.subpage_grade_details_grade_description_text);
	}

	@Override
	protected void refreshUIImpl(@NonNull Runnable callBackInMainThread) {
		controller.runInBackground(new Runnable() {
			@Override
			public void run() {
				GetRequestCallBack<SchoolCourse> courseCallback = new GetRequestCallBack<>();
				controller.getAccountController().getSchoolCourseById(grade.course_id, courseCallback);

				GetRequestCallBack<UserEvent> eventCallback = new GetRequestCallBack<>();
				// Both requests are issued before either result is awaited, so they can be in
				// flight at the same time.
				controller.getAccountController().getUserEvent(grade.user_event_id, eventCallback);

				SLMAPIRequestResult<SchoolCourse> courseRequestResult = courseCallback.waitAndGetResult();
				SchoolCourse course = SLMAPIRequestResult.getResource(courseRequestResult);
				// On this failure path the page closes without waiting on the event request, and
				// callBackInMainThread is not posted.
				if (course == null) {
					closeSubPageWithHttpErrorCode(SLMAPIRequestResult.getHttpResponseCode(courseRequestResult));
					return;
				}

				SLMAPIRequestResult<UserEvent> userEventRequestResult = eventCallback.waitAndGetResult();
				UserEvent event = SLMAPIRequestResult.getResource(userEventRequestResult);
				if (event == null) {
					closeSubPageWithHttpErrorCode(SLMAPIRequestResult.getHttpResponseCode(userEventRequestResult));
					return;
				}

				postDetails(course, event);
				// Posted to the UI thread after bindDetails, so it runs once the details are
				// bound.
				controller.getMainActivity().runOnUiThread(callBackInMainThread);
			}
		});
	}

	private void postDetails(@NonNull final SchoolCourse course, @NonNull UserEvent event) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				bindDetails(course, event);
			}
		});
	}

	@UiThread
	private void bindDetails(@NonNull SchoolCourse course,
	                         @NonNull UserEvent event) {
		this.courseCodeView.setText(course.course_code);
		this.gradeTitleView.setText(event.title);
		this.gradeValueView.setText(grade.grade);
		// A null or empty description hides its view. Otherwise the view is made visible, which
		// also undoes any earlier hide.
		if (Utils.isStringNullOrEmpty(event.description)) {
			descriptionView.setVisibility(View.GONE);
		} else {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(event.description);
		}

		setWaitViewVisible(false);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();

		refreshUI();
	}
}
