/*
 * Composes a new channel post or edits an existing one. The post-based constructor takes the
 * channel id from the post, so channelId is set in both modes while channelPost marks which mode
 * applies. createRequestCallBack creates a post in channelId when channelPost is null and
 * otherwise updates the post by its own id. initComponents sets the matching title and, when
 * editing, prefills the composer. The length limit is fixed at 750.
 */
package com.jalladex.view.postcategory;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.view.MainViewManager;
import app.core.ui.ViewUtils;

import java.util.List;

public final class ChannelPostEditPage extends PostEditSubPage {

    /**
     * Target channel for new posts; editing does not use it, since the update is keyed by the post
     * id.
     */
    private final int channelId;
    /**
     * Null in create mode; a non-null value switches the page to edit mode.
     */
    private final @Nullable ChannelPost channelPost;

    public ChannelPostEditPage(MainViewManager viewManager, int channelId) {
        this(viewManager, channelId, null);
    }

    public ChannelPostEditPage(MainViewManager viewManager, @NonNull ChannelPost channelPost) {
        this(viewManager, channelPost.channel_id, channelPost);
    }

    private ChannelPostEditPage(MainViewManager viewManager, int channelId, @Nullable ChannelPost channelPost) {
        super(viewManager);
        this.channelId = channelId;
        this.channelPost = channelPost;
    }

    @Override
    protected Integer getMaxLength() {
        // This is a positive limit, so the composer filters input to 750 characters and submit
        // rejects longer text.
        return 750;
    }

    private @NonNull AbstractRequestCallBack<?> createEditRequest(int postId, String message, List<String> attachments) {
        PutRequestCallBack<ChannelPost> requestCallBack = new PutRequestCallBack<>();
        controller.getAccountController().updateChannelPost(postId, message, attachments, requestCallBack);
        return requestCallBack;
    }

    private @NonNull AbstractRequestCallBack<?> createNewRequest(int channelId, String message, List<String> attachments) {
        PostRequestCallBack<ChannelPost> requestCallBack = new PostRequestCallBack<>();
        controller.getAccountController().createChannelPost(channelId, message, attachments, requestCallBack);
        return requestCallBack;
    }

    @Override
    protected @NonNull AbstractRequestCallBack<?> createRequestCallBack() {
        String text = getComposer().getText();
        if (channelPost == null) {
            return createNewRequest(channelId, text, getComposer().getImageUrls());
        } else {
            return createEditRequest(channelPost.id, text, getComposer().getImageUrls());
        }
    }

    @Override
    public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
        // The same context is reported for creating and for editing.
        return OLLAAppContext.NEW_CHANNEL_POST;
    }

    @Override
    public void initComponents(View subPageView) {
        super.initComponents(subPageView);
        if (channelPost == null) {
            setTitleComponentText(R.string.new_message);
        } else {
            setTitleComponentText(R.string.edit_post);
            // Runs after the base call has built the composer; the text comes from
            // message_json.plain_text.
            ViewUtils.setEditTextContent(getComposer().textField, channelPost.message_json.plain_text);
            getComposer().setImageUrls(WallImage.getImagesUrl(channelPost.image_list));
        }
    }
}
