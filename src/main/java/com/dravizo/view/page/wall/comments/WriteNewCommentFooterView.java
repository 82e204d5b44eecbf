/*
 * Puts a comment composer under a post. onFinishInflate inflates the footer layout and finds the
 * image and send buttons. init then wraps the text field and pictures view in an
 * AbstractCreateMessageUIHandler, and the handler's enabled states drive those two buttons.
 * Sending goes through the handler, which calls the AbstractCommentWriter with the current text
 * and image URLs and gets back an HTTP status. init relies on the button fields, so it must run
 * after inflation has finished.
 */
package com.dravizo.view.page.wall.comments;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.wall.createmessage.AbstractCreateMessageUIHandler;
import com.dravizo.view.uicomponents.PicturesUploadsView;

import java.util.List;

/**
 * The bar writing a new comment under a post: text field, pictures, add image and send buttons;
 * init must be called before the buttons are used
 */
public class WriteNewCommentFooterView extends LinearLayout {

	/**
	 * Found in onFinishInflate; until then both buttons are null, and init would throw a
	 * NullPointerException when it sets their listeners.
	 */
	private View imageButton;
	private View sendButton;

	/**
	 * Null until init; only the click listeners that init itself installs use it.
	 */
	private AbstractCreateMessageUIHandler createMessageUIHandler;

	public WriteNewCommentFooterView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout is inflated with this view as parent, so the footer's widgets become children
		// of this LinearLayout.
		AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_write_new_comment_footer_d, this);
		this.imageButton = this.findViewById(R.id.component_write_new_comment_footer_image_button);
		this.sendButton = this.findViewById(R.id.component_write_new_comment_footer_send_text_button);
	}

	public void init(@NonNull OLLController controller, @NonNull AbstractPage parentPage, @NonNull View parentView, @NonNull final AbstractCommentWriter commentWriter) {
		this.createMessageUIHandler = new AbstractCreateMessageUIHandler(controller, parentPage, parentView,
				new AbstractCreateMessageUIHandler.CreateMessageUIHandlerUIParams(
						R.id.component_write_new_comment_footer_pictures_upload_view,
						R.id.component_write_new_comment_footer_textview,
						new PicturesUploadsView.PicturesUploadsViewParams().setEmptyImagesVisible(false))) {
			@Override
			protected void controlsEnabledChanged(boolean addImageEnabled, boolean sendButtonEnabled) {
				WriteNewCommentFooterView.this.imageButton.setEnabled(addImageEnabled);
				WriteNewCommentFooterView.this.sendButton.setEnabled(sendButtonEnabled);
			}

			@Override
			protected int shareButtonActionBlocking() {
				// Hands the handler's current text and image URLs to the writer; the writer's
				// return value is the HTTP status the handler receives.
				return commentWriter.shareButtonActionBlocking(this.getMessageText(), this.getMessageImagesURLs());
			}

			@Override
			protected void sendingSuccessfull() {
				//the posted comment arrives through the model listeners of the page
			}
		};

		this.imageButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_COMMENT_IMAGE) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				WriteNewCommentFooterView.this.createMessageUIHandler.addImageClicked();
				callback.onUIActionCompleted();
			}
		});
		this.sendButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.POST_COMMENT) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// The action callback goes to the handler instead of being completed here, so
				// completion follows the handler's send.
				WriteNewCommentFooterView.this.createMessageUIHandler.actionSendButton(callback);
			}
		});
	}

	/**
	 * Sends the comment written in the footer
	 */
	public static abstract class AbstractCommentWriter {

		/**
		 * Called on a background thread
		 *
		 * @return the http status code of the request
		 */
		protected abstract int shareButtonActionBlocking(String text, List<String> imageFilePaths);
	}
}
