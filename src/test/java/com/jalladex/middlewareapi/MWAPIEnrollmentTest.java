/*
 * Tests the enrollment client's calls (search, enroll, drop, shopping cart and swap) against a
 * local enrollment service that each test starts fresh. setUp starts the service and fills the
 * shared credentials singleton before any call. tearDown clears the credentials and stops the
 * service, so no test sees another's changes. The enrolled helper reads the student's classes
 * back, so each test checks a call's effect and not just its answer.
 */
package com.jalladex.middlewareapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.dravizo.utils.tuple.Tuple2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import stubs.enrollment.EnrollmentService;

/** Course enrollment through the enrollment client against the enrollment service stand-in (term 2278 of its seed). */
@RunWith(RobolectricTestRunner.class)
public class MWAPIEnrollmentTest {

	private EnrollmentService service;
	private String url;

	@Before
	public void setUp() throws Exception {
		service = new EnrollmentService(0);
		service.start();
		// The URL uses getPort() read after start(), so it carries whatever port the service
		// actually listens on.
		url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + service.getPort() + "/";
		// MWAPICredentials is one shared instance, which is why tearDown must clear it.
		MWAPICredentials.getInstance().setUser("alice@campus.test");
		MWAPICredentials.getInstance().setSessionId("session-1");
	}

	@After
	public void tearDown() {
		MWAPICredentials.getInstance().clear();
		service.stop();
	}

	private List<String> enrolled() throws Exception {
		List<String> classNos = new ArrayList<>();
		for (EnrollmentClass c : MWAPIEnrollment.callEnrollments(url, "2278").get()) {
			// Joins the class number and status, e.g. "1001" and "E" give "1001E", so one toString
			// compares both for every class.
			classNos.add(c.classNo + c.enrollmentStatus);
		}
		return classNos;
	}

	@Test
	public void searchFindsTheSubjectsClassesWithTheirSeats() throws Exception {
		JSONObject request = new JSONObject().put("searchparameters", new JSONObject().put("termNo", "2278").put("subject", "CHEM").put("classType", "Y"));
		Tuple2<List<EnrollmentClass>, Integer> found = MWAPIEnrollment.callSearch(url, request, 1).get();
		// get2 holds the result count, and get1 holds the classes, where index 2 is the third one.
		assertEquals(3, (int) found.get2());
		EnrollmentClass lab = found.get1().get(2);
		assertEquals("1004", lab.classNo);
		assertEquals("0", lab.enrollmentAvail);
		assertEquals("Chemistry Building", lab.classMeetings.get(0).buildingName);
	}

	@Test
	public void enrollThenDropChangesTheStudentsClasses() throws Exception {
		EnrollStatus enrolled = MWAPIEnrollment.callEnroll(url, "CSU01", "2278", "1006", false, null).get();
		// Passes the service's responseMessage as the assertion message, so a refusal explains
		// itself; "0" marks success in every test here.
		assertEquals(enrolled.responseMessage, "0", enrolled.responseCode);
		assertEquals("[1001E, 1006E]", enrolled().toString());

		assertEquals("0", MWAPIEnrollment.callDrop(url, "CSU01", "2278", "1006", null).get().responseCode);
		assertEquals("[1001E]", enrolled().toString());
		// Dropping 1006 again must fail, since the first drop already removed it.
		assertNotEquals("0", MWAPIEnrollment.callDrop(url, "CSU01", "2278", "1006", null).get().responseCode);
	}

	@Test
	public void enrollRefusesAMissingCoRequisiteAndAFullClass() throws Exception {
		assertNotEquals("0", MWAPIEnrollment.callEnroll(url, "CSU01", "2278", "1002", false, null).get().responseCode);
		// 1004 shows zero seats available in the search test, so pairing it with 1002 is refused
		// too.
		assertNotEquals("0", MWAPIEnrollment.callEnroll(url, "CSU01", "2278", "1002", false, "1004").get().responseCode);
		assertEquals("[1001E]", enrolled().toString());

		// With 1003 as the co-requisite, both classes are enrolled.
		assertEquals("0", MWAPIEnrollment.callEnroll(url, "CSU01", "2278", "1002", false, "1003").get().responseCode);
		assertEquals("[1001E, 1002E, 1003E]", enrolled().toString());
	}

	@Test
	public void swapAndShoppingCart() throws Exception {
		assertEquals("0", MWAPIEnrollment.callShoppingCartAdd(url, "CSU01", "2278", "1005", "UGRD").get().responseCode);
		// After one add the cart lists 2, so it already held a class before this test.
		assertEquals(2, MWAPIEnrollment.callShoppingCartList(url, "2278").get().size());
		assertEquals("0", MWAPIEnrollment.callShoppingCartDrop(url, "CSU01", "2278", "1005", "UGRD").get().responseCode);

		// A swap drops 1001 and enrolls 1006 in a single call.
		assertEquals("0", MWAPIEnrollment.callSwapEnroll(url, "CSU01", "2278", "1001", false, "1006", null).get().responseCode);
		assertEquals("[1006E]", enrolled().toString());
		// enrolling moves the class out of the cart
		assertEquals(0, MWAPIEnrollment.callShoppingCartList(url, "2278").get().size());
	}
}
