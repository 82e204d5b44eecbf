/*
 * Edits an existing comment in a class group's feed. The group id is kept only to look up the
 * character limit. The update itself is keyed by the comment's id and carries the composer's
 * current text and image URLs. initComponents prefills the composer with the comment's text and
 * images after the base class builds it.
 */
package com.jalladex.view.postcategory;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.social.group.GroupFeedPage;
import app.core.ui.ViewUtils;

import java.util.List;

public final class ClassCommentEditPage extends PostEditSubPage {

    /**
     * Used only for the per-group character limit; a null limit from the lookup makes the composer
     * close the page during setup.
     */
    private final int groupId;
    private final @NonNull SocialGroupComment groupComment;

    public ClassCommentEditPage(MainViewManager viewManager, int groupId, @NonNull SocialGroupComment groupComment) {
        super(viewManager);
        this.groupId = groupId;
        this.groupComment = groupComment;
    }

    @Override
    protected @Nullable Integer getMaxLength() {
        // Unlike the campus wall pages, this passes the group id instead of null to the limit
        // lookup.
        return GroupFeedPage.getPostCharLimit(controller, groupId);
    }

    private @NonNull AbstractRequestCallBack<?> createEditRequest(int threadId, String message, List<String> attachments) {
        PutRequestCallBack<SocialGroupComment> requestCallBack = new PutRequestCallBack<>();
        controller.getAccountController().updateSocialGroupThreadComment(threadId, message, attachments, requestCallBack);
        return requestCallBack;
    }

    @Override
    protected @NonNull AbstractRequestCallBack<?> createRequestCallBack() {
        String text = getComposer().getText();
        return createEditRequest(groupComment.id, text, getComposer().getImageUrls());
    }

    @Override
    public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.WALL_COMMENT_EDIT;
    }

    @Override
    public void initComponents(View subPageView) {
        // Must come before the prefill below, which needs the composer this call creates.
        super.initComponents(subPageView);

        SocialGroupComment comment = this.groupComment;
        setTitleComponentText(R.string.edit_comment_action);
        ViewUtils.setEditTextContent(getComposer().textField, comment.comment);
        getComposer().setImageUrls(WallImage.getImagesUrl(comment.image_list));
    }

}
