/*
 * Turns an incoming link into an in-app action. handleDeepLink cuts out the part after the scheme
 * and host with extractPath. openDeepLink then requires a logged-in user and posts a progress
 * task, and switchCampusFromLink resolves the path through the account controller. A known campus
 * link opens at once; a 404 whose body holds a school id instead leads through a school fetch and
 * a persona fetch to a confirmation dialog, whose SwitchCampusAction gets this handler and can
 * call back into loadSchoolPersona. Each fetch's result is read with waitAndGetResult before the
 * next request is made.
 */
package app.action;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.components.AppComponents;
import app.core.ui.ViewUtils;
import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.campuslinks.CampusLinkListPage;

import java.util.List;

import static com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseBody;
import static com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseCode;
import static com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource;

public class DeepLinkHandler extends ActionHandler {
	
	/**
	 * The order of the entries does not matter, because extractPath keeps whichever separator
	 * occurs earliest.
	 */
	private static final String[] pathSeparators = new String[] { "?", "/", };

	DeepLinkHandler(MainController controller, AppComponents components) {
		super(controller, components);
	}
	
	/**
	 * The features the current school turns on.
	 */
	@NonNull
	public FeaturePermissions getPermissions() {
		return new FeaturePermissions(controller.getDataSource().getSchoolSession());
	}
	
	/**
	 * Without a current user, only the login-required dialog is shown and the link is dropped;
	 * nothing keeps it for after login.
	 */
	final void openDeepLink(@NonNull String path) {
		final String link = path;
		
		User user = controller.getUserController().getCurrentUser();
		if (user == null) {
			// prompt user to login
			ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
				.setTitle(R.string.deeplink_attendance_login_required_dialog_title)
				.setMessage(R.string.deeplink_attendance_login_required_dialog_message)
				.setPositiveButton(R.string.ok));
			return;
		}
		
