/*
 * Renders a blank filler view whose height comes from Params. setParams sets the filler's height
 * in pixels from a dip value held in Params, falling back to 16 dip when none is given.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;

public class UIBListEmptySection extends AbstractUIB<UIBListEmptySection.Params> {

    public static final class Params extends AbstractUIBParams<UIBListEmptySection> {
        @Nullable
        Integer sectionHeightDip;

        public Params(@NonNull Context context) {
            super(context);
        }

        /**
         * Unlike most setters in these blocks, this one returns nothing, so it cannot be chained.
         */
        public void setSectionHeightDip(@Nullable Integer sectionHeightDip) {
            this.sectionHeightDip = sectionHeightDip;
        }
    }


    private View emptySectionFiller;

    UIBListEmptySection(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_list_empty_section;
    }

    @Override
    protected void initView(View inflatedView) {
        this.emptySectionFiller = inflatedView.findViewById(R.id.component_ui_block_list_empty_section_filler);
    }

    @Override
    public void setParams(@NonNull Params params) {

        ViewGroup.LayoutParams viewLayoutParams = this.emptySectionFiller.getLayoutParams();

        // Null means the 16 dip default. Either value is converted with dipToPixels and truncated
        // to int. The filler's existing layout params are reused, so they must be non-null once
        // initView has run.
        if (params.sectionHeightDip == null) {
            viewLayoutParams.height = (int)AndroidUtils.dipToPixels(this.context, 16);
        }
        else {
            viewLayoutParams.height = (int)AndroidUtils.dipToPixels(this.context, params.sectionHeightDip);
        }

        this.emptySectionFiller.setLayoutParams(viewLayoutParams);
    }
}
