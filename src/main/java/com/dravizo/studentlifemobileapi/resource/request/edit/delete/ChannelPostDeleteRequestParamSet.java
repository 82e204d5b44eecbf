/*
 * Deletes a channel post by id, which the parent turns into the only path param.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.jalladex.studentlifemobileapi.resource.ChannelPost;

/**
 * Deletes a ChannelPost by id
 */
public class ChannelPostDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<ChannelPost> {

	public ChannelPostDeleteRequestParamSet(int id) {
		super(id);
	}
}
