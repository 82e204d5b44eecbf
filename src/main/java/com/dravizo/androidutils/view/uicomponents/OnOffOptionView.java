/*
 * Builds the row in code as a horizontal layout: a text view taking the width left over, then a
 * switch colored from the branding. The text comes from android:text in the layout or from
 * setText. A click on the row toggles the switch, which tells the listener set with
 * setOnCheckedChangeListener, and setEnabled passes the state on to both children.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

/**
 * A setting row: its text and an on/off switch in the branding color. A click anywhere on the
 * row toggles the switch.
 */
public class OnOffOptionView extends LinearLayout {

	private final TextView textView;
	private final SwitchCompat switchView;

	public OnOffOptionView(Context context) {
		this(context, null);
	}

	public OnOffOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		// 48 dp converted to pixels; the cast drops the fraction.
		this.setMinimumHeight((int) AndroidUtils.dipToPixels(context, 48));

		this.textView = new TextView(context);
		// the text of the layout (android:text)
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		try {
			// When the layout gives no android:text, getText returns null and the text view stays
			// empty.
			this.textView.setText(a.getText(0));
		}
		finally {
			// Recycled in finally so the TypedArray is given back even if setText throws.
			a.recycle();
		}
		// A width of 0 with weight 1 lets the text take all the space the switch leaves, so the
		// switch sits at the right edge.
		this.addView(this.textView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		this.switchView = new SwitchCompat(context);
		int brandingColor = AppBranding.getBrandingColorForUIControl(context);
		// The third color keeps the branding RGB at alpha 128 out of 255, e.g. 0xFF2196F3 gives
		// 0x802196F3.
		AndroidUtils.setSwitchCompatColors(this.switchView, AndroidUtils.getColor(context, R.color.light_gray), AndroidUtils.getColor(context, R.color.very_light_gray),
				Color.argb(128, Color.red(brandingColor), Color.green(brandingColor), Color.blue(brandingColor)), brandingColor);
		this.addView(this.switchView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling goes through the switch's own state change, so the listener hears row
				// clicks the same way as clicks on the switch itself.
				OnOffOptionView.this.switchView.toggle();
			}
		});
	}

	public void setText(CharSequence text) {
		this.textView.setText(text);
	}

	@NonNull
	public TextView getTextView() {
		return this.textView;
	}

	public boolean isChecked() {
		return this.switchView.isChecked();
	}

	/**
	 * Tells the listener as if the user had changed it
	 */
	public void setChecked(boolean checked) {
		// The listener is called only when the state actually changes; setting the current state
		// again tells no one.
		this.switchView.setChecked(checked);
	}

	/**
	 * @param listener told of every change of the switch (by the user or setChecked)
	 */
	public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
		// The switch holds one listener: a new one replaces the old, null removes it.
		this.switchView.setOnCheckedChangeListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling the layout alone would not grey its children; with all three disabled, neither
		// the row click nor the switch toggles.
		super.setEnabled(enabled);
		this.textView.setEnabled(enabled);
		this.switchView.setEnabled(enabled);
	}
}
