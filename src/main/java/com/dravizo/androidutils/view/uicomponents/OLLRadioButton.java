/*
 * Shows a radio button whose colors are set at construction from a base UI control color resource
 * and the app branding color. Each finished draw and each change of checked state is passed on to
 * a helper object created in init.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

public class OLLRadioButton extends AppCompatRadioButton {
    /**
     * setChecked can run from the superclass constructor before init has created this object, so
     * every use checks for null first.
     */
    @Nullable
    private REAppCompatCheckableButtonsRedrawHack mRedrawHack;

    public OLLRadioButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }
    public OLLRadioButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }
    public OLLRadioButton(final Context context) {
        super(context);
        this.init();
    }

    private void init() {
        this.mRedrawHack = new REAppCompatCheckableButtonsRedrawHack();

        // The colors are read once here, the unchecked one from a color resource and the checked
        // one from the branding color at construction time.
        AndroidUtils.setAppCompatRadioButtonColors(this, AndroidUtils.getColor(this.getContext(), R.color.ui_control_base_color), AppBranding.getBrandingColorForUIControl(this.getContext()));
    }


    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        if(this.mRedrawHack != null) {
            this.mRedrawHack.onDrawFinished(this);
        }
    }
    @Override
    public void setChecked(final boolean checked) {
        super.setChecked(checked);
        if(this.mRedrawHack != null) {
            this.mRedrawHack.checkStateChanged(this);
        }
    }
}
