/*
 * Lets the user attach one picture to a form block and uploads it only when the form asks for the
 * block's answer. A button click opens a choice dialog through the configured PageImageSelector,
 * and the chosen bitmap goes through updateSelectedBitmap, which swaps the buttons, shows the
 * preview and reports the empty state. getValidatedUserFormBlockResponseData then posts the bitmap
 * and answers with the returned image URL, caching it so a repeat request for the same bitmap
 * skips the upload.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityFocusTask;
import app.core.ui.accessibility.AccessibilityUtils;
import app.action.MainController;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.subpage2.PageImageSelector;

public class UIBFormBlockImageUpload extends AbstractUIBFormBlock<UIBFormBlockImageUpload.Params> {

    public final static class Params extends AbstractUIBFormBlock.Params<UIBFormBlockImageUpload> {
        /**
         * Source of the picture dialog; while it is null, selectPicture returns before the builder
         * is handed on, so the buttons select nothing.
         */
        @Nullable
        private PageImageSelector pageImageSelector;

        public Params(@NonNull Context c) {
            super(c);
        }

        public Params setPageImageSelector(@Nullable PageImageSelector pageImageSelector) {
            this.pageImageSelector = pageImageSelector;
            return this;
        }
    }

    private View takePhotoButton;
    private View changePhotoButton;
    private ImageView imageView;

    /**
     * The picture the user picked, or null when none; the upload callback compares this reference
     * to tell whether the selection changed while uploading.
     */
    @Nullable
    private Bitmap currentlySelectedBitmap = null;

    /**
     * Image URL from the last upload of currentlySelectedBitmap; reset to null on every selection
     * change so a new picture gets uploaded again.
     */
    @Nullable
    private String uploadedPictureUrl = null;

    public UIBFormBlockImageUpload(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getSubLayoutResId() {
        return R.layout.ui_block_form_block_image_upload;
    }

    @Override
    protected void applyFormBlockImpl(@NonNull MainController mainController, @NonNull FormBlock formBlock) {
        //do nothing
    }

    @Override
    protected void initSubView(View layout) {
        takePhotoButton = layout.findViewById(R.id.ui_block_form_block_image_upload_take_photo_button);
        takePhotoButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ADD_PICTURE) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
                selectPicture();
                clickCallback.complete();
            }
        });

        changePhotoButton = layout.findViewById(R.id.ui_block_form_block_image_upload_change_photo_button);
        changePhotoButton.setOnClickListener(new ActionClickListener(OLLAAppAction.CHANGE_PICTURE) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
                selectPicture();
                clickCallback.complete();
            }
        });

        imageView = layout.findViewById(R.id.ui_block_form_block_image_upload_imageview);
        
        // Sets the initial no-picture state, and must stay after the three findViewById calls
        // because updateSelectedBitmap dereferences all of them.
        updateSelectedBitmap(null);
    }

    private void selectPicture() {
        final MainController mainController = MainController.fromContext(context);
        if (mainController == null) {
            return;
        }

        ViewUtils.ChoiceDialogBuilder builder = new ViewUtils.ChoiceDialogBuilder(mainController.getActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
        // The delete option is offered only while a picture is held, and Integer.MAX_VALUE gives
        // it the largest possible order value.
        if (currentlySelectedBitmap != null) {
            builder.addOption(OLLAAppAction.DIALOG_OPTION_DELETE).setOrder(Integer.MAX_VALUE).setText(R.string.delete_photo)
                    .setStyle(ViewUtils.ButtonStyles.LIGHT_RED_ROUNDED).setAction(new Runnable() {
                @Override
                public void run() {
                    updateSelectedBitmap(null);

                    // Deleting makes the take-photo button visible and hides the change-photo
                    // button; this task on the root view moves accessibility focus onto the
                    // take-photo button.
                    new AccessibilityFocusTask(takePhotoButton.getRootView()) {
                        @Override
                        public void run() {
                            AccessibilityUtils.requestAccessibilityFocus(takePhotoButton);
                        }
                    };
                }
            });
        }

        if (params == null) {
            return;
        }

        PageImageSelector pageImageSelector = params.pageImageSelector;
        if (pageImageSelector == null) {
            return;
        }

        pageImageSelector.selectImage(builder, 5, false, new ResultCallback2<Bitmap>() {
            @Override
            public void result(@NonNull Bitmap bitmap) {
                updateSelectedBitmap(bitmap);
            }
        });
    }

    /**
     * Every change of selection (initial state, delete, new pick) goes through here, so the cached
     * URL is cleared and button visibility matches whether a bitmap is held.
     */
    private void updateSelectedBitmap(@Nullable Bitmap bitmap) {
        currentlySelectedBitmap = bitmap;
        uploadedPictureUrl = null;

        if (bitmap == null) {
            takePhotoButton.setVisibility(View.VISIBLE);
            changePhotoButton.setVisibility(View.GONE);
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.GONE);
        }
        else {
            takePhotoButton.setVisibility(View.GONE);
            changePhotoButton.setVisibility(View.VISIBLE);
            AndroidImageLoaderUtils.loadImageIntoImageView(context, imageView, new AndroidImageLoaderUtils.OLLLoadableImage(bitmap));
            imageView.setVisibility(View.VISIBLE);
        }

        // Passes true when no picture is held, as the other blocks pass true for empty input.
        fireUserInputState(bitmap == null);
    }

    @Override
    void getValidatedUserFormBlockResponseData(final @NonNull FormBlock formBlock, final @NonNull ResultCallback<FormBlockResponse> _userFormBlockResponseDataCallback) {
        final MainController mainController = MainController.fromContext(context);
        if (mainController == null) {
            _userFormBlockResponseDataCallback.result(null);
            return;
        }

        Bitmap bitmap = this.currentlySelectedBitmap;

        // No picture: the answer carries only the block id, so an empty image block still yields a
        // response rather than null.
        if (bitmap == null) {
            _userFormBlockResponseDataCallback.result(new FormBlockResponse(formBlock.id));
            return;
        }

        // Example: the form asks twice for the same picture; the first call uploads and stores the
        // URL, the second reuses it here with no upload.
        if (uploadedPictureUrl != null) {
            _userFormBlockResponseDataCallback.result(new FormBlockResponse(formBlock, uploadedPictureUrl));
        }
        else {
            mainController.getAccountController().postImage(5, bitmap, 3, false, new PostRequestCallBack<UploadedImage>() {
                @Override
                protected void requestResult(@Nullable UploadedImage uploadedImage) {
                    // A failed upload reports null, the same signal used when the controller is
                    // missing.
                    if (uploadedImage == null) {
                        _userFormBlockResponseDataCallback.result(null);
                    }
                    else {
                        // Cache the URL only if the picture was not changed or deleted during the
                        // upload; the caller still gets the URL of the bitmap actually uploaded.
                        if (bitmap == currentlySelectedBitmap) {
                            uploadedPictureUrl = uploadedImage.image_url;
                        }
                        _userFormBlockResponseDataCallback.result(new FormBlockResponse(formBlock, uploadedImage.image_url));
                    }
                }
            });
        }
    }
}
