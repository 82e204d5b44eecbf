package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version 2 of a rich text: a tree of nodes; a body with no children shows nothing
 */
public final class RRTV2 extends AbstractResource.AbstractSubResource {

	@NonNull
	public final List<JSONObject> children;

	public RRTV2(JSONObject json) throws JSONException {
		this.children = Utils.getJSONObjectsArray(json, "children");
	}
}
