/*
 * Empty implementation of every OLLSessionManagerListener callback, so a subclass needs to
 * override only the events it handles.
 */
package com.dravizo.controller.service.session.listener;

public class OLLSessionManagerAdapter implements OLLSessionManagerListener {
	
	@Override
	public void connectionStateChanged() {}
	
	@Override
	public void currentUserModificationOnGoing(boolean on) {}
	
	@Override
	public void currentUserChanged() {}

	@Override
	public void connectionErrorOccurred(int httpStatusCode, Object status) {}

	@Override
	public void networkErrorOccurred(){}

	@Override
	public void userVerifyErrorOccurred() {}
	
}
