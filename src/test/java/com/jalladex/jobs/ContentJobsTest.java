package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Layout;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.controller.service.REService;
import com.jalladex.view.campuslinks.BookstoreSubPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.schedule.SchedulePage;
import com.jalladex.view.store.StoreHomePage;
import com.oohlalamobiledsu.R;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 14-19: campus announcements, events, stores and deals, campaigns, job listings, bookstore. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest extends JApp {

	/** job 15: the Events tile lists the campus events; an event names its host; Add to calendar puts one in the user's schedule */
	@Test
	public void eventAddedToCalendar() throws Exception {
		// an event the school adds through the service with the Hiking Club's store_id, no store_name
		JSONObject added = new JSONObject(otherDevice("bob@campus.test", "bob123", "GET", "event/3", null)).put("title", "Trail Night").put("store_id", 4);
		added.remove("store_name");
		otherDevice("bob@campus.test", "bob123", "POST", "event/", added.toString());
		// the Career Fair is still to come, whatever the day (an event that has begun offers no reminder): it starts in a day
		long start = System.currentTimeMillis() / 1000L + 86400;
		webService.update("event", 2, "start", start);
		webService.update("event", 2, "end", start + 7200);
		startOnGuide();
		waitFor(() -> tap("Events"));
		waitForTexts("Welcome Week Party", "Career Fair", "Book Club");
		waitFor(() -> tap("Trail Night"));
		assertTrue(waitForTexts("Hosted by", "Hiking Club").contains("Hosted by\nHiking Club\n"));
		activity.onBackPressed();
		waitFor(() -> tap("Career Fair"));
		waitForTexts("Career Fair", "Science Hall", "Add to calendar");
		// its host, Book Corner
		assertTrue(waitForTexts("Hosted by", "Book Corner").contains("Hosted by\nBook Corner\n"));
		assertFalse(otherDevice("alice@campus.test", "alice123", "GET", "user_event/", null).contains("Career Fair"));
		tap("Add to calendar");
		// the page turns to the scheduled event: no more button, a reminder to set
		waitFor(() -> !texts(top()).contains("Add to calendar") && texts(top()).contains("At the time of the event"));
		assertTrue(otherDevice("alice@campus.test", "alice123", "GET", "user_event/", null).contains("Career Fair"));
		// back on the guide, the schedule tile: the event is listed under its day
		activity.onBackPressed();
		activity.onBackPressed();
		openTile("timetable", "");
		RecyclerView days = waitFor(() -> topPage() instanceof SchedulePage ? find(R.id.schedule_page_days_recycler_view) : null);
		// read before each scroll: the event, a day on, can be listed on the first screen, its header above it
		String list = waitFor(() -> {
			if (texts(top()).contains("Career Fair")) {
				return texts(top());
			}
			days.scrollBy(0, days.getHeight() / 4);
			return null;
		});
		Matcher headers = Pattern.compile("(?m)^\\w+day, \\w+ \\d+$").matcher(list.substring(0, list.indexOf("Career Fair")));
		String day = null;
		while (headers.find()) {
			day = headers.group();
		}
		assertEquals(list, DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.US).format(Instant.ofEpochSecond(start).atZone(ZoneId.systemDefault())), day);
	}

	/** job 16: the stores link lists the stores, a search keeps the matching one; the deals link lists the deals; a deal shows "until ..."; its store is followed: the button goes and the club's wall offers New post */
	@Test
	public void dealUntilAndStoreFollowed() throws Exception {
		startOnGuide();
		// the Stores & Deals tile lists the school's shops (its first category, as the app reads the tile's categories)
		openTile("store_list", "{\"category_ids\": [1, 2]}");
		waitForTexts("Campus Coffee", "Book Corner");
		// FIND, and what the user types keeps only the matching store
		click(R.id.header_search_button);
		type("Corner");
		waitFor(() -> !texts(top()).contains("Campus Coffee"));
		waitFor(() -> tap("Book Corner"));
		waitFor(() -> topPage() instanceof StoreHomePage);
		waitForTexts("Book Corner", "2 Campus Road");
		activity.onBackPressed();
		// back closes the search, then leaves the list
		activity.onBackPressed();
		activity.onBackPressed();
		openTile("deal_store_list", "");
		waitForTexts("2-for-1 lattes", "10% off textbooks", "Free cookie Fridays");
		waitFor(() -> tap("Free cookie Fridays"));
		waitForTexts("A cookie with any coffee", "Until " + seedDate(1801051200L, "MMM d"));
		waitFor(() -> tap("Campus Coffee"));
		waitFor(() -> topPage() instanceof StoreHomePage);
		waitForTexts("Campus Coffee", "Join club");
		tap("Join club");
		// the member's page: no Join club, the club's wall offers New post
		waitFor(() -> !texts(top()).contains("Join club") && reachable(find(R.id.page_wall_social_group_post_header_new_message_button)));
		assertTrue(new org.json.JSONObject(otherDevice("alice@campus.test", "alice123", "GET", "group/3", null)).getBoolean("is_member"));
	}

	/** job 17: the campaigns link lists the school's campaigns; a row shows its detail */
	@Test
	public void campaignListOpensDetail() throws Exception {
		startOnGuide();
		openTile("campaign_list", "");
		waitForTexts("Green Campus", "Fitness Month");
		waitFor(() -> tap("Fitness Month"));
		waitForTexts("Move more in March");
	}

	/** job 17: a guide tile opens its article on Resource details, each line of its text drawn whole inside the text view */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured and laid out as on a phone
	public void articleTileShowsEveryLine() throws Exception {
		startOnGuide();
		openTile("view_resource", "{\"id\": 2}");
		TextView text = waitFor(() -> {
			TextView shown = containing(top(), "Your first week");
			return shown != null && !shown.isLayoutRequested() ? shown : null;
		});
		Layout lines = text.getLayout();
		int last = lines.getLineCount() - 1;
		assertTrue(last + 1 + " lines, the last drawn down to " + (text.getTotalPaddingTop() + lines.getLineBottom(last)) + " in a view of " + text.getHeight(),
				last > 0 && text.getTotalPaddingTop() + lines.getLineBottom(last) <= text.getHeight() - text.getTotalPaddingBottom());
	}

	/** job 18: the Jobs tile lists the job offers; a keyword keeps the matching one, which shows how to apply */
	@Test
	public void jobKeywordFiltersList() throws Exception {
		startOnGuide();
		waitFor(() -> tap("Jobs"));
		waitForTexts("Barista (part time)", "Library assistant");
		click(R.id.header_search_button);
		assertEquals(activity.getString(R.string.search), String.valueOf(((TextView) find(R.id.component_search_bar_search_edittext)).getHint()));
		type("barista");
		waitFor(() -> !texts(top()).contains("Library assistant"));
		waitFor(() -> tap("Barista (part time)"));
		waitForTexts("Send your resume by e-mail.");
	}

	/** job 19: the bookstore link asks for one of the user's terms, then opens that term's book list, the bookstore form posted with her courses of that term */
	@Test
	@Config(shadows = PostingWebView.class)
	public void bookstoreTermPickerOpensBookList() throws Exception {
		startOnGuide();
		openTile("int_follett_bookstore", "");
		waitFor(() -> dialogTexts() != null && dialogTexts().contains("Fall 2026 classes"));
		ListView terms = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		tap(withText(terms, "Fall 2026 classes"));
		// the term's book list: the bookstore form of that term (served by the stand-in), posted in the page's web view
		waitFor(() -> topPage() instanceof BookstoreSubPage && webService.requestCount("GET", "follett_bookstore") == 1);
		// the classes of that term that her course list shows
		waitFor(() -> "https://bookstore.campus.test/ courses=CHE201,HIS110".equals(PostingWebView.posted));
		for (int i = 0; i < 20; i++) {
			idle();
		}
		// a bookstore that cannot be had closes the page
		assertTrue(topPage() instanceof BookstoreSubPage);
		assertTrue(find(R.id.subpage_webapp_webview) instanceof WebView);
	}

	/** job 19: bob's term picker offers his terms, the one he made by adding a class under a new term name (job 26) too, none that alice made */
	@Test
	public void bookstoreTermPickerOffersOnlyMyTerms() throws Exception {
		// his school's SIS brings no schedule: he adds his classes himself
		webService.update("integration_data", 1, "has_course_data", false);
		startSignedIn("bob@campus.test", "bob123", true);
		// Schedule FAB › New class › "CHE201" › its term CHE201-A, a name bob has no term of › Section A
		openTile("timetable", "");
		waitFor(() -> topPage() instanceof SchedulePage);
		newClass("CHE201", "Organic Chemistry");
		waitFor(() -> tapInDialog("CHE201-A"));
		waitFor(() -> tap("Lecture - Section A"));
		waitFor(() -> tapInDialog("Yes"));
		waitFor(() -> otherDevice("bob@campus.test", "bob123", "GET", "school_course/3", null).contains("\"added_user_id\":2"));
		while (!(topPage() instanceof SchedulePage)) {
			waitFor(() -> click(R.id.header_back_button));
		}
		// the app has stored his class once his schedule shows it: he scrolls the days to it before he leaves
		RecyclerView days = find(R.id.schedule_page_days_recycler_view);
		waitFor(() -> {
			days.scrollBy(0, days.canScrollVertically(1) ? days.getHeight() / 2 : -1000000);
			return texts(top()).contains("CHE201");
		});
		activity.onBackPressed();
		openTile("int_follett_bookstore", "");
		String terms = waitFor(() -> dialogTexts() != null && dialogTexts().contains("Fall 2026") ? dialogTexts() : null);
		// the picker opens again only 300 ms after its dialog showed, a wait on this test's looper that ends with it: they pass before the checks, so that the next test's picker opens however these end
		for (int i = 0; i < 10; i++) {
			idle();
		}
		assertTrue(terms, terms.contains("CHE201-A"));
		assertFalse(terms, terms.contains("Fall 2026 classes"));
	}

	/** a web view that keeps the last form posted in it, as the site it goes to receives it */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		static String posted;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			posted = url + " " + new String(postData, java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** a harmless mistake: a resource link to an article that was removed closes its page and says so */
	@Test
	public void removedArticleLinkSaysNoLongerAvailable() throws Exception {
		startOnGuide();
		openTile("view_resource", "{\"id\": 99}");
		waitFor(() -> "This content is no longer available.".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> topPage() instanceof CampusGuidePage);
	}

	/** job 14: two new campus announcements of one second are pushed: the guide's announcements badge goes up, the list shows them first, the later one on top, and once read the badge goes */
	@Test
	public void pushedAnnouncementRaisesBadgeAndIsListed() throws Exception {
		startOnGuide();
		TextView counter = waitFor(() -> find(R.id.header_campus_guide_announcements_counter_textview));
		String before = waitFor(() -> counter.isShown() ? counter.getText().toString() : null);
		// posted without a time: the server stamps it sent now; a second one follows in the same second
		String sent = otherDevice("alice@campus.test", "alice123", "POST", "store_announcement/", "{\"school_id\": 1, \"store_id\": 2, \"subject\": \"Library closed\", \"message\": \"Closed for inventory on Friday.\", \"priority\": 2, "
				+ "\"store_logo_url\": \"https://images.campus.test/store2.png\"}");
		otherDevice("alice@campus.test", "alice123", "POST", "store_announcement/", "{\"school_id\": 1, \"store_id\": 2, \"subject\": \"Library reopens\", \"message\": \"Open again on Monday.\", \"priority\": 2, "
				+ "\"sent_time\": " + new JSONObject(sent).getLong("sent_time") + ", \"store_logo_url\": \"https://images.campus.test/store2.png\"}");
		Intent push = new Intent(REService.INTENT_NAME_PUSH).putExtra("oll_intent_extra_data", "{\"type\": 301}");
		activity.getService().onStartCommand(push, 0, 1);
		waitFor(() -> String.valueOf(Integer.parseInt(before) + 2).equals(counter.getText().toString()));
		click(R.id.header_campus_guide_announcements_button);
		String list = waitForTexts("Library reopens", "Library closed", "Closed for inventory on Friday.", "New menu");
		assertTrue(list, list.indexOf("Library reopens") < list.indexOf("Library closed") && list.indexOf("Library closed") < list.indexOf("New menu"));
		activity.onBackPressed();
		waitFor(() -> !counter.isShown());
	}

	/** job 14: an announcement added without a logo lists in the centre and the header's list beside the others */
	@Test
	public void announcementWithoutLogoIsListed() throws Exception {
		otherDevice("alice@campus.test", "alice123", "POST", "store_announcement/", "{\"school_id\": 1, \"store_id\": 2, \"subject\": \"Lost and found\", \"message\": \"Ask at the desk.\", \"priority\": 2}");
		startOnGuide();
		waitFor(() -> click(R.id.header_campus_guide_announcements_button));
		waitForTexts("Lost and found", "New menu", "Buy-back week");
		activity.onBackPressed();
		waitFor(() -> click(R.id.main_view_tab_notifications));
		waitForTexts("Lost and found", "New menu", "Buy-back week");
	}

	/** alice signed in, on the campus guide */
	private void startOnGuide() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		waitFor(() -> topPage() instanceof CampusGuidePage);
	}
}
