package com.dravizo.controller.chat.message;

import android.support.annotation.Nullable;

/**
 * The other user read the messages (&lt;read&gt;).
 */
public class MessageReadReceipt extends AbstractChatMessage {

	/** time of the &lt;read&gt; element, in seconds since the epoch */
	public final long read;
	/** the unique_id attribute: id of the message this one is about */
	@Nullable
	public final String uniqueId;

	public MessageReadReceipt(String to, String from, String id, long read, @Nullable String uniqueId) {
		super(to, from, id);
		this.read = read;
		this.uniqueId = uniqueId;
	}
}
