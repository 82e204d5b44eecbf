/*
 * A tile drawn as layers from an inflated layout: a background colour view, an optional background
 * image, a rounded light foreground, a title and a hint banner. All three constructors go through
 * init, which reads optional XML attributes for colour, image and title and then applies them
 * through the same setters callers use later. The title and the hint container are hidden whenever
 * they are given null or empty text, and the hint is not touched during init, so it keeps the
 * layout's own visibility until setTileViewHintText is called.
 */
package com.dravizo.view.page.campusguide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.utils.Utils;

public class TileOptionView extends FrameLayout{

    private WebImageView backgroundImageView;
    private View backgroundView;
    private TextView titleTextView;
    private TextView hintTextView;
    private View hintTextViewContainer;

    public TileOptionView(Context context) {
        super(context);
        init(context,null);
    }

    public TileOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TileOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        // A ViewGroup skips its own onDraw by default; this turns drawing back on for the tile.
        this.setWillNotDraw(false);

        // Defaults used when the view is built from code with no attributes, or when an attribute
        // is missing: white background, -1 for no image, and no title.
        int backgroundColor = Color.WHITE;
        int backgroundImageResId = -1;
        CharSequence title = null;
        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TileOptionView,0, 0);
            try {
                backgroundColor = ta.getColor(R.styleable.TileOptionView_tileOptionColor, backgroundColor);
                backgroundImageResId = ta.getResourceId(R.styleable.TileOptionView_tileOptionBgImage, backgroundImageResId);
                title = ta.getText(R.styleable.TileOptionView_tileOptionTitle);
            } finally {
                // Recycled in finally so the TypedArray is released even if reading an attribute
                // throws.
                ta.recycle();
            }
        }

        // Inflated with attachToRoot true, so the layout's views become children of this tile and
        // the findViewById calls below search inside it.
        AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_campus_guide_option, this, true);
        this.backgroundImageView = (WebImageView) findViewById(R.id.component_campus_guide_option_background_image_view);
        this.backgroundView = findViewById(R.id.component_campus_guide_option_background_view);
        this.titleTextView = (TextView) findViewById(R.id.component_campus_guide_option_title_textview);
        this.hintTextViewContainer = findViewById(R.id.component_campus_guide_option_hint_textview_container);
        this.hintTextView = (TextView) findViewById(R.id.component_campus_guide_option_hint_textview);
        // The hint banner always takes the app's branding colour for UI controls, not the tile
        // colour.
        this.hintTextView.setBackgroundColor(AppBranding.getBrandingColorForUIControl(context));

        // round light background, no border
        OLLRFBGDrawable.createRoundLightBgNoBorder(findViewById(R.id.component_campus_guide_option_foreground_view));

        this.setTileViewBackgroundColor(backgroundColor);
        // With -1 the image view is left unchanged, so whatever the layout defines for it stays.
        this.setCampusGuideOptionViewBackgroundImageResId(backgroundImageResId);

        // The CharSequence is turned into a String, which drops any styling in the attribute text;
        // a missing title stays null and so hides the title view.
        setTileViewTitleText(title == null? null : title.toString());
    }

    private void setCampusGuideOptionViewBackgroundImageResId(int backgroundImageResId) {
        // Only a real resource id replaces the image; -1 is skipped.
        if(backgroundImageResId != -1){
            this.backgroundImageView.setImageResource(backgroundImageResId);
        }
    }

    public TextView getTitleTextView() {
        return this.titleTextView;
    }

    public void setTileViewBackgroundColor(int backgroundColor) {
        this.backgroundView.setBackgroundColor(backgroundColor);
    }

    /**
     * Loads the background from a URL through the web image view, in place of any resource image
     * set from XML.
     */
    public void setTileViewBackgroundImageBitmapURL(String backgroundImageUrl) {
        this.backgroundImageView.setBitmapUrl(backgroundImageUrl);
    }

    public void setTileViewHintText(@Nullable String text) {
        // Hiding the whole container rather than just the text also removes the branded banner
        // behind it.
        if(Utils.isStringNullOrEmpty(text)){
            this.hintTextViewContainer.setVisibility(View.GONE);
        }
        else{
            this.hintTextViewContainer.setVisibility(View.VISIBLE);
            this.hintTextView.setText(text);
        }
    }

    public void setTileViewTitleText(@Nullable String title) {
        if(Utils.isStringNullOrEmpty(title)){
            this.titleTextView.setVisibility(View.GONE);
        }
        else{
            this.titleTextView.setVisibility(View.VISIBLE);
            this.titleTextView.setText(title);
        }
    }

}
