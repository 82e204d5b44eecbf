/*
 * Parses one postal address of the user from JSON, with every field optional. The text fields go
 * through Utils.getJSONOptionalString with an empty-string default, so a partial address still
 * builds. The three address lines keep the server's naming order.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A postal address of the user
 */
public class UserPersonalAddress extends AbstractResource.AbstractSubResource {

	public final int address_type;
	public final String address_1;
	public final String address_2;
	public final String address_3;
	public final String city;
	public final String province;
	public final String country;
	public final String postal_code;

	public UserPersonalAddress(JSONObject o) throws JSONException {
		super(o);

		// This is 0 when the key is absent or not a number; what each type value means is not
		// decided here.
		this.address_type = o.optInt("address_type", 0);
		this.address_1 = Utils.getJSONOptionalString(o, "address_1", "");
		this.address_2 = Utils.getJSONOptionalString(o, "address_2", "");
		this.address_3 = Utils.getJSONOptionalString(o, "address_3", "");
		this.city = Utils.getJSONOptionalString(o, "city", "");
		this.province = Utils.getJSONOptionalString(o, "province", "");
		this.country = Utils.getJSONOptionalString(o, "country", "");
		this.postal_code = Utils.getJSONOptionalString(o, "postal_code", "");
	}
}
