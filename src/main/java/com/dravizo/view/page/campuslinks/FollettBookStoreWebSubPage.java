/*
 * Opens a bookstore web page for a term the user picks. The static entry point first checks for
 * login and for an opening already in progress, then runs a background task that gathers terms and
 * courses (from the schedule manager first, otherwise the web service) and filters them. It then
 * shows a term-choice dialog on the UI thread. Choosing a term builds a page bound to that
 * calendar id; when the page is added, it requests bookstore data for the id and loads the
 * returned URL with a POST body. The static isFolletOpeningInProgress flag is shared by all calls
 * and is reset through the finished runnable on each return path of the process.
 */
package com.dravizo.view.page.campuslinks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.FollettBookstore;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBackAsyncWrapper;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.courses.browse.CoursesListingDisplay;
import com.dravizo.view.uicomponents.uiblock.UIBWebBrowserNavControls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FollettBookStoreWebSubPage extends AbstractSubPageWithWebView {
	
	/**
	 * Set under the class lock before the background task starts, and reset only by the finished
	 * runnable passed down the process, so repeated taps during an opening are ignored.
	 */
	private static boolean isFolletOpeningInProgress = false;
	
	
	/**
	 * Term id chosen in the dialog; viewAdded sends it with the bookstore request.
	 */
	private final int calendarId;
	
	
	private FollettBookStoreWebSubPage(@NonNull final MainView _mainView, final int _calendarId) {
		super(_mainView);
		this.calendarId = _calendarId;
	}
	

	/**
	 * The unsynchronized check is only a cheap early exit. The second check inside the lock makes
	 * the test-and-set atomic, so only one caller can set the flag and start the task.
	 */
	public static void attemptOpenFolletBookStore(@NonNull final MainView _mainView, @Nullable final CampusLink _campusLink) {
		final OLLController controller = _mainView.getController();
		if (controller.actionIsPromptForLoginIfNecessary()) {
			return;
		}
		if (isFolletOpeningInProgress) {
			return;//opening process is already running
		}
		synchronized (FollettBookStoreWebSubPage.class) {
			if (isFolletOpeningInProgress) {
				return;//opening process is already running
			}
			isFolletOpeningInProgress = true;
		}


		// The wait dialog appears only if the task is still running after 300 ms.
		controller.runTaskInBackgroundWithWaitDialog(new OLLController.BGTaskParams()
			.setDelayBeforeDisplayingDialog(300)//300ms
			.setTaskRunnable(new Runnable() {
				@Override
				public void run() {
					attemptOpenFolletBookStoreProcess(controller, _mainView, _campusLink, new Runnable() {
						@Override
						public void run() {
							// This is the only place the flag is cleared, so every path of the
							// process must eventually run this runnable.
							isFolletOpeningInProgress = false;
						}
					});
				}
			})
		);
	}
	
	/**
	 * Runs on the background thread because the backend fetch blocks. A null result means a
	 * backend request failed, so the flag is released without showing anything.
	 */
	private static void attemptOpenFolletBookStoreProcess(@NonNull final OLLController _controller, @NonNull final MainView _mainView, @Nullable final CampusLink _campusLink, @NonNull final Runnable _processFinishedRunnable) {
		Tuple2NN<List<UserCalendar>, List<SchoolCourse>> termsAndCourses = fetchTermsAndCourses(_controller);
		if(termsAndCourses == null){
			_processFinishedRunnable.run();
			return;
		}
		
		final List<UserCalendar> filteredTermsList = getFilteredTerms(termsAndCourses);
		
		// The dialog and toasts must be created on the UI thread, so the rest of the work is
		// posted there.
		_controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				attemptOpenFolletBookStoreRun(_controller, _mainView, _campusLink, filteredTermsList, _processFinishedRunnable);
			}
		});
	}
	
	/**
	 * An empty term list shows a toast instead of a dialog. Each choice opens an anonymous
	 * subclass whose title is the campus link name when one was given, otherwise the default title
	 * resource.
	 */
	@UiThread
	private static void attemptOpenFolletBookStoreRun(@NonNull final OLLController _controller, @NonNull final MainView _mainView, @Nullable final CampusLink _campusLink, @NonNull final List<UserCalendar> _filteredTermsList, @NonNull final Runnable _processFinishedRunnable) {
		
		if (_filteredTermsList.isEmpty()) {
			AndroidUtils.showShortToastMessage(_controller.getMainActivity(), R.string.bookstore_no_terms_error_message);
			_processFinishedRunnable.run();
			return;
		}

		AndroidUtils.OLLMultiChoiceDialogParams dialogParams = new AndroidUtils.OLLMultiChoiceDialogParams(_controller.getMainActivity(), 2)
		.setTitle(R.string.select_term);
		
		for (final UserCalendar term : _filteredTermsList) {
			
			dialogParams.addChoice(OLLAAppAction.ROW_SELECTION)
				.setName(term.name)
				.setAnalyticsExtraInt(term.id)
				.setRunnable(new Runnable() {
					@Override
					public void run() {
						FollettBookStoreWebSubPage webpage = new FollettBookStoreWebSubPage(_mainView, term.id) {
							@Override
							protected String getTitleString() {
								if(_campusLink == null){
									return super.getTitleString();
								}
								return _campusLink.name;
							}
						};
						_mainView.openPage(webpage);
					}
				})
			;

		}
		
		AndroidUtils.showMultiChoiceDialog(dialogParams);
		
		// The flag is cleared 300 ms after the dialog is shown, whether or not a term is picked,
		// so only taps within that window are ignored.
		_controller.getMainView().getPagesContainer().postDelayed(new Runnable() {
			@Override
			public void run() {
				_processFinishedRunnable.run();
			}
		}, 300);
	}
	
	/**
	 * The backend is queried only when local data yields no calendars. For example, if local
	 * courses exist but none carries a calendar, the backend is still used. A null result can come
	 * only from the backend path.
	 */
	@Nullable
	private static Tuple2NN<List<UserCalendar>, List<SchoolCourse>> fetchTermsAndCourses(@NonNull final OLLController _controller) {

		Tuple2NN<List<UserCalendar>, List<SchoolCourse>> result = fetchTermsAndCoursesLocal(_controller);//schedule manager first, backend otherwise
		if(result.get1().isEmpty()){
			return fetchTermsAndCoursesBackend(_controller);
		}

		return result;
		
	}

	/**
	 * Both requests start before either wait, so they run concurrently. waitAndGetResult blocks
	 * the calling thread, so this must not run on the UI thread. Returns null if either list is
	 * missing.
	 */
	@Nullable
	private static Tuple2NN<List<UserCalendar>, List<SchoolCourse>> fetchTermsAndCoursesBackend(@NonNull final OLLController _controller) {
		GetRequestCallBack<ResourcesListResource<UserCalendar>> termsCallBack = new GetRequestCallBackAsyncWrapper<ResourcesListResource<UserCalendar>>(new GetRequestCallBack<ResourcesListResource<UserCalendar>>());
		GetRequestCallBack<ResourcesListResource<SchoolCourse>> coursesCallBack = new GetRequestCallBackAsyncWrapper<ResourcesListResource<SchoolCourse>>(new GetRequestCallBack<ResourcesListResource<SchoolCourse>>());
		
		_controller.getWebserviceAPISubController().getAllUserCalendars(termsCallBack);
		_controller.getWebserviceAPISubController().getCurrentUserSchoolCourses(coursesCallBack);
		
		ResourcesListResource<UserCalendar> terms = termsCallBack.waitAndGetResult().get1();
		ResourcesListResource<SchoolCourse> courses = coursesCallBack.waitAndGetResult().get1();
		
		if (terms == null || courses == null) {
			return null;
		}
		
		return new Tuple2NN<List<UserCalendar>, List<SchoolCourse>>(terms.resourcesList, courses.resourcesList);
	}
	
	/**
	 * Calendars are deduplicated by id, while every non-null course is kept. The result is never
	 * null but may hold empty lists.
	 */
	@NonNull
	private static Tuple2NN<List<UserCalendar>, List<SchoolCourse>> fetchTermsAndCoursesLocal(@NonNull final OLLController _controller) {
		
		List<SchoolCourseInfo> schoolCoursesInfo = _controller.getScheduleManager().getAllSchoolCourseInfosRun();
		
		Set<Integer> calendarIds = new TreeSet<Integer>();
		List<UserCalendar> calendars = new ArrayList<UserCalendar>();
		List<SchoolCourse> courses = new ArrayList<SchoolCourse>();
		for(SchoolCourseInfo info : schoolCoursesInfo){
			UserCalendar calendar = info.calendar;
			SchoolCourse course = info.course;
			if(calendar != null && !calendarIds.contains(calendar.id)){
				calendars.add(calendar);
				calendarIds.add(calendar.id);
			}
			if(course != null){
				courses.add(course);
			}
		}
		
		return new Tuple2NN<List<UserCalendar>, List<SchoolCourse>>(calendars, courses);
	}
	
	/**
	 * Keeps a term only if it is non-null, is a courses calendar, has not already been added, is
	 * referenced by some course time's calendar_id, and has active_until equal to -1 or not
	 * earlier than now. With now at 1000 s, active_until 999 is dropped and 1000 is kept. Sorting
	 * after each add leaves the list ordered by ascending start.
	 */
	@NonNull
	private static ArrayList<UserCalendar> getFilteredTerms(Tuple2NN<List<UserCalendar>, List<SchoolCourse>> _termsAndCourses) {
		List<UserCalendar> terms = _termsAndCourses.get1();
		List<SchoolCourse> courses = _termsAndCourses.get2();
		
		//get all CalendarsIds
		Set<Integer> calendarIds = new TreeSet<Integer>();
		for(SchoolCourse course:courses){
			for(SchoolCourseTime time:course.time_info){
				calendarIds.add(time.calendar_id);
			}
		}//end for: each courses
		
		//filter terms
		ArrayList<UserCalendar> filteredTermsList = new ArrayList<UserCalendar>();
		
		//avoid duplicates
		Set<Integer> filteredTermsIds = new TreeSet<Integer>();
		// Milliseconds are divided by 1000 because active_until is compared in seconds.
		long currentDate_seconds = System.currentTimeMillis() / 1000;
		for(UserCalendar term:terms){
			if(term != null &&
					UserCalendar.isCoursesCalendar(term.type) &&
					!filteredTermsIds.contains(term.id) &&
					calendarIds.contains(term.id) &&
					(term.active_until == -1 || (term.active_until >= currentDate_seconds)) //check if term is active
			){
				filteredTermsList.add(term);				
				filteredTermsIds.add(term.id);
				Collections.sort(filteredTermsList, CoursesListingDisplay.USER_CALENDAR_ASCENDING_START_COMPARATOR);	
			}
		}
		
		return filteredTermsList;
	}
	
	
	/**
	 * The target page expects form data, so it is loaded through postUrl with the body rather than
	 * a plain GET.
	 */
	private void initWithFolletBookStoreData(@NonNull final String _url, @NonNull final byte[] _postData){
		//the page is loaded with a post request
		webView.postUrl(_url, _postData);
	}


	@Override @NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.FOLLETT_BOOKSTORE;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.buy_books;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_webapp;
	}
	
	@Override
	protected int getWebViewResId() {
		return R.id.subpage_webapp_webview;
	}
	
	@Override
	protected void initComponents(final View _view) {
		super.initComponents(_view);
		
		// The navigation controls are appended to this container at full width and content height.
		LinearLayout webviewContainer = (LinearLayout) _view.findViewById(R.id.subpage_webapp_webview_container);

		UIBWebBrowserNavControls controls = this.getBrowserNavControls();
		controls.setBrowserButtonVisibleRun(false); //do not show "open in browser" button, page is waiting for a post request, do not reopen it
		
		View controlsView = controls.getInflatedView();
		
		webviewContainer.addView(controlsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	
	@Override
	protected void urlLoaded(String _url) {
		super.urlLoaded(_url);
		
		// Hides the wait view once any URL finishes loading.
		setWaitViewVisible(false);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// A null resource closes the page with the HTTP status code. Post data that cannot be
		// turned into UTF-8 bytes closes it without a code.
		controller.getWebserviceAPISubController().getFollettBookStore(this.calendarId, new GetRequestCallBack<FollettBookstore>() {
			@Override
			protected void requestResult(@Nullable final FollettBookstore _resource, final int _returnStatusCode, final String _errorMessage) {
				if (_resource == null) {
					closeSubPageWithHttpErrorCode(_returnStatusCode);
					return;
				}
				
				final byte[] postData = Utils.getUTF8StringBytes(_resource.post_data);
				if(postData == null){
					closeSubPage();
					return;
				}

				// The load is posted to the UI thread because WebView calls must be made there.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initWithFolletBookStoreData(_resource.url, postData);
					}
				});
			}
		});
	}
}
