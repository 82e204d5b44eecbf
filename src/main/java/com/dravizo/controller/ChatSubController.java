/*
 * Keeps one XMPP chat connection open on a dedicated task queue and sends outgoing chat stanzas
 * that are built as XML strings. Public action methods build the XML on the caller's thread and
 * append it, with an optional callback, to a request list guarded by chatWaitMutex. The main loop
 * connects, retrying every 5 s, takes one request at a time, sends it, and reports the outcome
 * through the callback. Incoming stanzas are parsed and passed to listeners through the event
 * fireer, skipping echoes of IDs this client generated. Host changes, new requests, connection
 * errors and kill all wake the loop by notifying chatWaitMutex.
 */
package com.dravizo.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.Xml;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.chat.ChatEventFireer;
import com.dravizo.controller.chat.ChatEventListener;
import com.dravizo.controller.chat.ChatHost;
import com.dravizo.controller.chat.SmackProviderManagerBridge;
import com.dravizo.controller.chat.message.AbstractChatMessage;
import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.model.OLLModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.utils.tuple.Tuple2;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Until kill is called, the task posted by the constructor keeps runChatMainLoop running on
 * chatRunnableQueue; kill stops that loop and detaches the host listener, and the loop disconnects
 * on its way out.
 */
public class ChatSubController extends AbstractSubController {
	
	/**
	 * The body element gets this marker before serialization, and the marker is replaced by the
	 * escaped text afterwards, so the body is escaped by StringUtils.escapeForXML rather than by
	 * the transformer.
	 */
	protected static final String CHAT_MESSAGE_TEXT_PLACEHOLDER = "OLL_CHAT_MESSAGE_TEXT_PLACEHOLDER";

	/**
	 * Once the list holds more IDs than this, the oldest are removed first: adding the 301st ID
	 * drops the first one, so echo suppression only covers the latest 300 sent stanzas.
	 */
	private static final int LAST_MESSAGE_IDS_LIST_MAX_SIZE = 300; 
	
	//How long to wait before giving up composing text message
	private static final long COMPOSING_TEXT_COOLDOWN_TIME_MILLIS = 1000; // 1s
	
	/**
	 * Supplies network availability, login state, the current user and the "name:port" XMPP host;
	 * nothing else decides whether a connection is attempted.
	 */
	private final ChatHost host;
	/**
	 * Registered with the host so that any session or configuration change ends a pending
	 * reconnect wait early, instead of letting it run for the full cooldown.
	 */
	private final Runnable hostChangeListener = new Runnable() {
		@Override
		public void run() {
			synchronized (chatWaitMutex) {
				chatWaitMutex.notifyAll();
			}
		}
	};
	private final ChatEventFireer eventFireer;
	/**
	 * Outgoing XML strings with their optional callbacks, in FIFO order. Every access goes through
	 * chatWaitMutex, and the list is emptied each time a new connection is established.
	 */
	private final List<Tuple2<String, Callback<Boolean>>> messagesSendRequests = new ArrayList<>();
	/**
	 * Doubles as the connection flag: isConnected is true whenever this is non-null.
	 * terminateXMPPConnection resets it to null.
	 */
	private AbstractXMPPConnection currentXMPPConnection;
	/**
	 * The name part of the "name:port" host, used in the to and from addresses of every message
	 * built afterwards.
	 */
	private String currentXMPPHostName;
	/**
	 * The monitor the main loop waits on. It is notified by addRequestToQueue, hostChangeListener,
	 * connection errors and kill.
	 */
	private final Object chatWaitMutex = new Object();
	/**
	 * Written from the callers' threads while building messages and read from the stanza listener
	 * thread, so every access synchronizes on the list itself.
	 */
	private final List<String> lastSentMessageIdsList = new ArrayList<>(); 
	/**
	 * Maps a JID to the time its last composing stanza was sent successfully. A value of 0 stored
	 * after a regular message makes the next check treat the entry as expired at once, because 0 +
	 * 1000 is already in the past.
	 */
	private final Map<String, Long> otherUserJIDToLastSentComposingTimeMillis = new HashMap<>();
	/**
	 * Set by kill and checked by the main loop at each stage, so the loop can stop between a
	 * connection attempt, a wait and a send.
	 */
	private boolean killed = false;
	/**
	 * Runs the single long-lived task runChatMainLoop, so every send and every connection attempt
	 * happens on that one thread.
	 */
	private final RunnableQueue chatRunnableQueue = new RunnableQueue("ChatSubController-tasks-queue");
	
