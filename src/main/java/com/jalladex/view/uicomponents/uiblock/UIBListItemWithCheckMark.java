/*
 * A list row that shows a title through a nested base row item, with an optional check mark icon
 * beside it. Params holds its own params for the nested row and its title setters forward to them.
 * applyParams therefore just hands those params to the nested view and toggles the check mark.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBListItemWithCheckMark extends AbstractUIB<UIBListItemWithCheckMark.Params> {

    /**
     * Nested row view that renders the title from Params.baseRowItemParams.
     */
    private UIBVBaseRowItem baseRowItem;
    private View checkMarkView;

// ================================================================================
// Constructor
// ================================================================================

    UIBListItemWithCheckMark(@NonNull Context context) {
        super(context);
    }

// ================================================================================
// Lifecycle - UI
// ================================================================================

    @Override
    protected void applyParams(@NonNull Params params) {
        super.applyParams(params);
        baseRowItem.setParams(params.baseRowItemParams);
        // GONE rather than INVISIBLE, so an unchecked row reserves no space for the icon.
        checkMarkView.setVisibility(params.hasCheckMark ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_list_item_checkmark;
    }

    @Override
    protected void initView(View view) {
        baseRowItem = view.findViewById(R.id.component_ui_block_list_item_checkmark_base);
        checkMarkView = view.findViewById(R.id.component_ui_block_list_item_checkmark_icon);
    }

// ================================================================================
// Params
// ================================================================================

    public static final class Params extends AbstractUIBParams<UIBListItemWithCheckMark> {
        private final @NonNull UIBBaseRowItem.Params baseRowItemParams;

        /**
         * Defaults to false, so a row shows no check mark unless setHasCheckMark(true) is called.
         */
        private boolean hasCheckMark;

        public Params(@NonNull Context context) {
            super(context);
            // The outer block is white and the nested row is transparent, so the row shows one
            // white background rather than two stacked ones.
            setBackgroundColor(Color.WHITE);
            
            baseRowItemParams = new UIBBaseRowItem.Params(context);
            baseRowItemParams.setBackgroundColor(Color.TRANSPARENT);
        }

        public Params setHasCheckMark(boolean hasCheckMark) {
            this.hasCheckMark = hasCheckMark;
            return this;
        }

        /**
         * Title setters write straight into the nested row's params. The two overloads take either
         * a literal string or a string resource id.
         */
        public Params setTitle(@Nullable String title) {
            baseRowItemParams.setTitle(title);
            return this;
        }

        public Params setTitle(@Nullable @StringRes Integer titleResId) {
            baseRowItemParams.setTitle(titleResId);
            return this;
        }
    }
}
