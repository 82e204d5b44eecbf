/*
 * Deletes the user's account with a reason, the password and an account_only flag. All three are
 * query string params that the caller sets through the public fields.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * Deletes the user's account
 */
public class UserDeleteRequestParamSet extends AbstractDeleteRequestParamSet<User> {

	public final HTTPRequestQueryStringStringParam reason = new HTTPRequestQueryStringStringParam("reason");
	public final HTTPRequestQueryStringStringParam password = new HTTPRequestQueryStringStringParam("password");
	/**
	 * An integer param, so the caller gives the flag as a number rather than a boolean.
	 */
	public final HTTPRequestQueryStringIntegerParam account_only = new HTTPRequestQueryStringIntegerParam("account_only");

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		// All three params are listed in this fixed order on every call.
		paramsList.add(this.reason);
		paramsList.add(this.password);
		paramsList.add(this.account_only);
	}
}
