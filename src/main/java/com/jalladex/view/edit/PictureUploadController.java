/*
 * Drives one picture slot in an edit form. It lays out the slot from an ItemStyle, lets the user
 * pick a photo through the host, uploads the chosen bitmap and shows the slot's buttons according
 * to a single UploadState. Clicks on the add and change buttons move the state to a pending state
 * and open the host's picker or options. The page's activity listener then hands the returned
 * bitmap to setBitmap, which starts the upload and, on the UI thread, either records the
 * UploadedImage or clears the slot. Each state change is followed by scheduleRefresh, and the
 * optional ResultCallback hears when uploads start, end, or the image is removed.
 */
package com.jalladex.view.edit;

import app.action.MainController;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.controller.mainactivity.events.MainActivityEventSource;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.uicomponents.PicturesUploadsView;

public class PictureUploadController {
    /**
     * Pending states are set just before the host opens the picker or options; refresh leaves the
     * views as they are while in them.
     */
    public enum UploadState { DISABLED_EMPTY, ENABLED_EMPTY, PENDING_IMAGE_SELECTION, PENDING_IMAGE_RE_SELECTION, UPLOADING, WITH_IMAGE }

    /**
     * Read by refresh and by the activity listener; written by the click handlers, setState and
     * setBitmap.
     */
    @NonNull
    private UploadState state;

    @Nullable
    private ResultCallback<Boolean> resultCallback = null;

    private final MainController host;
    private final View            rootView;

    private final View        addButton;
    private final WebImageView imageView;
    private final View        progressBar;
    private final View        changeButton;
    private final @NonNull PicturesUploadsView.ItemStyle config;

    /**
     * Null until an upload succeeds or setImageUrl is called, and reset to null whenever the
     * bitmap is cleared.
     */
    @Nullable private UploadedImage uploadedImage = null;

