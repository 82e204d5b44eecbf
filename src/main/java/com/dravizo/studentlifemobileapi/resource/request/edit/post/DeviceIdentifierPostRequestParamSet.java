/*
 * Builds the POST that creates a DeviceIdentifier from the OS version and the device model, both
 * strings.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * Registers this device
 */
public class DeviceIdentifierPostRequestParamSet extends AbstractPostRequestParamSet<DeviceIdentifier> {

	public final HTTPRequestEditStringParam os_ver = new HTTPRequestEditStringParam("os_ver");
	public final HTTPRequestEditStringParam device_model = new HTTPRequestEditStringParam("device_model");

	/**
	 * The body holds just these two params, OS version first.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.os_ver);
		paramsList.add(this.device_model);
	}
}
