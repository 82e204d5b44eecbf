/*
 * A section header row for lists: a title plus an optional action, shown as a text button, an icon
 * button or both. Params collects the title's text, size, color and caps, and the action's label,
 * icon, tint, listener and content description. applyParams applies them to the views found in
 * initView, falling back to 16sp and a dark gray color when size or color is unset.
 * applyStyleVariant only sets the title size, so whether it or setTitleTextSizeSP wins depends on
 * call order.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.accessibility.AccessibilityUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBListSectionTitle extends AbstractUIB<UIBListSectionTitle.Params> {
    /**
     * Color resource, resolved to a color int through ViewUtils.getColor each time it is used.
     */
    @ColorRes
    private static final int DEFAULT_TITLE_TEXT_COLOR = R.color.dark_gray3;
    /**
     * Title size in sp used when no size is set. It matches the REGULAR style.
     */
    private static final int DEFAULT_TITLE_TEXT_SIZE_SP = 16;

    private TextView titleTextContentTextView;
    private TextView actionTextButton;
    private OLLIconButton actionIconButton;

// ================================================================================
// Constructor
// ================================================================================

    UIBListSectionTitle(@NonNull Context context) {
        super(context);
    }

// ================================================================================
// Lifecycle - UI
// ================================================================================

    @Override
    protected void applyParams(@NonNull Params params) {
        super.applyParams(params);

        // A literal title wins over a resource id. With neither set, the text view's current text
        // is left untouched.
        if (params.titleText != null) {
            titleTextContentTextView.setText(params.titleText);
        } else if (params.titleTextResId != null) {
            titleTextContentTextView.setText(params.titleTextResId);
        }

        if (params.titleTextSizeSP == null) {
            titleTextContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TITLE_TEXT_SIZE_SP);
        } else {
            titleTextContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, params.titleTextSizeSP);
        }

        // Size, caps and color are written on every apply, so each has a definite value even when
        // params leave it unset.
        titleTextContentTextView.setAllCaps(params.titleAllCaps);

        if (params.titleTextColor == null) {
            titleTextContentTextView.setTextColor(ViewUtils.getColor(context, DEFAULT_TITLE_TEXT_COLOR));
        } else {
            titleTextContentTextView.setTextColor(params.titleTextColor);
        }

        // The text button appears only when a label resource is set. Its click listener and caps
        // are updated only in that case.
        if (params.actionButtonTextResId == null) {
            actionTextButton.setVisibility(View.GONE);
        } else {
            actionTextButton.setVisibility(View.VISIBLE);
            actionTextButton.setText(params.actionButtonTextResId);
            // Both buttons use the same content description resource and the same click listener.
            // A null description leaves the button's existing description unchanged.
            if (params.actionButtonContentDescriptionTextTextResId != null) {
                AccessibilityUtils.setContentDescription(actionTextButton, context.getString(params.actionButtonContentDescriptionTextTextResId));
            }
            actionTextButton.setOnClickListener(params.actionButtonAction);
            actionTextButton.setAllCaps(params.actionButtonAllCaps);
        }

        if (params.actionButtonIconResId == null) {
            actionIconButton.setVisibility(View.GONE);
        } else {
            if (params.actionButtonContentDescriptionTextTextResId != null) {
                AccessibilityUtils.setContentDescription(actionIconButton, context.getString(params.actionButtonContentDescriptionTextTextResId));
            }

            // The tint comes from actionButtonPaintColor, which stays Color.TRANSPARENT unless
            // setActionButtonPaintColor is called.
            actionIconButton.getIconImageView().setAllPaintColors(params.actionButtonPaintColor);
            actionIconButton.setVisibility(View.VISIBLE);
            // The icon is loaded again from its drawable resource on every apply.
            AndroidImageLoaderUtils.loadImageIntoImageView(context, actionIconButton.getIconImageView(), params.actionButtonIconResId);
            actionIconButton.setOnClickListener(params.actionButtonAction);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_list_section_title;
    }

    @Override
    protected void initView(View view) {
        titleTextContentTextView = view.findViewById(R.id.component_ui_block_list_section_title_text);
        actionTextButton = view.findViewById(R.id.component_ui_block_list_section_title_action_text_button);
        actionIconButton = view.findViewById(R.id.component_ui_block_list_section_title_action_icon_button);
    }

