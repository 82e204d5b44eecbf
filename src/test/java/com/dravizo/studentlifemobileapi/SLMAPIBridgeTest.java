/*
 * Exercises SLMAPIBridge end to end against a local WebService that each test starts on a free
 * port and then logs into with a seeded account. Bridge callbacks arrive asynchronously, so every
 * callback only pushes into one of three blocking queues (connection states, error codes, request
 * results), and the test thread reads them through next with a timeout. onGet and onPost build
 * callbacks that enqueue the resource and HTTP code, and nextResource pops one entry, checks its
 * code and casts its resource. setUp must run before any bridge call, and tearDown kills the
 * bridge before stopping the server.
 */
package com.dravizo.studentlifemobileapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.FormResponseId;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.studentlifemobileapi.resource.FormResponse;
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
import java.util.Arrays;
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
	/**
	 * Connection states from connectionStateChanged, in arrival order; connect and the logout
	 * check read from it.
	 */
	private final BlockingQueue<Byte> states = new LinkedBlockingQueue<>();
	/**
	 * Error codes from connectionErrorOccurred, for example 1 after a refused password.
	 */
	private final BlockingQueue<Integer> errors = new LinkedBlockingQueue<>();
	/**
	 * Each entry is {resource, code}, or {resource, code, body} from onPost; the delete callback
	 * stores {success, 0}.
	 */
	private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port, which getPort reads back so the URL matches
		// whatever was chosen.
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

	/**
	 * poll returns null once 20 seconds pass, and that turns into a test failure instead of a
	 * hang.
	 */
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
		// State 1 is skipped, so the loop ends on the first other state: the sequence 1, 2 returns
		// 2, and 1, 0 returns 0.
		do {
			state = next(states);
		} while (state == 1);
		return state;
	}

	/**
	 * Each call makes a fresh callback; R comes from the explicit type argument at the call site,
	 * such as this.<User>onGet().
	 */
	private <R extends AbstractResource> GetRequestCallBack<R> onGet() {
		return new GetRequestCallBack<R>() {
			@Override
			protected void requestResult(R resource, int code, String body) {
				results.add(new Object[] { resource, code });
			}
		};
	}

	/**
	 * The cast is unchecked, so the caller's type argument must match what the callback received,
	 * or a ClassCastException is thrown where the result is assigned.
	 */
	@SuppressWarnings("unchecked")
	private <R> R nextResource(int expectedCode) throws InterruptedException {
		Object[] result = next(results);
		// expectedCode is boxed to Integer here, so it compares equal to the Integer stored in the
		// result array.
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
		// Logging out must report state 0 on its own, without another connect call.
		assertEquals(0, (byte) next(states));
		assertEquals(0, connect("alice@campus.test", "wrong"));
		assertEquals(1, (int) next(errors)); // the server's 401 is passed on as error 1 (bad credentials)
		// A refused login leaves no session behind.
		assertNull(bridge.getCurrentSession());
	}

	@Test
	public void campusEventsAreFilteredAndPaginated() throws Exception {
		connect("alice@campus.test", "alice123");
		List<String> titles = new ArrayList<>();
		// Starts 1, 3 and 5 with end start + 1 ask for items 1–2, 3–4 and 5–6, and each page may
		// hold at most two events.
		for (int start = 1; start <= 5; start += 2) {
			bridge.getCampusEvents(null, start, start + 1, null, this.<ResourcesListResource<Event>>onGet());
			List<Event> page = this.<ResourcesListResource<Event>>nextResource(200).resourcesList;
			assertTrue(page.size() <= 2);
			for (Event event : page) {
				titles.add(event.title);
			}
		}
		// List size equal to set size means no title came back twice, so the pages don't overlap.
		assertEquals(titles.size(), new HashSet<>(titles).size());
		assertTrue(titles.contains("Career Fair"));

		// The last argument is a search text; "fair" must match only the Career Fair event.
		bridge.getCampusEvents(null, 1, 20, "fair", this.<ResourcesListResource<Event>>onGet());
		List<Event> found = this.<ResourcesListResource<Event>>nextResource(200).resourcesList;
		assertEquals(1, found.size());
		assertEquals("Career Fair", found.get(0).title);
	}

	@Test
	public void anEventIsCreatedUpdatedAndDeleted() throws Exception {
		connect("alice@campus.test", "alice123");
		// This callback is written inline rather than through onPost, so its entries hold two
		// elements like onGet's.
		bridge.postUserEvent(2, 1, "Lab report", "Chemistry", "", false, 1797500000L, 1797503600L, -1L, null, "Library", 45.5, -73.5, -1, -1, -1,
				new PostRequestCallBack<UserEvent>() {
					@Override
					protected void requestResult(UserEvent event, int code, String body) {
						results.add(new Object[] { event, code });
					}
				});
		// A successful create answers 201.
		UserEvent created = nextResource(201);
		assertEquals("Lab report", created.title);

		// Only the title and the end value change, from 1797503600 to 1797507200, and both are
		// checked on the returned event.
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

		// The delete callback gets only a success flag, so 0 fills the code slot and lets
		// nextResource(0) read it.
		bridge.deleteUserEvent(created.id, new DeleteRequestCallBack<UserEvent>() {
			@Override
			public void requestResult(boolean success) {
				results.add(new Object[] { success, 0 });
			}
		});
		assertEquals(Boolean.TRUE, nextResource(0));
		// Reading the deleted id must answer 404 with no resource.
		bridge.getUserEvent(false, created.id, this.<UserEvent>onGet());
		assertNull(nextResource(404));
	}

	@Test
	public void anExpiredSessionIsRenewedFromTheCachedCredentialsAndTheRequestRetried() throws Exception {
		connect("alice@campus.test", "alice123");
		String expired = bridge.getCurrentSession().id;
		// The session is deleted directly on the server over HTTP, bypassing the bridge, which
		// still holds the old id.
		HttpURLConnection delete = (HttpURLConnection) new URL(url + "/session/" + expired).openConnection();
		delete.setRequestMethod("DELETE");
		assertEquals(200, delete.getResponseCode());

		// The request must still answer 200, and the session id afterwards must differ, so the
		// bridge opened a new session and retried the request.
		bridge.getCurrentUser(this.<User>onGet());
		assertEquals("alice@campus.test", this.<User>nextResource(200).email);
		assertNotEquals(expired, bridge.getCurrentSession().id);
	}

	@Test
	public void anUnreadableBodyGivesMinusTwo() throws Exception {
		// A separate server on a free loopback port answers every path with 200 and a JSON body
		// cut off mid-object.
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		broken.createContext("/", exchange -> {
			byte[] body = "{\"id\": 1, \"name\": ".getBytes(StandardCharsets.UTF_8);
			// The declared length equals the body length, so the whole cut-off body is delivered
			// and the failure can only come from reading it.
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
			// stop(0) runs in finally, so the port is released even when an assertion fails.
			broken.stop(0);
		}
	}

	/**
	 * Unlike onGet, keeps the response body as a third element, which
	 * isFormResponseAlreadyCompletedError needs.
	 */
	private <R extends AbstractResource> PostRequestCallBack<R> onPost() {
		return new PostRequestCallBack<R>() {
			@Override
			protected void requestResult(R resource, int code, String body) {
				results.add(new Object[] { resource, code, body });
			}
		};
	}

	@Test
	public void channelPostsArePaginated() throws Exception {
		connect("alice@campus.test", "alice123");
		List<Integer> ids = new ArrayList<>();
		// Starts 1 and 3 fetch items 1–2 and 3–4 of channel 1; the ids must come out as 3, 2, 1,
		// with every post belonging to channel 1.
		for (int start = 1; start <= 3; start += 2) {
			bridge.getChannelPosts(null, 1, start, start + 1, null, this.<ResourcesListResource<ChannelPost>>onGet());
			for (ChannelPost post : this.<ResourcesListResource<ChannelPost>>nextResource(200).resourcesList) {
				assertEquals(1, post.channel_id);
				ids.add(post.id);
			}
		}
		assertEquals(Arrays.asList(3, 2, 1), ids);
		bridge.getChannelPosts(null, 1, 1, 20, "walk", this.<ResourcesListResource<ChannelPost>>onGet());
		assertEquals("Photo walk on Saturday", this.<ResourcesListResource<ChannelPost>>nextResource(200).resourcesList.get(0).message_json.plain_text);
	}

	@Test
	public void aFormResponseIsSubmittedOnceAndReadBack() throws Exception {
		connect("alice@campus.test", "alice123");
		// The blocks are fetched first because the answers below are built from them.
		bridge.getFormBlocks(1, this.<ResourcesListResource<FormBlock>>onGet());
		List<FormBlock> blocks = this.<ResourcesListResource<FormBlock>>nextResource(200).resourcesList;
		// The returned response id is kept to read the completed response back later.
		bridge.postFormResponse(1, this.<FormResponseId>onPost());
		int responseId = this.<FormResponseId>nextResource(201).id;

		// The first block is answered by its id with content id 2, the second by the block object
		// with free text.
		List<FormBlockResponse> responses = Arrays.asList(new FormBlockResponse(blocks.get(0).id, Collections.singletonList(2)), new FormBlockResponse(blocks.get(1), "Headache"));
		bridge.postFormBlockResponses(1, responses, this.<PlainTextResource>onPost());
		nextResource(201);
		bridge.getFormResponse(responseId, this.<FormResponse>onGet());
		FormResponse read = nextResource(200);
		assertEquals("Wellness check", read.form_name);
		assertEquals(Collections.singletonList(2), read.form_block_response_list.get(0).response_form_block_content_ids);
		assertEquals("Headache", read.form_block_response_list.get(1).response_data);

		// Sending the same answers a second time must fail in the way
		// isFormResponseAlreadyCompletedError recognises from the code and body.
		bridge.postFormBlockResponses(1, responses, this.<PlainTextResource>onPost());
		Object[] again = next(results);
		assertTrue(SLMAPIHTTPRequestResponse.isFormResponseAlreadyCompletedError((Integer) again[1], (String) again[2]));
	}

	@Test
	public void anAcceptedChannelInvitationMakesTheUserAMember() throws Exception {
		connect("alice@campus.test", "alice123");
		bridge.getUserChannelInvites(this.<ResourcesListResource<ChannelMembershipRequest>>onGet());
		// The first pending invite is taken; before accepting it, the user is in exactly one
		// channel.
		ChannelMembershipRequest invite = this.<ResourcesListResource<ChannelMembershipRequest>>nextResource(200).resourcesList.get(0);
		bridge.getUserChannels(this.<ResourcesListResource<Channel>>onGet());
		assertEquals(1, this.<ResourcesListResource<Channel>>nextResource(200).resourcesList.size());

		bridge.putUserChannelInviteResponse(invite.id, true, new PutRequestCallBack<PlainTextResource>() {
			@Override
			protected void requestResult(PlainTextResource resource, int code, String body) {
				results.add(new Object[] { resource, code });
			}
		});
		nextResource(200);
		bridge.getUserChannels(this.<ResourcesListResource<Channel>>onGet());
		List<String> names = new ArrayList<>();
		for (Channel channel : this.<ResourcesListResource<Channel>>nextResource(200).resourcesList) {
			names.add(channel.name);
		}
		// After accepting, the invited channel follows the existing one, and the list of pending
		// invites is empty.
		assertEquals(Arrays.asList("Photography Club", "Chess Society"), names);
		bridge.getUserChannelInvites(this.<ResourcesListResource<ChannelMembershipRequest>>onGet());
		assertTrue(this.<ResourcesListResource<ChannelMembershipRequest>>nextResource(200).resourcesList.isEmpty());
	}
}
