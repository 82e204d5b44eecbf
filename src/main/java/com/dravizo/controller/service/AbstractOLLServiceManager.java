package com.dravizo.controller.service;

/**
 * Base of the managers the service creates. OLLService builds every manager first, then calls
 * onCreate on each, then builds the model and calls onPostModelCreate; onUserLogout is called
 * when the user's session ends. The hooks do nothing unless a manager overrides them.
 */
abstract class AbstractOLLServiceManager {
	
	protected final OLLService service;
	
	
	AbstractOLLServiceManager(OLLService service) {
		this.service = service;
	}
	
	
	/**
	 * Called once every manager of the service exists
	 */
	void onCreate() {}
	
	/**
	 * Called once the model of the service exists
	 */
	void onPostModelCreate() {}
	
	/**
	 * Called when the current user logged out
	 */
	void onUserLogout() {}
	
}
