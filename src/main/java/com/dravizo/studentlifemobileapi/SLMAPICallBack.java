package com.dravizo.studentlifemobileapi;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.User;

/**
 * Receives the connection state of the bridge (0: not connected, 1: connecting, 2: connected) and its errors.
 * A state is passed on only when it changes, or on a logout.
 */
public abstract class SLMAPICallBack {

	private byte connectionState = 0;

	public abstract void connectionStateChanged(byte connection_state, @Nullable User user, boolean logout);

	public abstract void userVerifyErrorOccurred();

	public abstract void connectionErrorOccurred(int code, Object additionnal_info);

	public abstract void networkErrorOccurred();

	/**
	 * A user restored from the cached credentials starts connected, without notice
	 */
	final synchronized void setInitialConnectionState() {
		this.connectionState = 2;
	}

	final void setConnectionState(byte state, @Nullable User user) {
		this.setConnectionState(state, user, false);
	}

	final void setConnectionState(byte state, @Nullable User user, boolean logout) {
		synchronized (this) {
			if (state == this.connectionState && !logout) {
				return;
			}
			this.connectionState = state;
		}
		this.connectionStateChanged(state, user, logout);
	}

	/**
	 * A refused sign-in (HTTP 401: bad e-mail or password) is passed on as error 1 (bad credentials)
	 */
	final void connectionHttpErrorOccurred(int code, Object additionalInfo) {
		this.connectionErrorOccurred(code == 401 ? 1 : code, additionalInfo);
	}
}
