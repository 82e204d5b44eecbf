/*
 * Creates a new campus wall thread or edits an existing one, depending on which constructor was
 * used. The two public constructors leave at most one of category and wallThread set.
 * createRequestCallBack sends a create request when there is no thread and an update keyed by the
 * thread id otherwise. initComponents picks the title from the same fields and, when editing,
 * fills the composer with the thread's message and images. Both modes report the same analytics
 * context.
 */
package com.jalladex.view.postcategory;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.social.group.GroupFeedPage;
import app.core.ui.ViewUtils;

import java.util.List;

public class CampusWallPostPage extends PostEditSubPage {

    /**
     * Set only through the category constructor; it supplies the title, the prompt hint and the id
     * of a new thread.
     */
    private final @Nullable SocialPostCategory category;
    /**
     * Thread being edited; null means a new thread is created.
     */
    private final @Nullable CampusWallThread wallThread;

    /**
     * wallThread may be null here, which gives a new-thread page with no category.
     */
    public CampusWallPostPage(MainViewManager viewManager, @Nullable CampusWallThread wallThread) {
        this(viewManager, null, wallThread);
    }

    public CampusWallPostPage(MainViewManager viewManager, @NonNull SocialPostCategory category) {
        this(viewManager, category, null);
    }

    private CampusWallPostPage(MainViewManager viewManager, @Nullable SocialPostCategory category, @Nullable CampusWallThread wallThread) {
        super(viewManager);
        this.category = category;
        this.wallThread = wallThread;
    }

    @Override
    protected @Nullable Integer getMaxLength() {
        return GroupFeedPage.getPostCharLimit(controller, null);
    }

    private @NonNull AbstractRequestCallBack<?> createEditRequest(int threadId, String message, List<String> attachments) {
        PutRequestCallBack<CampusWallThread> requestCallBack = new PutRequestCallBack<>();
        controller.getAccountController().updateCampusWallThread(threadId, message, attachments, requestCallBack);
        return requestCallBack;
    }

    private @NonNull AbstractRequestCallBack<?> createNewRequest(int categoryId, String message, List<String> attachments) {
        PostRequestCallBack<CampusWallThread> requestCallBack = new PostRequestCallBack<>();
        controller.getAccountController().createCampusWallThread(categoryId, message, attachments, requestCallBack);
        return requestCallBack;
    }

    @Override
    protected @NonNull AbstractRequestCallBack<?> createRequestCallBack() {
        String text = getComposer().getText();
        if (wallThread == null) {
            // Without a category the new thread goes to category id 1; for example, the
            // wall-thread constructor with null leads to createCampusWallThread(1, text, urls).
            return createNewRequest(category == null ? 1 : category.id, text, getComposer().getImageUrls());
        } else {
            return createEditRequest(wallThread.id, text, getComposer().getImageUrls());
        }
    }

    @Override
    public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.ADD_CAMPUS_FEED_POST;
    }

    @Override
    public void initComponents(View subPageView) {
        super.initComponents(subPageView);

        EditText textField = getComposer().textField;
        // There are three cases: neither field set shows the new-message title, only a thread
        // shows the edit title with the form prefilled, and a category shows the category name as
        // the title.
        if (category == null) {
            if (wallThread == null) {
                setTitleComponentText(R.string.new_message);
            } else {
                setTitleComponentText(R.string.edit_post);
                getComposer().setImageUrls(WallImage.getImagesUrl(wallThread.image_list));
                ViewUtils.setEditTextContent(textField, wallThread.message);
            }
        } else {
            setTitleComponentText(category.name);
        }
        // The hint is set in every case, and category is passed even when it is null.
        textField.setHint(PostCategoryPicker.findPromptType(category).titleResId);
    }
}
