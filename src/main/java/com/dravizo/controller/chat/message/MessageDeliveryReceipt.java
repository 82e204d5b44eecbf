package com.dravizo.controller.chat.message;

import android.support.annotation.Nullable;

/**
 * The other user's device got a message (&lt;received&gt;, sent back by the chat server).
 */
public class MessageDeliveryReceipt extends AbstractChatMessage {

	/** time of the &lt;received&gt; element, in seconds since the epoch */
	public final long received;
	/** the unique_id attribute: id of the message this one is about */
	@Nullable
	public final String uniqueId;

	public MessageDeliveryReceipt(String to, String from, String id, long received, @Nullable String uniqueId) {
		super(to, from, id);
		this.received = received;
		this.uniqueId = uniqueId;
	}
}
