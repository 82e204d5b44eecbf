/*
 * Shows a horizontal separator from a layout resource of its own. No child views are bound and
 * setParams does nothing, so the layout alone decides its look.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;

public class UIBHorizontalSeparator3dp extends AbstractUIB<UIBHorizontalSeparator3dp.Params> {

    public static final class Params extends AbstractUIBParams<UIBHorizontalSeparator3dp> {
        public Params(@NonNull Context context) {
            super(context);
        }
    }


    UIBHorizontalSeparator3dp(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_horizontal_separator_3dp;
    }

    @Override
    protected void initView(View inflatedView) {

    }

    /**
     * Empty body, so the base setParams never runs and any Params passed in has no effect.
     */
    @Override
    public void setParams(@NonNull Params params) {

    }
}
