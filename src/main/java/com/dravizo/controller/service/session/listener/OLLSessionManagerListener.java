/*
 * Callbacks for session events: connection state and errors, network errors, user verification
 * errors, and changes to the current user.
 */
package com.dravizo.controller.service.session.listener;

public interface OLLSessionManagerListener {

	void connectionErrorOccurred(int httpStatusCode, Object status);

    void connectionStateChanged();
    
    void networkErrorOccurred();
    
    void currentUserModificationOnGoing(boolean on);
	
	void currentUserChanged();

    void userVerifyErrorOccurred();
    
}
