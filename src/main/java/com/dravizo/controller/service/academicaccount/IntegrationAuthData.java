package com.dravizo.controller.service.academicaccount;

/**
 * Credentials given to an integration (the school's system) to sign in or sync an academic account.
 */
public class IntegrationAuthData {
	
	public final String username;
	
	public final String password;
	
	
	public IntegrationAuthData(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
}
