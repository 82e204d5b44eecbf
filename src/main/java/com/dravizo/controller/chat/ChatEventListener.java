/*
 * Declares one callback for the connection's state and one for each kind of incoming chat stanza,
 * each typed by its AbstractChatMessage subclass. ChatEventAdapter gives all of them empty bodies,
 * and ChatEventFireer forwards each call to many listeners.
 */
package com.dravizo.controller.chat;

import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;

/**
 * Events of the chat connection (ChatSubController). They are fired on the connection's threads,
 * not on the UI thread.
 */
public interface ChatEventListener {

	/**
	 * Receives true when the connection is up and false when it drops.
	 */
	void connectionStateChanged(boolean connected);

	void userComposingMessageReceived(UserComposing message);

	void userStoppedComposingMessageReceived(UserStoppedComposing message);

	void regularChatMessageReceived(RegularChatMessage message);

	void messageDeliveryReceiptReceived(MessageDeliveryReceipt message);

	void messageReadReceiptReceived(MessageReadReceipt message);

	void messageBlockedMessageReceived(MessageBlocked message);
}
