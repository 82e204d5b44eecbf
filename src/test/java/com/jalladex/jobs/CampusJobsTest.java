package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.jalladex.view.campus.CampusPoiSubPage;
import com.jalladex.view.campuslinks.CampusLinkDetailsPage;
import com.jalladex.view.events.EventDetailPage;
import com.jalladex.view.favorites.EditFavoritesSubPage;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.joblisting.JobListingPage;
import com.jalladex.view.listpages.CampusServicePage;
import com.jalladex.controller.service.REService;
import com.jalladex.view.page.campusguide.EmergencyContactsSubPage;
import com.jalladex.view.page.campusguide.EmergencyNotificationSubPage;
import com.jalladex.view.uicomponents.tabview.REViewPagerWrapper;
import com.oohlalamobiledsu.R;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8-13 and 38: campus guide tiles, campus links, global search, map, services directory, security contacts, home favourites. */
@RunWith(RobolectricTestRunner.class)
public class CampusJobsTest extends JApp {

	/** alice signs in on a device where she went through the onboarding slides and read the emergency notice before; the guide shows her school's tiles */
	private void openGuide() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		waitForTexts("NCU", "Campus Map", "Services", "Campus Directory");
	}

	/** the next activity the app started with that action */
	private Intent started(String action) throws Exception {
		return waitFor(() -> {
			for (Intent intent; (intent = shadowOf(this.activity).getNextStartedActivity()) != null; ) {
				if (action.equals(intent.getAction())) {
					return intent;
				}
			}
			return null;
		});
	}

	/** a finger on the map category option showing that name, where the map's drawer draws it (its content moved down to the drawer's docked top) */
	private void tapCategory(String name) throws Exception {
		View option = waitFor(() -> optionNamed(top(), name));
		View drawer = find(R.id.locations_vdrawer);
		int drawn = (Integer) org.robolectric.util.ReflectionHelpers.callInstanceMethod(drawer, "getCurrentYOffset");
		Rect place = new Rect(), shown = new Rect();
		assertTrue(reachable(option) && option.getGlobalVisibleRect(place) && drawer.getGlobalVisibleRect(shown) && shown.contains(place.centerX(), place.centerY() + drawn));
		tapAt(place.exactCenterX(), place.exactCenterY() + drawn);
	}

	private static View optionNamed(View root, String name) {
		View text = withText(root, name);
		return text != null && text.getId() == R.id.component_ui_block_grid_menu_option_textview ? (View) text.getParent() : null;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as on a phone
	public void tileOpensItsPageThroughTheLinkRouter() throws Exception {
		openGuide();
		// a tile shows its picture, not only its colour (Jobs' is F39C12)
		View jobs = (View) scrolledTo(withText(top(), "Jobs")).getParent().getParent();
		waitFor(() -> shownColour(jobs) != 0xFFF39C12);
		assertTrue(tap("Jobs"));
		waitFor(() -> topPage() instanceof JobListingPage);
		waitFor(() -> "Jobs".contentEquals(this.<TextView>find(R.id.header_title_textview).getText()));
	}

	@Test
	public void browserAndAppLinksLeaveTheAppAndOtherLinksOpenInApp() throws Exception {
		openGuide();
		tap("All Links");
		waitForTexts("Student Handbook", "Library catalogue", "Learning Portal");
		assertEquals(false, reachable(find(R.id.header_search_button))); // the list offers no search
		tap("Student Handbook");
		assertEquals("https://handbook.campus.test/", started(Intent.ACTION_VIEW).getDataString());
		// an app that is not installed: its fallback page, after the leave-the-app prompt
		tap("Learning Portal");
		String open = this.activity.getString(R.string.app_open_action_open);
		waitFor(() -> dialogTexts() != null && dialogTexts().contains(open));
		assertTrue(tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), open)));
		assertEquals("https://portal.campus.test/", started(Intent.ACTION_VIEW).getDataString());
		tap("Library");
		waitFor(() -> topPage() instanceof CampusLinkDetailsPage);
		WebView web = waitFor(() -> find(R.id.subpage_campus_link_details_webview));
		waitFor(() -> "https://library.campus.test/".equals(shadowOf(web).getLastLoadedUrl()));
	}

	/** job 9: a link to the school's web app (type 5) opens it in the app with her new external session, its token in the rea.user_token header */
	@Test
	public void webAppLinkOpensWithTheSessionToken() throws Exception {
		webService.update("campus_link", 3, "link_type", 5);
		openGuide();
		tap("All Links");
		waitForTexts("Library catalogue");
		tap("Library");
		WebView web = waitFor(() -> find(R.id.subpage_webapp_webview));
		waitFor(() -> "https://library.campus.test/".equals(shadowOf(web).getLastLoadedUrl()));
		java.util.Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
		assertTrue(String.valueOf(headers), headers != null && headers.get("rea.user_token").length() > 0);
	}

	@Test
	public void searchFindsAnEventAndOpensIt() throws Exception {
		openGuide();
		click(R.id.header_search_button);
		type("Book");
		waitForTexts("Book Club", "Book Corner");
		tap("Book Club");
		waitFor(() -> topPage() instanceof EventDetailPage);
		waitForTexts("Book Club");
	}

	@Test
	public void searchWithoutResultsSaysSo() throws Exception {
		openGuide();
		click(R.id.header_search_button);
		// only her own record holds it, and the results leave her out
		type("alice@campus");
		waitForTexts(this.activity.getString(R.string.no_search_results));
		type("Quidditch");
		waitForTexts(this.activity.getString(R.string.no_search_results));
	}

	@Test
	public void mapCategoryListsPlacesAndDirectionsOpenMaps() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		openGuide();
		waitFor(() -> tap("Campus Map"));
		waitForTexts("Buildings", "Food");
		// she starts pulling the open drawer down from Buildings and the system takes the touch back (a call comes in); half a second later the drawer still answers her
		Rect place = new Rect();
		optionNamed(top(), "Buildings").getGlobalVisibleRect(place);
		float y = place.exactCenterY() + (Integer) org.robolectric.util.ReflectionHelpers.callInstanceMethod(find(R.id.locations_vdrawer), "getCurrentYOffset");
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL}) {
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, place.exactCenterX(), action == MotionEvent.ACTION_DOWN ? y : y + 200, 0));
		}
		for (int i = 0; i < 10; i++) {
			idle();
		}
		tapCategory("Food");
		waitForTexts("Student Cafe");
		assertTrue(!texts(top()).contains("Science Hall") && reachable(find(R.id.component_locations_header_edittext)));
		tap("Student Cafe");
		waitForTexts("103 Campus Road");
		tap("103 Campus Road");
		String ok = this.activity.getString(R.string.ok);
		waitFor(() -> dialogTexts() != null && dialogTexts().contains(ok));
		assertTrue(tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ok)));
		assertTrue(started(Intent.ACTION_VIEW).getDataString().startsWith("http://maps.google.com/maps?daddr=45.501,-73.568"));
	}

	/** job 11: the tours link lists the school's tours; a tour opens on the map with its stops; a stop's details show its pictures; one opened full screen shows its caption */
	@Test
	public void tourOpensWithItsStops() throws Exception {
		// Science Hall's tour content has two pictures
		webService.update("campus_poi", 2, "tour_data", stubs.webservice.Json.parse("{\"img_data\":[[\"http://127.0.0.1:18080/image/picture.png\",\"Lobby\"],[\"http://127.0.0.1:18080/image/logo.png\",\"Lab\"]]}"));
		openGuide();
		openTile("campus_tour_list", "");
		waitFor(() -> tap("Welcome Tour"));
		waitForTexts("Main Library", "Science Hall", "Student Cafe");
		// the stop's details show its pictures, each once
		waitFor(() -> tap("Science Hall"));
		waitFor(() -> click(R.id.page_map_popup_open_details_button));
		waitFor(() -> topPage() instanceof CampusPoiSubPage);
		REViewPagerWrapper pictures = waitFor(() -> find(R.id.subpage_campus_poi_tour_header_viewpager));
		waitFor(() -> pictures.getPagesCount() == 2 && reachable(pictures.getPageAt(pictures.getCurrentPageByIndex())));
		// the first picture opened full screen shows its caption under it
		assertTrue(tap(pictures.getPageAt(0)));
		waitForTexts("Lobby");
	}

	@Test
	public void servicesDirectoryFiltersByCategoryAndCalls() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		openGuide();
		tap("Campus Directory");
		waitForTexts("Campus Security", "Health Clinic", "Counselling Centre");
		// Campus Security (no store) opens on its own contacts
		tap("Campus Security");
		waitFor(() -> topPage() instanceof CampusServicePage);
		waitForTexts("24/7 campus security", "555-0199");
		activity.onBackPressed();
		// FIND: the field's hint ("Search in Campus Directory") reads on the header's colour
		waitFor(() -> click(R.id.header_search_button));
		TextView field = waitFor(() -> find(R.id.component_search_bar_search_edittext));
		int header = ((ColorDrawable) find(R.id.component_search_header_container).getBackground()).getColor();
		assertTrue(ColorUtils.calculateContrast(field.getCurrentHintTextColor(), header) >= 3);
		click(R.id.component_search_bar_close_search_button);
		waitFor(() -> click(R.id.header_filter_button));
		waitForTexts("Safety", "Health");
		tap("Health");
		waitForTexts("Health Clinic", "Counselling Centre");
		waitFor(() -> !texts(top()).contains("Campus Security"));
		tap("Health Clinic");
		waitFor(() -> topPage() instanceof CampusServicePage);
		// its own page, with no store's events
		assertFalse(waitForTexts("Nurses and doctors", "555-0150").contains("Career Fair"));
		tap("555-0150");
		assertEquals("tel:555-0150", started(Intent.ACTION_CALL).getDataString());
	}

	@Test
	public void securityButtonListsContactsAndCalls() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		openGuide();
		waitFor(() -> click(R.id.header_security_button));
		waitFor(() -> topPage() instanceof EmergencyContactsSubPage);
		// the services the security link names (101, 102), not the school's others
		assertFalse(waitForTexts("Campus Security", "Health Clinic").contains("Counselling Centre"));
		assertTrue(tap(this.activity.getString(R.string.call_caps) + " 555-0150"));
		assertEquals("tel:555-0150", started(Intent.ACTION_CALL).getDataString());
	}

	/** job 13: an emergency announcement sent while the user is signed in shows as the campus notice once its push arrives */
	@Test
	public void pushedEmergencyAnnouncementShowsTheNotice() throws Exception {
		openGuide();
		// sent after the second the notice before it was read in
		otherDevice("alice@campus.test", "alice123", "POST", "store_announcement/", "{\"school_id\": 1, \"store_id\": 2, \"subject\": \"Fire alarm\", \"message\": \"Leave Science Hall now.\", \"priority\": 0, \"sent_time\": "
				+ (System.currentTimeMillis() / 1000L + 1) + ", \"store_logo_url\": \"https://images.campus.test/store2.png\"}");
		this.activity.getService().onStartCommand(new Intent(REService.INTENT_NAME_PUSH).putExtra("oll_intent_extra_data", "{\"type\": 301}"), 0, 1);
		waitFor(() -> topPage() instanceof EmergencyNotificationSubPage);
		waitForTexts("Fire alarm", this.activity.getString(R.string.close));
		// held Close is its only way out: no header Back or X closes it unread
		assertFalse(reachable(find(R.id.header_back_button)) || reachable(find(R.id.header_close_button)));
		// a hold the system takes back (a call comes in) does not close it: drawn past the hold time, it stays
		View close = find(R.id.subpage_emergency_notification_close_button);
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		close.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		Thread.sleep(2500);
		close.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)));
		settle();
		assertTrue(topPage() instanceof EmergencyNotificationSubPage && close.isShown());
	}

	/** job 38: Home tapped right after sign-in shows the favourites; Home > Add favorite > Reorder: "Events" dragged below "Library" is saved; back in the app, a new Home page lists Library first; a fifth favourite can be added from Home; at the school's maximum of 10 no further one can be added, Home shows all ten and its Add favorite still opens the editor, whose Close closes it */
	@Test
	public void reorderedFavoritesKeepTheirOrder() throws Exception {
		webService.update("app_config", 2, "max_num_user_favorites", 10);
		startBeforeSignIn("alice@campus.test", true);
		// the school's configuration, dropped as the sign-in sets her school, answers after Home's favourites, as in 1 run of 5, and a second after the editor opened
		CompletableFuture<Void> editorOpened = new CompletableFuture<>();
		holdAnswers("app_config", editorOpened, 10);
		click(R.id.subpage_welcome_home_login_button);
		signIn("alice@campus.test", "alice123");
		waitFor(() -> click(R.id.main_view_tab_home));
		String home = waitForTexts("Events", "Library", "Add favorite");
		assertTrue(home.indexOf("Events") < home.indexOf("Library"));
		addFavorite();
		editorOpened.completeOnTimeout(null, 1, TimeUnit.SECONDS);
		// the editor waits for it (it closed itself on its favourites' answer)
		waitForTexts("(2/10)");
		// the editor's list fills the page; its search field shows over the header once FIND is tapped
		assertTrue(find(R.id.subpage_my_favorites_draglistview).getHeight() > top().getHeight() * 3 / 4 && find(R.id.component_search_bar_search_edittext) == null);
		click(R.id.header_search_button);
		waitFor(() -> reachable(find(R.id.component_search_bar_search_edittext)) && click(R.id.component_search_bar_close_search_button));
		waitFor(() -> tap("Reorder"));
		drag("Events", "Library");
		waitFor(() -> this.webService.requestCount("PUT", "user_favorite") == 1 && find(R.id.subpage_my_favorites_close_button).isEnabled());
		click(R.id.subpage_my_favorites_close_button);
		leaveAndReturn();
		waitFor(() -> topPage() instanceof HomePage && click(R.id.main_view_tab_campus));
		waitFor(() -> !(topPage() instanceof HomePage) && click(R.id.main_view_tab_home));
		home = waitForTexts("Library", "Events");
		assertTrue(home, home.indexOf("Library") < home.indexOf("Events"));
		// with four favourites Home still offers Add favorite (on the favourites' next page): a fifth added there shows on Home
		addFavorite();
		star("Campus Map");
		star("Stores & Deals");
		waitFor(() -> this.webService.requestCount("POST", "user_favorite") == 2 && click(R.id.subpage_my_favorites_close_button));
		waitFor(() -> topPage() instanceof HomePage);
		waitForTexts("Campus Map", "Stores & Deals");
		// the favourites' page dots show below them
		assertTrue(find(R.id.component_view_pager_wrapper_tablayout).getGlobalVisibleRect(new Rect()));
		swipePager();
		addFavorite();
		star("Clubs");
		waitFor(() -> this.webService.requestCount("POST", "user_favorite") == 3 && click(R.id.subpage_my_favorites_close_button));
		waitForTexts("Clubs", "Add favorite");
		// five more reach the school's maximum of 10: the rows left offer no star; Home's last page shows the ninth and tenth beside Add favorite, which still opens the editor
		addFavorite();
		for (String name : new String[] {"Jobs", "Campus Security", "Learning Portal", "All Links", "Campus Directory"}) {
			star(name);
		}
		waitForTexts("(10/10)");
		assertFalse(tap(starOf("Enrollment")));
		waitFor(() -> this.webService.requestCount("POST", "user_favorite") == 8 && click(R.id.subpage_my_favorites_close_button));
		waitFor(() -> topPage() instanceof HomePage);
		swipePager();
		waitForTexts("All Links", "Campus Directory", "Add favorite");
		addFavorite();
		waitForTexts("(10/10)");
		// opened with nothing saved, the editor's Close shows its word and closes it
		assertTrue(tap("Close"));
		waitFor(() -> topPage() instanceof HomePage);
	}

	/** taps Home's Add favorite tile: the favourites editor opens */
	private void addFavorite() throws Exception {
		View add = waitFor(() -> withText(top(), "Add favorite"));
		while (add.findViewById(R.id.component_ui_block_user_favorite_overlay_button) == null) {
			add = (View) add.getParent();
		}
		assertTrue(tap(add.findViewById(R.id.component_ui_block_user_favorite_overlay_button)));
		waitFor(() -> topPage() instanceof EditFavoritesSubPage);
	}

	/** taps the star of the editor's row with that name */
	private void star(String name) throws Exception {
		assertTrue(tap(starOf(name)));
	}

	/** the star of the editor's row with that name, the list scrolled on to it first */
	private View starOf(String name) throws Exception {
		View row = row(waitFor(() -> {
			View shown = withText(top(), name);
			if (shown == null) {
				swipe();
			}
			return shown;
		}));
		return row.findViewById(R.id.component_favorite_list_item_body_star_container);
	}

	/** a finger swipes Home's favourites from right to left, on to their next page */
	private void swipePager() {
		View pager = withClass(top(), androidx.viewpager.widget.ViewPager.class);
		float y = pager.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y, 0));
		for (int step = 1; step <= 10; step++) {
			idle();
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.9f - step * 0.08f), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y, 0));
	}

	/** a finger on the handle of the favourite row with that name moves it down over the lower half of the other row and lifts */
	private void drag(String name, String onto) throws Exception {
		View list = find(R.id.subpage_my_favorites_draglistview);
		View handle = waitFor(() -> {
			View shown = row(withText(top(), name)).findViewById(R.id.component_favorite_list_item_body_handle);
			return shown.isShown() && shown.getHeight() > 0 ? shown : null;
		});
		View target = row(withText(top(), onto));
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		int[] from = new int[2];
		handle.getLocationOnScreen(from);
		int[] to = new int[2];
		target.getLocationOnScreen(to);
		float x = from[0] - at[0] + handle.getWidth() / 2f;
		float y = from[1] - at[1] + handle.getHeight() / 2f;
		float endY = to[1] - at[1] + target.getHeight() * 0.75f;
		long down = SystemClock.uptimeMillis();
		assertTrue(list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0)));
		for (int step = 1; step <= 10; step++) {
			idle();
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y + (endY - y) * step / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, endY, 0));
	}

	/** the row of the drag list that holds the view */
	private static View row(View view) {
		return view.getParent() instanceof androidx.recyclerview.widget.RecyclerView ? view : row((View) view.getParent());
	}
}
