/*
 * Reads the first two seeded users and the chat host from the seed file, starts a web service and
 * a chat server built on it, and signs both users in through ChatSubController with a scripted
 * ChatHost. Connection changes, messages and read receipts from each controller's listener go into
 * that user's blocking queue. The test polls these queues with 20 s timeouts, so a missing event
 * gives null and fails an assert instead of hanging. The finally block kills both connections
 * before stopping the chat server and then the web service.
 */
package com.dravizo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.annotation.NonNull;

import com.dravizo.controller.chat.ChatEventAdapter;
import com.dravizo.controller.chat.ChatHost;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Callback;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.chat.ChatServer;
import stubs.webservice.Json;
import stubs.webservice.WebService;

/**
 * Two seeded users (alice, bob) sign in and their chat connections (ChatSubController) log in to the chat
 * server stand-in (beside the web service stand-in, as the app runs): alice's message arrives at bob, bob marks
 * it read and alice gets the read receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSubControllerTest {

	/**
	 * Filled from chat callbacks on other threads; LinkedBlockingQueue makes adding and polling
	 * across threads safe.
	 */
	private final BlockingQueue<Object> toAlice = new LinkedBlockingQueue<>();
	private final BlockingQueue<Object> toBob = new LinkedBlockingQueue<>();

	@Test
	@SuppressWarnings("unchecked")
	public void messageArrivesAndItsReadReceiptComesBack() throws Exception {
		// Resolved against the test's working directory.
		Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
		List<Map<String, Object>> users = (List<Map<String, Object>>) seed.get("user");
		String xmppHost = (String) ((List<Map<String, Object>>) seed.get("app_config")).get(0).get("xmpp_host");
		final User alice = new User(new JSONObject(users.get(0)));
		final User bob = new User(new JSONObject(users.get(1)));

		// Unlike the activity tests, this one does not use the default port.
		WebService webService = new WebService(0);
		webService.start();
		ChatServer server = new ChatServer(webService);
		server.start();
		ChatSubController aliceChat = signIn(alice, xmppHost, toAlice);
		ChatSubController bobChat = signIn(bob, xmppHost, toBob);
		try {
			// The first event in each queue must be a connected state of true; poll returns null
			// on timeout, which fails the comparison.
			assertEquals(Boolean.TRUE, toAlice.poll(20, TimeUnit.SECONDS));
			assertEquals(Boolean.TRUE, toBob.poll(20, TimeUnit.SECONDS));

			// The send callback is ignored; arrival is checked in the receiver's queue, and the
			// returned id must match the received message's id.
			String id = aliceChat.actionSendMessage("Library at 5 & bring notes", null, bob, new Callback<Boolean>() {
				@Override
				public void result(Boolean sent) {
				}
			});
			RegularChatMessage message = (RegularChatMessage) toBob.poll(20, TimeUnit.SECONDS);
			assertNotNull(message);
			assertEquals("Library at 5 & bring notes", message.body);
			assertEquals(id, message.id);
			// startsWith allows anything that follows the sender's jid in the from address.
			assertTrue(message.from.startsWith(alice.jid));

			// The read notice is addressed to the original sender, whose queue must then get a
			// receipt naming the same message id.
			bobChat.actionNotifyMessageRead(message.id, alice);
			MessageReadReceipt read = (MessageReadReceipt) toAlice.poll(20, TimeUnit.SECONDS);
			assertNotNull(read);
			assertEquals(id, read.uniqueId);
			assertTrue(read.from.startsWith(bob.jid));
		}
		finally {
			aliceChat.kill(false);
			bobChat.kill(false);
			server.stop();
			webService.stop();
		}
	}

	/** the user's session connects (state 2) once the chat connection listens; its connection state, messages and read receipts go to the queue */
	private static ChatSubController signIn(final User user, final String xmppHost, final BlockingQueue<Object> received) {
		// One-element arrays let the anonymous ChatHost see values this method changes after the
		// host is built, since captured locals must be effectively final.
		final byte[] state = {0};
		final Runnable[] onChange = new Runnable[1];
		ChatSubController chat = new ChatSubController(new ChatHost() {
			@Override
			public boolean isNetworkAvailable() {
				return true;
			}

			@Override
			public byte getConnectionState() {
				return state[0];
			}

			@Override
			public User getCurrentUser() {
				return user;
			}

			@Override
			public String getXmppHost() {
				return xmppHost;
			}

			@Override
			public void addChangeListener(@NonNull Runnable listener) {
				// Only one change listener is kept; removal clears it whatever listener is passed.
				onChange[0] = listener;
			}

			@Override
			public void removeChangeListener(@NonNull Runnable listener) {
				onChange[0] = null;
			}
		});
		chat.addChatEventListener(new ChatEventAdapter() {
			@Override
			public void connectionStateChanged(boolean connected) {
				received.add(connected);
			}

			@Override
			public void regularChatMessageReceived(RegularChatMessage message) {
				received.add(message);
			}

			@Override
			public void messageReadReceiptReceived(MessageReadReceipt message) {
				received.add(message);
			}
		});
		// Switching the state to 2 and running the listener imitates the session connecting. It
		// runs after addChatEventListener so the connection event reaches the queue, and it throws
		// if ChatSubController registered no change listener.
		state[0] = 2;
		onChange[0].run();
		return chat;
	}
}
