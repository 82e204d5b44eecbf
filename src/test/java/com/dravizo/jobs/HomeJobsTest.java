package com.dravizo.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.view.page.campusguide.EmergencyNotificationSubPage;
import com.dravizo.view.page.events.EventsSubPage;
import com.dravizo.view.page.home.favorites.UserFavoritesEditSubPage;
import com.dravizo.view.page.inbox.NotificationCenterPage;
import com.dravizo.view.page.schedule.subpage.courses.details.SchoolCourseHomeSubPage;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D's jobs B: the home dashboard and its favourites */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends DApp {

	/** job 7: the Home tab lists favourites (their names, no Open over them), due dates, courses and unread notifications; a favourite opens its page, a course row the course, "View all" the notifications */
	@Test
	public void homeDashboardOpensCourseAndNotifications() throws Exception {
		// her Lab report due is still to come, whatever the day (the home lists the due dates to come): it is due in a day
		long due = System.currentTimeMillis() / 1000L + 86400;
		webService.update("user_event", 3, "start", due);
		webService.update("user_event", 3, "end", due + 3600);
		startSignedIn("alice@campus.test", "alice123");
		waitFor(() -> click(R.id.main_view_tab_home));
		View favorites = waitFor(() -> find(R.id.component_ui_block_user_favorites_view_pager));
		waitForText(favorites, "Events");
		assertNull(texts(top()), containing(top(), "Open"));
		clickText(favorites, "Events");
		waitForTopPage(EventsSubPage.class);
		this.activity.onBackPressed();
		// the user reads the top of the dashboard, then scrolls down to the notifications
		waitForTexts("Favorites", "Lab report due", "Calculus I", "Introduction to Biology");
		waitForTexts("Bob liked your post", "Carol sent you a friend request");
		tap("Calculus I");
		waitForTopPage(SchoolCourseHomeSubPage.class);
		this.activity.onBackPressed();
		waitForTexts("Unread notifications");
		View section = findText(top(), "Unread notifications");
		tap(((View) section.getParent()).findViewById(R.id.component_ui_block_list_section_title_action_text_button));
		waitForTopPage(NotificationCenterPage.class);
	}

	/** job 7 on a slow network: the campus security service comes only once she has scrolled the Home tab; its button then takes the header's right side, and the search box leaves it as much room as the scan button has on the left */
	@Test
	public void lateSecurityButtonGetsRoomBesideSearchBox() throws Exception {
		start();
		CompletableFuture<Void> scrolled = new CompletableFuture<>();
		holdAnswers("school_service/101", scrolled, 60);
		waitFor(() -> click(R.id.subpage_onboarding_home_login_button));
		signIn("alice@campus.test", "alice123");
		waitFor(() -> topPage() instanceof EmergencyNotificationSubPage);
		holdEmergencyAlertClose();
		waitFor(() -> click(R.id.main_view_tab_home));
		waitForTexts("Favorites");
		swipe();
		ViewGroup.MarginLayoutParams searchBox = (ViewGroup.MarginLayoutParams) find(R.id.component_home_page_header_search_box_container).getLayoutParams();
		waitFor(() -> searchBox.leftMargin > searchBox.rightMargin);
		settle();
		scrolled.complete(null);
		waitFor(() -> searchBox.leftMargin == searchBox.rightMargin);
	}

	/** job 8: Favorites -> Edit: star "Campus Map", "Stores & Deals" and "Clubs", unstar "Events" -> after a relaunch the home favourites are Library, Campus Map, Stores & Deals and Clubs, the page dots below them tell of Add favorite's second page */
	@Test
	public void editedFavoritesPersistAfterRelaunch() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		waitFor(() -> click(R.id.main_view_tab_home));
		waitForTexts("Favorites", "Edit");
		tap("Edit");
		// the first time, a welcome message opens over the edit page: the user closes it
		waitFor(() -> click(R.id.subpage_user_favorite_message_close_button));
		waitForTopPage(UserFavoritesEditSubPage.class);
		waitForTexts("Events", "Library", "Campus Map");
		star("Campus Map");
		waitFor(() -> find(R.id.subpage_my_favorites_close_button).isEnabled() && this.webService.requestCount("POST", "user_favorite") == 1);
		star("Stores & Deals");
		waitFor(() -> find(R.id.subpage_my_favorites_close_button).isEnabled() && this.webService.requestCount("POST", "user_favorite") == 2);
		star("Clubs");
		waitFor(() -> find(R.id.subpage_my_favorites_close_button).isEnabled() && this.webService.requestCount("POST", "user_favorite") == 3);
		star("Events");
		waitFor(() -> find(R.id.subpage_my_favorites_close_button).isEnabled() && this.webService.requestCount("DELETE", "user_favorite") == 1);
		relaunch();
		waitFor(() -> click(R.id.main_view_tab_home));
		waitForTexts("Favorites", "Library", "Campus Map", "Clubs");
		// the favourites' first page (four, Add favorite on the second); its page dots laid out below it, on the screen
		View favorites = find(R.id.component_ui_block_user_favorites_view_pager);
		assertFalse(texts(favorites), texts(favorites).contains("Events"));
		waitFor(() -> {
			View dots = find(R.id.component_ui_block_user_favorites_view_pager).findViewById(R.id.component_view_pager_wrapper_tablayout);
			return dots.isShown() && dots.getGlobalVisibleRect(new Rect());
		});
	}

	/** taps the star of the favourite row showing that name (again, as a user does, when the list was laid out anew under the finger) */
	private void star(String name) throws Exception {
		waitFor(() -> {
			View row = findText(top(), name);
			while (row != null && row.findViewById(R.id.component_favorite_list_item_body_star_container) == null) {
				row = (View) row.getParent();
			}
			return row != null && tap(row.findViewById(R.id.component_favorite_list_item_body_star_container));
		});
		idle();
	}
}
