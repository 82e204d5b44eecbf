package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONObject;

/**
 * A field scoping an enrollment class search: its key, label, preset value and how it is entered
 * (a choice of populated values, a checkbox or free text)
 */
public class ScopingFields extends AbstractResource.AbstractSubResource {

	public final String key;
	public final String displayString;
	public final String value;
	public final boolean visible;
	public final boolean populated;
	public final boolean is_boolean;
	public final boolean searchablefield;
	/** Set by the search page once the field's spinner has reported its first selection. */
	public boolean isInitialized;

	public ScopingFields(JSONObject o) {
		super(o);

		this.key = o.optString("key", "");
		this.displayString = o.optString("displayString", "");
		this.value = o.optString("value", "");
		this.visible = o.optBoolean("visible", true);
		this.populated = o.optBoolean("populated", false);
		this.is_boolean = o.optBoolean("is_boolean", false);
		this.searchablefield = o.optBoolean("searchablefield", false);
	}
}
