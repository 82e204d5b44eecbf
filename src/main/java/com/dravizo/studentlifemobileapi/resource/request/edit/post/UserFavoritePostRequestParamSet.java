/*
 * Builds a request that posts a UserFavorite from two ints, an object type and an object id, both
 * fixed at construction. The parent's edit params are listed first, then these two.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

public class UserFavoritePostRequestParamSet extends AbstractPostRequestParamSet<UserFavorite> {


    public final HTTPRequestEditIntegerParam obj_type = new HTTPRequestEditIntegerParam("obj_type");

    public final HTTPRequestEditIntegerParam obj_id;

    /**
     * @param obj_type : the type of the favorite object
     * @param obj_id   : the id of the favorite object
     */
    public UserFavoritePostRequestParamSet(int obj_type, int obj_id) {
        // obj_type is already built by its field initializer when this body runs, so its value can
        // be set here.
        this.obj_type.setValue(obj_type);
        this.obj_id = new HTTPRequestEditIntegerParam("obj_id");
        this.obj_id.setValue(obj_id);
    }

    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
        // Keeps whatever the parent adds ahead of obj_type and obj_id.
        super.fillListWithRequestEditParams(paramsList);

        paramsList.add(this.obj_type);
        paramsList.add(this.obj_id);
    }
}
