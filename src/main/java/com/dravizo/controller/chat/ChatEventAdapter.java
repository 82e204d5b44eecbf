/*
 * Gives every ChatEventListener callback an empty body, so a subclass can be registered on a
 * ChatEventFireer and react to only one or two chat events while the others are ignored.
 */
package com.dravizo.controller.chat;

import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;

/**
 * No-op listener so subclasses can override only the events they need.
 */
public class ChatEventAdapter implements ChatEventListener {

	/**
	 * Each method returns at once and keeps no state, so a subclass that overrides only some
	 * methods need not call super.
	 */
	@Override
	public void connectionStateChanged(boolean connected) {}

	@Override
	public void userComposingMessageReceived(UserComposing message) {}

	@Override
	public void userStoppedComposingMessageReceived(UserStoppedComposing message) {}

	@Override
	public void regularChatMessageReceived(RegularChatMessage message) {}

	@Override
	public void messageDeliveryReceiptReceived(MessageDeliveryReceipt message) {}

	@Override
	public void messageReadReceiptReceived(MessageReadReceipt message) {}

	@Override
	public void messageBlockedMessageReceived(MessageBlocked message) {}
}
