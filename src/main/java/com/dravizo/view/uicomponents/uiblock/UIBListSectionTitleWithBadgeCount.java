/*
 * Binds a section header with a title and a count badge. initView stores the two TextViews.
 * setParams fills the title through the inherited setTextViewText, from either a string resource
 * or a literal string, and then applies all-caps. It passes the count to
 * AndroidUtils.updateTextViewWith2DigitsCounter, which formats the badge.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;

/**
 * Used to set list section titles
 *
 * Shows a badge count
 */
public class UIBListSectionTitleWithBadgeCount extends AbstractUIB<UIBListSectionTitleWithBadgeCount.Params> {

    private TextView titleTextView;
    private TextView countTextView;

    UIBListSectionTitleWithBadgeCount(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId(){
        return R.layout.component_ui_block_list_section_title_with_badge_count;
    }

    @Override
    protected void initView(View inflatedView) {
        this.titleTextView = inflatedView.findViewById(R.id.component_ui_block_list_section_title_with_badge_count_title_text);
        this.countTextView = inflatedView.findViewById(R.id.component_ui_block_list_section_title_with_badge_count_count_text);

    }

    @Override
    public void setParams(@NonNull Params params) {
        setTextViewText(this.titleTextView, params.titleTextResId, params.titleText);
        this.titleTextView.setAllCaps(params.titleAllCaps);
        // The count is handed over unchanged, so how zero, negative or three-digit values look is
        // decided by the AndroidUtils helper.
        AndroidUtils.updateTextViewWith2DigitsCounter(this.countTextView, params.count);
    }

    /**
     * The setters return this for chaining. titleAllCaps defaults to false and count to 0, so a
     * count that is never set reaches the badge as 0.
     */
    public static final class Params extends AbstractUIBParams<UIBListSectionTitleWithBadgeCount>{

        @Nullable
        @StringRes
        Integer titleTextResId;

        @Nullable
        String titleText;
        
        boolean titleAllCaps = false;

        int count = 0;

        public Params(@NonNull Context context){
            super(context);
        }

        public Params setTitleTextResId(@Nullable Integer titleTextResId){
            this.titleTextResId = titleTextResId;
            return this;
        }

        public Params setTitleText(@Nullable String titleText){
            this.titleText = titleText;
            return this;
        }
        
        public Params setTitleAllCaps(boolean titleAllCaps){
            this.titleAllCaps = titleAllCaps;
            return this;
        }

        public Params setCount(int count){
            this.count = count;
            return this;
        }

    }
}