// ================================================================================
// Params
// ================================================================================

    public enum TitleStyle {SMALL, REGULAR, LARGE}

    public static final class Params extends AbstractUIBParams<UIBListSectionTitle> {
        @Nullable
        String titleText;
        @Nullable
        @StringRes
        Integer titleTextResId;
        /**
         * Null means the 16sp default. It is set directly or through applyStyleVariant.
         */
        Integer titleTextSizeSP;
        @ColorInt
        @Nullable
        Integer titleTextColor;
        boolean titleAllCaps;

        @StringRes
        @Nullable
        Integer actionButtonTextResId;
        @Nullable
        ActionClickListener actionButtonAction;
        boolean actionButtonAllCaps;

        @DrawableRes
        Integer actionButtonIconResId;
        @ColorInt
        int actionButtonPaintColor = Color.TRANSPARENT;
        @Nullable
        @StringRes
        Integer actionButtonContentDescriptionTextTextResId;

        public Params(@NonNull Context context) {
            super(context);
        }

        /**
         * Should be applied before other style.
         */
        public Params applyStyleVariant(@Nullable TitleStyle titleStyle) {
            // Maps the style to a size: SMALL 14sp, REGULAR 16sp, LARGE 20sp. A null style returns
            // early and keeps any size already set. Because the size goes through
            // setTitleTextSizeSP, calling setTitleTextSizeSP(18) and then applyStyleVariant(LARGE)
            // ends at 20sp, while the reverse order ends at 18sp.
            final int sizeSP;
            if (titleStyle == TitleStyle.SMALL) {
                sizeSP = 14;
            } else if (titleStyle == TitleStyle.REGULAR) {
                sizeSP = 16;
            } else if (titleStyle == TitleStyle.LARGE) {
                sizeSP = 20;
            } else {
                return this;
            }
            setTitleTextSizeSP(sizeSP);
            return this;
        }

        public Params setActionButtonAction(@Nullable ActionClickListener actionButtonAction) {
            this.actionButtonAction = actionButtonAction;
            return this;
        }

        public Params setActionButtonAllCaps(boolean actionButtonAllCaps) {
            this.actionButtonAllCaps = actionButtonAllCaps;
            return this;
        }

        /**
         * Shared by both action buttons, and applied to each only while that button is shown.
         */
        public Params setActionButtonContentDescriptionTextResId(@Nullable Integer actionButtonContentDescriptionTextTextResId) {
            this.actionButtonContentDescriptionTextTextResId = actionButtonContentDescriptionTextTextResId;
            return this;
        }

        /**
         * A non-null id shows the icon button; null hides it.
         */
        public Params setActionButtonIconResId(@DrawableRes Integer actionButtonIconResId) {
            this.actionButtonIconResId = actionButtonIconResId;
            return this;
        }

        public Params setActionButtonPaintColor(@ColorInt int actionButtonPaintColor) {
            this.actionButtonPaintColor = actionButtonPaintColor;
            return this;
        }

        /**
         * Takes a primitive int, so this setter can't set the label back to null.
         */
        public Params setActionButtonText(@StringRes int actionButtonTextResId) {
            this.actionButtonTextResId = actionButtonTextResId;
            return this;
        }

        public Params setTitleAllCaps(boolean titleAllCaps) {
            this.titleAllCaps = titleAllCaps;
            return this;
        }

        public Params setTitleText(@Nullable String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Params setTitleTextColor(@ColorInt @Nullable Integer titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        /**
         * Used only when titleText is null.
         */
        public Params setTitleTextResId(@Nullable @StringRes Integer titleTextResId) {
            this.titleTextResId = titleTextResId;
            return this;
        }

        public Params setTitleTextSizeSP(@Nullable Integer titleTextSizeSP) {
            this.titleTextSizeSP = titleTextSizeSP;
            return this;
        }
    }
}
