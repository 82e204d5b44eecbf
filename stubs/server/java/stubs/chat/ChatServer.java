package stubs.chat;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.StanzaLoggingFilter;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.SimpleUserAuthorization;
import org.apache.vysper.xmpp.delivery.OfflineStanzaReceiver;
import org.apache.vysper.xmpp.delivery.StanzaRelay;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.DeliveryFailureStrategy;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.OfflineStorageProvider;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.webservice.Json;
import stubs.webservice.WebService;

/**
 * Stand-in for the app's chat (XMPP) server, which cannot be had here: Apache Vysper (a served XMPP
 * server) on the loopback address, at the host and port of the seed's app_config xmpp_host
 * ("localhost:5222"), with one account per seed user (jid@host, jid_pass), or given the web service stand-in one per user
 * it holds now, also one who signed up after the start. It serves the Smack client of
 * ChatSubController without TLS: each connection starts past STARTTLS, as Vysper's own in-process
 * sessions do, so SASL PLAIN is offered at once. The app's message stanzas are relayed as they are
 * (&lt;body&gt;, &lt;image&gt;, &lt;name&gt;, &lt;user_id&gt;, &lt;composing&gt;, &lt;paused&gt;,
 * &lt;read unique_id=".."&gt;). What the app's server adds is done here too: a message with a body
 * delivered to a signed-in user is answered to its sender, from the receiver, with
 * &lt;received unique_id="message id"&gt;seconds&lt;/received&gt;; messages between two users of whom one
 * blocked the other (seed "_blocked") are not relayed, and a refused message with a body is answered with
 * &lt;blocked unique_id="message id"&gt;seconds&lt;/blocked&gt;. Given the web service stand-in, blocks are the ones
 * it holds now (PUT /user/ block), and each relayed message with a body is kept in its chat_message store and a
 * &lt;read&gt; marks the reader's messages from that sender read, so that inbox and history show them.
 */
public final class ChatServer {

	static final String SEED_FILE = "stubs/server/seed.json";

	private final String domain;
	private final int port;
	/** bare JID -> ids of the users that user blocked */
	private final Map<String, List<Object>> blocked = new HashMap<>();
	private final Map<Object, String> jidsByUserId = new HashMap<>();
	private final XMPPServer server;
	private final StorageProviderRegistry storage = new MemoryStorageProviderRegistry() {
		{
			// the accounts below stand in for the in-memory ones
			overridePolicy = OverridePolicy.ACCEPT;
			add(new Accounts());
		}
	};
	/** null: blocks from the seed, messages not kept */
	private final WebService webService;

	public ChatServer() throws Exception {
		this(null);
	}

