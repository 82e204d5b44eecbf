/*
 * A blank spacer block of fixed height for lists. The height comes from Params in dip, defaults to
 * 12dip when unset, and is applied to the filler view found in initView each time params are
 * applied.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBListEmptySection extends AbstractUIB<UIBListEmptySection.Params> {
    /**
     * Fallback height in dip, used when Params.sectionHeightDip is null.
     */
    private static final int DEFAULT_LIST_EMPTY_SECTION_HEIGHT = 12;

    /**
     * View whose height is rewritten on each applyParams. It is set in initView, which must run
     * before applyParams.
     */
    private View emptySectionFiller;

// ================================================================================
// Constructor
// ================================================================================

    UIBListEmptySection(@NonNull Context context) {
        super(context);
    }

// ================================================================================
// Lifecycle - UI
// ================================================================================

    @Override
    protected void applyParams(@NonNull Params params) {
        // The existing layout params object is edited in place and then passed back through
        // setLayoutParams, which makes the view request a layout with the new height. Changing the
        // field alone would not trigger that.
        final ViewGroup.LayoutParams layoutParams = emptySectionFiller.getLayoutParams();
        // A null height falls back to 12dip. The dip value is converted to pixels for this context.
        layoutParams.height = params.sectionHeightDip == null ?
                ViewUtils.dpToPx(context, DEFAULT_LIST_EMPTY_SECTION_HEIGHT) :
                ViewUtils.dpToPx(context, params.sectionHeightDip);
        emptySectionFiller.setLayoutParams(layoutParams);
    }

    @Override
    protected int getLayoutResId() {return R.layout.component_ui_block_list_empty_section;}

    @Override
    protected void initView(View view) {
        emptySectionFiller = view.findViewById(R.id.component_ui_block_list_empty_section_filler);
    }

// ================================================================================
// Params
// ================================================================================

    public static final class Params extends AbstractUIBParams<UIBListEmptySection> {
        @Nullable
        Integer sectionHeightDip;

        public Params(@NonNull Context context) {
            super(context);
        }

        /**
         * Passing null resets the height to the 12dip default. A value such as 8 gives an 8dip
         * gap, converted to pixels for the device density.
         */
        public Params setSectionHeightDip(@Nullable Integer sectionHeightDip) {
            this.sectionHeightDip = sectionHeightDip;
            return this;
        }
    }
}
