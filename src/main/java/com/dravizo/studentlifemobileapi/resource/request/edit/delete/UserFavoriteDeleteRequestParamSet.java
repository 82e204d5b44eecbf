/*
 * Request params for deleting a UserFavorite, identified by the int id handed to the parent
 * constructor.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.UserFavorite;

public class UserFavoriteDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<UserFavorite> {

    public UserFavoriteDeleteRequestParamSet(int id) {
        super(id);
    }

}
