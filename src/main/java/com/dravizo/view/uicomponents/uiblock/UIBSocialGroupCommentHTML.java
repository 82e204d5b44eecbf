/*
 * Shows one comment on a feed post, rendering its body as HTML in a web view rather than as plain
 * text. initView lets the parent bind its own views first and then finds the web view. The
 * overridden setBodyTextFromSGC then passes the comment's HTML text to that web view as a new
 * parameter set, so initView must have run before any body is set.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.FeedPostComment;

public class UIBSocialGroupCommentHTML extends AbstractUIBSocialGroupComment<UIBSocialGroupCommentHTML.Params> {
	
	private UIBVWebViewWithLocalHTML mBodyWebView;
	
	UIBSocialGroupCommentHTML(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_social_group_comment_html_d;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		this.mBodyWebView = (UIBVWebViewWithLocalHTML) view.findViewById(R.id.component_ui_block_social_group_comment_body_webview);
	}
	
	@Override
	protected void setBodyTextFromSGC(@NonNull FeedPostComment sgc) {
		this.mBodyWebView.setParams(new UIBWebViewWithLocalHTML.Params(this.context).setRawHTMLText(sgc.getCommentHtmlText()));
	}

	public static final class Params extends AbstractUIBSocialGroupComment.Params<UIBSocialGroupCommentHTML> {

		public Params(@NonNull Context context, @NonNull FeedPostComment sgc) {
			super(context, sgc);
		}
	}
}
