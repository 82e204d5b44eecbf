/*
 * Builds one POST whose body collects one favorite param set per addFavorite call, by replacing
 * the default printer with a bulk body printer.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.studentlifemobileapi.resource.request.edit.AbstractEditRequestParamSet;

/**
 * Adds several favorites at once: the body is the array of the favorites' (obj_type, obj_id)
 */
public class UserFavoriteBulkPostRequestParamSet extends AbstractPostRequestParamSet<UserFavorite> {

	/**
	 * Each call wraps the pair in a new UserFavoritePostRequestParamSet and appends it. The cast
	 * holds only while bodyContentPrinter comes from createBodyContentPrinter below. Nothing here
	 * checks for a repeated pair.
	 */
	public void addFavorite(int objType, int objId) {
		((BulkBodyContentPrinter<UserFavorite, AbstractEditRequestParamSet<UserFavorite>>) this.bodyContentPrinter).addParamSet(new UserFavoritePostRequestParamSet(objType, objId));
	}

	/**
	 * A fresh BulkBodyContentPrinter is what the cast in addFavorite depends on.
	 */
	@NonNull
	@Override
	protected AbstractBodyContentPrinter<UserFavorite, AbstractEditRequestParamSet<UserFavorite>> createBodyContentPrinter() {
		return new BulkBodyContentPrinter<>();
	}
}
