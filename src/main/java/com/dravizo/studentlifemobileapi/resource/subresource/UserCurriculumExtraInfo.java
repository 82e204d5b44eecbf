/*
 * Groups a user's curriculum into three lists of SubCurriculum, for departments, majors and
 * minors, each built by ResourceFactory from the value under the matching key of one JSON object.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCurriculumExtraInfo extends AbstractResource.AbstractSubResource {

    /**
     * The fields are final and set once in the constructor, so each one refers to the same list
     * for the object's lifetime.
     */
    @NonNull
    public final List<SubCurriculum> departments;

    @NonNull
    public final List<SubCurriculum> majors;

    @NonNull
    public final List<SubCurriculum> minors;

    public UserCurriculumExtraInfo(JSONObject json) throws JSONException {

        this.departments = ResourceFactory.createResourcesListFromJSON(SubCurriculum.class, json, "departments");
        this.majors = ResourceFactory.createResourcesListFromJSON(SubCurriculum.class, json, "majors");
        this.minors = ResourceFactory.createResourcesListFromJSON(SubCurriculum.class, json, "minors");

    }

}
