package com.dravizo.controller.chat.message;

/**
 * The sender stopped typing (&lt;paused&gt;).
 */
public class UserStoppedComposing extends AbstractChatMessage {

	public UserStoppedComposing(String to, String from, String id) {
		super(to, from, id);
	}
}
