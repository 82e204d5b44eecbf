/*
 * Footer bar that holds a text field, picture uploads, an image button and a send button, all
 * driven by a PostComposer. onFinishInflate must run first, because it inflates the layout into
 * this view and finds the two buttons. bind then creates the composer and click handlers. Both use
 * those buttons, and bind must run before any click. The composer owns validation and submission,
 * while the CommentSubmitter from the owning page decides the length limit and which API request
 * is sent.
 */
package com.jalladex.view.page.community.wall.comments;

import app.action.MainController;
import app.core.ui.ViewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.postcategory.PostComposer;
import com.jalladex.view.uicomponents.PicturesUploadsView;

import java.util.List;

public class WriteNewCommentFooterView extends LinearLayout {
	
	private PostComposer pictureUploader;
	private View imageButton;
	private View sendButton;
	
	public WriteNewCommentFooterView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_write_new_comment_footer, this);
		
		imageButton	= findViewById(R.id.component_write_new_comment_footer_image_button);
		sendButton	= findViewById(R.id.component_write_new_comment_footer_send_text_button);
	}
	
	public void bind(final MainController controller, BasePage parentPage, View parentView, final CommentSubmitter commentSubmitter) {
		
		pictureUploader = new PostComposer(controller, parentPage, parentView, new PostComposer.ComponentIds(
				R.id.component_write_new_comment_footer_pictures_upload_view,
				R.id.component_write_new_comment_footer_textview,
				new PicturesUploadsView.ItemStyle().setDrawBorder(false).setDrawShadow(true))) {
			
			@Override
			protected void onValidationChanged(boolean imagesAllowed, boolean submissionAllowed) {
				imageButton.setEnabled(imagesAllowed);
				sendButton.setEnabled(submissionAllowed);
			}
			
			@Override
			protected void onSubmitSuccess() {
				// nothing needed here
			}
			
			@Nullable
			@Override
			protected Integer getMaxLength() {
				return commentSubmitter.getMaxLength();
			}
			
			@NonNull
			@Override
			protected AbstractRequestCallBack<?> createRequest() {
				String comment = getText();
				List<String> attachmentUrls = getImageUrls();
				
				return commentSubmitter.createRequest(comment, attachmentUrls);
			}
		};
		
		imageButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ADD_COMMENT_IMAGE) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				pictureUploader.openPicturePicker();
				callback.complete();
			}
		});
		
		sendButton.setOnClickListener(new ActionClickListener(OLLAAppAction.POST_COMMENT) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				// The ClickCallback is passed to the composer, so the click completes when
				// submission finishes rather than here.
				pictureUploader.submit(callback);
			}
		});
	}
	
	/**
	 * A null getMaxLength result is allowed, as the annotation shows. createRequest must return
	 * the callback of a request already started, as ChannelPostCommentsPage does.
	 */
	public static abstract class CommentSubmitter {
		@Nullable
		protected abstract Integer getMaxLength();
		
		@NonNull
		protected abstract AbstractRequestCallBack<?> createRequest(String comment, List<String> attachmentUrls);
	}
	
}
