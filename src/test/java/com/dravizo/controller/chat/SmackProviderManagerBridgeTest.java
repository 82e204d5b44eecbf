/*
 * Starts one chat server for the whole class and logs two seeded users in over plain Smack TCP
 * connections. Each stanza received is turned back into XML and parsed by
 * SmackProviderManagerBridge.readMessage, and the parsed messages go into that user's queue. The
 * test sends raw message XML and checks the parsed body, image, delivery receipt and read receipt.
 * It runs under plain JUnit with no Robolectric runner.
 */
package com.dravizo.controller.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravizo.controller.chat.message.AbstractChatMessage;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;

import java.io.StringReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import stubs.chat.ChatServer;

/**
 * Two seeded users on the chat server stand-in; their stanzas are read the way ChatSubController reads them.
 */
public class SmackProviderManagerBridgeTest {

	/**
	 * Static because it is started once before all tests and stopped after them.
	 */
	private static ChatServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Built without a web service, unlike in ChatSubControllerTest.
		server = new ChatServer();
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void messageArrivesAndIsAnsweredWithDeliveryAndReadReceipts() throws Exception {
		BlockingQueue<AbstractChatMessage> toAlice = new LinkedBlockingQueue<>();
		BlockingQueue<AbstractChatMessage> toBob = new LinkedBlockingQueue<>();
		XMPPTCPConnection alice = login("alice", "alice-chat", toAlice);
		XMPPTCPConnection bob = login("bob", "bob-chat", toBob);
		try {
			// The body holds an escaped ampersand, which the parser must turn back into a plain
			// ampersand.
			send(alice, "<message to=\"bob@localhost\" from=\"alice@localhost\" type=\"chat\" id=\"m1\"><body>Library at 5 &amp; bring notes</body>"
					+ "<image>https://images.campus.test/notes.png</image><name>alice</name><user_id>1</user_id></message>");
			RegularChatMessage message = (RegularChatMessage) toBob.poll(10, TimeUnit.SECONDS);
			assertEquals("Library at 5 & bring notes", message.body);
			assertEquals("https://images.campus.test/notes.png", message.image);
			assertTrue(message.from.startsWith("alice@localhost"));

			// The test sends no delivery receipt itself; the sender's queue must still get one
			// naming m1 from the receiver.
			MessageDeliveryReceipt delivered = (MessageDeliveryReceipt) toAlice.poll(10, TimeUnit.SECONDS);
			assertEquals("m1", delivered.uniqueId);
			assertTrue(delivered.from.startsWith("bob"));

			// The read element names the receipted message in unique_id, and its text is epoch
			// seconds, parsed into the long read field.
			send(bob, "<message to=\"alice@localhost\" from=\"bob@localhost\" type=\"chat\" id=\"m2\"><read unique_id=\"m1\">1700000000</read></message>");
			MessageReadReceipt read = (MessageReadReceipt) toAlice.poll(10, TimeUnit.SECONDS);
			assertEquals("m1", read.uniqueId);
			assertEquals(1700000000L, read.read);
		}
		finally {
			alice.disconnect();
			bob.disconnect();
		}
	}

	/** connects as ChatSubController does and hands every received message on, read by SmackProviderManagerBridge */
	private static XMPPTCPConnection login(String jid, String password, final BlockingQueue<AbstractChatMessage> received) throws Exception {
		// Connects to port 5222 on localhost with compression off.
		XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("localhost")
				.setHost("localhost").setPort(5222).setCompressionEnabled(false).build());
		connection.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza packet) {
				try {
					XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
					// With namespaces off, element names are matched as written.
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					// The stanza is serialised and parsed again; nextTag moves the parser onto its
					// root element before readMessage reads it.
					parser.setInput(new StringReader(packet.toXML().toString()));
					parser.nextTag();
					AbstractChatMessage message = SmackProviderManagerBridge.readMessage(parser);
					// readMessage may return null for stanzas it does not map; these are dropped.
					if (message != null) {
						received.add(message);
					}
				}
				catch (Exception e) {
					// not a message stanza
				}
			}
		}, null);
		// connect must come before login.
		connection.connect();
		connection.login(jid, password);
		return connection;
	}

	private static void send(XMPPTCPConnection connection, final String xml) throws Exception {
		// An anonymous Stanza whose toXML returns the given text, so the connection writes that
		// exact XML, custom elements included.
		connection.sendStanza(new Stanza() {
			@Override
			public String toXML() {
				return xml;
			}
		});
	}
}
