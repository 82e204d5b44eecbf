package com.dravizo.studentlifemobileapi;

/**
 * What the bridge needs to know of the app: its web service API key, version and base URL
 */
public abstract class SLMAPIBridgeProperties {

	private final String apiKey;
	private final int appVersion;
	private final String serviceURL;

	public SLMAPIBridgeProperties(String apiKey, int appVersion, String serviceURL) {
		this.apiKey = apiKey;
		this.appVersion = appVersion;
		this.serviceURL = serviceURL;
	}

	public String getAPIKey() {
		return this.apiKey;
	}

	public int getAppVersion() {
		return this.appVersion;
	}

	public String getServiceURL() {
		return this.serviceURL;
	}

	/**
	 * @return true if the integrations must use their development environment
	 */
	public abstract boolean isIntegrationDevEnv();
}
