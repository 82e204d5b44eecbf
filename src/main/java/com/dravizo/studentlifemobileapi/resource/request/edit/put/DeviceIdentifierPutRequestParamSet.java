/*
 * Builds the PUT for one device identifier. The constructor's id fills the single path param, and
 * os_ver, school_id and school_persona_id make up the body. The inherited base class prints the
 * body through fillListWithRequestEditParams and treats 200 as success.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Updates this device's registration
 */
public class DeviceIdentifierPutRequestParamSet extends AbstractPutRequestParamSet<DeviceIdentifier> {

	/**
	 * Private, so only the constructor below gives it a value.
	 */
	private final HTTPRequestPathIntegerParam id = new HTTPRequestPathIntegerParam();
	/**
	 * os_ver is a string param, while the two school params below are integers.
	 */
	public final HTTPRequestEditStringParam os_ver = new HTTPRequestEditStringParam("os_ver");
	public final HTTPRequestEditIntegerParam school_id = new HTTPRequestEditIntegerParam("school_id");
	public final HTTPRequestEditIntegerParam school_persona_id = new HTTPRequestEditIntegerParam("school_persona_id");

	/**
	 * For example, an id of 3 becomes the value of the path param.
	 */
	public DeviceIdentifierPutRequestParamSet(int resourceId) {
		this.id.setValue(resourceId);
	}

	/**
	 * The identifier id is the only path param.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.id);
	}

	/**
	 * Body params in the order the printer receives them: os_ver, school_id, school_persona_id.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.os_ver);
		paramsList.add(this.school_id);
		paramsList.add(this.school_persona_id);
	}
}
