package com.dravizo.controller.chat.message;

import android.support.annotation.Nullable;

/**
 * A message was refused because one user blocked the other (&lt;blocked&gt;, sent back by the chat server).
 */
public class MessageBlocked extends AbstractChatMessage {

	/** time of the &lt;blocked&gt; element, in seconds since the epoch */
	public final long blocked;
	/** the unique_id attribute: id of the message this one is about */
	@Nullable
	public final String uniqueId;

	public MessageBlocked(String to, String from, String id, long blocked, @Nullable String uniqueId) {
		super(to, from, id);
		this.blocked = blocked;
		this.uniqueId = uniqueId;
	}
}
