package com.dravizo.controller.chat.message;

import android.support.annotation.Nullable;

/**
 * A message with text (&lt;body&gt;) and optionally the url of a picture (&lt;image&gt;).
 */
public class RegularChatMessage extends AbstractChatMessage {

	public final String body;
	@Nullable
	public final String image;

	public RegularChatMessage(String to, String from, String id, String body, @Nullable String image) {
		super(to, from, id);
		this.body = body;
		this.image = image;
	}
}
