/*
 * Base for the full-screen post and comment edit pages. It inflates the shared new-message layout
 * and, in initComponents, builds a PostComposer whose hooks route back to this page. Subclasses
 * supply the length limit and the request, and must call super.initComponents before using
 * getComposer. Keyboard handling and the validate button go through the composer once it exists.
 */
package com.jalladex.view.postcategory;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.PicturesUploadsView;

abstract class PostEditSubPage extends SubPage {

    /**
     * Null until initComponents runs, which is why the lifecycle and button methods check it
     * first.
     */
    private PostComposer composer;

    PostEditSubPage(@NonNull MainViewManager viewManager) {
        super(viewManager);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_new_message_with_back;
    }

    @Override
    protected void initComponents(View subPageView) {
        composer = new PostComposer(controller, this, subPageView, new PostComposer.ComponentIds(
                R.id.new_message_pictures_upload_view,
                R.id.new_message_textfield,
                new PicturesUploadsView.ItemStyle()
        )) {
            @Override
            protected void onValidationChanged(boolean canAddImage, boolean message) {
                // The validate button is enabled only while there is text or an image to send.
                setValidateButtonEnabled(message);
            }

            @Override
            protected @Nullable Integer getMaxLength() {
                return PostEditSubPage.this.getMaxLength();
            }

            @Override
            protected void onSubmitSuccess() {
                // Closes the page before calling the onPostSent hook, which does nothing unless a
                // subclass overrides it.
                closeSubPageAsAutomaticAction();
                onPostSent();
            }

            @Override
            protected @NonNull AbstractRequestCallBack<?> createRequest() {
                return createRequestCallBack();
            }
        };
    }

    @Override
    public void viewAdded() {
        super.viewAdded();
        if (composer == null) return;
        composer.showKeyboard();
    }

    @Override
    public void viewRemoved() {
        super.viewRemoved();
        if (composer == null) return;
        composer.hideKeyboard();
    }

    PostComposer getComposer() {
        return composer;
    }

    @Override
    protected final void actionValidateButton(@NonNull ClickCallback clickCallback) {
        if (composer == null) return;
        composer.submit(clickCallback);
    }

    void onPostSent() {
    }

    protected abstract @Nullable Integer getMaxLength();

    protected abstract @NonNull AbstractRequestCallBack<?> createRequestCallBack();

}
