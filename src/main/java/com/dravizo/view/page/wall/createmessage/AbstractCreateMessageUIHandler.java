package com.dravizo.view.page.wall.createmessage;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.listeners.TextWatcherAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.utils.Utils;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.uicomponents.PicturesUploadsView;

import java.util.List;

/**
 * Shared logic for writing a wall message: validates the text and pictures, runs the blocking send
 * in the background and reacts to its HTTP status on the UI thread.
 */
public abstract class AbstractCreateMessageUIHandler {

	
	
	
	private final OLLController controller;
	private final AbstractPage parentPage;
	
	@NonNull
	final EditText messageEditText;
	
	
	@NonNull
	private final PicturesUploadsView picturesContainer;
	
	
	private int charPostLimit = 0;
	
	
	private boolean validateDone = false;

	
	
	protected AbstractCreateMessageUIHandler(OLLController controller, AbstractPage parentPage,
			View v,
			@NonNull CreateMessageUIHandlerUIParams params) {
		this.controller = controller;
		this.parentPage = parentPage;
		
		
		this.picturesContainer = (PicturesUploadsView)v.findViewById(params.picturesUploadViewId);
		this.picturesContainer.init(controller, parentPage, params.picturesUploadsViewParams);
		
		
		this.messageEditText = (EditText)v.findViewById(params.messageTextFieldId);
		
		
		AppConfiguration appConfig = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		
		// Without an app configuration there is no post character limit, so the sub page is closed
		// and the listeners below are never attached; charPostLimit stays 0.
		if(appConfig == null) {
			this.parentPage.closeSubPage();
			return;
		}
		
		this.charPostLimit = appConfig.post_char_limit;
		// The length filter stops typing beyond the limit, e.g. a limit of 500 rejects the 501st
		// character; pasted or programmatically set text still gets checked again in
		// actionSendButton.
		this.messageEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(this.charPostLimit)});
		
		this.picturesContainer.setOnStateChangedRunnable(new Runnable() {
			@Override
			public void run() {
				AbstractCreateMessageUIHandler.this.updateControlsEnabledState();
			}
		});

		this.messageEditText.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				AbstractCreateMessageUIHandler.this.updateControlsEnabledState();
			}
		});
		
		// Run once so the add image and send controls match the initial state before any text or
		// picture event fires.
		this.updateControlsEnabledState();
	}
	
	
	
	
	/**
	 * Executed on the UI thread 
	 */
	private void shareActionResultRun(int httpStatusCode) {
		// Both 200 and 201 count as success; only then is the draft cleared and the subclass
		// notified.
		if(httpStatusCode == 200 || httpStatusCode == 201) {
			//successful
			this.messageEditText.setText("");
			this.picturesContainer.clearAllPicturesRun();
			
			this.sendingSuccessfull();
			
		}
		else {
			if(httpStatusCode == 403) {
				AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.error_posting_not_allowed);
				
			}
			else if (httpStatusCode != -1) {	
				AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setTitle(R.string.generic_api_failure_title)
				.setMessage(R.string.generic_api_failure_message));
			}
		}
		
		// Reset on every outcome so the send button works again after a failure or after a
		// success.
		this.validateDone = false;
	}

	
	/**
	 * Should be called if something that would update the state of the different controls (add image, send button, ...) state occurs
	 */
	private void updateControlsEnabledState() {
		this.controlsEnabledChanged(
				this.picturesContainer.isAddImageEnabled(),
				this.messageEditText.getText().length() > 0 || !this.picturesContainer.getImagesUrls().isEmpty());
	}
	
	protected abstract void controlsEnabledChanged(boolean addImageEnabled, boolean sendButtonEnabled);
	
	
	

	
	
	
	
	/**
	 * This function should be called from the UI thread
	 * 
	 * This function will put a background task on the controller to actually execute
	 * the share action ({@link #shareButtonActionBlocking()}
	 * 
	 * It is the parent class responsibility to call this method when the send button is pressed
	 */
	public final void actionSendButton(OLLAUIActionListenerCallback callback) {
		String msgText = this.getMessageText(); 
		// Whitespace-only text counts as empty, but it is still accepted when at least one image
		// is attached.
		if (Utils.isTrimmedStringNullOrEmpty(msgText) && this.picturesContainer.getImagesUrls().isEmpty()){
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.message_text_cannot_be_empty);
			return;
		}
		
		// Checked against the raw, untrimmed text, so trailing spaces count toward the limit.
		if (msgText.length() > this.charPostLimit){
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.message_text_is_too_long);
			return;
		}
		
		if (this.picturesContainer.hasUploadTaskProgress()){
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.waiting_for_image_upload);
			return;
		}
		
		// Ignore the request while a send is already in progress
		if(this.validateDone) {
			return;
		}
		this.validateDone = true;
		
		// The UI callback is signalled as soon as validation passes, before the request has
		// finished.
		callback.onUIActionCompleted();
		this.controller.runTaskInBackgroundWithWaitDialog(new OLLController.BGTaskParams()
		.setTitleTextResId(R.string.please_wait)
		.setMessageTextResId(R.string.sending_message)
		.setTaskRunnable(new Runnable() {
			@Override
			public void run() {
				final int httpStatusCode = AbstractCreateMessageUIHandler.this.shareButtonActionBlocking();
				// The result has to return to the UI thread because shareActionResultRun touches
				// views and shows toasts or dialogs.
				AbstractCreateMessageUIHandler.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AbstractCreateMessageUIHandler.this.shareActionResultRun(httpStatusCode);
					}
				});
			}
		}));
	}
	
	

	
	/**
	 * This method is intended to be called from the UI thread
	 * 
	 * This method will add an image to the images upload view
	 * This will open a dialog where the user will be able to choose
	 * an image from the camera or photo gallery.
	 */
	public void addImageClicked() {
		this.picturesContainer.addImageClicked(this.controller.getMainActivity());
	}
	
	
	
	
	/**
	 * This will be called to actually share the message after all the validation has occurred
	 * 
	 * Implementation should invoke the subclasses web service api request.
	 * 
	 * This method will be run on a task background thread with a background wait dialog
	 * 
	 * @return the http status code of the request
	 */
	protected abstract int shareButtonActionBlocking();
	/**
	 * Call on the UI thread
	 * 
	 * This will be call on the UI thread when the sending request was successful
	 */
	protected abstract void sendingSuccessfull();
	
	
	
	
	
	/**
	 * Returns the plain text consisting of the text written by the user
	 */
	protected String getMessageText() {
		return this.messageEditText.getText().toString();
	}
	
	
	
	
	/**
	 * Returns the list of image urls
	 */
	protected List<String> getMessageImagesURLs() {
		return this.picturesContainer.getImagesUrls();
	}
	/**
	 * Sets the images shown in the message images uploads view
	 */
	public void setMessageImagesURLs(@NonNull List<String> messageImagesURLs) {
		this.picturesContainer.setMessageImagesURLs(this.controller, messageImagesURLs);
	}
	
	
	
	
	
	
	/**
	 * This method will be called when the view containing the UI is added
	 */
	public void viewAdded() {
		AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.messageEditText);
	}
	
	
	/**
	 * This method will be called when the view containing the UI is removed
	 */
	void viewRemoved() {
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.parentPage.getView());
	}
	
	
	
	
	/**
	 * Holds the view ids used to find the pictures view and the text field inside the inflated
	 * layout, plus the parameters passed to the pictures view.
	 */
	public static final class CreateMessageUIHandlerUIParams {
		
		final int picturesUploadViewId;
		final int messageTextFieldId;
		final PicturesUploadsView.PicturesUploadsViewParams picturesUploadsViewParams;
		
		public CreateMessageUIHandlerUIParams(int picturesUploadViewId, int messageTextFieldId, PicturesUploadsView.PicturesUploadsViewParams picturesUploadsViewParams) {
			this.picturesUploadViewId = picturesUploadViewId;
			this.messageTextFieldId = messageTextFieldId;
			this.picturesUploadsViewParams = picturesUploadsViewParams;
		}
		
	}
	
	
}
