/*
 * Collects the body params for posting a SocialGroupSubComment: an account id, the comment text
 * and a comment id, each a public final field set by the caller. No path params are given, and the
 * three params are listed in a fixed order.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroupSubComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class SocialGroupSubCommentPostRequestParamSet extends AbstractPostRequestParamSet<SocialGroupSubComment> {

    public final HTTPRequestEditIntegerParam academic_account_id = new HTTPRequestEditIntegerParam("academic_account_id");

    public final HTTPRequestEditStringParam comment = new HTTPRequestEditStringParam("comment");

    public final HTTPRequestEditIntegerParam comment_id = new HTTPRequestEditIntegerParam("comment_id");

    /**
     * Empty, so the base class builds an empty path param string.
     */
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {

    }

    /**
     * Lists the three fields in declaration order.
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
        paramsList.add(this.academic_account_id);
        paramsList.add(this.comment);
        paramsList.add(this.comment_id);
    }
}
