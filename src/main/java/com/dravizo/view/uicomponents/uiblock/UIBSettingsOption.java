package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;

/**
 * UI Block used to display one Option in the settings
 */
public class UIBSettingsOption extends AbstractUIBText {

	UIBSettingsOption(@NonNull MainActivity activity) {
		super(activity);
	}

	/**
	 * The content view is a button, so its text is the label of the option.
	 */
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_settings_option;
	}

	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_settings_option_button;
	}


	/** Fluent API to set values to the params object */
	public static final class Params extends AbstractUIBText.Params<UIBSettingsOption> {

		public Params(@NonNull Context context) {
			super(context);
		}

	}
}
