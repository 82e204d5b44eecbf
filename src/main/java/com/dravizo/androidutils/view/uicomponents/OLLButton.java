/*
 * Shows a button whose text color comes either from the app branding color or from the color it
 * was inflated with, and which then assigns a background drawable from its style attributes. Every
 * constructor ends in init. init sets the sizing, records the inflated text color, builds the
 * style attributes and runs refreshBrandingColor once. refreshBrandingColor can be called again
 * later to reapply color and background, unless setIgnoreBrandingRefresh(true) has been called.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Button;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;

public class OLLButton extends Button implements OLLRippleTouchFeedbackView {
    private Attrs ollStyle;
    private int initialTextColor;
    private boolean usingBrandingColor = false;
    private boolean ignoreBrandingRefresh = false;
    /**
     * When non-null, this replaces the class name that accessibility services receive for this
     * view.
     */
    @Nullable private CharSequence accessibilityClassName = null;


    public OLLButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    public OLLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OLLButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    public OLLButton(Context context) {
        super(context);
        init(context, null);
    }
    private void init(Context context, AttributeSet attrs) {
        // The 48 dp minimum height is converted to pixels for the screen density, so a density of
        // 2.0 gives 96 px. Vertical padding is then cleared while the horizontal padding is kept.
        this.setMinimumHeight((int)AndroidUtils.dipToPixels(this.getContext(), 48));
        this.setPadding(this.getPaddingLeft(), 0, this.getPaddingRight(), 0);

        // The inflated default text color is kept so that styles 1 and 3 can restore it later.
        this.initialTextColor = this.getTextColors().getDefaultColor();
        this.ollStyle = new OLLRippleTouchFeedbackView.Attrs(context, attrs, OLLRippleTouchFeedbackView.ROUND_DARK_BG_NO_BORDER);
        // A text color of 0 (fully transparent) is taken to mean no color was given, which
        // switches the button to the branding color.
        this.usingBrandingColor = this.initialTextColor == 0;
        this.refreshBrandingColor();
    }


    /**
     * With usingBrandingColor set, the text takes the branding color. Otherwise style values 1 and
     * 3 restore the initial color, 0 and 2 force white, and any other value leaves the current
     * color alone. The background is reassigned on every call that is not ignored.
     */
    public void refreshBrandingColor() {
        if(this.ignoreBrandingRefresh){
            return;
        }

        if(this.usingBrandingColor){
            this.setTextColor(AppBranding.getBrandingColorForUIControl(this.getContext()));
        }
        else{
            if((this.ollStyle.style == 1) || (this.ollStyle.style == 3)){
                this.setTextColor(this.initialTextColor);
            }
            else if((this.ollStyle.style == 2) || (this.ollStyle.style == 0)){
                this.setTextColor(Color.WHITE);
            }
        }
        this.ollStyle.assignBackgroundDrawable(this.getContext(), this);
    }

    public void setIgnoreBrandingRefresh(boolean ignoreBrandingRefresh) {
        this.ignoreBrandingRefresh = ignoreBrandingRefresh;
    }


    /**
     * Replacing the style reapplies the text color and background at once, unless refreshes are
     * being ignored.
     */
    public void setOllStyle(Attrs ollStyle) {
        this.ollStyle = ollStyle;
        this.refreshBrandingColor();
    }

    /**
     * This only stores the flag. The text color follows it on the next refreshBrandingColor or
     * setOllStyle call.
     */
    public void setUsingBrandingColor(boolean usingBrandingColor) {
        this.usingBrandingColor = usingBrandingColor;
    }

    /**
     * @param accessibilityClassName the kind of view the screen readers announce, null for a button
     */
    public void setAccessibilityClassName(@Nullable CharSequence accessibilityClassName) {
        this.accessibilityClassName = accessibilityClassName;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // With no override set, the platform's own class name for this widget is reported.
        return (this.accessibilityClassName != null) ? this.accessibilityClassName : super.getAccessibilityClassName();
    }
}
