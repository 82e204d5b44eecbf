/*
 * Binds a discussion thread onto a block. The factory picks raw or HTML params depending on
 * whether message_html is empty, and it always returns summary-mode params. setParams fills the
 * category label, title, body (through the subclass's setBodyTextFromSGT) and added time. In full
 * mode it also fills the comment count and the branding-colored count icon. initView must run
 * before setParams, which uses the views it looks up.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;

public abstract class AbstractUIBSocialGroupThread<T extends AbstractUIBSocialGroupThread.Params> extends AbstractUIBSocialPost<T> {
	
	/**
	 * Only summary params come from here. Full-mode callers construct the params themselves.
	 */
	public static AbstractUIBSocialGroupThread.Params createSummaryViewParamsFromSocialGroupThread(@NonNull Context context, @NonNull SocialGroupThread socialGroupThread) {
		AbstractUIBSocialGroupThread.Params params;
		if (Utils.isStringNullOrEmpty(socialGroupThread.message_html)) {
			params = new UIBSocialGroupThreadRaw.Params(context, socialGroupThread);
		} else {
			params = new UIBSocialGroupThreadHTML.Params(context, socialGroupThread);
		}
		params.setSummaryViewMode(true);
		return params;
	}

	
	
	private TextView categoryTextView;
	private TextView titleTextView;
	private TextView addedTimeTextView;
	private TextView commentsCounterTextView;
	private ViewWithFlatScaledBackground countIconView;
	
	

	AbstractUIBSocialGroupThread(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void initView(View view) {
		this.categoryTextView = (TextView) view.findViewById(R.id.component_ui_block_social_group_thread_category_textview);
		this.titleTextView = (TextView) view.findViewById(R.id.component_ui_block_social_group_thread_title_textview);
		this.addedTimeTextView = (TextView) view.findViewById(R.id.component_ui_block_social_group_thread_added_time_textview);
		
		this.commentsCounterTextView = (TextView) view.findViewById(R.id.component_ui_block_social_group_thread_comments_counter_textview);
		this.countIconView = (ViewWithFlatScaledBackground) view.findViewById(R.id.component_ui_block_social_group_thread_count_icon);
	}
	
	protected abstract void setBodyTextFromSGT(@NonNull SocialGroupThread sgt);
	
	
	@Override
	public void setParams(@NonNull T params) {
		super.setParams(params);
		
		SocialGroupThread sgt = params.socialGroupThread;
		
		// Category name
		if (params.summaryViewMode) {
			// Summary mode hides the category label; full mode shows the fixed discussion string.
			this.categoryTextView.setVisibility(View.GONE);
		} else {
			this.categoryTextView.setVisibility(View.VISIBLE);
			this.categoryTextView.setText(R.string.discussion);
		}
		
		// Title text
		this.titleTextView.setMaxLines(params.isTextEllipsized ? 1 : Integer.MAX_VALUE);
		// The line above caps an ellipsized title at one line. Integer.MAX_VALUE lifts the cap,
		// undoing a one-line limit left by an earlier bind of the same view.
		this.titleTextView.setText(sgt.subject);
		
		// Body text
		this.setBodyTextFromSGT(sgt);
		
		// Time
		this.addedTimeTextView.setText(RETimeFormatter.pastMessageTimeToString(this.context, RETimeFormatter.REDate.fromEpochSeconds(sgt.added_time)));
		
		// Footer
		if (params.summaryViewMode) {
			// Summary mode hides both the counter text and its icon.
			this.commentsCounterTextView.setVisibility(View.GONE);
			this.countIconView.setVisibility(View.GONE);
		} else {
			this.commentsCounterTextView.setVisibility(View.VISIBLE);
			this.countIconView.setVisibility(View.VISIBLE);
			// comment_count is both the plural quantity and the format argument.
			this.commentsCounterTextView.setText(this.context.getResources().getQuantityString(R.plurals.x_comments, sgt.comment_count, sgt.comment_count));
		
			int brandingColor = AppBranding.getBrandingColorForUIControl(this.context);
			// The same branding color for the normal, pressed and disabled states keeps the icon
			// unchanged across states.
			this.countIconView.setPaintColor(brandingColor);
			this.countIconView.setPaintPressedColor(brandingColor);
			this.countIconView.setPaintDisabledColor(brandingColor);
		}
	}
	
	
	
	public static abstract class Params<T extends AbstractUIBSocialGroupThread> extends AbstractUIBSocialPost.Params<T> {
		@NonNull
		public final SocialGroupThread socialGroupThread;
		
		/**
		 * False unless set, so the title is not capped.
		 */
		boolean isTextEllipsized;
		
		
		public Params(@NonNull Context context, @NonNull SocialGroupThread socialGroupThread) {
			super(context);
			this.socialGroupThread = socialGroupThread;
		}
		
		public Params<T> setTextEllipsized(boolean isTextEllipsized) {
			this.isTextEllipsized = isTextEllipsized;
			return this;
		}
	}
}
