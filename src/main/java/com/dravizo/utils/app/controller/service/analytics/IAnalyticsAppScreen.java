package com.dravizo.utils.app.controller.service.analytics;

/**
 * Interface for tracking app screens (contexts) in analytics
 */
public interface IAnalyticsAppScreen {
	
	/**
	 * The friendly name of the screen
	 */
	public String getFriendlyName();
	
	/**
	 * The id of the screen. 
	 */
	public int getId();
}
