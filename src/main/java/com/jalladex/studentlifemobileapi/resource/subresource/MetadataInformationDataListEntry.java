package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One value found for a link preview field, with where it was found
 */
public final class MetadataInformationDataListEntry extends AbstractResource.AbstractSubResource {

	@NonNull
	public final String source;

	public MetadataInformationDataListEntry(JSONObject json) throws JSONException {
		this.source = Utils.getJSONOptionalString(json, "source", "");
	}
}
