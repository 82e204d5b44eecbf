/*
 * Deletes a channel comment or reply, whose id the parent puts in the path.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.ChannelComment;

/**
 * Deletes a ChannelComment by id
 */
public class ChannelCommentDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<ChannelComment> {

	public ChannelCommentDeleteRequestParamSet(int id) {
		super(id);
	}
}