		// The lookup and its follow-up requests run inside a ProgressTask that shows the loading
		// message, not directly in this call.
		controller.postTask(new MainController.ProgressTask().setMessageResId(R.string.loading).setRunnable(new Runnable() {
			@Override
			public void run() {
				switchCampusFromLink(link);
			}
		}));
	}
	
	
	/**
	 * Falls through three stages and stops at the first failure, which it reports through
	 * showApiError with the HTTP code of the request that failed.
	 */
	private void switchCampusFromLink(@NonNull String link) {
		MainViewManager pageNavigator = controller.getPageNavigator();
		
		GetRequestCallBack<CampusLink> campusLinkResultCallback = new GetRequestCallBack<CampusLink>();
		controller.getAccountController().getCampusLinkFromDeepLink(link, campusLinkResultCallback);
		SLMAPIRequestResult campusLinkRequestResult = campusLinkResultCallback.waitAndGetResult();
		// A null resource is the failure signal here; the code and body of the same result are
		// read only when it is null.
		CampusLink campusLink = (CampusLink) getResource(campusLinkRequestResult);
		
		
		if (campusLink != null) {
			CampusLinkListPage.openLink(pageNavigator, campusLink);
			return;
		}

		
		Integer responseCode = getHttpResponseCode(campusLinkRequestResult);
		String content = getHttpResponseBody(campusLinkRequestResult);
		
		Integer schoolId = null;
		// For example, a 404 whose body is "42" gives schoolId 42. A null or non-numeric body
		// makes parseInt throw, which is swallowed, so schoolId stays null.
		if (responseCode != null && responseCode == 404) { // the link call failed, but the returned body might be an int pointing to an unknown school
			// try to parse a school id from the content
			try {
				schoolId = Integer.parseInt(content);
			} catch (Throwable t) {}
		}
		
		// Reached for every non-404 failure and for a 404 without a numeric body.
		if (schoolId == null) {
			// Call failed, but the response does not contain a valid school id
			controller.showApiError(responseCode);
			return;
		}
		
		// the response contains a school id: fetch it
		final GetRequestCallBack<School> schoolResultCallback = new GetRequestCallBack<School>();
		controller.getAccountController().getSchoolsById(schoolId, schoolResultCallback);
		SLMAPIRequestResult requestResult = schoolResultCallback.waitAndGetResult();
		School school = (School) getResource(requestResult);
		
		if (school == null) {
			// The call failed.
			controller.showApiError(getHttpResponseCode(requestResult));
			return;
		}
		
		// success: the school was found. First fetch its resources list
		GetRequestCallBack<ResourcesListResource<SchoolPersona>> resourcesCallback = new GetRequestCallBack<ResourcesListResource<SchoolPersona>>();
		// Personas are asked for with the id of the fetched school, which is not necessarily the
		// parsed id.
		controller.getAccountController().getSchoolPersonas(school.id, resourcesCallback);
		SLMAPIRequestResult resourcesResult = resourcesCallback.waitAndGetResult();
		
		ResourcesListResource resourcesListResource = (ResourcesListResource) getResource(resourcesResult);
		if (resourcesListResource == null) {
			controller.showApiError(getHttpResponseCode(resourcesResult));
			return;
		}
		
		// The list is handed on as received, without checks for null or empty, to the dialog's
		// positive action.
		List<SchoolPersona> schoolPersonas = resourcesListResource.resourcesList;
		
		// then display a confirmation dialog
		ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
			.setTitle(R.string.deeplink_attendance_switch_campus_dialog_title)
			.setMessage(controller.getActivity().getString(R.string.deeplink_attendance_switch_campus_dialog_message, school.name))
			.setNegativeButton(R.string.cancel)
			.setPositiveButton(R.string.yes)
			.setPositiveAction(new SwitchCampusAction(this, pageNavigator, schoolPersonas, school, link)));
	}


	/**
	 * Requests the given persona of the school and hands the outcome to a LoadPersonaCallback, which reports to resultCallback.
	 */
	final void loadSchoolPersona(@NonNull School school, @NonNull List<SchoolPersona> schoolPersonas, int schoolPersonaId, @NonNull String link, @NonNull ResultCallback<User> resultCallback) {
		controller.getAccountController().getAppConfiguration(school.id, schoolPersonaId, new LoadPersonaCallback(this, resultCallback, school, schoolPersonaId, schoolPersonas, link));
	}
	
	
	
	// DEEP LINK PARSING ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void handleDeepLink(@Nullable String originalLink) {
		String path = extractPath(originalLink);
		// A link with no scheme separator, or no path after it, is ignored without any message to
		// the user.
		if (Utils.isStringNullOrEmpty(path)) {
			return;
		}
		
		openDeepLink(path);
	}
	
	// Returns the link from the first '?' or '/' after the "://" on, or null when there is none
	@Nullable
	private static String extractPath(@Nullable final String link) {
		if (Utils.isStringNullOrEmpty(link)) {
			return null;
		}
		
		int indexOfProtocol = link.indexOf("://");
		if (indexOfProtocol == -1) {
			return null;
		}
		// Skipping the three characters of "://" keeps its own slashes from being found as the
		// path separator.
		indexOfProtocol += 3;
		
		int indexOfPathSeparator = -1;
		for (String pathSeparator : pathSeparators) {
			int indexOfCurrentPathSeparator = link.indexOf(pathSeparator, indexOfProtocol);
			// Keeps the smallest index found, so the first '?' or '/' wins, whichever comes first.
			if (indexOfCurrentPathSeparator != -1 && (indexOfPathSeparator == -1 || indexOfCurrentPathSeparator < indexOfPathSeparator)) {
				indexOfPathSeparator = indexOfCurrentPathSeparator;
			}
		}
		if (indexOfPathSeparator == -1) {
			return null;
		}
		
		return link.substring(indexOfPathSeparator);
	}
}
