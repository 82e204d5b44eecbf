/*
 * Shows an icon button as a frame holding one child view that draws the icon and fills the frame.
 * init first reads the paintColor attribute to decide whether the icon follows the branding color.
 * It then creates the child from the same attributes, builds the style attributes and runs
 * refreshBrandingColor. Enabled state, visibility and the rotation animation flag are forwarded to
 * the child.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

public class OLLIconButton extends FrameLayout implements OLLRippleTouchFeedbackView {
    private OLLRippleTouchFeedbackView.Attrs ollStyle;
    private boolean usingBrandingColor;
    private ViewWithRotatableFlatScaledBackground iconImageView;


    public OLLIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }
    public OLLIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }
    public OLLIconButton(Context context) {
        super(context);
        this.init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewWithFlatScaledBackground, 0, 0);

        this.usingBrandingColor = false;
        try {
            // A paintColor of 0 selects the branding color. When the attribute is absent the
            // default BLACK is nonzero, so the icon keeps its own color. The TypedArray is
            // recycled even if reading throws.
            this.usingBrandingColor = styledAttrs.getColor(R.styleable.ViewWithFlatScaledBackground_paintColor, Color.BLACK) == 0;
        } finally {
            styledAttrs.recycle();
        }

        // The child is built from the same attribute set as this frame.
        this.iconImageView = new ViewWithRotatableFlatScaledBackground(this.getContext(), attrs);
        this.addView(this.iconImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.ollStyle = new OLLRippleTouchFeedbackView.Attrs(context, attrs, OLLRippleTouchFeedbackView.SQUARE_DARK_BG_NO_BORDER);
        this.refreshBrandingColor();
    }
    /**
     * Exposes the child so callers can change the icon drawing directly.
     */
    public ViewWithFlatScaledBackground getIconImageView() {
        return this.iconImageView;
    }


    /**
     * Only when following the branding color are both the normal and pressed paint colors set to
     * it. The background is reassigned on every call, passing false as the extra argument.
     */
    public void refreshBrandingColor() {
        if (this.usingBrandingColor) {
            int brandingColor = AppBranding.getBrandingColorForUIControl(this.getContext());
            this.iconImageView.setPaintColor(brandingColor);
            this.iconImageView.setPaintPressedColor(brandingColor);
        }
        this.ollStyle.assignBackgroundDrawable(this.getContext(), this, false);

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The child is a separate view, so the enabled state has to be pushed to it explicitly.
        this.iconImageView.setEnabled(enabled);
    }
    public void setRotateAnimationOn(boolean rotateAnimationOn) {
        this.iconImageView.setRotateAnimationOn(rotateAnimationOn);
    }
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Visibility is mirrored onto the child for the same reason.
        this.iconImageView.setVisibility(visibility);
    }
}
