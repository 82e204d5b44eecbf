package com.dravizo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.dravizo.R;

import com.dravizo.view.page.attendance.QRScanningResultSubPage;
import com.dravizo.view.page.attendance.QRScanningSubPage;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.campaign.SchoolCampaignDetailsSubPage;
import com.dravizo.view.page.campaign.SchoolCampaignsSubPage;
import com.dravizo.view.page.campusdirectory.CampusDealsListSubPage;
import com.dravizo.view.page.campusdirectory.CampusServiceSubPage;
import com.dravizo.view.page.campusdirectory.CampusServicesSubPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.events.EventsSubPage;
import com.dravizo.view.page.events.MyUpcomingEventsSubPage;
import com.dravizo.view.page.joblisting.JobListingDetailsSubPage;
import com.dravizo.view.page.joblisting.JobListingSubPage;
import com.dravizo.view.page.store.DealDetailSubPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 32-38: stores and deals, services and advisors, campus events, jobs, campaigns, QR check-in, ratings and my activities. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest extends DApp {

	/** job 32: the deals tile lists the deals; a deal shows its description and validity */
	@Test
	public void dealsTileListsDealsAndOpensOne() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTile("deal_store_list", "");
		CampusDealsListSubPage deals = waitForTopPage(CampusDealsListSubPage.class);
		waitForText(deals.getView(), "10% off textbooks");
		clickRow(deals.getView(), "2-for-1 lattes");
		DealDetailSubPage deal = waitForTopPage(DealDetailSubPage.class);
		waitForText(deal.getView(), "Every Monday morning");
		waitForText(deal.getView(), seedDate(1799592000L, "MMM d"));
	}

	/** job 34: the Events tile lists the events; an event names its host; "Add to calendar" on one puts it under My upcoming events */
	@Test
	public void eventAddedToScheduleShowsUnderUpcomingEvents() throws Exception {
		// an event the school adds through the service with the Hiking Club's store_id, no store_name
		JSONObject added = new JSONObject(otherDevice("bob@campus.test", "bob123", "GET", "event/3", null)).put("title", "Trail Night").put("store_id", 4);
		added.remove("store_name");
		otherDevice("bob@campus.test", "bob123", "POST", "event/", added.toString());
		// the Career Fair is still to come, whatever the day (an event that has begun gets no reminder, one that has ended no place under upcoming events): it starts in a day
		long start = System.currentTimeMillis() / 1000L + 86400;
		webService.update("event", 2, "start", start);
		webService.update("event", 2, "end", start + 7200);
		startSignedIn("alice@campus.test", "alice123");
		waitFor(() -> tap("Events"));
		EventsSubPage events = waitForTopPage(EventsSubPage.class);
		waitForText(events.getView(), "Book Club");
		// it names its host
		clickRow(events.getView(), "Trail Night");
		assertTrue(waitForTexts("Hosted by", "Hiking Club").contains("Hosted by\nHiking Club\n"));
		activity.onBackPressed();
		clickRow(events.getView(), "Career Fair");
		EventDetailsSubPage details = waitForTopPage(EventDetailsSubPage.class);
		// the event is loaded before its button acts
		waitForText(details.getView(), "Career Fair - everyone welcome.");
		clickText(details.getView(), "Add to calendar");
		// added: the page offers removing it instead
		waitFor(() -> find(R.id.header_context_button));
		openTile("my_upcoming_events", "");
		MyUpcomingEventsSubPage upcoming = waitForTopPage(MyUpcomingEventsSubPage.class);
		waitForText(upcoming.getView(), "Career Fair");
		assertNull(findText(upcoming.getView(), "Book Club"));
		// its reminder is set; taken off the schedule from its page (⋯ › YES), it leaves no alarm
		assertNotNull(reminder("Career Fair"));
		clickRow(upcoming.getView(), "Career Fair");
		EventDetailsSubPage again = waitForTopPage(EventDetailsSubPage.class);
		waitFor(() -> click(R.id.header_context_button));
		waitFor(() -> tapInDialog("YES"));
		waitForText(again.getView(), "Add to calendar");
		assertNull(reminder("Career Fair"));
	}

	/** job 33: the services tile lists the campus services; each opens on its own page */
	@Test
	public void servicesTileListsServicesAndOpensOne() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTile("campus_service_list", "");
		CampusServicesSubPage services = waitForTopPage(CampusServicesSubPage.class);
		// Campus Security (no store) opens on its own contacts
		clickRow(services.getView(), "Campus Security");
		waitForText(waitForTopPage(CampusServiceSubPage.class).getView(), "555-0199");
		activity.onBackPressed();
		clickRow(waitForTopPage(CampusServicesSubPage.class).getView(), "Health Clinic");
		CampusServiceSubPage service = waitForTopPage(CampusServiceSubPage.class);
		// the clinic's own page (it has no store), with no store's events
		waitForText(service.getView(), "Nurses and doctors");
		assertNull(findText(service.getView(), "Career Fair"));
	}

	/** job 35: the jobs tile (signed in) lists the job offers, with no dead search row; one shows how to apply */
	@Test
	public void jobsTileListsOffersAndOpensOne() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTile("job_list", "");
		JobListingSubPage jobs = waitForTopPage(JobListingSubPage.class);
		waitForText(jobs.getView(), "Library assistant");
		// the page searches through its filter page: no search row (field, X, Cancel) under the list
		assertNull(findText(jobs.getView(), "Cancel"));
		// FIND opens the filter page, whose search field says what it is for
		tap(jobs.getView().findViewById(R.id.header_search_button));
		EditText keywords = waitFor(() -> find(R.id.subpage_joblisting_filter_search_edittext));
		assertEquals(activity.getString(R.string.search), String.valueOf(keywords.getHint()));
		activity.onBackPressed();
		clickRow(jobs.getView(), "Barista (part time)");
		JobListingDetailsSubPage job = waitForTopPage(JobListingDetailsSubPage.class);
		waitForText(job.getView(), "Send your resume by e-mail.");
		assertNotNull(findText(job.getView(), "Morning shifts, 10h a week."));
	}

	/** job 36: the campaigns tile lists the campaigns; one shows its description */
	@Test
	public void campaignsTileListsCampaignsAndOpensOne() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTile("campaign_list", "");
		SchoolCampaignsSubPage campaigns = waitForTopPage(SchoolCampaignsSubPage.class);
		waitForText(campaigns.getView(), "Fitness Month");
		clickRow(campaigns.getView(), "Green Campus");
		SchoolCampaignDetailsSubPage campaign = waitForTopPage(SchoolCampaignDetailsSubPage.class);
		waitForText(campaign.getView(), "Recycle and win");
	}

	/** job 37: the guide's header QR button opens the camera; a scanned ea$ code of an event checks in: the success screen names it */
	@Test
	public void scannedEventCodeChecksIn() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		scan("https://campus.test/checkin?ea$CF-2026");
		waitForTexts("Checked in to Career Fair");
		assertEquals(R.drawable.ic_scansuccess, qrResultIcon());
	}

	/** job 37, harmless mistakes: a QR code of no event, then one that is only a marker, shows the failure screen; closed, the camera reads again */
	@Test
	public void wrongQrCodeShowsFailure() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		scan("ea$NO-SUCH-CODE");
		waitForTexts("Could not read the QR code. Please try again.");
		assertEquals(R.drawable.ic_scanfail, qrResultIcon());
		click(R.id.subpage_qr_scanning_result_close_button);
		scan("sp$");
		waitForTexts("Could not read the QR code. Please try again.");
		click(R.id.subpage_qr_scanning_result_close_button);
		scan("ea$CF-2026");
		waitForTexts("Checked in to Career Fair");
	}

	/** job 38: checked in to an event that is over, the next launch asks for a rating; the third star submitted stores 60, My activities lists it beside the older one */
	@Test
	public void attendedEventRatedAndListedInMyActivities() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		scan("ea$SST-2026");
		waitForTexts("Checked in to Study Skills Talk");
		relaunch();
		waitForTopPage(RatingSubPage.class);
		waitForTexts("Study Skills Talk", "Submit rating");
		tapStar(find(R.id.subpage_item_rating_ratingbar), 3);
		assertTrue(click(R.id.subpage_item_rating_submit_button));
		waitFor(() -> !(topPage() instanceof RatingSubPage));
		assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
		assertTrue(otherDevice("alice@campus.test", "alice123", "GET", "event/5", null).matches("(?s).*\"user_rating_percent\": ?60\\b.*"));
		this.activity.onBackPressed(); // the event's page, over the tab bar
		waitFor(() -> click(R.id.main_view_tab_profile));
		waitFor(() -> tap("My activities"));
		String activities = waitForTexts("Study Skills Talk", "Welcome Week Party");
		assertTrue(activities, activities.indexOf("Study Skills Talk") < activities.indexOf("Welcome Week Party"));
	}

	/** taps the header QR button (once the camera is not open yet) and shows the camera a QR code holding text, as an NV21 preview frame */
	private void scan(String text) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		if (!(topPage() instanceof QRScanningSubPage)) {
			waitFor(() -> click(R.id.header_qr_button));
		}
		QRCodeReaderView camera = waitFor(() -> {
			ViewGroup wrapper = topPage() instanceof QRScanningSubPage ? find(R.id.subpage_scan_event_attendance_qr_code_reader_view_wrapper) : null;
			return wrapper != null && wrapper.getChildAt(0) instanceof QRCodeReaderView ? wrapper.getChildAt(0) : null;
		});
		showQrCode(camera, text);
		waitFor(() -> topPage() instanceof QRScanningResultSubPage);
	}
}
