package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.jalladex.view.attendance.ItemRatingPage;
import com.jalladex.view.attendance.QrScanPage;
import com.jalladex.view.attendance.QrScanResultPage;
import com.jalladex.view.campuslinks.CampusLinkListPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.oohlalamobiledsu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 20-22: QR and deep-link check-in, forced rating of attended items, my activities. The tiles are opened through
 * the router (CampusLinkListPage.openLink) as a campus-guide tile tap does (the seed's
 * guide has no tile with these links).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInJobsTest extends JApp {

	/** job 20: the QR tile's camera reads ea$CODE of an event; the success screen names the event */
	@Test
	public void scannedEventCodeChecksIn() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		scan("https://campus.test/checkin?ea$CF-2026");
		waitForTexts("Checked in to Career Fair");
		assertEquals(R.drawable.ic_all_set, qrResultIcon());
	}

	/** job 20, harmless mistakes: a QR code of no event, then one that is only a marker, shows the failure screen; closed, the camera reads the next code */
	@Test
	public void wrongQrCodeShowsFailure() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		scan("ea$NO-SUCH-CODE");
		waitForTexts("Could not read the QR code. Please try again.");
		assertEquals(R.drawable.ic_failed, qrResultIcon());
		click(R.id.subpage_qr_scanning_result_close_button);
		waitFor(() -> topPage() instanceof QrScanPage);
		scan("sp$");
		waitForTexts("Could not read the QR code. Please try again.");
		click(R.id.subpage_qr_scanning_result_close_button);
		scan("ea$CF-2026");
		waitForTexts("Checked in to Career Fair");
	}

	/** job 21: an attended event that is over asks for a rating when the app comes back to the foreground; the third star and Submit store 60 and close it */
	@Test
	public void attendedEventAsksForRatingOnReturn() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		openTile("check_in_campus_event", "{\"attend_verification_data\": \"SST-2026\"}");
		waitForTexts("Checked in to Study Skills Talk");
		click(R.id.subpage_qr_scanning_result_close_button);
		leaveAndReturn();
		waitFor(() -> topPage() instanceof ItemRatingPage);
		waitForTexts("Study Skills Talk", "Submit");
		tapStar(find(R.id.subpage_item_rating_ratingbar), 3);
		assertTrue(click(R.id.subpage_item_rating_submit_button));
		waitFor(() -> topPage() instanceof CampusGuidePage);
		assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
		assertTrue(otherDevice("alice@campus.test", "alice123", "GET", "event/5", null).matches("(?s).*\"user_rating_percent\": ?60\\b.*"));
	}

	/** job 22 (and job 20 by deep link): a check-in link's attendance is listed first in My activities, beside older ones; the Events filter leaves out the service visit */
	@Test
	public void checkInListedInMyActivitiesAndFiltered() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		openTile("check_in_campus_event", "{\"attend_verification_data\": \"CF-2026\"}");
		waitForTexts("Checked in to Career Fair");
		click(R.id.subpage_qr_scanning_result_close_button);
		openTile("my_activities", "");
		String all = waitForTexts("Career Fair", "Welcome Week Party", "Dr. Grey");
		assertTrue(all, all.indexOf("Career Fair") < all.indexOf("Dr. Grey"));
		click(R.id.header_filter_button);
		waitFor(() -> tap("Events"));
		String events = waitFor(() -> {
			String t = texts(top());
			return !t.contains("Dr. Grey") && t.contains("Career Fair") && t.contains("Welcome Week Party") ? t : null;
		});
		assertTrue(events, events.indexOf("Career Fair") < events.indexOf("Welcome Week Party"));
	}

	/** opens the QR tile (in_app://camera_qr) once the camera is not open yet and shows the camera a QR code holding text */
	private void scan(String text) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		if (!(topPage() instanceof QrScanPage)) {
			openTile("camera_qr", "");
		}
		QRCodeReaderView camera = waitFor(() -> topPage() instanceof QrScanPage ? withClass(top(), QRCodeReaderView.class) : null);
		showQrCode(camera, text);
		waitFor(() -> topPage() instanceof QrScanResultPage);
	}
}
