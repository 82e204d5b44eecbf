/*
 * Describes the parameters of a PUT request for an AcademicAccount. The account id travels as a
 * path parameter, while the school group id, username and password are edit parameters. The
 * constructor builds every parameter object up front, and the two fill overrides add them to lists
 * supplied by the caller, which keeps path values and edit values apart.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class AcademicAccountPutRequestParamSet extends AbstractPutRequestParamSet<AcademicAccount> {
	
	//path (or url) parameter
	private final HTTPRequestPathIntegerParam academic_account_id;

	public final HTTPRequestEditIntegerParam school_group_id;
	public final HTTPRequestEditStringParam account_username; //A valid academic account username
	public final HTTPRequestEditStringParam account_password; //A valid academic account password
	
	/**
	 * AcademicAccountPutRequestParamSet constructor
	 * @param integrationDevEnv
	 */
	public AcademicAccountPutRequestParamSet(boolean integrationDevEnv){
		// Delegates with null as the account id, then sets nsRequest to true. This runs after the
		// delegated constructor returns, so only this single-argument form marks the request that
		// way.
		this(integrationDevEnv, null);
		this.nsRequest = true;
	}
	
	/**
	 * AcademicAccountPutRequestParamSet constructor
	 * @param integrationDevEnv
	 * @param academicAccountId
	 */
	public AcademicAccountPutRequestParamSet(boolean integrationDevEnv, @NonNull Integer academicAccountId){
		this.setIntegrationDevEnv(integrationDevEnv);
		this.academic_account_id = new HTTPRequestPathIntegerParam();
		this.school_group_id = new HTTPRequestEditIntegerParam("school_group_id");
		// The path parameter has no name, only a value. It is the sole path entry this class
		// supplies.
		this.academic_account_id.setValue(academicAccountId);
		this.account_username = new HTTPRequestEditStringParam("account_username");
		this.account_password = new HTTPRequestEditStringParam("account_password");
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> list) {
		// Adds the three edit parameters in declaration order: school group, then username, then
		// password.
		list.add(this.school_group_id);
		list.add(this.account_username);
		list.add(this.account_password);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		// Only the account id goes into the path list.
		list.add(this.academic_account_id);
	}
}
