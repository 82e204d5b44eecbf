/*
 * Holds the params for posting a User: twenty-one public body fields that callers fill in, plus a
 * gender param that is defaulted internally. The constructor records whether the integration dev
 * env is used. That makes the base class append an integration_env_status query param, 0 for the
 * dev env and 1 otherwise. No path params are added, and the request reports token authentication
 * whatever nsRequest holds.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditLongParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class UserPostRequestParamSet extends AbstractPostRequestParamSet<User> {

	public static final String ERROR_EMAIL_BODY = "email";
	public static final String ERROR_AGE_BODY = "age";
	public static final String ERROR_SANDBOX_PERMISSION_BODY = "sandbox_permission";
	public static final String ERROR_INTEGRATION_BODY = "integration";


	public final HTTPRequestEditStringParam email;
	
	public final HTTPRequestEditStringParam firstname;
	
	public final HTTPRequestEditStringParam lastname;
	
	/**
	 * Private, so callers cannot reach it; the constructor gives it O and nothing else in this
	 * class changes its value.
	 */
	private final HTTPRequestEditStringParam gender;
	
	public final HTTPRequestEditStringParam birthdate;
	
	public final HTTPRequestEditIntegerParam school_id;
	
	public final HTTPRequestEditIntegerParam school_persona_id;
	
	public final HTTPRequestEditStringParam password;
	
	public final HTTPRequestEditIntegerParam year_of_graduation;
	
	public final HTTPRequestEditStringParam academic_status;
	
	public final HTTPRequestEditIntegerParam relationship_status;
	
	public final HTTPRequestEditStringParam device_identifier;
	
	public final HTTPRequestEditIntegerParam is_permanent_account;
	
	public final HTTPRequestEditIntegerParam is_freshman;
	
	public final HTTPRequestEditStringParam programs_of_study;
	
	public final HTTPRequestEditStringParam twitter_handler;
	
	public final HTTPRequestEditStringParam instagram_handler;
	
	/**
	 * A long param, unlike the int params used for the other numeric ids here.
	 */
	public final HTTPRequestEditLongParam instagram_uid;

	public final HTTPRequestEditIntegerParam integration_data_id;	
	public final HTTPRequestEditIntegerParam client_id;

	public final HTTPRequestEditStringParam academic_account_username;
	public final HTTPRequestEditStringParam academic_account_password;

	public UserPostRequestParamSet(boolean integrationDevEnv){

		super();

		// The boolean autoboxes to a non-null Boolean, so the integration env status is always set
		// for this class: true maps to 0 and false to 1. For example, new
		// UserPostRequestParamSet(true) makes every query string built for this set carry
		// integration_env_status with value 0. This call touches only a base-class field, so
		// running it before the params below are created is harmless.
		this.setIntegrationDevEnv(integrationDevEnv);

		this.email = new HTTPRequestEditStringParam("email");
		this.firstname = new HTTPRequestEditStringParam("firstname");
		this.lastname = new HTTPRequestEditStringParam("lastname");
		this.gender = new HTTPRequestEditStringParam("gender");
		// The only param given a value at construction; all the others start unset until a caller
		// assigns them.
		this.gender.setValue("O"); // default value

		this.birthdate = new HTTPRequestEditStringParam("birthdate");
		this.school_id = new HTTPRequestEditIntegerParam("school_id");
		this.school_persona_id = new HTTPRequestEditIntegerParam("school_persona_id");
		this.password = new HTTPRequestEditStringParam("password");

		this.year_of_graduation = new HTTPRequestEditIntegerParam("year_of_graduation");
		this.academic_status = new HTTPRequestEditStringParam("academic_status");
		this.relationship_status = new HTTPRequestEditIntegerParam("relationship_status");
		this.device_identifier = new HTTPRequestEditStringParam("device_identifier");
		this.is_permanent_account = new HTTPRequestEditIntegerParam("is_permanent_account");
		this.is_freshman = new HTTPRequestEditIntegerParam("is_freshman");
		this.programs_of_study = new HTTPRequestEditStringParam("programs_of_study");

		this.twitter_handler = new HTTPRequestEditStringParam("twitter_handler");
		this.instagram_handler = new HTTPRequestEditStringParam("instagram_handler");
		this.instagram_uid = new HTTPRequestEditLongParam("instagram_uid");

		this.integration_data_id = new HTTPRequestEditIntegerParam("integration_data_id");
		this.client_id = new HTTPRequestEditIntegerParam("client_id");

		this.academic_account_username = new HTTPRequestEditStringParam("academic_account_username");
		this.academic_account_password = new HTTPRequestEditStringParam("academic_account_password");
	}

	/**
	 * Empty, so the base class produces an empty path param string.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {

	}

	/**
	 * Lists all twenty-two params, the private gender included, in declaration order.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.email);
		paramsList.add(this.firstname);
		paramsList.add(this.lastname);
		paramsList.add(this.gender);
		paramsList.add(this.birthdate);
		paramsList.add(this.school_id);
		paramsList.add(this.school_persona_id);
		paramsList.add(this.password);

		paramsList.add(this.year_of_graduation);
		paramsList.add(this.academic_status);
		paramsList.add(this.relationship_status);
		paramsList.add(this.device_identifier);
		paramsList.add(this.is_permanent_account);
		paramsList.add(this.is_freshman);
		paramsList.add(this.programs_of_study);
		paramsList.add(this.twitter_handler);
		paramsList.add(this.instagram_handler);
		paramsList.add(this.instagram_uid);

		paramsList.add(this.integration_data_id);
		paramsList.add(this.client_id);

		paramsList.add(this.academic_account_username);
		paramsList.add(this.academic_account_password);
	}

    /**
     * Returns TOKEN regardless of nsRequest, overriding the base rule that picks SESSION when
     * nsRequest is false. Because the final isAuthenticationNeeded in the base class checks for
     * SESSION, it returns false for this request.
     */
    @Override
    public RequiredAuthenticationType getAuthenticationType() {
        return RequiredAuthenticationType.TOKEN;
    }
}
