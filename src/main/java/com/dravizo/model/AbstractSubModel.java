package com.dravizo.model;

import com.dravizo.controller.service.OLLService;

/**
 * Base of the parts of the model: each one reads and writes its state through the model's
 * preferences and fires its changes through the model's fireer.
 */
abstract class AbstractSubModel {
	
	protected final OLLService ollService;
	
	protected final OLLModel model;
	
	
	AbstractSubModel(OLLService ollService, OLLModel model) {
		this.ollService = ollService;
		this.model = model;
	}
	
}
