/*
 * Removes a channel member by id; the parent adds that id as the only path param.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.jalladex.studentlifemobileapi.resource.ChannelMember;

/**
 * Deletes a ChannelMember by id
 */
public class ChannelMemberDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<ChannelMember> {

	public ChannelMemberDeleteRequestParamSet(int id) {
		super(id);
	}
}
