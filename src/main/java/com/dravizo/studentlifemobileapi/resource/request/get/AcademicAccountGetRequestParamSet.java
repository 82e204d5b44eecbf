/*
 * Sets up a GET for academic accounts. The constructor applies integrationDevEnv, and callers then
 * set the public account_id path param and the integration_data_id query param as needed.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * Academic accounts of the user, or one by id
 */
public class AcademicAccountGetRequestParamSet extends AbstractGetRequestParamSet<AcademicAccount> {

	/**
	 * Public, unlike the ids in the PUT sets, so the account is chosen after construction by
	 * setting this field.
	 */
	public final HTTPRequestPathIntegerParam account_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestQueryStringIntegerParam integration_data_id = new HTTPRequestQueryStringIntegerParam("integration_data_id");

	public AcademicAccountGetRequestParamSet(Boolean integrationDevEnv) {
		this.setIntegrationDevEnv(integrationDevEnv);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.account_id);
	}

	/**
	 * integration_data_id is the only query param and is added each time, set or not.
	 */
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.integration_data_id);
	}
}
