package com.dravizo.controller;

import com.dravizo.model.OLLModel;

/**
 * Base of the controllers OLLController builds and owns: each one reaches the controller and the
 * model through these fields, and is killed with the controller.
 */
abstract class AbstractSubController {
	
	protected final OLLController controller;
	
	protected final OLLModel model;
	
	
	AbstractSubController(OLLController controller, OLLModel model) {
		this.controller = controller;
		this.model = model;
	}
	
	
	/**
	 * Called when the controller is being killed
	 * @param logoutKill indicates if the application is being killed on logout
	 */
	abstract void kill(boolean logoutKill);
	
}
