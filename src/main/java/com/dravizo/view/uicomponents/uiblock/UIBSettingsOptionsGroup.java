/*
 * Builds a settings section by creating one settings-option block per entry in its Params and
 * stacking their views in a container. When there are no entries, it hides itself instead. Options
 * are collected with addOption and turned into views only when setParams runs.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * UI Block used to display the settings options
 */
public class UIBSettingsOptionsGroup extends AbstractUIB<UIBSettingsOptionsGroup.Params> {

	private LinearLayout mainContainer;

	UIBSettingsOptionsGroup(@NonNull MainActivity activity) {
		super(activity);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_settings_options_group;
	}

	@Override
	protected void initView(View inflatedView) {
		this.mainContainer = inflatedView.findViewById(R.id.component_ui_block_settings_option_group_container);
	}

	@Override
	public void setParams(@NonNull Params params) {

		// Clearing first means that binding again replaces the rows instead of appending a second
		// set.
		this.mainContainer.removeAllViews();
		// create views for the settings options
		if (params.optionsList.isEmpty()) {
			//No settings option: hiding this block
			setVisible(false);
		}
		else {
			//Settings options:
			setVisible(true);
			// Rows appear in the order addOption was called, and adding the same Params twice
			// yields two rows.
			for (UIBSettingsOption.Params optionParams : params.optionsList) {
				// Each entry gets its own block from UIBlocksContainer; the cast relies on the
				// MainActivity this block was constructed with.
				UIBSettingsOption option = UIBlocksContainer.createUIBlock((MainActivity) this.context, UIBSettingsOption.class);
				option.setParams(optionParams);

				this.mainContainer.addView(option.getInflatedView());
			}
		}
	}

	/** Fluent API to set values to the params object */
	public static final class Params extends AbstractUIBParams<UIBSettingsOptionsGroup> {

		/** The settings options */
		@NonNull final List<UIBSettingsOption.Params> optionsList = new ArrayList<>();


		public Params(@NonNull Context context) {
			super(context);
		}

		public Params addOption(@NonNull UIBSettingsOption.Params optionParams) {
			this.optionsList.add(optionParams);
			return this;
		}

	}
}
