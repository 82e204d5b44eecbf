/*
 * Deletes a social group comment by id, which becomes the single path param.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;

/**
 * Deletes a SocialGroupComment by id
 */
public class SocialGroupCommentDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<SocialGroupComment> {

	public SocialGroupCommentDeleteRequestParamSet(int id) {
		super(id);
	}
}
