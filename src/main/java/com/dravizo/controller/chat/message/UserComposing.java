package com.dravizo.controller.chat.message;

/**
 * The sender started typing (&lt;composing&gt;).
 */
public class UserComposing extends AbstractChatMessage {

	public UserComposing(String to, String from, String id) {
		super(to, from, id);
	}
}
