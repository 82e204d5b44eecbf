/*
 * A search header bound to the 56dp layout. It gives AbstractUIBSearchField the layout and the ids
 * of the back button, clear button, edit text and progress bar. After the base initView it sets
 * the accessibility traversal order: back button, then edit text, then clear button.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.accessibility.AccessibilityUtils;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSearchField;

public class UIBSearchHeader56dp extends AbstractUIBSearchField<UIBSearchHeader56dp.Params> {

    public static final class Params extends AbstractUIBSearchField.Params<UIBSearchHeader56dp> {
        public Params(@NonNull Context context) {
            super(context);
        }
    }

    UIBSearchHeader56dp(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getBackButtonViewId() {
        return R.id.component_ui_block_search_header_56_dp_back_button;
    }

    @Override
    public int getClearSearchButtonViewId() {
        return R.id.component_ui_block_search_header_56_dp_clear_search_button;
    }

    @Override
    public int getEditTextViewId() {
        return R.id.component_ui_block_search_header_56_dp_edit_text;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_search_header_56_dp;
    }

    @Override
    public int getProgressbarViewId() {
        return R.id.component_ui_block_search_header_56_dp_progressbar;
    }

    @Override
    protected void initView(View rootView) {
        // The base setup runs before the traversal order is applied. The progress bar id is not in
        // the order list, so it is not part of that sequence.
        super.initView(rootView);

        // order in which the header's views are reached by accessibility navigation
        AccessibilityUtils.setTraversalOrder(rootView, getBackButtonViewId(), getEditTextViewId(), getClearSearchButtonViewId());
    }

}
