package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.subresource.RRTRowImageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content of a rich text row; the row's type tells which
 */
public abstract class RRTRowAbstractContent extends AbstractResource.AbstractSubResource {

	/**
	 * @return the content of a row of the given type, or null for a type this version does not show
	 */
	@Nullable
	static RRTRowAbstractContent create(@Nullable String type, JSONObject json) throws JSONException {
		if (type == null) {
			return null;
		}
		switch (type) {
			case "text": return new RRTRowTextContent(json);
			case "image": return new RRTRowImageContent(json);
			case "images_carousel": return new RRTRowImagesCarouselContent(json);
			case "card": return new RRTRowCardContent(json);
			case "cards_carousel": return new RRTRowCardsCarouselContent(json);
			case "youtube_video": return new RRTRowYoutubeVideoContent(json);
			default: return null;
		}
	}
}
