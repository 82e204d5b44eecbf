/*
 * Builds a campus guide tile by inflating a fixed child layout into this frame and wiring a
 * background colour, a background image, a title and a hint text. Initial colour, image resource
 * and title can come from XML attributes read once in init; afterwards callers change them through
 * the public setters. The title and hint are hidden whenever their text is null or empty, and
 * shown again when text is given.
 */
package com.jalladex.view.page.campusguide;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.StyleableAttrs;
import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;
import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.utils.Utils;

public class TileOptionView extends FrameLayout {
    private View   backgroundView;
    private TextView titleView;
    private View   hintContainer;
    private TextView hintView;
    
    private WebImageView backgroundImageView;
    
    public TileOptionView(Context context) {
        super(context);
        
        init(context, null);
    }
    
    public TileOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        // FrameLayout skips its own drawing by default; this turns drawing back on for this view.
        setWillNotDraw(false);
        
        CharSequence titleText     = null;
        // -1 is also the colour int 0xFFFFFFFF, so without an XML colour the background becomes
        // opaque white.
        int          backgroundColor    = -1;
        int          backgroundImageResId = -1;
        
        if (attrs != null) {
            // Attribute indices follow StyleableAttrs.TILE_OPTION_VIEW: 0 is the image resource, 1
            // the colour, 2 the title. recycle in finally releases the array even if a read
            // throws.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.TILE_OPTION_VIEW, 0, 0);
            try {
                backgroundColor      = typedArray.getColor(1, backgroundColor);
                backgroundImageResId = typedArray.getResourceId(0, backgroundImageResId);
                titleText            = typedArray.getText(2);
                
            } finally {
                typedArray.recycle();
            }
        }
        
        // Attaches the inflated layout as children of this view; the findViewById calls below
        // depend on this having run first.
        ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_campus_guide_option, this, true);
        
        backgroundImageView = findViewById(R.id.component_campus_guide_option_background_image_view);
        backgroundView      = findViewById(R.id.component_campus_guide_option_background_view);
        titleView           = findViewById(R.id.component_campus_guide_option_title_textview);
        hintContainer       = findViewById(R.id.component_campus_guide_option_hint_textview_container);
        hintView            = findViewById(R.id.component_campus_guide_option_hint_textview);
        hintView.setBackgroundColor(ThemeUtils.getThemeColor(context));
        OLLRFBGDrawable.createRoundLightBgNoBorder(findViewById(R.id.component_campus_guide_option_foreground_view));
        
        setTileViewBackgroundColor(backgroundColor);
        setCampusGuideOptionViewBackgroundImageResId(backgroundImageResId);
        // A missing title attribute gives null here, which hides the title view.
        setTileViewTitleText(titleText != null ? titleText.toString() : null);
    }
    
    private void setCampusGuideOptionViewBackgroundImageResId(int backgroundImageResId) {
        // -1 means no image was given, so the layout's own image is left in place.
        if (backgroundImageResId != -1) {
            backgroundImageView.setImageResource(backgroundImageResId);
        }
    }
    
    public TextView getTitleTextView() {
        return titleView;
    }
    
    
    public void setTileViewBackgroundColor(int color) {
        backgroundView.setBackgroundColor(color);
    }
    public void setTileViewBackgroundImageBitmapURL(String backgroundImageBitmapURL) {
        backgroundImageView.setBitmapUrl(backgroundImageBitmapURL);
    }
    public void setTileViewHintText(@Nullable String hintText) {
        // Null and empty hints both collapse the whole container with GONE, so it takes no space;
        // otherwise the container is shown before the text is set.
        if (Utils.isStringNullOrEmpty(hintText)) {
            hintContainer.setVisibility(View.GONE);
            
        } else {
            hintContainer.setVisibility(View.VISIBLE);
            hintView.setText(hintText);
        }
    }
    public void setTileViewTitleText(@Nullable String titleText) {
        // Same rule as the hint: null or empty text removes the title from the layout, while any
        // other text makes it visible again.
        if (Utils.isStringNullOrEmpty(titleText)) {
            titleView.setVisibility(View.GONE);
            
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }
    }
}
