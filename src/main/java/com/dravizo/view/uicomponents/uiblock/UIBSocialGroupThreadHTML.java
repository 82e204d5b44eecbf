/*
 * Shows a thread in a social group with its message rendered as HTML in a web view. The parent's
 * initView runs first, and then this class finds the web view. The overridden setBodyTextFromSGT
 * passes the thread's message_html field to that view as new web view parameters, so a thread
 * needs that HTML field filled, not only its plain message.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;

public class UIBSocialGroupThreadHTML extends AbstractUIBSocialGroupThread<UIBSocialGroupThreadHTML.Params> {
	
	private UIBVWebViewWithLocalHTML mBodyWebView;
	
	UIBSocialGroupThreadHTML(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_social_group_thread_html_d;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		
		this.mBodyWebView = (UIBVWebViewWithLocalHTML) view.findViewById(R.id.component_ui_block_social_group_thread_body_webview);
	}
	
	@Override
	protected void setBodyTextFromSGT(@NonNull SocialGroupThread sgt) {
		this.mBodyWebView.setParams(new UIBWebViewWithLocalHTML.Params(this.context).setRawHTMLText(sgt.message_html));
	}

	public static final class Params extends AbstractUIBSocialGroupThread.Params<UIBSocialGroupThreadHTML> {

		public Params(@NonNull Context context, @NonNull SocialGroupThread sgt) {
			super(context, sgt);
		}
	}
}
