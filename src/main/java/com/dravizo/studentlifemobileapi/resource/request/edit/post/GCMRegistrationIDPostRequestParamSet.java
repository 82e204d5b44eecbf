/*
 * Builds the POST that creates a GCMRegistrationID. The constructor fixes the school id and the
 * registration id in private params and sets nsRequest from whether a school id was given. The
 * caller may also set the OS version and device model, and all four params are sent in the body.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * Registers the push notification id of this device
 */
public class GCMRegistrationIDPostRequestParamSet extends AbstractPostRequestParamSet<GCMRegistrationID> {

	private final HTTPRequestEditIntegerParam school_id = new HTTPRequestEditIntegerParam("school_id");
	private final HTTPRequestEditStringParam registration_id = new HTTPRequestEditStringParam("registration_id");
	public final HTTPRequestEditStringParam os_ver = new HTTPRequestEditStringParam("os_ver");
	public final HTTPRequestEditStringParam device_model = new HTTPRequestEditStringParam("device_model");

	/**
	 * A null schoolId is allowed: it leaves that param unset and makes nsRequest false. For
	 * example, a schoolId of 12 makes it true.
	 */
	public GCMRegistrationIDPostRequestParamSet(@Nullable Integer schoolId, String registrationId) {
		this.school_id.setValue(schoolId);
		this.registration_id.setValue(registrationId);
		this.nsRequest = (schoolId != null);
	}

	/**
	 * Body order is school id, registration id, OS version, device model.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.school_id);
		paramsList.add(this.registration_id);
		paramsList.add(this.os_ver);
		paramsList.add(this.device_model);
	}
}
