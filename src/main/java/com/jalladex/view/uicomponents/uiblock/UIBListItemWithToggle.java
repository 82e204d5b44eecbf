/*
 * A list row with an image, title and description, plus a switch. The switch is display-only: it
 * is disabled and only mirrors Params.isSelected, while clicks go to a separate clickable view.
 * Params configures a nested image row with fixed image size and margins, and its setters forward
 * text and image to it. applyParams binds the nested row, the switch state and visibility, and the
 * enabled look of the clickable view, whose original background is saved in initView.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.theme.ThemeUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBListItemWithToggle extends AbstractUIB<UIBListItemWithToggle.Params> {

    /**
     * Nested row view that renders the image, title and description from
     * Params.imageRowItemParams.
     */
    private UIBVImageRowItem baseRowItem;
    private SwitchCompat switchView;

// ================================================================================
// Constructor
// ================================================================================

    UIBListItemWithToggle(@NonNull Context context) {
        super(context);
    }

// ================================================================================
// Lifecycle - UI
// ================================================================================

    @Override
    protected void applyParams(@NonNull Params params) {
        super.applyParams(params);
        
        baseRowItem.setParams(params.imageRowItemParams);

        // The switch never takes input itself. Clicks go to clickableView, which
        // getOnClickListenerTargetView returns, and the switch only shows the state from params.
        switchView.setEnabled(false);
        switchView.setChecked(params.isSelected);
        switchView.setVisibility(params.toggleVisible ? View.VISIBLE : View.GONE);

        // Disabling the clickable view stops the row from reacting to taps when params mark it as
        // disabled.
        clickableView.setEnabled(params.isEnabled);
        // A disabled row gets a translucent overlay. An enabled row gets its original background
        // back, so a reused row doesn't keep the overlay.
        if (!params.isEnabled){
            clickableView.setBackground(new ColorDrawable(ViewUtils.getColor(context, R.color.transparent_white2)));
        } else {
            clickableView.setBackground(clickableViewDefaultBackground);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_list_item_toggle;
    }

    /**
     * View that receives clicks for the row and carries the disabled tint.
     */
    private View clickableView;
    /**
     * Captured once in initView, before any applyParams swaps the background, so an enabled row
     * can be restored to it.
     */
    private Drawable clickableViewDefaultBackground;

    @NonNull
    @Override
    protected View getOnClickListenerTargetView() {
        return clickableView;
    }

    @Override
    protected void initView(View view) {
        baseRowItem = view.findViewById(R.id.component_ui_block_list_item_toggle_base);
        switchView = view.findViewById(R.id.component_ui_block_list_item_toggle_switch);
        clickableView = view.findViewById(R.id.component_ui_block_list_item_toggle_clickable_view);
        clickableViewDefaultBackground = clickableView.getBackground();

        // Switch colors are set once per view, using the theme's accent color; params never change
        // them.
        ViewUtils.setSwitchColors(switchView, Color.GRAY, Color.LTGRAY, Color.LTGRAY, ThemeUtils.getAccentColor(context));
    }

// ================================================================================
// Params
// ================================================================================

    public static final class Params extends AbstractUIBParams<UIBListItemWithToggle> {
        private final @NonNull UIBImageRowItem.Params imageRowItemParams;

        private boolean isSelected;
        /**
         * Rows start enabled, with a visible, unchecked switch, unless the setters say otherwise.
         */
        private boolean isEnabled = true;
        private boolean toggleVisible = true;

        public Params(@NonNull Context context) {
            super(context);
            imageRowItemParams = new UIBImageRowItem.Params(context);
            // The image space collapses when no image is given. A given image is fitted into
            // 24dip, with 16dip margins on the top, bottom and left and 8dip on the right.
            imageRowItemParams.thumbImageParams.setHideIfEmptyImage(true);
            imageRowItemParams.setBackgroundColor(Color.TRANSPARENT);
            imageRowItemParams.setImageMarginBottomDip(16);
            imageRowItemParams.setImageMarginTopDip(16);
            imageRowItemParams.setImageMarginLeftDip(16);
            imageRowItemParams.setImageMarginRightDip(8);
            imageRowItemParams.setTargetImageDimensionDip(24);
            imageRowItemParams.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
            // Descriptions are not cut off by a line limit.
            imageRowItemParams.setDescriptionMaxLines(Integer.MAX_VALUE);

            imageRowItemParams.baseRowItemParams.setMarginLeftDip(16);
        }

        public Params setDescription(@Nullable String description) {
            imageRowItemParams.setDescription(description);
            return this;
        }

        public Params setDescription(@Nullable @StringRes Integer descriptionResId) {
            imageRowItemParams.setDescription(descriptionResId);
            return this;
        }

        public Params setSelected(boolean selected) {
            isSelected = selected;
            return this;
        }

        public Params setEnabled(boolean enabled) {
            isEnabled = enabled;
            return this;
        }

        public Params setToggleVisible(boolean toggleVisible) {
            this.toggleVisible = toggleVisible;
            return this;
        }

        public Params setImage(@Nullable AndroidImageLoaderUtils.OLLLoadableImage image) {
            imageRowItemParams.setImage(image);
            return this;
        }

        public Params setHasImageOutline(boolean hasImageOutline) {
            imageRowItemParams.setHasImageOutline(hasImageOutline);
            return this;
        }

        public Params setTitle(@Nullable String title) {
            imageRowItemParams.setTitle(title);
            return this;
        }

        public Params setTitle(@Nullable @StringRes Integer titleResId) {
            imageRowItemParams.setTitle(titleResId);
            return this;
        }
    }
}
