/*
 * Builds a carousel's card list by running RRTRowCardContent over each element of cards, keeping
 * the array order.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content of a cards carousel row
 */
public final class RRTRowCardsCarouselContent extends RRTRowAbstractContent {

	@NonNull
	public final List<RRTRowCardContent> cards;

	public RRTRowCardsCarouselContent(JSONObject json) throws JSONException {
		this.cards = new ArrayList<>();
		JSONArray cardsJson = json.optJSONArray("cards");
		// No cards array gives an empty carousel rather than null; an element that is not an
		// object throws and fails the row.
		for (int i = 0; cardsJson != null && i < cardsJson.length(); i++) {
			this.cards.add(new RRTRowCardContent(cardsJson.getJSONObject(i)));
		}
	}
}
