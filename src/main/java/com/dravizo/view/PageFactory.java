package com.dravizo.view;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.home.HomePage;
import com.dravizo.view.page.inbox.InboxPage;
import com.dravizo.view.page.inbox.NotificationCenterPage;
import com.dravizo.view.page.schedule.ScheduleSubPage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.page.wall.CommunityPage;
import com.dravizo.view.page.wall.comments.FeedCommentsSubPage;
import com.dravizo.view.page.wall.comments.SocialGroupThreadCommentsSubPage;
import com.dravizo.view.page.wall.createmessage.CreateCWTSubPage;
import com.dravizo.view.page.wall.createmessage.CreateSGTSubPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to build Page objects from a description
 * for example from a json string
 *
 */
public class PageFactory {

	private static final String PAGE_ID = "page_id";
	private static final String PAGE_PARAMS = "page_params";


	private static final Map<Integer, Class<? extends AbstractPage>> PAGE_ID_TO_CLASS_MAP = new HashMap<Integer, Class<? extends AbstractPage>>();
	private static final Map<Class<? extends AbstractPage>, Integer> PAGE_CLASS_TO_ID_MAP = new HashMap<Class<? extends AbstractPage>, Integer>();
	private static final Map<Class<? extends AbstractPage>, AbstractPageBuilder> PARAMS_BUILDERS_MAP = new HashMap<Class<? extends AbstractPage>, AbstractPageBuilder>();

	/**
	 * Fills all three maps together so id, class and builder stay mutually consistent; registering
	 * a second class with an id already used replaces the earlier class in the id map.
	 */
	private static <T extends AbstractPage> void addPageParamsBuilder(int pageID, Class<T> pageClass, AbstractPageBuilder<T> pageParamsBuilder) {
		PAGE_ID_TO_CLASS_MAP.put(pageID, pageClass);
		PAGE_CLASS_TO_ID_MAP.put(pageClass, pageID);
		PARAMS_BUILDERS_MAP.put(pageClass, pageParamsBuilder);
	}

	static {

		/*
		 * Same Page IDs should never be reused since the history is persisted between sessions!
		 */
		addPageParamsBuilder(0, HomePage.class, HomePage.BUILDER);
		addPageParamsBuilder(1, CampusGuidePage.class, CampusGuidePage.BUILDER);
		addPageParamsBuilder(2, ScheduleSubPage.class, ScheduleSubPage.BUILDER);
		addPageParamsBuilder(3, CommunityPage.class, CommunityPage.BUILDER);
		addPageParamsBuilder(4, InboxPage.class, InboxPage.BUILDER);
		addPageParamsBuilder(5, NotificationCenterPage.class, NotificationCenterPage.BUILDER);
		addPageParamsBuilder(6, ProfilePage.class, ProfilePage.BUILDER);

		//subpages registered here can be recreated from their id when going back
		addPageParamsBuilder(7, CreateCWTSubPage.class, CreateCWTSubPage.BUILDER);
		addPageParamsBuilder(8, CreateSGTSubPage.class, CreateSGTSubPage.BUILDER);
		addPageParamsBuilder(9, FeedCommentsSubPage.class, FeedCommentsSubPage.BUILDER);
		addPageParamsBuilder(10, SocialGroupThreadCommentsSubPage.class, SocialGroupThreadCommentsSubPage.BUILDER);
		addPageParamsBuilder(11, OtherUserSubPage.class, OtherUserSubPage.BUILDER);
	}


	/**
	 * Builds a page from a page id and an optional json object
	 * The requested page needs to have a corresponding page params builder defined in the {@link #PARAMS_BUILDERS_MAP} map
	 * @param mainView
	 * @param pageID
	 * @param paramsJSONObject (can be null)
	 * @return the corresponding page object
	 * @throws JSONException
	 */
	private static AbstractPage buildPageFromString(MainView mainView, int pageID, JSONObject paramsJSONObject) throws JSONException {
		// An id with no registered class gives a null builder and a NullPointerException, which
		// the caller turns into its fallback page.
		AbstractPageBuilder builder = PARAMS_BUILDERS_MAP.get(PAGE_ID_TO_CLASS_MAP.get(pageID));
		return builder.buildPage(mainView, builder.buildPageParams(paramsJSONObject));
	}