    public PictureUploadController(final MainController host, final BasePage page, final View rootView, @NonNull final PicturesUploadsView.ItemStyle config) {
        this.host    = host;
        this.rootView = rootView;
        this.config = config;

        // The sub-container's margins come from the style; the cast assumes its parent gives it
        // margin layout params.
        final View view = rootView.findViewById(R.id.component_pictures_upload_view__sub_container);
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        params.topMargin    = config.getVerticalPadding();
        params.leftMargin   = config.getHorizontalPadding();
        params.rightMargin  = config.getHorizontalPadding();
        params.bottomMargin = config.getHorizontalPadding();
        view.setLayoutParams(params);

        addButton    = rootView.findViewById(R.id.component_pictures_upload_view__picture_button_add_picture_button);
        imageView    = rootView.findViewById(R.id.component_pictures_upload_view__picture_button_image);
        progressBar  = rootView.findViewById(R.id.component_pictures_upload_view__picture_button_progressbar);
        final WebImageView closeImage  = rootView.findViewById(R.id.component_pictures_upload_view__close_imageview);
        changeButton = rootView.findViewById(R.id.component_pictures_upload_view__picture_button_change_picture_button);

        // Only styles that draw a shadow show the close icon; the same flag chooses which dialog
        // the change button opens below.
        if (config.getDrawShadow()) {
            closeImage.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_scanclose));
        }
        else {
            closeImage.setVisibility(View.GONE);
        }

        addButton.setOnClickListener(new ActionClickListener(OLLAAppAction.NEW_FEED_MESSAGE_ADD_PHOTO_BUTTON) {
            @Override
            public void onClickImpl(final View _view, @NonNull final ClickCallback callback) {
                // requestImageSelection() returns true when it only showed the waiting toast. In
                // that case the click is completed straight away.
                final boolean result = requestImageSelection();
                if (result) {
                    callback.complete();
                    return;
                }
                callback.complete();
            }
        });

        changeButton.setOnClickListener(new ActionClickListener(OLLAAppAction.NEW_FEED_MESSAGE_EDIT_PHOTO_BUTTON) {
            @Override
            public void onClickImpl(final View _view, @NonNull final ClickCallback callback) {
                // With a shadow the change button only asks for delete confirmation; otherwise it
                // offers a delete option and lets the host add its photo choices.
                if (config.getDrawShadow()) {
                    final ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(host.getActivity());
                    builder.setMessage(R.string.delete_question);
                    builder.setPositiveButton(R.string.yes);
                    builder.setPositiveAction(new Runnable() {
                        @Override
                        public void run() {
                            setBitmap(null);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel);
                    ViewUtils.showDialog(builder);
                } else {
                    final ViewUtils.ChoiceDialogBuilder builder = new ViewUtils.ChoiceDialogBuilder(host.getActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
                    builder.addOption(OLLAAppAction.DIALOG_OPTION_DELETE).setText(R.string.delete_photo).
                            setStyle(ViewUtils.ButtonStyles.LIGHT_RED_ROUNDED).
                            setAction(new Runnable() {
                                @Override
                                public void run() {
                                    setBitmap(null);
                                }
                            });
                    // Set before the options appear so that the activity listener accepts a new
                    // picture, or returns to WITH_IMAGE on a null bitmap.
                    state = UploadState.PENDING_IMAGE_RE_SELECTION;
                    host.showPhotoOptions(builder, 0, false);
                }
                callback.complete();
            }
        });

        // Starts disabled; the add button is enabled only in ENABLED_EMPTY, so it stays inactive
        // until setState(ENABLED_EMPTY).
        state = UploadState.DISABLED_EMPTY;
        scheduleRefresh();

        page.addActivityListener(new ActivityListener() {
            @Override
            public void onActivityResult(@NonNull final MainActivityEventSource.ActivityResult result) {
                // Results that arrive when this slot did not open the picker or options are
                // ignored, as are results while another page is on top.
                if (state != UploadState.PENDING_IMAGE_SELECTION && state != UploadState.PENDING_IMAGE_RE_SELECTION) {
                    return;
                }
                if (host.getPageNavigator().getPagesContainer().getTopPage() != page) {
                    return;
                }
                // A null bitmap during re-selection keeps the existing image and returns to
                // WITH_IMAGE instead of clearing the slot.
                if (result.bitmap == null && state == UploadState.PENDING_IMAGE_RE_SELECTION) {
                    state = UploadState.WITH_IMAGE;
                    scheduleRefresh();
                    return;
                }
                // Request code 0 matches showPhotoPicker(0); a null bitmap with that code while
                // the first selection is pending clears the slot to DISABLED_EMPTY.
                if (result.requestCode == 0) {
                    setBitmap(result.bitmap);
                }
            }
        });
    }

    private void notifyResult(final boolean removed) {
        ResultCallback.result(resultCallback, removed);
    }

    private void scheduleRefresh() {
        // Posting to the UI thread lets callers change state from any thread; refresh reads state
        // when it runs, so several quick changes show only the latest one.
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void refresh() {
        final int progressVisibility;
        // Each handled state sets every child's visibility, while pending states fall to default
        // and leave the views unchanged. Without a drawn border the whole slot is hidden while
        // empty and shown while it holds or uploads an image.
        switch (state) {
            case DISABLED_EMPTY:
                progressVisibility = View.GONE;
                if (!config.getDrawBorder()) {
                    rootView.setVisibility(View.GONE);
                }
                addButton.setVisibility(View.VISIBLE);
                addButton.setEnabled(false);
                // Alpha 0.4 dims the whole slot while disabled; the other handled states restore
                // 1.0.
                ViewUtils.setViewAlpha(rootView, 0.4f);
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(progressVisibility);
                changeButton.setVisibility(View.GONE);
                break;
            case ENABLED_EMPTY:
                progressVisibility = View.GONE;
                if (!config.getDrawBorder()) {
                    rootView.setVisibility(View.GONE);
                }
                addButton.setVisibility(View.VISIBLE);
                addButton.setEnabled(true);
                ViewUtils.setViewAlpha(rootView, 1.0f);
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(progressVisibility);
                changeButton.setVisibility(View.GONE);
                break;
            case UPLOADING:
                progressVisibility = View.VISIBLE;
                if (!config.getDrawBorder()) {
                    rootView.setVisibility(View.VISIBLE);
                }
                addButton.setVisibility(View.GONE);
                addButton.setEnabled(false);
                ViewUtils.setViewAlpha(rootView, 1.0f);
                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(progressVisibility);
                changeButton.setVisibility(View.VISIBLE);
                break;
            case WITH_IMAGE:
                progressVisibility = View.GONE;
                if (!config.getDrawBorder()) {
                    rootView.setVisibility(View.VISIBLE);
                }
                addButton.setVisibility(View.GONE);
                addButton.setEnabled(false);
                ViewUtils.setViewAlpha(rootView, 1.0f);
                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(progressVisibility);
                changeButton.setVisibility(View.VISIBLE);
                changeButton.setEnabled(true);
                // Returns early so the change button stays enabled; WITH_IMAGE is the only state
                // that enables it.
                return;
            default:
                return;
        }
        // Reached by DISABLED_EMPTY, ENABLED_EMPTY and UPLOADING, so during an upload the change
        // button is visible but inactive.
        changeButton.setEnabled(false);
    }

    public @NonNull UploadState getState() {
        return state;
    }

    public UploadedImage getUploadedImage() {
        return uploadedImage;
    }

    /** Returns true when waiting on other pictures upload to complete
     * */
    public boolean requestImageSelection() {
        // While the host has pending pages, only a toast is shown and the state stays as it was.
        if (host.hasPendingPages()) {
            ViewUtils.showToast(host.getActivity(), R.string.waiting_for_image_upload);
            return true;
        }
        state = UploadState.PENDING_IMAGE_SELECTION;
        host.showPhotoPicker(0);
        return false;
    }

    /**
     * Lets the owner enable or disable the empty slot or mark a preset image as shown; the views
     * update on the UI thread.
     */
    public void setState(@NonNull final UploadState state) {
        this.state = state;
        scheduleRefresh();
    }

    public void setBitmap(@Nullable final Bitmap bitmap) {
        // Clearing also drops any uploaded result and notifies true.
        if (bitmap == null) {
            uploadedImage = null;
            imageView.setImage(null);
            state = UploadState.DISABLED_EMPTY;
            scheduleRefresh();
            notifyResult(true);
        } else {
            // The bitmap shows at once, together with the progress bar, while the upload runs.
            imageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(bitmap));
            state = UploadState.UPLOADING;
            scheduleRefresh();
            notifyResult(false);
            host.getAccountController().postImage(1, bitmap, 0, false, new PostRequestCallBack<UploadedImage>() {
                @Override
                public void requestResult(@Nullable final UploadedImage result, int resultCode, String errorDescription) {
                    // The result is handled on the UI thread; a null result clears the slot
                    // through setBitmap(null), which notifies true just as success does.
                    host.getActivity().runOnUiThread(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            if (result == null) {
                                setBitmap(null);
                            } else {
                                uploadedImage = result;
                                state = UploadState.WITH_IMAGE;
                                scheduleRefresh();
                                notifyResult(true);
                            }
                        }
                    });
                }
            });
        }
    }

    public void setResultCallback(@Nullable final ResultCallback<Boolean> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setImageUrl(@NonNull final String imageUrl) {
        // Shows an existing remote image and records it with the URL in both fields. State and
        // views are left untouched, so the image appears only once state moves to UPLOADING or
        // WITH_IMAGE.
        imageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(imageUrl));
        uploadedImage = new UploadedImage(imageUrl, imageUrl);
    }

}
