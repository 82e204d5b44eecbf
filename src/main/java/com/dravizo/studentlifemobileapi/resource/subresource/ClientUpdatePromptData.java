package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.utils.Utils;

import org.json.JSONObject;

/**
 * Title and message of the prompt asking to update the app, as the client words them
 */
public class ClientUpdatePromptData extends AbstractResource.AbstractSubResource {

	@Nullable
	public final String title;
	@Nullable
	public final String message;

	public ClientUpdatePromptData(JSONObject json) {
		this.title = Utils.getJSONOptionalString(json, "title");
		this.message = Utils.getJSONOptionalString(json, "message");
	}

	/**
	 * @return the client's message, or null when it has none
	 */
	@Nullable
	public static String getPromptMessage(@NonNull Client client) {
		return client.update_prompt_data == null ? null : client.update_prompt_data.message;
	}

	@Nullable
	public static String getPromptTitle(@NonNull Client client) {
		return client.update_prompt_data == null ? null : client.update_prompt_data.title;
	}
}
