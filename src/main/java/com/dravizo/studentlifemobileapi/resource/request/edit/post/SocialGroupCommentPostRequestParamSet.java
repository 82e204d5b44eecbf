/*
 * Collects the body params for posting a SocialGroupComment as six public final fields that
 * callers fill in before the request is sent. The base class derives the resource path from the
 * resource type named in the class declaration. Because no path params are added, the path param
 * string is empty. The list filler below hands the body params over in a fixed order.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class SocialGroupCommentPostRequestParamSet  extends AbstractPostRequestParamSet<SocialGroupComment> {

    public final HTTPRequestEditIntegerParam academic_account_id = new HTTPRequestEditIntegerParam("academic_account_id");

    public final HTTPRequestEditStringParam comment = new HTTPRequestEditStringParam("comment");

    public final HTTPRequestEditIntegerParam thread_id = new HTTPRequestEditIntegerParam("thread_id");

    public final HTTPRequestEditIntegerParam is_anonymous = new HTTPRequestEditIntegerParam("is_anonymous");


    public final HTTPRequestEditIntegerParam post_type = new HTTPRequestEditIntegerParam("post_type");

    /**
     * The only array-valued param here; the others carry single integers or strings.
     */
    public final HTTPRequestEditArrayParam comment_image_url_list = new HTTPRequestEditArrayParam("comment_image_url_list");


    /**
     * Left empty, so getPathParams in the base class finds no param and returns an empty string.
     */
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {

    }

    /**
     * Adds all six fields in the order they are declared.
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
        paramsList.add(this.academic_account_id);
        paramsList.add(this.comment);
        paramsList.add(this.thread_id);
        paramsList.add(this.is_anonymous);
        paramsList.add(this.post_type);
        paramsList.add(this.comment_image_url_list);
    }
}
