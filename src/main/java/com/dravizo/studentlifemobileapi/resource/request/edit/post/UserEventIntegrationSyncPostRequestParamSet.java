/*
 * Builds the POST that syncs UserEvent records from one academic account. The constructor passes
 * the integration dev env flag to the base set and fixes the account id. The caller can set any of
 * three password forms. Each of the four params goes to the body in the order listed below.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * Starts the sync of the events from an academic account
 */
public class UserEventIntegrationSyncPostRequestParamSet extends AbstractPostRequestParamSet<UserEvent> {

	/**
	 * Private, so the account id cannot change after construction.
	 */
	private final HTTPRequestEditIntegerParam academic_account_id = new HTTPRequestEditIntegerParam("academic_account_id");
	/**
	 * A plain password, a temp password and a ciphertext; each stays null unless the caller sets
	 * it.
	 */
	public final HTTPRequestEditStringParam account_password = new HTTPRequestEditStringParam("account_password");
	public final HTTPRequestEditStringParam temp_password = new HTTPRequestEditStringParam("temp_password");
	public final HTTPRequestEditStringParam password_ciphertext = new HTTPRequestEditStringParam("password_ciphertext");

	public UserEventIntegrationSyncPostRequestParamSet(Boolean integrationDevEnv, int academicAccountId) {
		this.setIntegrationDevEnv(integrationDevEnv);
		this.academic_account_id.setValue(academicAccountId);
	}

	/**
	 * Account id first, then the three password fields.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.academic_account_id);
		paramsList.add(this.account_password);
		paramsList.add(this.temp_password);
		paramsList.add(this.password_ciphertext);
	}
}
