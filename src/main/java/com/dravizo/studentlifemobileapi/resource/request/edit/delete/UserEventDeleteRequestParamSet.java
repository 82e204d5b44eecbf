/*
 * Deletes one UserEvent, picked only by the int id given to the constructor.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.UserEvent;

/**
 * Deletes a UserEvent by id
 */
public class UserEventDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<UserEvent> {

	public UserEventDeleteRequestParamSet(int id) {
		super(id);
	}
}
