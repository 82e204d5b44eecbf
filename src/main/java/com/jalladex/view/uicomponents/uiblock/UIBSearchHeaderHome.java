/*
 * A search header for the home layout. It only gives AbstractUIBSearchField its layout resource
 * and the view ids of the back button, clear button, edit text and progress bar; all behavior
 * comes from the base class. Unlike the 56dp header, it sets no accessibility traversal order.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSearchField;

public class UIBSearchHeaderHome extends AbstractUIBSearchField<UIBSearchHeaderHome.Params> {

    public static final class Params extends AbstractUIBSearchField.Params<UIBSearchHeaderHome> {

        public Params(@NonNull Context context) {
            super(context);
        }
    }

    /**
     * The constructor is package-private, so only code in this package can create the block
     * directly.
     */
    UIBSearchHeaderHome(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getBackButtonViewId() {
        return R.id.component_ui_block_search_header_home_back_button;
    }

    @Override
    public int getClearSearchButtonViewId() {
        return R.id.component_ui_block_search_header_home_clear_search_button;
    }

    @Override
    public int getEditTextViewId() {
        return R.id.component_ui_block_search_header_home_edit_text;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_search_header_home;
    }

    @Override
    public int getProgressbarViewId() {
        return R.id.component_ui_block_search_header_home_progressbar;
    }
}
