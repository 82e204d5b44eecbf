/*
 * Edits an existing campus wall comment in the shared full-screen composer. initComponents fills
 * the composer with the comment's current text and image URLs after the base class has built it.
 * On submit, createRequestCallBack sends the composer's current text and image URLs as an update
 * keyed by the comment's id. The character limit comes from GroupFeedPage with no group id, and a
 * null limit makes the composer close the page.
 */
package com.jalladex.view.postcategory;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.social.group.GroupFeedPage;
import app.core.ui.ViewUtils;

import java.util.List;

public final class CampusWallCommentEditPage extends PostEditSubPage {

    /**
     * Comment being edited; its id addresses the update, and its text and images seed the form.
     */
    private final @NonNull CampusWallComment comment;

    public CampusWallCommentEditPage(MainViewManager viewManager, @NonNull CampusWallComment wallComment) {
        super(viewManager);
        this.comment = wallComment;
    }

    @Override
    protected @Nullable Integer getMaxLength() {
        return GroupFeedPage.getPostCharLimit(controller, null);
    }

    private @NonNull AbstractRequestCallBack<?> createEditRequest(int threadId, String message, List<String> attachments) {
        PutRequestCallBack<CampusWallComment> requestCallBack = new PutRequestCallBack<>();
        // The callback is passed to the account controller and also returned, so the composer can
        // block on it for the response.
        controller.getAccountController().updateCampusWallComment(threadId, message, attachments, requestCallBack);
        return requestCallBack;
    }

    @Override
    protected @NonNull AbstractRequestCallBack<?> createRequestCallBack() {
        String text = getComposer().getText();
        return createEditRequest(comment.id, text, getComposer().getImageUrls());
    }

    @Override
    public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.WALL_COMMENT_EDIT;
    }

    @Override
    public void initComponents(View subPageView) {
        // The base call must run first: it creates the composer that getComposer returns below.
        super.initComponents(subPageView);

        CampusWallComment comment = this.comment;
        setTitleComponentText(R.string.edit_comment_action);
        ViewUtils.setEditTextContent(getComposer().textField, comment.comment);
        getComposer().setImageUrls(WallImage.getImagesUrl(comment.image_list));
    }

}
