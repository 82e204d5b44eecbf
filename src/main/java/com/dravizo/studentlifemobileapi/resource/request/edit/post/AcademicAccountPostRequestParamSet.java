/*
 * Builds the POST that creates an AcademicAccount: an integration id, a username and a password go
 * into the json body, and the constructor hands the integration dev env flag to the base set
 * through setIntegrationDevEnv.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * Links an academic account (school credentials) to the user
 */
public class AcademicAccountPostRequestParamSet extends AbstractPostRequestParamSet<AcademicAccount> {

	/**
	 * Public, so the caller sets it directly after construction; it stays null until set.
	 */
	public final HTTPRequestEditIntegerParam integration_data_id = new HTTPRequestEditIntegerParam("integration_data_id");
	public final HTTPRequestEditStringParam account_username = new HTTPRequestEditStringParam("account_username");
	public final HTTPRequestEditStringParam account_password = new HTTPRequestEditStringParam("account_password");

	public AcademicAccountPostRequestParamSet(Boolean integrationDevEnv) {
		this.setIntegrationDevEnv(integrationDevEnv);
	}

	/**
	 * The params are added in this order, so the body printer receives integration id, username,
	 * then password.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.integration_data_id);
		paramsList.add(this.account_username);
		paramsList.add(this.account_password);
	}
}
