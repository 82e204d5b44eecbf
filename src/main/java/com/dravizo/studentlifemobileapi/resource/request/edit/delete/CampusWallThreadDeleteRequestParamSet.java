/*
 * Deletes one campus wall thread, handing its id to the parent as the only path param.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.CampusWallThread;

/**
 * Deletes a CampusWallThread by id
 */
public class CampusWallThreadDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<CampusWallThread> {

	public CampusWallThreadDeleteRequestParamSet(int id) {
		super(id);
	}
}
