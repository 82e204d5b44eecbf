/*
 * Fans out each chat event to the listeners held by the EventFireer base: one call here becomes
 * the same call, with the same argument, on each registered ChatEventListener. Because the class
 * is itself a ChatEventListener, it can stand wherever a single listener is expected. The calls
 * run on the caller's thread, one listener after another.
 */
package com.dravizo.controller.chat;

import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;
import com.dravizo.utils.EventFireer;

/**
 * Forwards each chat event to every registered listener, in the order getListeners returns them.
 */
public class ChatEventFireer extends EventFireer<ChatEventListener> implements ChatEventListener {

	@Override
	public void connectionStateChanged(boolean connected) {
		// Listeners are called synchronously in turn, and one that throws ends the loop, so the
		// listeners after it miss this event.
		for (ChatEventListener listener : this.getListeners()) {
			listener.connectionStateChanged(connected);
		}
	}

	@Override
	public void userComposingMessageReceived(UserComposing message) {
		for (ChatEventListener listener : this.getListeners()) {
			listener.userComposingMessageReceived(message);
		}
	}

	@Override
	public void userStoppedComposingMessageReceived(UserStoppedComposing message) {
		for (ChatEventListener listener : this.getListeners()) {
			listener.userStoppedComposingMessageReceived(message);
		}
	}

	@Override
	public void regularChatMessageReceived(RegularChatMessage message) {
		for (ChatEventListener listener : this.getListeners()) {
			listener.regularChatMessageReceived(message);
		}
	}

	@Override
	public void messageDeliveryReceiptReceived(MessageDeliveryReceipt message) {
		for (ChatEventListener listener : this.getListeners()) {
			listener.messageDeliveryReceiptReceived(message);
		}
	}

	@Override
	public void messageReadReceiptReceived(MessageReadReceipt message) {
		for (ChatEventListener listener : this.getListeners()) {
			listener.messageReadReceiptReceived(message);
		}
	}

	@Override
	public void messageBlockedMessageReceived(MessageBlocked message) {
		// Same pattern as the other events: the MessageBlocked is handed unchanged to each
		// listener, and with no listener registered the call does nothing.
		for (ChatEventListener listener : this.getListeners()) {
			listener.messageBlockedMessageReceived(message);
		}
	}
}
