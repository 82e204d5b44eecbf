package com.dravizo.utils.app.controller.service.analytics;

/**
 * Interface for tracking actions in analytics
 */
public interface IAnalyticsAppAction {
	
	/**
	 * The friendly name of the action
	 */
	public String getFriendlyName();
	
	/**
	 * The id of the action. 
	 */
	public int getId();
}
