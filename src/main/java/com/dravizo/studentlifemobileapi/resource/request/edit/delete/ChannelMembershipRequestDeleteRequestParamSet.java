/*
 * Deletes a channel membership request. Its integer id is the one path param the parent adds.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;

/**
 * Deletes a ChannelMembershipRequest by id
 */
public class ChannelMembershipRequestDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<ChannelMembershipRequest> {

	public ChannelMembershipRequestDeleteRequestParamSet(int id) {
		super(id);
	}
}
