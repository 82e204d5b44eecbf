/*
 * Edits an existing channel comment in the shared composer. After the base class builds the
 * composer, initComponents fills it with the comment's plain text and image URLs. Submitting sends
 * an update keyed by the comment's id, carrying the composer's current text and image URLs. The
 * length limit is a fixed 750 rather than a looked-up value, so the page is never closed for a
 * missing limit.
 */
package com.jalladex.view.postcategory;

import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ChannelComment;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.view.MainViewManager;
import app.core.ui.ViewUtils;

import java.util.List;

public final class ChannelCommentEditPage extends PostEditSubPage {

    private final @NonNull ChannelComment channelComment;

    public ChannelCommentEditPage(MainViewManager viewManager, @NonNull ChannelComment channelComment) {
        super(viewManager);
        this.channelComment = channelComment;
    }

    @Override
    protected Integer getMaxLength() {
        // Because the limit is positive, the composer installs a 750-character input filter on the
        // text field, and submit rejects longer text.
        return 750;
    }

    private @NonNull AbstractRequestCallBack<?> createEditRequest(int threadId, String message, List<String> attachments) {
        PutRequestCallBack<ChannelComment> requestCallBack = new PutRequestCallBack<>();
        controller.getAccountController().updateChannelComment(threadId, message, attachments, requestCallBack);
        return requestCallBack;
    }

    @Override
    protected @NonNull AbstractRequestCallBack<?> createRequestCallBack() {
        String text = getComposer().getText();
        return createEditRequest(channelComment.id, text, getComposer().getImageUrls());
    }

    @Override
    public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
        // Uses the same analytics context as the other comment-edit pages.
        return OLLAAppContext.WALL_COMMENT_EDIT;
    }

    @Override
    public void initComponents(View subPageView) {
        super.initComponents(subPageView);

        ChannelComment comment = this.channelComment;
        setTitleComponentText(R.string.edit_comment_action);
        // Prefills from the plain_text field of message_json.
        ViewUtils.setEditTextContent(getComposer().textField, comment.message_json.plain_text);
        getComposer().setImageUrls(WallImage.getImagesUrl(comment.image_list));
    }

}
