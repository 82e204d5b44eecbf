/*
 * Base sub page for writing a message. initComponents builds an AbstractCreateMessageUIHandler
 * over the page's edit text and pictures view. The handler's enabled states drive the add image
 * button and the page's validate button. The validate button sends through the handler, which
 * calls the subclass's shareButtonActionBlocking; on success the page closes, then
 * sendingSuccessfull runs. viewAdded and viewRemoved are forwarded to the handler.
 */
package com.dravizo.view.page.wall.createmessage;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.PicturesUploadsView;

/**
 * A sub page writing a message (text and pictures); the validate button sends it
 */
public abstract class AbstractCreateMessageSubPage extends AbstractSubPage {

	/**
	 * Set in initComponents; the validate action, the view callbacks and getCreateMessageUIHandler
	 * use it without a null check.
	 */
	private AbstractCreateMessageUIHandler createMessageUIHandler;

	AbstractCreateMessageSubPage(@NonNull MainView mainView, PageFactory.AbstractPageParams pageParams) {
		super(mainView, pageParams);
	}

	/**
	 * Sends the message; called on a background thread
	 *
	 * @return the http status code of the request
	 */
	protected abstract int shareButtonActionBlocking();

	/**
	 * Called once the message was sent, after the page is closed
	 */
	protected void sendingSuccessfull() {
		//default: nothing
	}

	@NonNull
	AbstractCreateMessageUIHandler getCreateMessageUIHandler() {
		return this.createMessageUIHandler;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_create_message;
	}

	@Override
	protected void initComponents(View contentView) {
		final View addImageButton = contentView.findViewById(R.id.subpage_create_message_add_image_button);

		this.createMessageUIHandler = new AbstractCreateMessageUIHandler(this.controller, this, contentView,
				new AbstractCreateMessageUIHandler.CreateMessageUIHandlerUIParams(
						R.id.subpage_create_message_pictures_upload_view,
						R.id.subpage_create_message_edittext,
						new PicturesUploadsView.PicturesUploadsViewParams())) {
			@Override
			protected void controlsEnabledChanged(boolean addImageEnabled, boolean sendButtonEnabled) {
				addImageButton.setEnabled(addImageEnabled);
				setValidateButtonEnabled(sendButtonEnabled);
			}

			@Override
			protected int shareButtonActionBlocking() {
				// Bridges to the page's own abstract hook; subclasses can reach the text and
				// pictures through getCreateMessageUIHandler.
				return AbstractCreateMessageSubPage.this.shareButtonActionBlocking();
			}

			@Override
			protected void sendingSuccessfull() {
				// Closing comes first, so a subclass's hook runs after the page is gone.
				closeSubPage();
				AbstractCreateMessageSubPage.this.sendingSuccessfull();
			}
		};

		addImageButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				AbstractCreateMessageSubPage.this.createMessageUIHandler.addImageClicked();
				callback.onUIActionCompleted();
			}
		});
	}

	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback _callback) {
		this.createMessageUIHandler.actionSendButton(_callback);
	}

	@Override
	public void viewAdded() {
		// The superclass step runs before the handler is told; viewRemoved below follows the same
		// order.
		super.viewAdded();
		this.createMessageUIHandler.viewAdded();
	}

	@Override
	public void viewRemoved() {
		super.viewRemoved();
		this.createMessageUIHandler.viewRemoved();
	}
}