	/**
	 * Builds a list of pages from a string representing a list of pages (usually coming from persisted storage)
	 * @param mainView
	 * @param pagesListString
	 * @return the list of pages
	 */
	public static List<AbstractPage> getPagesListFromString(MainView mainView, String pagesListString) {

		ArrayList<AbstractPage> result = new ArrayList<AbstractPage>();

		try {

			JSONArray jsonArray = new JSONArray(pagesListString);

			for(int i = 0; i < jsonArray.length(); i++) {

				JSONObject pageJSON = jsonArray.getJSONObject(i);

				int pageID = pageJSON.getInt(PAGE_ID);
				// Params are optional; builders receive null when the key is absent.
				JSONObject paramsJSON = pageJSON.has(PAGE_PARAMS) ? pageJSON.getJSONObject(PAGE_PARAMS) : null;
				result.add(buildPageFromString(mainView, pageID, paramsJSON));
			}
		}
		catch(Throwable t) {
			t.printStackTrace();
			result.clear();
			result.add(new CampusGuidePage(mainView));
		}

		return result;
	}

	/**
	 * Converts a pages list to a String representation
	 * @param pagesList
	 * @return the string representation of the page list
	 */
	public static String pagesListToString(List<AbstractPage> pagesList) {

		try {
			return pagesListToStringRun(pagesList);
		}
		catch(Throwable t) {
			t.printStackTrace();
			// An empty string is not a valid JSON array, so reading it back falls into the campus
			// guide fallback.
			return "";
		}
	}

	private static String pagesListToStringRun(List<AbstractPage> pagesList) throws JSONException {

		JSONArray array = new JSONArray();

		for (AbstractPage page : pagesList) {

			// Anonymous subclasses are mapped to their named class so they find their registered
			// id.
			@SuppressWarnings("unchecked")
			Class<? extends AbstractPage> pageClass = (Class<? extends AbstractPage>) Utils.getNonAnonymousClass(page.getClass());
			Integer pageID = PAGE_CLASS_TO_ID_MAP.get(pageClass);
			if (pageID == null) {
				//pages without a registered page id are not persisted
				continue;
			}

			JSONObject pageJSON = new JSONObject();
			pageJSON.put(PAGE_ID, pageID);

			AbstractPageParams params = page.getPageParams();
			if (params != null) {
				// Params are stored only when present, matching the optional read in
				// getPagesListFromString.
				pageJSON.put(PAGE_PARAMS, params.toJSONObject(true));
			}

			array.put(pageJSON);
		}

		return array.toString();
	}






	/**
	 * Abstract interface used to instantiate pages from their page params
	 *
	 * @param <T> : type of the page to be instantiated
	 */
	public static abstract class AbstractPageBuilder<T extends AbstractPage> {

		/**
		 * Instantiates a page corresponding to the class defined in the surrounding subclass
		 * @param mainView
		 * @param pageParams
		 * @return the corresponding page object
		 */
		public abstract T buildPage(MainView mainView, AbstractPageParams<T> pageParams);

		/**
		 * Instantiates the page params corresponding to the class defined in the surrounding subclass
		 * @param paramsJSON
		 * @return the corresponding page params
		 * @throws JSONException
		 */
		public abstract AbstractPageParams<T> buildPageParams(JSONObject paramsJSON) throws JSONException;
	}

	/**
	 * Interface parent for page params
	 *
	 * @param <T>
	 */
	public static abstract class AbstractPageParams<T extends AbstractPage> extends AbstractResource {

		/**
		 * Construct the page params
		 */
		public AbstractPageParams() {
		}

        /**
         * Construct the page params from a json object
         */
        public AbstractPageParams(JSONObject paramsJSON) {
        }
	}
}
