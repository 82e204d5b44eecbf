/*
 * Deletes a social group thread by id, the parent adding it as the path param.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;

/**
 * Deletes a SocialGroupThread by id
 */
public class SocialGroupThreadDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<SocialGroupThread> {

	public SocialGroupThreadDeleteRequestParamSet(int id) {
		super(id);
	}
}
