/*
 * Builds an article from a web service JSON object: the id is required, and every other field is
 * read with an empty fallback so that none of them is null.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article of a store or a calendar (knowledge base)
 */
public final class ArticleResource extends AbstractResource {

	public final int id;
	@NonNull
	public final String title;
	@NonNull
	public final ReadyRichText content;
	@NonNull
	public final String content_excerpt;
	@NonNull
	public final String cover_image_url;

	public ArticleResource(JSONObject json) throws JSONException {
		super(json);
		// org.json's getInt throws JSONException when "id" is missing or not a number, so the
		// whole article fails to build.
		this.id = json.getInt("id");
		this.title = Utils.getJSONOptionalString(json, "title", "");
		// The rich text is built from a new empty JSONObject when "content" is absent, so content
		// is never null.
		this.content = new ReadyRichText(Utils.getJSONOptionalJSONObject(json, "content", new JSONObject()));
		this.content_excerpt = Utils.getJSONOptionalString(json, "content_excerpt", "");
		this.cover_image_url = Utils.getJSONOptionalString(json, "cover_image_url", "");
	}
}
