/*
 * Shows a fixed horizontal separator. The block only inflates its layout resource, binds no child
 * views and ignores every Params it receives, so all of its appearance comes from the layout.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;

public class UIBHorizontalSeparator extends AbstractUIB<UIBHorizontalSeparator.Params> {

    public static final class Params extends AbstractUIBParams<UIBHorizontalSeparator> {
        public Params(@NonNull Context context) {
            super(context);
        }
    }


    UIBHorizontalSeparator(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_horizontal_separator;
    }

    @Override
    protected void initView(View inflatedView) {

    }

    /**
     * Left empty, so not even the base setParams runs for this block.
     */
    @Override
    public void setParams(@NonNull Params params) {

    }
}
