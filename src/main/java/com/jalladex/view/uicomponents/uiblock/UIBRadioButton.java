/*
 * Shows a radio button whose checked state comes only from Params.selected. initView finds the
 * button and turns off clicking, long clicking and focus, and applyParams copies selected into
 * setChecked, so the button shows state set by callers rather than by taps.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.OLLRadioButton;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBRadioButton  extends AbstractUIB<UIBRadioButton.Params> {

    public final static class Params extends AbstractUIBParams<UIBRadioButton> {
        /**
         * Defaults to false, so a Params whose setSelected was never called shows the button
         * unchecked.
         */
        boolean selected;

        public Params(@NonNull Context context) {
            super(context);
        }

        public Params setSelected(boolean selected) {
            this.selected = selected;

            return this;
        }
    }

    private OLLRadioButton mRadioButton;

    UIBRadioButton(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void applyParams(@NonNull UIBRadioButton.Params params) {
        super.applyParams(params);

        mRadioButton.setChecked(params.selected);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_radio_button;
    }

    @Override
    protected void initView(View rootView) {
        mRadioButton = rootView.findViewById(R.id.component_ui_block_radio_button);
        // With all input disabled, the checked state changes only through applyParams, never by
        // touching the button itself.
        mRadioButton.setClickable(false);
        mRadioButton.setLongClickable(false);
        mRadioButton.setFocusable(false);
    }
}
