/*
 * Shows a floating action button that opens a column of option rows over a dimmed, full-size
 * backdrop. Children are added as backdrop, then options, then button, so the later ones are drawn
 * above the backdrop and get their touches first. The single open flag is written only through
 * setOpen, which sets the backdrop and option visibility, the button's rotation and its content
 * description together. The constructor already calls the subclass's icon and description getters,
 * so their implementations run before the subclass's own fields are set and must not rely on them.
 */
package com.jalladex.androidutils.view.uicomponents.fabmenuoverlay;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.uicomponents.fabmenuoverlay.FABMenuOption;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

/**
 * Floating action button opening a menu of options over a dimmed screen; a click on an option, on
 * the button or outside the options closes the menu. Each of these clicks records its analytics
 * action.
 */
public abstract class AbstractFABMenuOverlay extends FrameLayout {

	// Semi-transparent black covering the screen while the menu is open
	private static final int DIM_COLOR = 0x99000000;

	private final View dimView;

	private final LinearLayout optionsContainer;

	private final FloatingActionButton button;

	private boolean open = false;

	public AbstractFABMenuOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One shared 16dp margin: at density 2.0 it is 32 px.
		int margin = this.dipToPixels(16);

		this.dimView = new View(context);
		this.dimView.setBackgroundColor(DIM_COLOR);
		// A click that lands on the backdrop, outside any option row, records the outside-close
		// action before closing.
		this.dimView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsHandler.recordNewAppEvent(v, AbstractFABMenuOverlay.this.getAnalyticsAppActionCloseClickOutside());
				AbstractFABMenuOverlay.this.close();
			}
		});
		this.addView(this.dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.optionsContainer = new LinearLayout(context);
		this.optionsContainer.setOrientation(LinearLayout.VERTICAL);
		this.optionsContainer.setGravity(Gravity.END);
		// The bottom margin works out to 88dp (56 + 2 × 16); at density 2.0 that is 176 px. The
		// button's top sits 72dp from the bottom, so the column ends 16dp above it.
		LayoutParams optionsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
		// Above the button (56dp high, with its margin)
		optionsParams.setMargins(margin, margin, margin, this.dipToPixels(56) + 2 * margin);
		this.addView(this.optionsContainer, optionsParams);

		this.button = new FloatingActionButton(context);
		this.button.setImageResource(this.getOpenButtonDrawableResId());
		this.button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read before anything changes, so the recorded action matches what
				// the click does: an open menu records the close action, a closed one the open
				// action.
				boolean wasOpen = AbstractFABMenuOverlay.this.open;
				AnalyticsHandler.recordNewAppEvent(v, wasOpen ? AbstractFABMenuOverlay.this.getAnalyticsAppActionCloseButton() : AbstractFABMenuOverlay.this.getAnalyticsAppActionOpenButton());
				if (wasOpen) {
					AbstractFABMenuOverlay.this.close();
				} else {
					AbstractFABMenuOverlay.this.setOpen(true);
				}
			}
		});
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
		buttonParams.setMargins(margin, margin, margin, margin);
		this.addView(this.button, buttonParams);

		// New children start VISIBLE, so this hides the backdrop and options and sets the "open"
		// description; it also sets the open field explicitly.
		this.setOpen(false);
	}

	protected abstract IAnalyticsAppAction getAnalyticsAppActionOpenButton();

	protected abstract IAnalyticsAppAction getAnalyticsAppActionCloseButton();

	protected abstract IAnalyticsAppAction getAnalyticsAppActionCloseClickOutside();

	@DrawableRes
	protected abstract int getOpenButtonDrawableResId();

	@StringRes
	protected abstract int getContentDescriptionOpenTextResId();

	@StringRes
	protected abstract int getContentDescriptionCloseTextResId();

	private int dipToPixels(int dip) {
		// Rounds to the nearest pixel: 16dp at density 2.625 is exactly 42 px, and 56dp at 1.5 is
		// 84 px.
		return Math.round(dip * this.getResources().getDisplayMetrics().density);
	}

	/**
	 * Replaces the options of the menu: each one is shown as its label beside a small button of
	 * its color and icon
	 */
	public void setupItems(@NonNull Context context, @NonNull List<FABMenuOption> options) {
		// Clearing first makes each call replace the rows rather than append to them; an empty
		// list leaves the menu with no options.
		this.optionsContainer.removeAllViews();
		for (final FABMenuOption option : options) {
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			TextView label = new TextView(context);
			label.setText(option.textResId);
			label.setTextColor(Color.WHITE);
			row.addView(label);
			FloatingActionButton optionButton = new FloatingActionButton(context);
			optionButton.setSize(FloatingActionButton.SIZE_MINI);
			optionButton.setImageResource(option.iconResId);
			optionButton.setBackgroundTintList(ColorStateList.valueOf(option.color));
			// The mini button shows only an icon, so it takes the option's label text as its
			// spoken description.
			optionButton.setContentDescription(context.getString(option.textResId));
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buttonParams.setMargins(this.dipToPixels(16), this.dipToPixels(8), this.dipToPixels(8), this.dipToPixels(8));
			row.addView(optionButton, buttonParams);
			// One listener is shared by the row and its button, so a click on either records the
			// option's action. It then closes the menu and runs the option's action last, so that
			// action already sees isOpen() as false.
			OnClickListener onClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsHandler.recordNewAppEvent(v, option.analyticsAction);
					AbstractFABMenuOverlay.this.close();
					option.onClick.run();
				}
			};
			row.setOnClickListener(onClick);
			optionButton.setOnClickListener(onClick);
			this.optionsContainer.addView(row);
		}
	}

	public boolean isOpen() {
		return this.open;
	}

	/**
	 * Calling this on a closed menu only re-applies the closed state and records no analytics.
	 */
	public void close() {
		this.setOpen(false);
	}

	private void setOpen(boolean open) {
		this.open = open;
		this.dimView.setVisibility(open ? VISIBLE : GONE);
		this.optionsContainer.setVisibility(open ? VISIBLE : GONE);
		// The button turns by 45 degrees (a + icon shows as an x) while the menu is open
		this.button.setRotation(open ? 45 : 0);
		// While open, the button is described with the close text, because a click on it then
		// closes the menu.
		this.button.setContentDescription(this.getContext().getString(open ? this.getContentDescriptionCloseTextResId() : this.getContentDescriptionOpenTextResId()));
	}
}
