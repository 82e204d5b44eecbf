/*
 * Reads the server's record of this device. id is required, while optInt makes school_persona_id 0
 * when it is absent or not numeric.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identifier of this device, as registered on the server
 */
public class DeviceIdentifier extends AbstractResource {

	public final int id;
	public final int school_persona_id;

	public DeviceIdentifier(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		this.id = jsonObject.getInt("id");
		this.school_persona_id = jsonObject.optInt("school_persona_id", 0);
	}
}