	@SuppressWarnings("unchecked")
	public ChatServer(WebService webService) throws Exception {
		this.webService = webService;
		Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8));
		String[] host = ((String) ((List<Map<String, Object>>) seed.get("app_config")).get(0).get("xmpp_host")).split(":");
		this.domain = host[0];
		this.port = Integer.parseInt(host[1]);
		AccountManagement accounts = (AccountManagement) storage.retrieve(AccountManagement.class);
		for (Map<String, Object> user : (List<Map<String, Object>>) seed.get("user")) {
			String jid = (String) user.get("jid");
			if (jid == null || jid.isEmpty()) {
				continue;
			}
			String bareJid = jid + "@" + domain;
			accounts.addUser(EntityImpl.parse(bareJid), (String) user.get("jid_pass"));
			jidsByUserId.put(((Number) user.get("id")).longValue(), bareJid);
			blocked.put(bareJid, (List<Object>) user.get("_blocked"));
		}
		server = new XMPPServer(domain);
		server.setStorageProviderRegistry(storage);
	}

	public static void main(String[] args) throws Exception {
		new ChatServer().start();
	}

	public void start() throws Exception {
		// no STARTTLS is offered, but Vysper builds its TLS context all the same: an empty key store
		server.setTLSCertificateInfo((InputStream) null, "");
		server.addEndpoint(new LoopbackEndpoint());
		server.start();

		ServerRuntimeContext context = server.getServerRuntimeContext();
		DeliveringInternalInboundStanzaRelay delivery = new DeliveringInternalInboundStanzaRelay(context.getServerEnitity(),
				context.getResourceRegistry(), (AccountManagement) storage.retrieve(AccountManagement.class),
				(OfflineStanzaReceiver) storage.retrieve(OfflineStorageProvider.class));
		delivery.setServerRuntimeContext(context);
		((StanzaRelayBroker) context.getStanzaRelay()).setInternalRelay(new ChatRelay(delivery, context));
		System.out.println("chat server stand-in listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + " for " + domain);
	}

	public void stop() {
		server.stop();
	}

	private boolean isBlocked(Entity from, Entity to) {
		if (webService != null) {
			return webService.chatBlocked(from.getNode(), to.getNode());
		}
		String a = from.getBareJID().getFullQualifiedName();
		String b = to.getBareJID().getFullQualifiedName();
		return blocks(a, b) || blocks(b, a);
	}

	private boolean blocks(String jid, String otherJid) {
		List<Object> ids = blocked.get(jid);
		if (ids != null) {
			for (Object id : ids) {
				if (otherJid.equals(jidsByUserId.get(((Number) id).longValue()))) {
					return true;
				}
			}
		}
		return false;
	}

	/** the seed's accounts; given the web service stand-in, each user it holds now (also one who signed up after the start), as the app's server does */
	private final class Accounts extends SimpleUserAuthorization {

		@Override
		public boolean verifyCredentials(Entity jid, String passwordCleartext, Object credentials) {
			return webService != null ? passwordCleartext != null && passwordCleartext.equals(webService.chatPassword(jid.getNode())) : super.verifyCredentials(jid, passwordCleartext, credentials);
		}

		@Override
		public boolean verifyCredentials(String username, String passwordCleartext, Object credentials) {
			return verifyCredentials(EntityImpl.parseUnchecked(username), passwordCleartext, credentials);
		}

		@Override
		public boolean verifyAccountExists(Entity jid) {
			return webService != null ? webService.chatPassword(jid.getNode()) != null : super.verifyAccountExists(jid);
		}
	}

	/** delivers stanzas to local users, answering chat messages the way the app's chat server does */
	private final class ChatRelay implements StanzaRelay {

		private final StanzaRelay delivery;
		private final ServerRuntimeContext context;

		ChatRelay(StanzaRelay delivery, ServerRuntimeContext context) {
			this.delivery = delivery;
			this.context = context;
		}

		@Override
		public void relay(Entity receiver, Stanza stanza, DeliveryFailureStrategy failureStrategy) throws DeliveryException {
			Entity sender = stanza.getFrom();
			if (!"message".equals(stanza.getName()) || sender == null || receiver == null || !receiver.isNodeSet()) {
				delivery.relay(receiver, stanza, failureStrategy);
				return;
			}
			boolean regularMessage = !stanza.getInnerElementsNamed("body").isEmpty();
			if (isBlocked(sender, receiver)) {
				if (regularMessage) {
					notifySender(sender, receiver, stanza, "blocked");
				}
				return;
			}
			boolean online = !context.getResourceRegistry().getSessions(receiver.getBareJID()).isEmpty();
			delivery.relay(receiver, stanza, failureStrategy);
			if (regularMessage && online) {
				notifySender(sender, receiver, stanza, "received");
			}
			if (webService != null && regularMessage) {
				webService.chatMessageRelayed(sender.getNode(), receiver.getNode(), stanza.getAttributeValue("id"), text(stanza, "body"), text(stanza, "image"));
			}
			else if (webService != null && !stanza.getInnerElementsNamed("read").isEmpty()) {
				webService.chatMessagesRead(sender.getNode(), receiver.getNode());
			}
		}

		private String text(Stanza stanza, String element) {
			List<XMLElement> elements = stanza.getInnerElementsNamed(element);
			XMLText text = elements.isEmpty() ? null : elements.get(0).getInnerText();
			return text == null ? null : text.getText();
		}

		private void notifySender(Entity sender, Entity receiver, Stanza message, String element) throws DeliveryException {
			String id = message.getAttributeValue("id");
			StanzaBuilder notice = new StanzaBuilder("message", "jabber:client")
					.addAttribute("from", receiver.getBareJID().getFullQualifiedName())
					.addAttribute("to", sender.getFullQualifiedName())
					.addAttribute("type", "chat");
			if (id != null) {
				notice.addAttribute("id", id);
			}
			notice.startInnerElement(element, "jabber:client");
			if (id != null) {
				notice.addAttribute("unique_id", id);
			}
			notice.addText(String.valueOf(System.currentTimeMillis() / 1000)).endInnerElement();
			delivery.relay(sender, notice.build(), IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
		}
	}

	/** Vysper's TCPEndpoint binds every address; this one binds the loopback address only */
	private final class LoopbackEndpoint implements Endpoint {

		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;
		private final ProtocolWorker worker = new ProtocolWorker();

		@Override
		public void setServerRuntimeContext(ServerRuntimeContext serverRuntimeContext) {
			this.context = serverRuntimeContext;
		}

		@Override
		public void start() throws IOException {
			acceptor = new NioSocketAcceptor();
			DefaultIoFilterChainBuilder filters = new DefaultIoFilterChainBuilder();
			filters.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			filters.addLast("loggingFilter", new StanzaLoggingFilter());
			acceptor.setFilterChainBuilder(filters);
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
				@Override
				public void sessionCreated(IoSession ioSession) throws Exception {
					super.sessionCreated(ioSession);
					((SessionStateHolder) ioSession.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER)).setState(SessionState.ENCRYPTED);
				}

				@Override
				public void messageReceived(IoSession ioSession, Object message) throws Exception {
					if (message instanceof Stanza) {
						// a client's stanzas in the order sent, as the app's server takes them (Vysper's own processor runs them side by side on a pool,
						// so two messages sent together could be relayed and kept in either order)
						worker.processStanza(context, (SessionContext) ioSession.getAttribute(ATTRIBUTE_VYSPER_SESSION), (Stanza) message, (SessionStateHolder) ioSession.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER));
					}
					else {
						super.messageReceived(ioSession, message);
					}
				}
			};
			handler.setServerRuntimeContext(context);
			acceptor.setHandler(handler);
			acceptor.setReuseAddress(true);
			acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		}

		@Override
		public void stop() {
			acceptor.unbind();
			acceptor.dispose();
		}
	}
}