	/**
	 * Adapts the controller into a ChatHost: each host query reads the controller's session
	 * manager, model or main activity at the moment it is asked.
	 */
	public ChatSubController(final OLLController controller, OLLModel model) {
		this(controller, model, new ChatHost() {
			private final List<Tuple2<OLLSessionManagerAdapter, OLLModelAdapter>> listeners = new ArrayList<>();

			@Override
			public boolean isNetworkAvailable() {
				return AndroidUtils.isNetworkAvailable(controller.getMainActivity());
			}

			@Override
			public byte getConnectionState() {
				// A connection attempt goes ahead only when this value is 2; any other value makes
				// the loop wait and retry.
				return controller.getSessionManager().getConnectionState();
			}

			@Nullable
			@Override
			public User getCurrentUser() {
				return controller.getSessionManager().getCurrentUser();
			}

			@Nullable
			@Override
			public String getXmppHost() {
				// Returns null when there is no app configuration yet, and a null host makes every
				// connection attempt return false.
				AppConfiguration appConfiguration = controller.getModel().getSchoolInfo().getAppConfiguration();
				return appConfiguration == null ? null : appConfiguration.xmpp_host;
			}

			@Override
			public void addChangeListener(@NonNull final Runnable onChange) {
				// Each registration creates one session listener and one model listener that both
				// run onChange; the pair is stored so that removeChangeListener can unregister
				// both.
				OLLSessionManagerAdapter sessionManagerListener = new OLLSessionManagerAdapter() {
					@Override
					public void connectionStateChanged() {
						onChange.run();
					}

					@Override
					public void currentUserChanged() {
						onChange.run();
					}
				};
				controller.getSessionManager().addSessionManagerListener(sessionManagerListener);
				OLLModelAdapter modelListener = new OLLModelAdapter() {
					@Override
					public void appConfigurationChanged() {
						onChange.run();
					}
				};
				controller.getModel().addOLLModelListener(modelListener);
				this.listeners.add(new Tuple2<>(sessionManagerListener, modelListener));
			}

			@Override
			public void removeChangeListener(@NonNull Runnable onChange) {
				// Unregisters every stored pair, whatever Runnable is passed, and then clears the
				// list.
				for (Tuple2<OLLSessionManagerAdapter, OLLModelAdapter> listener : this.listeners) {
					controller.getSessionManager().removeSessionManagerListener(listener.get1());
					controller.getModel().removeOLLModelListener(listener.get2());
				}
				this.listeners.clear();
			}
		});
	}

	/**
	 * A chat connection for an app other than the one OLLController runs (generation J's)
	 */
	public ChatSubController(@NonNull ChatHost host) {
		// The instance runs with no controller or model; everything the chat needs comes from the
		// given host.
		this(null, null, host);
	}

