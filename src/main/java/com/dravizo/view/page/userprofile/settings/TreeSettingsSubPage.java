/*
 * Base settings page with a master on/off switch above a separator and a container of child
 * settings, both shown only while the switch is on. Subclasses give the switch's starting state
 * through isInitiallyGlobalChecked and react to toggles through onGlobalChecked. On each toggle,
 * onGlobalChecked runs first and then the separator and children visibility is recomputed from the
 * switch state.
 */
package com.dravizo.view.page.userprofile.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public abstract class TreeSettingsSubPage extends AbstractSubPage {
	
	protected OnOffOptionView rootOnOffSettingsView;
	protected LinearLayout settingsChildrenContainer;
	
	private View settingsSeparatorContainer;
	
	
	protected TreeSettingsSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	public final int getLayoutID() {
		return R.layout.subpage_tree_settings;
	}
	
	@Override
	protected void initComponents(View view) {
	    
		this.rootOnOffSettingsView = view.findViewById(R.id.subpage_tree_root_settings_onoffsettingsview);
		this.rootOnOffSettingsView.getTextView().setTypeface(Fonts.getBoldTF(this.controller.getMainActivity()));		
		// The starting state is set before the listener is attached, so setting it does not call
		// onGlobalChecked.
		this.rootOnOffSettingsView.setChecked(this.isInitiallyGlobalChecked());
		
		this.settingsSeparatorContainer = view.findViewById(R.id.subpage_tree_settings_separator_container);
		this.settingsChildrenContainer = view.findViewById(R.id.subpage_tree_settings_children_container);
		
		this.rootOnOffSettingsView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.TREE_GLOBAL_TOGGLE) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {

                TreeSettingsSubPage.this.onGlobalChecked(isChecked);
                TreeSettingsSubPage.this.adjustTreeChildrenVisibility();
                callback.onUIActionCompleted();
            }
        });
		// Needed because the listener was not attached when the starting state was set, so the
		// children's visibility must be synced once here.
		this.adjustTreeChildrenVisibility();
	}
	
	protected abstract boolean isInitiallyGlobalChecked();
	
	protected abstract void onGlobalChecked(boolean isChecked);
	
	protected void adjustTreeChildrenVisibility() {
		
		// The separator and children container always share one visibility, and GONE also removes
		// them from the layout's spacing.
		int visibility = this.rootOnOffSettingsView.isChecked() ? View.VISIBLE : View.GONE;
		
		this.settingsSeparatorContainer.setVisibility(visibility);
		this.settingsChildrenContainer.setVisibility(visibility);
	}
}
