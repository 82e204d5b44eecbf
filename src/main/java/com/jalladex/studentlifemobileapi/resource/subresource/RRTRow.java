/*
 * Turns one rich-text row object into typed content plus layout. The type string selects the
 * content class through RRTRowAbstractContent.create, each padding falls back to 0, and the align
 * string maps onto an RRTRowAlign constant.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of a rich text: its content (by type), paddings in dp and alignment
 */
public final class RRTRow extends AbstractResource.AbstractSubResource {

	public enum RRTRowAlign {
		ALIGN_LEFT("left"),
		ALIGN_CENTER("center"),
		ALIGN_RIGHT("right");

		@NonNull
		public final String value;

		RRTRowAlign(@NonNull String value) {
			this.value = value;
		}

		/**
		 * Compares case-sensitively against each constant's wire value. null, "Left" or "justify"
		 * match nothing and fall through to ALIGN_CENTER, so a row with no align key is centered.
		 */
		@NonNull
		static RRTRowAlign fromValue(@Nullable String value) {
			for (RRTRowAlign align : values()) {
				if (align.value.equals(value)) {
					return align;
				}
			}
			return ALIGN_CENTER;
		}
	}

	/**
	 * null for a row type this version does not show
	 */
	@Nullable
	public final RRTRowAbstractContent content;
	public final int padding_top;
	public final int padding_left;
	public final int padding_bottom;
	public final int padding_right;
	@NonNull
	public final RRTRowAlign align;

	public RRTRow(JSONObject json) throws JSONException {
		// An empty object is passed when content is absent, so the content class still receives a
		// non-null object; only the type decides whether content ends up null.
		this.content = RRTRowAbstractContent.create(Utils.getJSONOptionalString(json, "type"), Utils.getJSONOptionalJSONObject(json, "content", new JSONObject()));
		this.padding_top = Utils.getJSONOptionalInteger(json, "padding_top", 0);
		this.padding_left = Utils.getJSONOptionalInteger(json, "padding_left", 0);
		this.padding_bottom = Utils.getJSONOptionalInteger(json, "padding_bottom", 0);
		this.padding_right = Utils.getJSONOptionalInteger(json, "padding_right", 0);
		this.align = RRTRowAlign.fromValue(Utils.getJSONOptionalString(json, "align"));
	}
}
