package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONObject;

/**
 * A field of an enrollment class shown in a list or its details, as configured by the integration
 * (Name: the class field, Label: its title)
 */
public class DynamicFields extends AbstractResource.AbstractSubResource {

	public final String Name;
	public final String Label;

	public DynamicFields(JSONObject o) {
		super(o);

		this.Name = o.optString("Name", "");
		this.Label = o.optString("Label", "");
	}
}
