package com.dravizo.controller.chat.message;

import android.support.annotation.Nullable;

/**
 * A chat message stanza as read by SmackProviderManagerBridge.readMessage: the addresses and id of
 * the &lt;message&gt; element. The subclass tells which kind of message it is.
 */
public abstract class AbstractChatMessage {

	/** full or bare JID the stanza was addressed to */
	@Nullable
	public final String to;
	/** JID of the sender, with its resource after '/' when the server set one */
	@Nullable
	public final String from;
	/** the stanza id; receipts carry the id of the message they answer */
	@Nullable
	public final String id;

	protected AbstractChatMessage(@Nullable String to, @Nullable String from, @Nullable String id) {
		this.to = to;
		this.from = from;
		this.id = id;
	}
}
