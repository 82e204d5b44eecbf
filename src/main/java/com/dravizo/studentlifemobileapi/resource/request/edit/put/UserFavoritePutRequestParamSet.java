package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.squareup.okhttp.RequestBody;

import java.util.List;

import org.json.JSONArray;

/**
 * PUT that reorders the user's favorites. Its body is a raw JSON array of ids, so it bypasses the
 * usual edit parameters.
 */
public class UserFavoritePutRequestParamSet extends AbstractPutRequestParamSet<UserFavorite> {
	
	// list of ids of favorites (in the order that they should appear in, in the favorite tab) 
	@NonNull
	public final List<Integer> orderedIdsList;

	/**
	 * UserFavoritePutRequestParamSet constructor
	 * @param orderedIdsList  list of ids of favorites (in the order that they should appear in, in the favorite tab)
	 */
	public UserFavoritePutRequestParamSet(@NonNull List<Integer> orderedIdsList) {
		// The list is kept by reference, so changes the caller makes before the body is built show
		// up in the request.
		this.orderedIdsList = orderedIdsList;
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> list) {
		//this param sets does not use edit parameters
		//its request payload is a raw array
	}
	
	
	/**
	 * Creates a request body (json array) for the request to reorder favorites
	 * @return the json array of ids as a string
	 */
	@NonNull
	private String createFavoritesReorderRequestBody(){
		// The order of the list is preserved, so the list order becomes the display order. For
		// example, ids 5, 2, 9 give the body [5,2,9], and an empty list gives [].
		JSONArray jsonArray = new JSONArray();
		for (Integer id : this.orderedIdsList){
			jsonArray.put(id);
		}
		return jsonArray.toString();
	}
	
	@Override
	public RequestBody getRequestBody(){
		// This replaces the body the base class builds from edit parameters with the JSON array,
		// sent as JSON.
		return RequestBody.create(MEDIA_TYPE_JSON, this.createFavoritesReorderRequestBody());
	}
}
