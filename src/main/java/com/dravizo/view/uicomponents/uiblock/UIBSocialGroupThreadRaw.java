package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;

/**
 * Thread block showing the plain message, optionally clipped to a short preview.
 */
public class UIBSocialGroupThreadRaw extends AbstractUIBSocialGroupThread<UIBSocialGroupThreadRaw.Params> {
	
	private TextView bodyTextView;
	
	UIBSocialGroupThreadRaw(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_social_group_thread_raw;
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		
		this.bodyTextView = (TextView) view.findViewById(R.id.component_ui_block_social_group_thread_body_textview);
	}
	
	@Override
	protected void setBodyTextFromSGT(@NonNull SocialGroupThread sgt) {
		this.bodyTextView.setText(sgt.message);
	}
	
	@Override
	public void setParams(@NonNull Params params) {
		// Links are detected only in the full view; a mask of 0 leaves preview text unlinked. The
		// mask applies to text set after it, so it is set before the parent binding sets the text.
		this.bodyTextView.setAutoLinkMask(params.isTextEllipsized ? 0 : Linkify.ALL);
		super.setParams(params);
		
		// Ellipsized previews are capped at two lines; otherwise the line count is effectively
		// unlimited.
		this.bodyTextView.setMaxLines(params.isTextEllipsized ? 2 : Integer.MAX_VALUE);
	}

	public static final class Params extends AbstractUIBSocialGroupThread.Params<UIBSocialGroupThreadRaw> {

		public Params(@NonNull Context context, @NonNull SocialGroupThread sgt) {
			super(context, sgt);
		}
	}

}
