/*
 * Binds a list section header made of a title TextView and two optional action controls, a text
 * button and an icon button. initView looks up the three views once, and setParams applies a
 * Params builder on each bind. The title comes from a literal string or, failing that, a string
 * resource. Each action control is shown only when its own resource id is set. Both controls share
 * one click action and one content description, so setting both text and icon shows two buttons
 * that do the same thing.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;

/**
 * Used to set list section titles
 *
 * with an optional text or icon action button
 */
public class UIBListSectionTitle extends AbstractUIB<UIBListSectionTitle.Params> {

    private TextView titleTextContentTextView;
    private TextView actionTextButton;
    private OLLIconButton actionIconButton;

    UIBListSectionTitle(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId(){
        return R.layout.component_ui_block_list_section_title;
    }

    @Override
    protected void initView(View inflatedView) {
        this.titleTextContentTextView = inflatedView.findViewById(R.id.component_ui_block_list_section_title_text);
        this.actionTextButton = inflatedView.findViewById(R.id.component_ui_block_list_section_title_action_text_button);
        this.actionIconButton = inflatedView.findViewById(R.id.component_ui_block_list_section_title_action_icon_button);
    }

    @Override
    public void setParams(@NonNull Params params) {

        // A literal string takes priority over a resource id: with titleText "Friends" and
        // titleTextResId also set, "Friends" is shown. When both are null, the TextView keeps the
        // text it already had.
        if(params.titleText != null){
            this.titleTextContentTextView.setText(params.titleText);
        }else if(params.titleTextResId != null){
            this.titleTextContentTextView.setText(params.titleTextResId.intValue());
        }

        // This is applied on every bind. The Params default is false, so all-caps is off unless
        // requested.
        this.titleTextContentTextView.setAllCaps(params.titleAllCaps);

        // With no text resource the text button is GONE and takes no space.
        if(params.actionButtonTextResId == null){
            this.actionTextButton.setVisibility(View.GONE);
        }else{
            this.actionTextButton.setVisibility(View.VISIBLE);
            this.actionTextButton.setText(params.actionButtonTextResId.intValue());
            if(params.actionButtonContentDescriptionTextTextResId != null){
                // The description resource is resolved to a string through the block's context
                // before it is set.
                this.actionTextButton.setContentDescription(this.context.getString(params.actionButtonContentDescriptionTextTextResId.intValue()));
            }
            // The listener is set even when it is null, which removes any earlier listener from
            // this button.
            this.actionTextButton.setOnClickListener(params.actionButtonAction);
            this.actionTextButton.setAllCaps(params.actionButtonAllCaps);
        }

        // With no icon resource the icon button is GONE; otherwise it is shown and the drawable is
        // loaded into its inner ImageView.
        if(params.actionButtonIconResId == null){
            this.actionIconButton.setVisibility(View.GONE);
        }else{
            if(params.actionButtonContentDescriptionTextTextResId != null){
                this.actionIconButton.setContentDescription(this.context.getString(params.actionButtonContentDescriptionTextTextResId.intValue()));
            }
            this.actionIconButton.setVisibility(View.VISIBLE);
            AndroidImageLoaderUtils.loadImageIntoImageView(this.context, this.actionIconButton.getIconImageView(), params.actionButtonIconResId.intValue());
            this.actionIconButton.setOnClickListener(params.actionButtonAction);
        }

    }

    public static final class Params extends AbstractUIBParams<UIBListSectionTitle>{

        @Nullable
        @StringRes
        Integer titleTextResId;

        @Nullable
        String titleText;

        boolean titleAllCaps;

        @Nullable
        @StringRes
        Integer actionButtonTextResId;
        @Nullable
        @StringRes
        Integer actionButtonContentDescriptionTextTextResId;
        boolean actionButtonAllCaps;
        @Nullable
        OLLAOnClickListener actionButtonAction;

        @DrawableRes
        Integer actionButtonIconResId;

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
        /**
         * This takes a primitive int, so it never stores null; the text button stays hidden only
         * if this setter is never called.
         */
        public Params setActionButtonText(@StringRes int actionButtonTextResId){
            this.actionButtonTextResId = actionButtonTextResId;
            return this;
        }
        /**
         * The same description is applied to both action buttons, whichever of them is shown.
         */
        public Params setActionButtonContentDescriptionTextResId(@Nullable Integer actionButtonContentDescriptionTextTextResId){
            this.actionButtonContentDescriptionTextTextResId = actionButtonContentDescriptionTextTextResId;
            return this;
        }

        public Params setActionButtonAllCaps(boolean actionButtonAllCaps){
            this.actionButtonAllCaps = actionButtonAllCaps;
            return this;
        }

        /**
         * The same listener is attached to both the text button and the icon button.
         */
        public Params setActionButtonAction(@Nullable OLLAOnClickListener action){
            this.actionButtonAction = action;
            return this;
        }

        public Params setActionButtonIconResId(@DrawableRes Integer actionButtonIconResId){
            this.actionButtonIconResId = actionButtonIconResId;
            return this;
        }
    }
}
