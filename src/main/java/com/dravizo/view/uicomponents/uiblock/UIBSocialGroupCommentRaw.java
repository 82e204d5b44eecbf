/*
 * Shows one comment on a feed post with its body as plain text in a TextView. initView runs the
 * parent's binding before looking up the text view. The overridden setBodyTextFromSGC writes the
 * comment's raw text into that view, so the view must be initialized before any body is set.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.FeedPostComment;

public class UIBSocialGroupCommentRaw extends AbstractUIBSocialGroupComment<UIBSocialGroupCommentRaw.Params> {
	
	private TextView bodyTextView;
	
	UIBSocialGroupCommentRaw(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_social_group_comment_raw;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		
		this.bodyTextView = (TextView) view.findViewById(R.id.component_ui_block_social_group_comment_body_textview);
	}
	
	@Override
	protected void setBodyTextFromSGC(@NonNull FeedPostComment sgc) {
		this.bodyTextView.setText(sgc.getCommentRawText());
	}

	public static final class Params extends AbstractUIBSocialGroupComment.Params<UIBSocialGroupCommentRaw> {

		public Params(@NonNull Context context, @NonNull FeedPostComment sgt) {
			super(context, sgt);
		}
	}
}