	/**
	 * Registers the change listener first and then posts the main loop, which occupies the queue
	 * until kill.
	 */
	private ChatSubController(OLLController controller, OLLModel model, @NonNull ChatHost host) {
		super(controller, model);
		this.host = host;
		this.host.addChangeListener(this.hostChangeListener);
		
		this.eventFireer = new ChatEventFireer();
		
		this.chatRunnableQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				runChatMainLoop();
			}
		});
	}

	/**
	 * Wraps an XML string that is already serialized in a Stanza whose toXML returns it verbatim,
	 * so the text reaches the connection unchanged.
	 */
	private void actionSendPacketRun(final String addRequestToQueue, final Callback<Boolean> callback) {
		OLLLogsManager.logPrintln(LogCategory.CHAT_BASIC, "Sending packet: " + addRequestToQueue);
		actionSendPacketRun(new Stanza() {
			@Override
			public String toXML() {
				return addRequestToQueue;
			}

		}, callback);
		
	}
	
	/**
	 * The callback receives true after sendStanza returns and false when sending throws. A send
	 * while currentXMPPConnection is null throws a NullPointerException and is therefore reported
	 * as false.
	 */
	private void actionSendPacketRun(Stanza packet, Callback<Boolean> callback) {
		try {
			this.currentXMPPConnection.sendStanza(packet);
			if (callback != null) {
				// Exceptions from the callback are caught separately, so a callback that throws
				// after a successful send is not called a second time with false.
				try {
					callback.result(true);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
			
			
			if (callback != null) {
				try {
					callback.result(false);
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	
	private void addRequestToQueue(String xmlMessage) {
		this.addRequestToQueue(xmlMessage, null);
	}
	/**
	 * Appends the request and notifies under the mutex, so a loop blocked waiting for work wakes
	 * immediately. The stanza is sent later on the loop thread; if a new connection is established
	 * first, setConnected drops it and reports false.
	 */
	private void addRequestToQueue(String xmlMessage, Callback<Boolean> callback) {
		synchronized (this.chatWaitMutex) {
			this.messagesSendRequests.add(new Tuple2<>(xmlMessage, callback));
			this.chatWaitMutex.notifyAll();
		}
	}
	

	/**
	 * WARNING: this method blocks
	 */
	private boolean attemptChatConnectionIfNotConnected() {
		// Checks the host's preconditions in this order: network, connection state 2, a non-empty
		// XMPP host and a non-null user. Any failure returns false, and the loop then waits up to
		// 5 s before trying again.
		OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, 
				"Checking connection status");
		
		if (this.currentXMPPConnection != null) {
			OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, 
					"Already connected, nothing to do");
			//already connected
			return true;
		}
		OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, 
				"Not connected, attempting connection...");
		
		//we are not connected
		//result is set to true if we are able to get connected
		boolean result = true;
		
		//first, check that there is network access
		if (!this.host.isNetworkAvailable()) {
			return false;
		}
		
		//then check that we are logged in
		if (2 != this.host.getConnectionState()) {
			return false;
		}
		
		//now, fetch what configuration we need
		String xmppHost = this.host.getXmppHost();

		if (xmppHost == null || "".equals(xmppHost)) {
			return false;
		}
		
		//attempt connection
		User currentUser = this.host.getCurrentUser();
		if (currentUser == null) {//shouldn't happen
			//set connection failed, this will set the result variable to false
			result = false;
		}
		else {
			result = this.attemptChatConnectionIfNotConnected(xmppHost, currentUser);
		}
		
		return result;
	}
	
	/**
	 * WARNING: this method blocks
	 */
	private boolean attemptChatConnectionIfNotConnected(String xmppHost, User user) {
		if (this.isConnected()) {
			//already connected!
			return true;
		}
		// Requires exactly one colon. For example, "h:5222" splits into "h" and port 5222, while a
		// host with no colon, or with several, returns false without connecting.
		String[] split = xmppHost.split(":");
		if (split.length != 2) {
			//not what we want
			return false;
		}
		this.currentXMPPHostName = split[0];
		//attempt connection
		int port = Integer.parseInt(split[1]);
		
		// Uses the name part as both the XMPP service name and the TCP host, with stream
		// compression disabled.
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder().setServiceName(this.currentXMPPHostName).setHost(this.currentXMPPHostName).setPort(port).setCompressionEnabled(false).build();
		// Assigned before connect, so isConnected already reports true while connect and login are
		// running; a failure resets it through terminateXMPPConnection.
		this.currentXMPPConnection = new XMPPTCPConnection(config);
		
		try {
			//first, connect
			synchronized (ChatSubController.this) {
				
				// Captured so the error listener can tell whether it belongs to the current
				// connection or to one that has since been replaced.
				final AbstractXMPPConnection connection = this.currentXMPPConnection;
				this.currentXMPPConnection.addConnectionListener(new ConnectionListener() {
					
					@Override
					public void reconnectionSuccessful() {
					}
					
					@Override
					public void reconnectionFailed(Exception e) {
					}
					
					@Override
					public void reconnectingIn(int seconds) {
					}
					
					@Override
					public void connectionClosedOnError(Exception e) {
						synchronized(ChatSubController.this){
							// Only an error on the current connection clears the connected state.
							// An error on a superseded connection leaves the newer one untouched
							// and only wakes the loop.
							if(connection==ChatSubController.this.currentXMPPConnection){
								//we are the latest session
								ChatSubController.this.setConnected(false);
							}
							
						}
						// Wakes the loop so it sees isConnected is false and goes back to
						// reconnecting.
						synchronized (chatWaitMutex) {
							chatWaitMutex.notifyAll();
						}
						
					}
					
					@Override
					public void connectionClosed() {
						
					}
					
					@Override
					public void connected(XMPPConnection xmppConnection) {
						
					}
					
					@Override
					public void authenticated(XMPPConnection xmppConnection, boolean arg1) {
						
					}
				});
				
				// A null filter means every incoming stanza reaches processReceivedXMLMessage, on
				// Smack's asynchronous listener thread rather than the loop thread.
				this.currentXMPPConnection.addAsyncStanzaListener(new StanzaListener() {
					
					@Override
					public void processPacket(Stanza packet) {
						processReceivedXMLMessage(packet);
					}
				}, null);
				
				// Both connect and the login that follows block. Any exception skips
				// setConnected(true) and goes to the catch block below.
				this.currentXMPPConnection.connect();
				
				//then, log in
				this.currentXMPPConnection.login(user.jid, user.jid_pass);
				
				//finally, set connected
				this.setConnected(true);
			}
			
		}
		catch (Throwable e) {
			// A failed connect or login disconnects and nulls the connection, so the return below
			// reports false.
			e.printStackTrace();
			
			//terminate XMPP connection
			this.terminateXMPPConnection();
		}
		
		//return connection state
		return this.isConnected();
	}
	
	
	/**
	 * Each stanza gets its own empty DOM document, because the message element becomes the
	 * document root and a document holds only one root element.
	 */
	private Document createDocument() throws ParserConfigurationException {
		//create empty document
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	private Element createMessageElement(@NonNull User currentUser, String otherUserJID, Document doc) {
		return this.createMessageElement(currentUser, otherUserJID, doc, null);
	}
	
	/**
	 * creates a new <message ..> ... </message> element in the given doc
	 * 
	 * @param currentUser
	 * @param otherUserJID
	 * @param doc
	 * @param resultIdStringHolder optional array to store the unique message ID in
	 * @return the created message element
	 */
	private Element createMessageElement(@NonNull User currentUser, String otherUserJID, Document doc, @Nullable @Size(value = 1) String[] resultIdStringHolder) {
		Element xmlMessageElement = doc.createElement("message");
		// before the first connection the host name comes from the configuration's "name:port"
		String hostName = this.currentXMPPHostName != null ? this.currentXMPPHostName : String.valueOf(this.host.getXmppHost()).split(":")[0];
		
		// Addresses are the bare JID plus "@" plus the host name; for example, JID "42" on host
		// "h" gives "42@h".
		xmlMessageElement.setAttribute("to", otherUserJID + "@" + hostName);
		xmlMessageElement.setAttribute("from", currentUser.jid + "@" + hostName);
		xmlMessageElement.setAttribute("type", "chat");
		// The random UUID becomes the stanza id and is also recorded below, so that
		// dispatchChatMessageReceivedEvent can recognize the same id coming back.
		String idString = UUID.randomUUID().toString();
		if (resultIdStringHolder != null) {
			resultIdStringHolder[0] = idString;
		}
		
		synchronized (this.lastSentMessageIdsList) {
			this.lastSentMessageIdsList.add(idString);
			//discard messages if they exceed MAX_SIZE
			while (this.lastSentMessageIdsList.size() > LAST_MESSAGE_IDS_LIST_MAX_SIZE) {
				this.lastSentMessageIdsList.remove(0);//remove first
			}
		}
		xmlMessageElement.setAttribute("id", idString);
		
		// Makes the message the document root. A second root element would be rejected by DOM,
		// which is why every builder starts from a new document.
		doc.appendChild(xmlMessageElement);
		
		return xmlMessageElement;
	}
	
	private String createXMLComposingChatMessage(User currentUser, User otherUser) throws ParserConfigurationException, TransformerException{
		Document doc = this.createDocument();
		Element xmlMessageElement = this.createMessageElement(currentUser, otherUser.jid, doc);
		
		Element composing = doc.createElement("composing");
		composing.setTextContent(" ");  
		
		xmlMessageElement.appendChild(composing);
		
		return this.docToXMLString(doc);
	}
	
	/**
	 * Builds a message with a read child whose unique_id attribute names the message that was
	 * read.
	 */
	private String createXMLNotifyMessageRead(String messageID, @NonNull User currentUser, @NonNull User otherUser) throws ParserConfigurationException, TransformerException{
		Document doc = this.createDocument();
		Element xmlMessageElement = this.createMessageElement(currentUser, otherUser.jid, doc);
		
		Element read = doc.createElement("read");
		
		read.setAttribute("unique_id", messageID);
		//read time in seconds
		read.setTextContent("" + (System.currentTimeMillis() / 1000));  
		
		xmlMessageElement.appendChild(read);
		
		return this.docToXMLString(doc);
	}
	
	/**
	 * Children are added in this order: body (the placeholder), then image only when messageImg is
	 * non-null, then name and user_id taken from currentUser.
	 */
	private String createXMLRegularChatMessage(String messageBody, String messageImg, User currentUser, User otherUser, @Nullable @Size(value = 1) String[] resultIdStringHolder) throws ParserConfigurationException, TransformerException {
		String currentUserID = currentUser.id + "";
		String currentUserName = currentUser.username;
		
		Document doc = this.createDocument();
		Element xmlMessageElement = this.createMessageElement(currentUser, otherUser.jid, doc, resultIdStringHolder);
		
		Element body = doc.createElement("body");
		
		body.setTextContent(CHAT_MESSAGE_TEXT_PLACEHOLDER);
		
		xmlMessageElement.appendChild(body);
		
		if(messageImg != null) {
			//message has an image
			Element element = doc.createElement("image");
			element.setTextContent(messageImg);
			
			xmlMessageElement.appendChild(element);
		}
		
		Element name = doc.createElement("name");
		name.setTextContent(currentUserName);
		xmlMessageElement.appendChild(name);
		
		Element userId = doc.createElement("user_id");
		userId.setTextContent(currentUserID);
		
		xmlMessageElement.appendChild(userId);
		
		//encode the message body and put it in place of the placeholder
		String encodedMessageBody = Matcher.quoteReplacement(StringUtils.escapeForXML(messageBody).toString());
		return this.docToXMLString(doc).replaceAll(CHAT_MESSAGE_TEXT_PLACEHOLDER, encodedMessageBody);
	}
	
	/**
	 * Same structure as the composing stanza, but with a paused child.
	 */
	private String createXMLStoppedComposingChatMessage(User currentUser, String otherUserJID)throws ParserConfigurationException, TransformerException{
		Document doc = this.createDocument();
		Element xmlMessageElement = this.createMessageElement(currentUser, otherUserJID, doc);
		
		Element composing = doc.createElement("paused");
		composing.setTextContent(" ");  
		
		xmlMessageElement.appendChild(composing);
		
		return this.docToXMLString(doc);
	}
	
	/**
	 * Echoes of IDs this client generated are dropped, except for blocked notices and delivery
	 * receipts. Everything else is routed to the fireer method for its concrete type.
	 */
	private void dispatchChatMessageReceivedEvent(AbstractChatMessage msg){
		boolean sentFromThisClient;
		synchronized (this.lastSentMessageIdsList) {
			sentFromThisClient = this.lastSentMessageIdsList.contains(msg.id);
		}
		if (sentFromThisClient) {
			//this is a message we have sent from this client, ignore it
			if(!(msg instanceof MessageBlocked ) && !(msg instanceof MessageDeliveryReceipt)){
				//exception for blocked messages and delivery receipts
				return;
			}
			
		}
		
		// A message that is none of these six types is dropped without any event.
		if(msg instanceof UserComposing){
			this.eventFireer.userComposingMessageReceived((UserComposing)msg);
		}else if(msg instanceof UserStoppedComposing){
			this.eventFireer.userStoppedComposingMessageReceived((UserStoppedComposing)msg);
		}else if(msg instanceof RegularChatMessage){
			this.eventFireer.regularChatMessageReceived((RegularChatMessage)msg);
		}else if(msg instanceof MessageDeliveryReceipt){
			this.eventFireer.messageDeliveryReceiptReceived((MessageDeliveryReceipt)msg);
		}else if(msg instanceof MessageReadReceipt){
			this.eventFireer.messageReadReceiptReceived((MessageReadReceipt)msg);
		}else if(msg instanceof MessageBlocked){
			this.eventFireer.messageBlockedMessageReceived((MessageBlocked)msg);
		}
	}
	
	/**
	 * Serializes with no XML declaration, so the string can be sent directly as a stanza. A new
	 * Transformer is created for each call.
	 */
	private String docToXMLString(Document doc) throws TransformerException{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		
		transformer.transform(new DOMSource(doc), result);
		
		return writer.toString();
	}
	
	/**
	 * True from the moment a connection object is assigned during an attempt, including during
	 * connect and login, until terminateXMPPConnection clears it.
	 */
	private boolean isConnected() {
		return this.currentXMPPConnection != null;
	}

	/**
	 * Turns the stanza back into XML text and reparses it with a namespace-unaware pull parser
	 * positioned on the first start tag. Any parse failure is logged and the stanza is dropped.
	 */
	private void processReceivedXMLMessage(@Nullable Stanza packet) {
		OLLLogsManager.logPrintln(LogCategory.CHAT_BASIC, "Received stanza: " + packet);
		if (packet == null) {
			return;
		}
		try {
			CharSequence charSequence = packet.toXML();
			if (charSequence == null) {
				OLLLogsManager.logPrintln(LogCategory.CHAT_BASIC, "Could not read stanza: null XML");
				return;
			}
			String xml = charSequence.toString();
			
			
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(xml));
			parser.nextTag();
			processReceivedXMLMessage(parser);
		}
		catch (Throwable e) {
			OLLLogsManager.logPrintln(LogCategory.CHAT_BASIC, "Could not read stanza: " + e.getMessage());
		}
		
	}
	
	private void processReceivedXMLMessage(XmlPullParser parser) throws IOException, XmlPullParserException{
		// A null result means the stanza is not a chat message the bridge recognizes, so nothing
		// is dispatched.
		AbstractChatMessage msg = SmackProviderManagerBridge.readMessage(parser);
		if(msg==null){
			return;
		}
		this.dispatchChatMessageReceivedEvent(msg);
	}
	
	/**
	 * Handles one entry per call: the first one the HashMap iterator yields. It returns null when
	 * there is no user, when the map is empty, or after sending a paused stanza; otherwise it
	 * returns the milliseconds left, at least 1. For example, composing sent at 10000 and now
	 * 10400 gives 600.
	 */
	private Long processSendStopComposingMessage() {
		User currentUser = this.host.getCurrentUser();
		if (currentUser == null) {
			//cannot do anything
			return null;
		}

		try{
			//stop composing message
			if(this.otherUserJIDToLastSentComposingTimeMillis.isEmpty()){
				//nothing to do
				return null;
			}
			
			Map.Entry<String, Long> entry = this.otherUserJIDToLastSentComposingTimeMillis.entrySet().iterator().next();
			String otherUserJID = entry.getKey();
			Long lastTimeComposedMessageSentMillis = entry.getValue();
			// The comparison is strict: at exactly 11000 for a send at 10000 the entry has not
			// expired, and Math.max turns the remaining 0 into 1.
			if(System.currentTimeMillis() > lastTimeComposedMessageSentMillis + COMPOSING_TEXT_COOLDOWN_TIME_MILLIS){
				//this entry has expired
				this.otherUserJIDToLastSentComposingTimeMillis.remove(otherUserJID);
				
				String xmlMessage = this.createXMLStoppedComposingChatMessage(currentUser, otherUserJID);
				
				actionSendPacketRun(xmlMessage, null);
			}
			else {
				//this one has not expired, what's left for the expiration time?
				return Math.max(1, lastTimeComposedMessageSentMillis + COMPOSING_TEXT_COOLDOWN_TIME_MILLIS - System.currentTimeMillis());
			}
			
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The longest the loop waits between failed connection attempts. A notify on chatWaitMutex
	 * ends the wait early.
	 */
	private static final long CHAT_RECONNECTION_COOLDOWN_INTERVAL_MILLIS = 5000; // delay to attempt reconnection (5s)
	
	
	
	/**
	 * Each pass reconnects until it succeeds or is killed, takes one request if none is held,
	 * flushes any paused stanza that is due, sends the request, and flushes again. A request held
	 * when the connection drops stays in fetchedRequest, and is sent after reconnecting even
	 * though setConnected clears the queue.
	 */
	private void runChatMainLoop() {
		OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Started chat thread");
		
		
		// Survives passes that restart with continue, so a request is taken only once and is not
		// lost to a disconnect that happens before sending.
		Tuple2<String, Callback<Boolean>> fetchedRequest = null;
		// When null, the idle wait has no timeout; otherwise it holds the milliseconds until the
		// next paused check, as returned by processSendStopComposingMessage.
		Long nextTimeToWaitForComposingMessage = null;
		while (!this.killed) {
			OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Start of chat thread main loop");
			//check that it is connected
			while (!this.attemptChatConnectionIfNotConnected()) {
				//could not connect, wait a bit and then retry
				if (this.killed) {
					break;
				}
				synchronized (this.chatWaitMutex) {
					// Sleeps up to 5 s, or less when a host change, a new request or kill notifies
					// the mutex.
					Utils.waitOnObject(this.chatWaitMutex, CHAT_RECONNECTION_COOLDOWN_INTERVAL_MILLIS);
				}
			}
			if (this.killed) {
				OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Chat thread killed, breaking main loop");
				//we need to stop the thread immediately!
				break;
			}
			
			OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Connected!");
			
			//At this point, we are connected to the XMPP server
			
			if (fetchedRequest == null) {
				OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Current request to send is null, waiting for a new one...");
				//nothing to send right now, wait for a message to send
				synchronized (this.chatWaitMutex) {
					// Waits only while there is nothing to send, no composing entry, no kill and a
					// live connection. A non-empty composing map skips the wait altogether, so its
					// paused stanza is handled by the call that follows.
					while (this.messagesSendRequests.isEmpty() && this.otherUserJIDToLastSentComposingTimeMillis.isEmpty() && !this.killed && this.isConnected()) {
						if (nextTimeToWaitForComposingMessage == null) {
							//wait till we have a new message to send
							Utils.waitOnObject(this.chatWaitMutex);
						}
						else {
							//wait until the next time we need to send a stop composing message 
							Utils.waitOnObject(this.chatWaitMutex, nextTimeToWaitForComposingMessage);
							
							nextTimeToWaitForComposingMessage = this.processSendStopComposingMessage();
						}
					}
					//here we exited either because we killed the thread or because there is something to send
					//or there is something to do that is not send the message
					if (!this.messagesSendRequests.isEmpty()) {
						// Takes the oldest request while still holding the mutex, so a concurrent
						// addRequestToQueue cannot interleave.
						fetchedRequest = this.messagesSendRequests.remove(0);
					}
				}
				OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Current request to send is no longer null, proceeding");
			}
			
			if (this.killed || !this.isConnected()) {
				//something happened while waiting for the next request
				//restart the loop
				continue;
			}
			
			//send stop composing messages that are to be sent right now
			nextTimeToWaitForComposingMessage = this.processSendStopComposingMessage();//update debounce
			
			// fetchedRequest can still be null here when the wait ended only because of composing
			// entries or a notify; the pass then restarts without sending anything.
			if (this.killed || fetchedRequest == null || !this.isConnected()) {
				//something happened while sending the stop composing message
				//restart the loop
				continue;
			}
			
			//at this point, fetchedRequest should not be null, let's send it
			this.actionSendPacketRun(fetchedRequest.get1(), fetchedRequest.get2());
			
			if (!this.killed && this.isConnected()) {
				//send stop composing messages that are to be sent right now
				nextTimeToWaitForComposingMessage = this.processSendStopComposingMessage();//update debounce
			}
			// Cleared after every send attempt, whether it succeeded or not, so a request whose
			// send failed is not retried.
			fetchedRequest = null;
		}
		OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Terminating chat thread, closing connection...");
		try {
			// Runs once the loop exits after kill and closes whatever connection is still held.
			if (this.currentXMPPConnection != null) {
				this.currentXMPPConnection.disconnect();
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		
		OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Chat server thread terminated!");
	}
	
	private void setConnected(boolean isConnected){
		if(isConnected){
			// Requests queued while there was no connection are dropped, their senders told false,
			// before the pages hear of it: the pages reload the conversation, then send those messages
			// (and their read status) again on top of it; sent now, a message could miss that reload
			// and drop off the page.
			List<Tuple2<String, Callback<Boolean>>> unsentRequests;
			// Copies and clears the queue under the mutex, then runs the callbacks outside it. An
			// exception from one callback does not stop the remaining ones.
			synchronized (this.chatWaitMutex) {
				unsentRequests = new ArrayList<>(this.messagesSendRequests);
				this.messagesSendRequests.clear();
			}
			for (Tuple2<String, Callback<Boolean>> request : unsentRequests) {
				if (request.get2() != null) {
					try {
						request.get2().result(false);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			this.eventFireer.connectionStateChanged(true);
		}else{
			//disconnect
			this.terminateXMPPConnection();
			this.eventFireer.connectionStateChanged(false);
		}
	}

	/**
	 * Nulls the field before disconnecting, so isConnected is false even when disconnect throws.
	 */
	private void terminateXMPPConnection() {
		final AbstractXMPPConnection toClose = this.currentXMPPConnection;
		
		this.currentXMPPConnection = null;
		
		try {
			toClose.disconnect();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	//methods that are doing something (results should be sent in events)
	public void actionComposingText(User otherUser){
		// Queues a composing stanza. The timestamp is recorded only after a successful send, which
		// starts the 1 s cooldown; each further call refreshes it for that JID.
		final User currentUser = this.host.getCurrentUser();
		if (currentUser == null) {
			//cannot do anything
			return;
		}
		
		try{
			String xmlMessage = this.createXMLComposingChatMessage(currentUser, otherUser);
			
			this.addRequestToQueue(xmlMessage, new Callback<Boolean>() {
				@Override
				public void result(@Nullable Boolean object) {
					if (object != null && object) {
						//request to send composing message worked!
						ChatSubController.this.otherUserJIDToLastSentComposingTimeMillis.put(otherUser.jid, System.currentTimeMillis());
					}
				}
			});
			
		}catch(Throwable e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Read receipts are queued with no callback, and are skipped without any notice when either
	 * user is null.
	 */
	public void actionNotifyMessageRead(String messageID, @Nullable User otherUser){
		final User currentUser = this.host.getCurrentUser();
		if (currentUser == null || otherUser == null) {
			//cannot do anything
			return;
		}
		try{
			String xmlMessage = this.createXMLNotifyMessageRead(messageID, currentUser, otherUser);
			
			this.addRequestToQueue(xmlMessage);
			
		}catch(Throwable e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the generated message ID right away, before the stanza is sent, or null when there
	 * is no current user or building the XML fails. The wrapping callback stores 0 for the
	 * recipient, whatever the outcome, so the next composing check sends a paused stanza at once.
	 */
	@Nullable
	public String actionSendMessage(String messageBody, String messageImg, final User otherUser, final Callback<Boolean> callback){
		
		final User currentUser = this.host.getCurrentUser();
		if (currentUser == null) {
			//cannot do anything
			return null;
		}
		
		try{
			
			String[] resultIdStringHolder = new String[1];
			String xmlMessage = this.createXMLRegularChatMessage(messageBody, messageImg, currentUser, otherUser, resultIdStringHolder);
			
			this.addRequestToQueue(xmlMessage, new Callback<Boolean>() {
				@Override
				public void result(@Nullable Boolean success) {
					//about to send message, so discard composing messages
					ChatSubController.this.otherUserJIDToLastSentComposingTimeMillis.put(otherUser.jid, 0L);
					
					//send back result
					callback.result(success);
				}
			});
			// The ID was filled in by createMessageElement through the one-element holder array.
			return resultIdStringHolder[0];
			
			
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		
		return null;
	}
	
	
	public void addChatEventListener(ChatEventListener l){
		this.eventFireer.addListener(l);
	}
	
	public void removeChatEventListener(ChatEventListener l){
		this.eventFireer.removeListener(l);
	}
	
	@Override
	public void kill(boolean kill) {

		this.killed = true;
		synchronized (this.chatWaitMutex) {
			//notify the thread to terminate
			this.chatWaitMutex.notifyAll();
		}
		this.chatRunnableQueue.kill();
		
		this.host.removeChangeListener(this.hostChangeListener);
	}
}
