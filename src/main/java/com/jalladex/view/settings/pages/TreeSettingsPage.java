/*
 * Base for a settings page built around one on/off option whose child settings show only while it
 * is on. Subclasses supply the option's state through isOptionChecked, react to changes in
 * onOptionToggled, and add their own views to childrenContainer. The separator and that container
 * are always shown or hidden together to match the toggle.
 */
package com.jalladex.view.settings.pages;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dravizo.androidutils.Fonts;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

public abstract class TreeSettingsPage extends SubPage {

	private OnOffOptionView toggle;

	private View childrenSeparator;
	protected LinearLayout childrenContainer;

	protected TreeSettingsPage(MainViewManager mainView) {
		super(mainView);
	}

	@Override
	public final int getLayoutID() {
		return R.layout.subpage_tree_settings;
	}

	@Override
	protected void initComponents(View containerView) {
		toggle = (OnOffOptionView) containerView.findViewById(R.id.subpage_tree_root_settings_onoffsettingsview);
		toggle.getTextView().setTypeface(Fonts.getBoldTF(controller.getActivity()));
		toggle.setChecked(isOptionChecked());
		childrenSeparator = containerView.findViewById(R.id.subpage_tree_settings_separator_container);
		childrenContainer = (LinearLayout) containerView.findViewById(R.id.subpage_tree_settings_children_container);

		// The listener is attached after the initial setChecked, so restoring the saved state does
		// not call onOptionToggled.
		toggle.setOnCheckedChangeListener(new CheckedChangeListener(OLLAAppAction.TREE_GLOBAL_TOGGLE) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton view, boolean isChecked, ClickCallback clickCallback) {
				// The subclass is told first, then the children are shown or hidden to match the
				// new state.
				onOptionToggled(isChecked);
				updateChildrenVisibility();
				clickCallback.complete();
			}
		});

		// Applies the initial state, e.g. an option that starts off has its children hidden from
		// the start.
		updateChildrenVisibility();
	}

	protected abstract boolean isOptionChecked();
	protected abstract void onOptionToggled(boolean isChecked);

	private void updateChildrenVisibility() {
		int chilrenViewVisibility = toggle.isChecked() ? View.VISIBLE : View.GONE;
		childrenSeparator.setVisibility(chilrenViewVisibility);
		childrenContainer.setVisibility(chilrenViewVisibility);
	}

}
