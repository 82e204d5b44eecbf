/*
 * Composes a new thread in a class group or edits an existing one. The thread-based constructor
 * copies the group id from the thread, so groupId always drives the character limit. groupThread
 * decides between a create request in the group and an update of the thread by its id.
 * initComponents shows a new-message or edit title and, when editing, prefills the composer's text
 * and images.
 */
package com.jalladex.view.postcategory;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.social.group.GroupFeedPage;
import app.core.ui.ViewUtils;

import java.util.List;

public final class ClassWallPostPage extends PostEditSubPage {

    /**
     * Source of the per-group limit in both modes, and the target of a new thread.
     */
    private final int groupId;
    /**
     * Null for a new thread; otherwise the thread being edited.
     */
    private final @Nullable SocialGroupThread groupThread;

    public ClassWallPostPage(MainViewManager viewManager, int groupId) {
        this(viewManager, groupId, null);
    }

    public ClassWallPostPage(MainViewManager viewManager, @NonNull SocialGroupThread groupThread) {
        this(viewManager, groupThread.group_id, groupThread);
    }

    private ClassWallPostPage(MainViewManager viewManager, int groupId, @Nullable SocialGroupThread groupThread) {
        super(viewManager);
        this.groupId = groupId;
        this.groupThread = groupThread;
    }

    @Override
    protected @Nullable Integer getMaxLength() {
        // If the lookup returns null, the composer closes this page instead of wiring up
        // validation.
        return GroupFeedPage.getPostCharLimit(controller, groupId);
    }

    private @NonNull AbstractRequestCallBack<?> createEditRequest(int threadId, String message, List<String> attachments) {
        PutRequestCallBack<SocialGroupThread> requestCallBack = new PutRequestCallBack<>();
        controller.getAccountController().updateSocialGroupThread(threadId, message, attachments, requestCallBack);
        return requestCallBack;
    }

    private @NonNull AbstractRequestCallBack<?> createNewRequest(int groupId, String message, List<String> attachments) {
        PostRequestCallBack<SocialGroupThread> requestCallBack = new PostRequestCallBack<>();
        controller.getAccountController().createSocialGroupThread(groupId, message, attachments, requestCallBack);
        return requestCallBack;
    }

    @Override
    protected @NonNull AbstractRequestCallBack<?> createRequestCallBack() {
        String text = getComposer().getText();
        if (groupThread == null) {
            // Create and edit differ only in the target id and the request type: a POST callback
            // versus a PUT callback.
            return createNewRequest(groupId, text, getComposer().getImageUrls());
        } else {
            return createEditRequest(groupThread.id, text, getComposer().getImageUrls());
        }
    }

    @Override
    public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
        // Reported for both creating and editing.
        return OLLAAppContext.ADD_CLASS_WALL_POST;
    }

    @Override
    public void initComponents(View subPageView) {
        super.initComponents(subPageView);
        if (groupThread == null) {
            setTitleComponentText(R.string.new_message);
        } else {
            setTitleComponentText(R.string.edit_post);
            // The prefill runs after super.initComponents, which created the composer.
            ViewUtils.setEditTextContent(getComposer().textField, groupThread.message);
            getComposer().setImageUrls(WallImage.getImagesUrl(groupThread.image_list));
        }
    }
}
