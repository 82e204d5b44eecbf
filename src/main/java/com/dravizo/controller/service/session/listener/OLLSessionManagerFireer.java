/*
 * Broadcasts each OLLSessionManagerListener event to every listener registered in the EventFireer
 * base. Because it implements the listener interface itself, it can be handed to anything that
 * expects a single listener. Each method walks getListeners() in order and forwards its arguments
 * unchanged.
 */
package com.dravizo.controller.service.session.listener;

import com.dravizo.utils.EventFireer;

public class OLLSessionManagerFireer extends EventFireer<OLLSessionManagerListener> implements OLLSessionManagerListener {

	@Override
	public void connectionErrorOccurred(int httpStatusCode, Object status){
		// An exception thrown by one listener ends the loop, so the listeners after it do not
		// receive that event.
		for(OLLSessionManagerListener listener : this.getListeners()){
			listener.connectionErrorOccurred(httpStatusCode, status);
		}
	}
	
	@Override
	public void connectionStateChanged() {
		for(OLLSessionManagerListener listener : this.getListeners()) {
			listener.connectionStateChanged();
		}
	}

	@Override
	public void networkErrorOccurred() {
		for(OLLSessionManagerListener listener : this.getListeners()) {
			listener.networkErrorOccurred();
		}
	}

	@Override
	public void currentUserModificationOnGoing(boolean on) {
		for(OLLSessionManagerListener listener : this.getListeners()) {
			listener.currentUserModificationOnGoing(on);
		}
	}
	
	@Override
	public void currentUserChanged() {
		for(OLLSessionManagerListener listener : this.getListeners()) {
			listener.currentUserChanged();
		}
	}

	@Override
	public void userVerifyErrorOccurred() {
		for(OLLSessionManagerListener listener : this.getListeners()) {
			listener.userVerifyErrorOccurred();
		}
	}

}
