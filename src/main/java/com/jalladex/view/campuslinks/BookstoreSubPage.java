/*
 * Lets the user pick an active course term and then opens a web page that posts a bookstore form
 * for that term. openTermPicker blocks duplicate pickers with a static flag and posts a delayed
 * progress task. That task loads terms from the local cache, or from the server when the cache has
 * no calendars, and keeps only active course calendars that some course uses. It then builds the
 * choice dialog on the UI thread. Choosing a term opens a BookstoreSubPage for that calendar id;
 * once the page is added it requests the bookstore resource and posts its form data into the web
 * view.
 */
package com.jalladex.view.campuslinks;

import app.action.MainController;

import app.core.ui.ViewUtils;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.calendar.query.filter.CalendarFilter;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.FollettBookstore;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.uiblock.UIBWebBrowserNavControls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BookstoreSubPage extends WebViewPage {
	
	/**
	 * Shared by all callers. It is set before the picker work is posted and cleared only through
	 * the runnable passed down to loadAndShowTerms, so taps made while terms load are ignored.
	 */
	private static boolean termDialogOpen = false;
	
	/**
	 * Returns early when the sign-in prompt takes the tap. The unsynchronized check is only a fast
	 * exit; the check inside the lock decides, so two near-simultaneous calls cannot both set the
	 * flag and post a task.
	 */
	public static void openTermPicker(final @NonNull MainViewManager viewManager, final @Nullable CampusLink campusLink) {
		final MainController controller = viewManager.getHost();
		if (controller.promptVisitorSignIn()) {
			return;
		}
		if (termDialogOpen) {
			return;
		}
		synchronized (BookstoreSubPage.class) {
			if (termDialogOpen) {
				return;
			}
			termDialogOpen = true;
		}
		
		// The inner runnable is the only thing that resets the flag, so each path below must end
		// up running it.
		controller.postTask(new MainController.ProgressTask().setDelay(300L).setRunnable(new Runnable() {
			@Override
			public void run() {
				loadAndShowTerms(controller, viewManager, campusLink, new Runnable() {
					@Override
					public void run() {
						termDialogOpen = false;
					}
				});
			}
		}));
	}
	
	private static void loadAndShowTerms(
			final @NonNull MainController controller,
			final @NonNull MainViewManager viewManager,
			final @Nullable CampusLink campusLink,
			final @NonNull Runnable runnable
	) {
		Tuple2<List<UserCalendar>, List<SchoolCourse>> termAndCourse = getTermsData(controller);
		// A null here means the cache had no calendars and the server fetch failed. Without
		// running the runnable the flag would stay true and every later openTermPicker call would
		// return at once.
		if (termAndCourse == null) {
			runnable.run();
			return;
		}
		
		final List<UserCalendar> calendars = filterActiveCalendars(termAndCourse);
		
		// The loading ran inside the posted task; the dialog is built on the UI thread.
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showTermDialog(controller, viewManager, campusLink, calendars, runnable);
			}
		});
	}
	
	@UiThread
	private static void showTermDialog(
			final @NonNull MainController controller,
			final @NonNull MainViewManager viewManager,
			final @Nullable CampusLink campusLink,
			final @NonNull List<UserCalendar> calendars,
			final @NonNull Runnable runnable
	) {
		// Reached when no course term is still active, for example when every referenced
		// calendar's active_until is in the past.
		if (calendars.isEmpty()) {
			ViewUtils.showToast(controller.getActivity(), R.string.bookstore_no_terms_error_message);
			runnable.run();
			return;
		}
		
		ViewUtils.ChoiceDialogBuilder choiceDialogBuilder =
				new ViewUtils.ChoiceDialogBuilder(controller.getActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM)
				.setTitle(R.string.select_term);
		
		for (final UserCalendar calendar : calendars) {
			choiceDialogBuilder
					.addOption(OLLAAppAction.ROW_SELECTION).setText(calendar.name).setId(calendar.id)
					.setAction(new Runnable() {
						@Override
						public void run() {
							// The page gets the calendar id as its term id. The anonymous subclass
							// shows the campus link's name when one was given and otherwise keeps
							// the page's default title.
							viewManager.showPage(new BookstoreSubPage(viewManager, calendar.id) {
								@Override
								protected String getTitleString() {
									if (campusLink == null) {
										return super.getTitleString();
									} else {
										return campusLink.name;
									}
								}
							});
						}
					});
		}
		
		ViewUtils.showChoiceDialog(choiceDialogBuilder);
		// The flag is released a fixed 300 ms after the dialog is shown, not when it is dismissed,
		// through the pages container's handler.
		controller.getPageNavigator().getPagesContainer().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				runnable.run();
			}
		}, 300L);
	}
	
	@Nullable
	private static Tuple2<List<UserCalendar>, List<SchoolCourse>> getTermsData(final @NonNull MainController controller) {
		Tuple2<List<UserCalendar>, List<SchoolCourse>> termAndCourse = getCachedTerms(controller);
		// Only an empty calendar list triggers the server fetch. A cache holding 3 calendars and
		// no courses is used as is, so filtering yields nothing and the toast is shown.
		if (termAndCourse.get1().isEmpty()) {
			termAndCourse = fetchTermsFromServer(controller);
		}
		
		return termAndCourse;
	}
	
	@Nullable
	private static Tuple2<List<UserCalendar>, List<SchoolCourse>> fetchTermsFromServer(final @NonNull MainController controller) {
		GetRequestCallBack<ResourcesListResource<UserCalendar>> calendarsGetRequest = new GetRequestCallBack<>();
		GetRequestCallBack<ResourcesListResource<SchoolCourse>> coursesGetRequest = new GetRequestCallBack<>();
		
		// Both requests are issued before waiting on either result.
		controller.getAccountController().getAllUserCalendars(calendarsGetRequest);
		controller.getAccountController().getCurrentUserSchoolCourses(coursesGetRequest);
		
		ResourcesListResource<UserCalendar> calendars = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(calendarsGetRequest.waitAndGetResult());
		ResourcesListResource<SchoolCourse> courses = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(coursesGetRequest.waitAndGetResult());
		
		// If either request fails, the other result is discarded as well.
		if (calendars != null && courses != null) {
			return new Tuple2<>(calendars.resourcesList, courses.resourcesList);
		}
		
		return null;
	}
	
	@NonNull
	private static Tuple2<List<UserCalendar>, List<SchoolCourse>> getCachedTerms(final @NonNull MainController controller) {
		List<UserCalendar> userCalendars = controller.getWallController().getLocalCache().getUserCalendars(new CalendarFilter().setFilterValue(Boolean.TRUE));
		List<SchoolCourse> schoolCourses = controller.getWallController().getLocalCache().getSchoolCourses();
		
		return new Tuple2<>(userCalendars, schoolCourses);
	}
	
	// Keeps the course calendars that are still active and referenced by at least one course, sorted by start.
	@NonNull
	private static ArrayList<UserCalendar> filterActiveCalendars(Tuple2<List<UserCalendar>, List<SchoolCourse>> termAndCourse) {
		List<UserCalendar> userCalendars = termAndCourse.get1();
		List<SchoolCourse> schoolCourses = termAndCourse.get2();
		
		// Holds every calendar id named by any time slot of any course; the set drops duplicates.
		Set<Integer> courseCalendarIds = new TreeSet<>();
		Iterator<SchoolCourse> courseIterator = schoolCourses.iterator();
		while (courseIterator.hasNext()) {
			for (SchoolCourseTime courseTime : courseIterator.next().time_info) {
				courseCalendarIds.add(courseTime.calendar_id);
			}
		}
		
		ArrayList<UserCalendar> activeCalendars = new ArrayList<>();
		Set<Integer> addedCalendarIds = new TreeSet<>();
		// active_until is compared in seconds, and -1 means no end. With now = 2000, a calendar
		// with active_until 1000 is skipped, and ones with 3000 or -1 are kept.
		long nowSeconds = System.currentTimeMillis() / 1000L;
		for (UserCalendar calendar : userCalendars) {
			// Skips null entries, non-course calendars, ids already added and calendars that no
			// course references.
			if (calendar == null || !UserCalendar.isCoursesCalendar(calendar.type) || addedCalendarIds.contains(calendar.id)
					|| !courseCalendarIds.contains(calendar.id)) {
				continue;
			}
			long activeUntil = calendar.active_until;
			if (activeUntil != -1L && activeUntil < nowSeconds) {
				continue;
			}
			activeCalendars.add(calendar);
			addedCalendarIds.add(calendar.id);
			// Re-sorting after each add keeps the list in start order; the result matches a single
			// sort at the end.
			Collections.sort(activeCalendars, UserCalendar.ASCENDING_START_COMPARATOR);
		}
		
		return activeCalendars;
	}
	
	/**
	 * Calendar id picked in the term dialog, sent with the bookstore request in viewAdded.
	 */
	private final int termId;
	
	/**
	 * Private, so instances come only from the term dialog's option actions.
	 */
	private BookstoreSubPage(@NonNull MainViewManager viewManager, int termId) {
		super(viewManager);
		this.termId = termId;
	}

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.FOLLETT_BOOKSTORE;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_webapp;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.buy_books;
	}
	
	@Override
	protected void initComponents(View inflatedContentView) {
		super.initComponents(inflatedContentView);
		LinearLayout webViewContainer = (LinearLayout) inflatedContentView.findViewById(R.id.subpage_webapp_webview_container);
		UIBWebBrowserNavControls navControls = getNavControls();
		navControls.setBrowserButtonVisibleRun(false);
		// The nav controls view is appended to the container at full width and wrap height, after
		// the browser button is switched off.
		webViewContainer.addView(navControls.getInflatedView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected int getWebViewId() {
		return R.id.subpage_webapp_webview;
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// A null resource closes the page with the HTTP status code. Unreadable post data closes
		// it without one; otherwise the form is posted on the UI thread.
		controller.getAccountController().getFollettBookstore(termId, new GetRequestCallBack<FollettBookstore>() {
			@Override
			protected void requestResult(final @Nullable FollettBookstore follettBookstore, int statusCode, String errorTitle) {
				if (follettBookstore == null) {
					closeSubPageWithHttpErrorCode(statusCode);
					return;
				}
				
				final byte[] postData = Utils.getUTF8StringBytes(follettBookstore.post_data);
				if (postData == null) {
					closeSubPage();
					return;
				}
				
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						postBookstoreForm(follettBookstore.url, postData);
					}
				});
			}
		});
	}
	
	private void postBookstoreForm(@NonNull String formUrl, @NonNull byte[] postData) {
		webView.postUrl(formUrl, postData);
	}
	
	@Override
	protected void onPageLoaded(String url) {
		super.onPageLoaded(url);
		// The wait view stays up until the posted form's page has loaded.
		setWaitViewVisible(false);
	}
	
}
