/*
 * Holds the single query param for reading a course sync status. It is fixed at construction
 * together with the base class's integration dev environment setting.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * Course sync status of an integration
 */
public class SchoolCourseSyncGetRequestParamSet extends AbstractGetRequestParamSet<SchoolCourseSync> {

	/**
	 * Private, so the id given to the constructor cannot be changed through this class afterward.
	 */
	private final HTTPRequestQueryStringIntegerParam integration_data_id = new HTTPRequestQueryStringIntegerParam("integration_data_id");

	public SchoolCourseSyncGetRequestParamSet(Boolean integrationDevEnv, int integrationDataId) {
		// The Boolean is handed on as given, and the int becomes the id's value.
		this.setIntegrationDevEnv(integrationDevEnv);
		this.integration_data_id.setValue(integrationDataId);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.integration_data_id);
	}
}
