/*
 * Robolectric tests that drive the signed-in app through the campus map and the campus tours, the
 * way a user taps and types. The first test fakes a GPS fix and checks the camera target and user
 * position on the map after a search. The second test adds two pictures to Science Hall's tour
 * data before launch. It then follows a tour to the directions intent and the stop's picture
 * pager. The map helper turns the fragment's asynchronous map callback into a value the tests can
 * poll.
 */
package com.dravizo.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.view.page.challenges.CampusToursSubPage;
import com.dravizo.view.page.locations.LocationsHomeSubPage;
import com.dravizo.view.page.map.CampusPOISubPage;
import com.dravizo.view.page.map.CampusTourSubPage;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D's jobs C: the campus map, places and tours */
@RunWith(RobolectricTestRunner.class)
public class MapsJobsTest extends DApp {

	/** job 13: the "Campus Map" tile, search "science" -> Science Hall's details, the camera on it; the user's position is on the map */
	@Test
	public void mapSearchSelectsBuilding() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		// Location permission is granted before the fix is simulated, so the map can report the
		// user's position read at the end of the test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.5018);
		fix.setLongitude(-73.5671);
		fix.setTime(System.currentTimeMillis());
		// The shadow LocationManager hands this fix to the app; 45.5018 is the latitude expected
		// back from getMyLocation().
		shadowOf((LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> tap("Campus Map"));
		waitForTopPage(LocationsHomeSubPage.class);
		waitForTexts("Buildings", "Food");
		click(R.id.locations_search_top_button);
		waitForTexts("Main Library", "Science Hall", "Student Cafe");
		type(this.<TextView>find(R.id.locations_search_edittext), "science");
		// Waiting for "Student Cafe" to vanish proves the "science" filter was applied, so the
		// next tap hits the filtered list and not the old one.
		waitFor(() -> !texts(top()).contains("Student Cafe"));
		tap("Science Hall");
		waitForTexts("102 Campus Road", "555-0102");
		GoogleMap map = map(R.id.locations_map_fragment);
		// 45.503, -73.566 are Science Hall's coordinates, the same pair that appears as daddr in
		// the directions test.
		assertEquals(45.503, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(-73.566, map.getCameraPosition().target.longitude, 1e-6);
		assertEquals(45.5018, map.getMyLocation().getLatitude(), 1e-6);
	}

	/** job 14: the tours tile, "Welcome Tour" -> the map framing its stops; search "science", Science Hall, "Directions", OK -> Google Maps to it */
	@Test
	public void tourStopsAndDirections() throws Exception {
		// Science Hall's tour content has two pictures
		webService.update("campus_poi", 2, "tour_data", stubs.webservice.Json.parse("{\"img_data\":[[\"http://127.0.0.1:18080/image/picture.png\",\"Lobby\"],[\"http://127.0.0.1:18080/image/logo.png\",\"Lab\"]]}"));
		startSignedIn("alice@campus.test", "alice123");
		openTile("campus_tour_list", "");
		waitForTopPage(CampusToursSubPage.class);
		waitFor(() -> tap("Welcome Tour"));
		waitForTopPage(CampusTourSubPage.class);
		// The wait below compares the camera target with the middle of the stops' bounds: (45.501
		// + 45.503) / 2 = 45.502 and (-73.568 + -73.566) / 2 = -73.567, hence the + 73.567 in the
		// longitude check.
		GoogleMap map = map(R.id.subpage_campus_map_fragment);
		// the camera frames the tour's three stops (45.501..45.503, -73.568..-73.566)
		waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - 45.502) < 1e-4 && Math.abs(map.getCameraPosition().target.longitude + 73.567) < 1e-4);
		waitFor(() -> click(R.id.header_search_button));
		type(this.<TextView>waitFor(() -> find(R.id.component_search_bar_search_edittext)), "science");
		waitFor(() -> tap("Science Hall"));
		waitFor(() -> "Science Hall".contentEquals(this.<TextView>find(R.id.page_map_popup_building_name_textview).getText()));
		click(R.id.page_map_popup_get_directions_button);
		// The directions intent starts only after this dialog is confirmed, so it is read from the
		// shadow activity afterwards.
		waitFor(() -> tapInDialog("OK"));
		Intent directions = waitFor(() -> shadowOf(this.activity).getNextStartedActivity());
		assertEquals("http://maps.google.com/maps?daddr=45.503,-73.566&location=test", directions.getDataString());
		// the popup's info: the stop's pictures show, each once
		click(R.id.page_map_popup_open_details_button);
		waitForTopPage(CampusPOISubPage.class);
		OLLViewPagerWrapper pictures = waitFor(() -> find(R.id.subpage_campus_poi_tour_header_viewpager));
		// Two pages match the two img_data entries stored before launch; reachable on the current
		// page shows a picture is actually on screen.
		waitFor(() -> pictures.getPagesCount() == 2 && reachable(pictures.getInflatedPageView(pictures.getCurrentPageByIndex())));
	}

	/** the map of the page's map fragment, once ready */
	private GoogleMap map(int fragmentId) throws Exception {
		// A one-element array lets the lambda store the map, since it cannot assign a local
		// variable.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) this.activity.getSupportFragmentManager().findFragmentById(fragmentId)).getMapAsync(ready -> map[0] = ready);
		// waitFor polls until the getMapAsync callback has filled the slot, then returns the map.
		return waitFor(() -> map[0]);
	}
}
