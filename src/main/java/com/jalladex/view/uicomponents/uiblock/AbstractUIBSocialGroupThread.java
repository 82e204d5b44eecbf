/*
 * Binds one discussion thread row: a title, a body rendered by a subclass, the added time, and,
 * outside summary mode, a category label and a comment counter. The factory picks the raw or HTML
 * Params from the thread's HTML message and always asks for summary mode. `initView` must look up
 * the views before `applyParams` fills them from the Params.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.theme.ThemeUtils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialPost;

public abstract class AbstractUIBSocialGroupThread<T extends AbstractUIBSocialGroupThread.Params> extends AbstractUIBSocialPost<T> {
	
	private TextView categoryTextView;
	private TextView titleTextView;
	private TextView addedTimeTextView;
	
	private TextView commentsCounterTextView;
	private ViewWithFlatScaledBackground countIconView;
	
	AbstractUIBSocialGroupThread(@NonNull final Context context) {
		super(context);
	}

	/**
	 * A thread with null or empty `message_html` uses the raw subclass, and any other thread uses
	 * the HTML one. Summary mode is forced on, so rows built here never show a category or
	 * counter.
	 */
	public static Params createSummaryViewParamsFromSocialGroupThread(@NonNull final Context context,  @NonNull final SocialGroupThread socialGroupThread) {
		Params params;
		if (Utils.isStringNullOrEmpty(socialGroupThread.message_html)) {
			params = new UIBSocialGroupThreadRaw.Params(context, socialGroupThread);
		}
		else {
			params = new UIBSocialGroupThreadHTML.Params(context, socialGroupThread);
		}
		
		params.setSummaryViewMode(true);
		return params;
	}
	
	public static abstract class Params<T extends AbstractUIBSocialGroupThread> extends AbstractUIBSocialPost.Params<T> {
		
		@NonNull public final SocialGroupThread socialGroupThread;
		/**
		 * When this is true the title is capped at one line; otherwise it has no line limit.
		 */
		boolean isTextEllipsized;
		
		public Params(@NonNull final Context context, @NonNull final SocialGroupThread socialGroupThread) {
			super(context);
			this.socialGroupThread = socialGroupThread;
		}
		
		public Params<T> setTextEllipsized(final boolean isTextEllipsized) {
			this.isTextEllipsized = isTextEllipsized;
			return this;
		}
		
	}

	@Override
	protected void initView(final View mainContainer) {

		categoryTextView = mainContainer.findViewById(R.id.component_ui_block_social_group_thread_category_textview);
		titleTextView = mainContainer.findViewById(R.id.component_ui_block_social_group_thread_title_textview);
		addedTimeTextView = mainContainer.findViewById(R.id.component_ui_block_social_group_thread_added_time_textview);
		
		commentsCounterTextView = mainContainer.findViewById(R.id.component_ui_block_social_group_thread_comments_counter_textview);
		countIconView = mainContainer.findViewById(R.id.component_ui_block_social_group_thread_count_icon);
		
	}
	
	
	protected abstract void setBodyTextFromSGT(@NonNull final SocialGroupThread sgt);
	
	@Override
	protected void applyParams(@NonNull final T params) {
		super.applyParams(params);
		
		final SocialGroupThread socialGroupThread = params.socialGroupThread;
		
		// The category label is set to a fixed string resource, so it reads the same for every
		// thread and is only hidden in summary mode.
		if (params.summaryViewMode) {
			categoryTextView.setVisibility(View.GONE);
		}
		else {
			categoryTextView.setVisibility(View.VISIBLE);
			categoryTextView.setText(R.string.discussion);
		}
		
		titleTextView.setMaxLines(params.isTextEllipsized ? 1 : Integer.MAX_VALUE);
		titleTextView.setText(socialGroupThread.subject);
		
		setBodyTextFromSGT(socialGroupThread);
		
		// The added time is shown in both modes. `added_time` is read as epoch seconds.
		addedTimeTextView.setText(RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.Timestamp.fromSeconds(socialGroupThread.added_time)));
		
		// The counter and icon are hidden together in summary mode and shown together otherwise.
		if (params.summaryViewMode) {
			commentsCounterTextView.setVisibility(View.GONE);
			countIconView.setVisibility(View.GONE);
		}
		else {
			commentsCounterTextView.setVisibility(View.VISIBLE);
			countIconView.setVisibility(View.VISIBLE);
			commentsCounterTextView.setText(context.getResources().getQuantityString(R.plurals.x_comments, socialGroupThread.comment_count, socialGroupThread.comment_count));
			
			// The normal, pressed and disabled paint colors are all set to the theme color, so the
			// icon does not change color when pressed or disabled.
			final int themeColor = ThemeUtils.getThemeColor(context);
			countIconView.setPaintColor(themeColor);
			countIconView.setPaintPressedColor(themeColor);
			countIconView.setPaintDisabledColor(themeColor);
		}
		
	}
	
}
