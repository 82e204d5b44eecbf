package com.dravizo.controller.chat;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.User;

/**
 * What the chat connection (ChatSubController) needs from the app running it: network access, the
 * signed-in user and the state of their session, the chat server of the school's configuration,
 * and a call whenever one of these changes.
 */
public interface ChatHost {

	boolean isNetworkAvailable();

	/**
	 * @return 2 once the session is connected
	 */
	byte getConnectionState();

	@Nullable
	User getCurrentUser();

	/**
	 * @return the school's chat server as "host:port", null or empty when the school has no chat
	 */
	@Nullable
	String getXmppHost();

	void addChangeListener(@NonNull Runnable onChange);

	void removeChangeListener(@NonNull Runnable onChange);
}
