package com.dravizo.studentlifemobileapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.webservice.WebService;

/** The web-service client (SLMAPIBridge) against the web service stand-in (users and content of its seed). */
@RunWith(RobolectricTestRunner.class)
public class SLMAPIBridgeTest {

	private static final String API_KEY = "campus-local-api-key";

	private WebService service;
	private String url;
	private SLMAPIBridge bridge;
	private final BlockingQueue<Byte> states = new LinkedBlockingQueue<>();
	private final BlockingQueue<Integer> errors = new LinkedBlockingQueue<>();
	private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

	@Before
	public void setUp() throws Exception {
		service = new WebService(0);
		service.start();
		url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + service.getPort();
		bridge = new SLMAPIBridge(new SLMAPIBridgeProperties(API_KEY, 1, url) {
			@Override
			public boolean isIntegrationDevEnv() {
				return false;
			}
		}, new SLMAPICallBack() {
			@Override
			public void connectionStateChanged(byte state, User user, boolean logout) {
				states.add(state);
			}

			@Override
			public void userVerifyErrorOccurred() {
			}

			@Override
			public void connectionErrorOccurred(int code, Object info) {
				errors.add(code);
			}

			@Override
			public void networkErrorOccurred() {
			}
		});
	}

	@After
	public void tearDown() {
		bridge.kill();
		service.stop();
	}

	private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
		T value = queue.poll(20, TimeUnit.SECONDS);
		if (value == null) {
			fail("no answer from the bridge");
		}
		return value;
	}

	/** @return the last connection state after connecting (2: connected, 0: not connected) */
	private byte connect(String email, String password) throws InterruptedException {
		bridge.connect(null, null, null, email, password);
		byte state;
		do {
			state = next(states);
		} while (state == 1);
		return state;
	}

	private <R extends AbstractResource> GetRequestCallBack<R> onGet() {
		return new GetRequestCallBack<R>() {
			@Override
			protected void requestResult(R resource, int code, String body) {
				results.add(new Object[] { resource, code });
			}
		};
	}

	@SuppressWarnings("unchecked")
	private <R> R nextResource(int expectedCode) throws InterruptedException {
		Object[] result = next(results);
		assertEquals(expectedCode, result[1]);
		return (R) result[0];
	}

	@Test
	public void loginOpensASessionAndAWrongPasswordIsRefused() throws Exception {
		assertEquals(2, connect("alice@campus.test", "alice123"));
		assertNotNull(bridge.getCurrentSession());

		bridge.getCurrentUser(this.<User>onGet());
		assertEquals("alice@campus.test", this.<User>nextResource(200).email);

		bridge.logout();
		assertEquals(0, (byte) next(states));
		assertEquals(0, connect("alice@campus.test", "wrong"));
		assertEquals(401, (int) next(errors));
		assertNull(bridge.getCurrentSession());
	}

	@Test
	public void campusEventsAreFilteredAndPaginated() throws Exception {
		connect("alice@campus.test", "alice123");
		List<String> titles = new ArrayList<>();
		for (int start = 1; start <= 5; start += 2) {
			bridge.getCampusEvents(null, start, start + 1, null, this.<ResourcesListResource<Event>>onGet());
			List<Event> page = this.<ResourcesListResource<Event>>nextResource(200).resourcesList;
			assertTrue(page.size() <= 2);
			for (Event event : page) {
				titles.add(event.title);
			}
		}
		assertEquals(titles.size(), new HashSet<>(titles).size());
		assertTrue(titles.contains("Career Fair"));

		bridge.getCampusEvents(null, 1, 20, "fair", this.<ResourcesListResource<Event>>onGet());
		List<Event> found = this.<ResourcesListResource<Event>>nextResource(200).resourcesList;
		assertEquals(1, found.size());
		assertEquals("Career Fair", found.get(0).title);
	}

	@Test
	public void anEventIsCreatedUpdatedAndDeleted() throws Exception {
		connect("alice@campus.test", "alice123");
		bridge.postUserEvent(2, 1, "Lab report", "Chemistry", "", false, 1797500000L, 1797503600L, -1L, null, "Library", 45.5, -73.5, -1, -1, -1,
				new PostRequestCallBack<UserEvent>() {
					@Override
					protected void requestResult(UserEvent event, int code, String body) {
						results.add(new Object[] { event, code });
					}
				});
		UserEvent created = nextResource(201);
		assertEquals("Lab report", created.title);

		bridge.putUserEvent(created.id, "Lab report (final)", "Chemistry", "", false, 1797500000L, 1797507200L, -1L, null, "Library", 45.5, -73.5, -1, -1, -1,
				new PutRequestCallBack<UserEvent>() {
					@Override
					protected void requestResult(UserEvent event, int code, String body) {
						results.add(new Object[] { event, code });
					}
				});
		UserEvent updated = nextResource(200);
		assertEquals("Lab report (final)", updated.title);
		assertEquals(1797507200L, updated.end);

		bridge.deleteUserEvent(created.id, new DeleteRequestCallBack<UserEvent>() {
			@Override
			protected void requestResult(boolean success) {
				results.add(new Object[] { success, 0 });
			}
		});
		assertEquals(Boolean.TRUE, nextResource(0));
		bridge.getUserEvent(false, created.id, this.<UserEvent>onGet());
		assertNull(nextResource(404));
	}

	@Test
	public void anExpiredSessionIsRenewedFromTheCachedCredentialsAndTheRequestRetried() throws Exception {
		connect("alice@campus.test", "alice123");
		String expired = bridge.getCurrentSession().id;
		HttpURLConnection delete = (HttpURLConnection) new URL(url + "/session/" + expired).openConnection();
		delete.setRequestMethod("DELETE");
		assertEquals(200, delete.getResponseCode());

		bridge.getCurrentUser(this.<User>onGet());
		assertEquals("alice@campus.test", this.<User>nextResource(200).email);
		assertNotEquals(expired, bridge.getCurrentSession().id);
	}

	@Test
	public void anUnreadableBodyGivesMinusTwo() throws Exception {
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		broken.createContext("/", exchange -> {
			byte[] body = "{\"id\": 1, \"name\": ".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		broken.start();
		try {
			String brokenUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + broken.getAddress().getPort();
			bridge.getSchoolOnOtherEnv(brokenUrl, API_KEY, 1, this.<School>onGet());
			assertNull(nextResource(-2));
		}
		finally {
			broken.stop(0);
		}
	}
}
