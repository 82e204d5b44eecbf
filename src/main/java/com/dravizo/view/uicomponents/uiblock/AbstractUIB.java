package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A UI block: one inflated layout, filled from its params
 */
public abstract class AbstractUIB<P extends AbstractUIBParams> {

	@NonNull
	protected final Context context;

	@Nullable
	private View inflatedView;

	//the last params applied to the block
	@Nullable
	protected P params;

	//blocks shown and hidden together with this one
	@NonNull
	private final List<AbstractUIB> associatedVisibilityUIBs = new ArrayList<>();

	protected AbstractUIB(@NonNull Context context) {
		this.context = context;
	}

	@LayoutRes
	protected abstract int getLayoutResId();

	/**
	 * Called once, when the layout is inflated, to find the views of the block
	 */
	protected abstract void initView(View inflatedView);

	/**
	 * @return the view of the block, inflated on first call
	 */
	@NonNull
	public View getInflatedView() {
		if (this.inflatedView == null) {
			this.inflatedView = LayoutInflater.from(this.context).inflate(this.getLayoutResId(), null);
			this.initView(this.inflatedView);
		}
		return this.inflatedView;
	}

	public void setParams(@NonNull P params) {
		// blocks find their views on inflation, before any params are applied
		this.getInflatedView();
		this.applyParams(params);
	}

	/**
	 * Applies the params shared by all blocks; blocks override it to apply their own
	 */
	protected void applyParams(@NonNull P params) {
		this.params = params;
		this.getInflatedView();
		if (params.backgroundColor != null) {
			this.getBackgroundView().setBackgroundColor(params.backgroundColor.intValue());
		}
		if (params.onClickListener != null || params.backgroundDrawableActive != null || params.backgroundDrawableDisabled != null) {
			this.setOnClickListener(params.onClickListener);
		}
	}

	/**
	 * @return the view receiving the background of the params (the whole block by default)
	 */
	@NonNull
	protected View getBackgroundView() {
		return this.getInflatedView();
	}

	/**
	 * Releases the resources of the block; nothing by default
	 */
	public void kill() {
		//default: nothing
	}

	/**
	 * @return the view receiving the click listener of the block (the whole block by default)
	 */
	@NonNull
	protected View getOnClickListenerTargetView() {
		return this.getInflatedView();
	}

	public void setOnClickListener(@Nullable View.OnClickListener listener) {
		this.setOnClickListener(this.getOnClickListenerTargetView(), this.getBackgroundView(), listener,
				this.params == null ? null : this.params.backgroundDrawableDisabled,
				this.params == null ? null : this.params.backgroundDrawableActive);
	}

	/**
	 * Sets the click listener on the item view, and the background of the highlighter view: the
	 * click drawable when clickable, the other one otherwise (a null drawable leaves it as is)
	 */
	protected void setOnClickListener(@NonNull View itemView, @NonNull View highlighter, @Nullable View.OnClickListener onClickListener,
			@Nullable Drawable highlighterParallaxyDrawable, @Nullable Drawable highlighterClickDrawable) {
		itemView.setOnClickListener(onClickListener);
		itemView.setClickable(onClickListener != null);
		Drawable background = onClickListener != null ? highlighterClickDrawable : highlighterParallaxyDrawable;
		if (background != null) {
			AndroidUtils.setBackgroundDrawable(highlighter, background);
		}
	}

	public boolean isVisible() {
		return this.getInflatedView().getVisibility() == View.VISIBLE;
	}

	public void setVisible(boolean visible) {
		this.setVisibleImpl(visible);
		for (AbstractUIB uib : this.associatedVisibilityUIBs) {
			uib.setVisible(visible);
		}
	}

	protected void setVisibleImpl(boolean visible) {
		this.getInflatedView().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The given block is shown and hidden with this one from now on
	 */
	public void addAssociatedVisibilityUIB(@NonNull AbstractUIB uib) {
		this.associatedVisibilityUIBs.add(uib);
		uib.setVisible(this.isVisible());
	}

	/**
	 * Sets the text from the string, or else from the resource id
	 */
	public static void setTextViewText(@NonNull TextView textView, @Nullable Integer textResId, @Nullable String text) {
		if (text != null) {
			textView.setText(text);
		}
		else if (textResId != null) {
			textView.setText(textResId.intValue());
		}
		else {
			textView.setText(null);
		}
	}

	/**
	 * Same as setTextViewText, and hides the text view when there is no text
	 */
	public static void setTextViewTextWithVisibily(@NonNull TextView textView, @Nullable Integer textResId, @Nullable String text) {
		setTextViewText(textView, textResId, text);
		textView.setVisibility(text == null && textResId == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * Sets the text size in sp, or else the size of the dimension resource
	 */
	public static void setTextViewTextSize(@NonNull Context context, @NonNull TextView textView, @Nullable Float textSizeSp, @DimenRes int defaultTextSizeResId) {
		if (textSizeSp != null) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp.floatValue());
		}
		else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(defaultTextSizeResId));
		}
	}

	/**
	 * Sets the text color, or else the color of the color resource
	 */
	public static void setTextViewTextColor(@NonNull Context context, @NonNull TextView textView, @Nullable @ColorInt Integer textColor, @ColorRes int defaultTextColorResId) {
		textView.setTextColor(textColor != null ? textColor.intValue() : AndroidUtils.getColor(context, defaultTextColorResId));
	}

	/**
	 * Sets the text, and hides the text view when the text is null or empty
	 */
	public static void setTextViewTextWithVisibily(@NonNull TextView textView, @Nullable CharSequence text) {
		textView.setText(text);
		textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
