/*
 * Deletes one campus wall comment; its id becomes the request's single path param through the
 * parent.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.CampusWallComment;

/**
 * Deletes a CampusWallComment by id
 */
public class CampusWallThreadCommentDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<CampusWallComment> {

	public CampusWallThreadCommentDeleteRequestParamSet(int id) {
		super(id);
	}
}
