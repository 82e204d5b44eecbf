/*
 * Builds the PUT for one push registration. The registration id is a string path param rather than
 * an integer one. Whether a school id is given decides the inherited nsRequest flag. is_activated
 * is the body, printed through the inherited base class, which treats 200 as success.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathStringParam;

import java.util.List;

/**
 * Activates or deactivates the push notifications of this device
 */
public class GCMRegistrationIDPutRequestParamSet extends AbstractPutRequestParamSet<GCMRegistrationID> {

	/**
	 * A string path param, unlike the integer ids of the other PUT sets here.
	 */
	private final HTTPRequestPathStringParam registration_id = new HTTPRequestPathStringParam();
	public final HTTPRequestEditIntegerParam is_activated = new HTTPRequestEditIntegerParam("is_activated");

	/**
	 * Only whether schoolId is null is used here. For example, 12 sets nsRequest to true and null
	 * sets it to false.
	 */
	public GCMRegistrationIDPutRequestParamSet(@Nullable Integer schoolId, String registrationId) {
		this.registration_id.setValue(registrationId);
		this.nsRequest = (schoolId != null);
	}

	/**
	 * The registration id is the only path param.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.registration_id);
	}

	/**
	 * is_activated is the only body param.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.is_activated);
	}
}
