package com.jalladex.view.uicomponents.richtext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;

/**
 * View of a ready rich text. A view filling its parent's height scrolls its rows in a recycler
 * view; a view wrapping its content lays all its rows out in a container.
 */
public class RERichTextView extends FrameLayout {

	// Created on the first content, once the layout params are known
	@Nullable
	private BaseRichTextView richTextView;

	@Nullable
	private Integer linkClickAnalyticsExtraInt;

	public RERichTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLinkClickAnalyticsExtraInt(@Nullable Integer linkClickAnalyticsExtraInt) {
		this.linkClickAnalyticsExtraInt = linkClickAnalyticsExtraInt;
	}

	@UiThread
	public void setContent(@Nullable ReadyRichText readyRichText) {
		if (this.richTextView == null) {
			boolean fillsParent = this.getLayoutParams() != null && this.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT;
			this.richTextView = fillsParent ? new RichTextRecyclerView(this.getContext(), this) : new RichTextUIBlockView(this.getContext(), this);
		}
		this.richTextView.setLinkClickAnalyticsExtraInt(this.linkClickAnalyticsExtraInt);
		this.richTextView.bindText(readyRichText);
	}
}
