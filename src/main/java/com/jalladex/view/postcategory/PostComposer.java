/*
 * Drives a post or comment form made of a text field and a picture upload view, both looked up by
 * the ids in ComponentIds. The constructor asks the subclass for a length limit. A null limit
 * closes the page; otherwise it installs a length filter and validation listeners that report
 * through onValidationChanged whether anything can be sent. submit checks the form, runs the
 * request from createRequest in a progress task and blocks on its result, then handles the HTTP
 * code on the UI thread. The sending flag, set in submit and cleared after each response, keeps
 * one request in flight.
 */
package com.jalladex.view.postcategory;

import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.dravizo.utils.Utils;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.uicomponents.PicturesUploadsView;
import app.action.MainController;
import app.core.ui.ViewUtils;

import java.util.List;

public abstract class PostComposer {

    public static final class ComponentIds {
        final int pictureUploadViewId;
        final int textFieldId;

        final PicturesUploadsView.ItemStyle uploadConfig;

        public ComponentIds(int pictureUploadViewId, int textFieldId, PicturesUploadsView.ItemStyle uploadConfig) {
            this.pictureUploadViewId = pictureUploadViewId;
            this.textFieldId = textFieldId;
            this.uploadConfig = uploadConfig;
        }
    }

    private final MainController controller;
    private final BasePage subPage;
    @NonNull
    private final PicturesUploadsView picturesView;
    @NonNull
    final EditText textField;

    /**
     * 0 means no limit: no filter is installed and submit skips the length check.
     */
    private int maxLength = 0;
    /**
     * True from the moment submit dispatches until handleSendResponse finishes, so repeated taps
     * send nothing.
     */
    private boolean sending = false;

    protected PostComposer(MainController controller, BasePage subPage, View subPageView, @NonNull ComponentIds componentIds) {
        this.controller = controller;
        this.subPage = subPage;
        picturesView = subPageView.findViewById(componentIds.pictureUploadViewId);
        picturesView.setupWithStyle(controller, subPage, componentIds.uploadConfig);

        textField = subPageView.findViewById(componentIds.textFieldId);

        // getMaxLength runs during construction, so an implementation must not rely on state a
        // subclass sets after this constructor returns.
        Integer postLimit = getMaxLength();

        if (postLimit == null) {
            // On a null limit no listeners are attached and maxLength stays 0.
            subPage.closeSubPage();
        } else {
            maxLength = postLimit;
            if (maxLength > 0) {
                textField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
            picturesView.setOnStateChangedRunnable(new Runnable() {
                @Override
                public void run() {
                    updateValidation();
                }
            });
            textField.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    updateValidation();
                }
            });
            updateValidation();
        }
    }

    private void handleSendResponse(int responseCode, String responseBody) {
        // Only 200 and 201 clear the form and report success; for example, a 204 falls through to
        // the generic failure dialog.
        if (responseCode == 200 || responseCode == 201) {
            textField.setText("");
            picturesView.resetSlots();

            onSubmitSuccess();
        } else if (responseCode == 403) {
            // These two 403 bodies get no toast; any other 403 body shows the not-allowed message.
            if ("user_verify".equals(responseBody) || "user_restricted".equals(responseBody)) {
                //no message
            } else {
                ViewUtils.showToast(controller.getActivity(), R.string.error_posting_not_allowed);
            }
        } else if (responseCode == -1) {
            // nothing to show
        } else {
            ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setTitle(R.string.generic_api_failure_title).setMessage(R.string.generic_api_failure_message));
        }
        // Reset on every path, including success after onSubmitSuccess has run, so a page that
        // stays open can send again.
        sending = false;
    }

    private void updateValidation() {
        // The second flag is true when the field has any character or at least one image URL
        // exists; for example, empty text with one image still enables sending.
        onValidationChanged(picturesView.canAddImage(),
                textField.getText().length() > 0 || !picturesView.getImagesUrls().isEmpty());
    }

    public final void submit(ClickCallback onClickCallback) {
        String message = getText();
        // The checks run in this order, and each one stops the submit: empty form, text too long,
        // upload still running, request already in flight.
        if (Utils.isStringNullOrEmpty(message) && picturesView.getImagesUrls().isEmpty()) {
            ViewUtils.showToast(controller.getActivity(), R.string.message_text_cannot_be_empty);
            return;
        }
        if (maxLength > 0 && message.length() > maxLength) {
            ViewUtils.showToast(controller.getActivity(), R.string.message_text_is_too_long);
            return;
        }
        if (picturesView.isUploading()) {
            ViewUtils.showToast(controller.getActivity(), R.string.waiting_for_image_upload);
            return;
        }
        if (sending) return;

        sending = true;
        onClickCallback.complete();

        controller.postTask(new MainController.ProgressTask()
                .setTitleResId(R.string.please_wait)
                .setMessageResId(R.string.sending_message)
                .setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // waitAndGetResult blocks this runnable until the request finishes, which
                        // is why the result is handed back to the UI thread below.
                        final SLMAPIWebServiceCaller.SLMAPIRequestResult<?> result = createRequest().waitAndGetResult();
                        final Integer responseCode = SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseCode(result);
                        // With no HTTP code, -1 is passed so nothing is shown and sending is
                        // cleared.
                        final int code = responseCode == null ? -1 : responseCode;
                        controller.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleSendResponse(code, SLMAPIWebServiceCaller.SLMAPIRequestResult.getHttpResponseBody(result));
                            }
                        });
                    }
                })
        );
    }

    public void openPicturePicker() {
        picturesView.selectNextImage(controller.getActivity());
    }

    protected abstract void onValidationChanged(boolean canAddImage, boolean message);

    protected abstract @Nullable Integer getMaxLength();

    protected List<String> getImageUrls() {
        return picturesView.getImagesUrls();
    }

    protected String getText() {
        return textField.getText().toString();
    }

    protected abstract void onSubmitSuccess();

    public void setImageUrls(@NonNull List<String> imageUrls) {
        picturesView.setImageUrls(controller, imageUrls);
    }

    protected abstract @NonNull AbstractRequestCallBack<?> createRequest();

    public void showKeyboard() {
        ViewUtils.showKeyboard(controller.getActivity(), textField);
    }

    void hideKeyboard() {
        ViewUtils.hideKeyboard(controller.getActivity(), subPage.getView());
    }

}
