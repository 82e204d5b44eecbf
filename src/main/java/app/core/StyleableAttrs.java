package app.core;

import com.oohlalamobiledsu.R;

/**
 * The attribute sets the app's custom views read from their XML (see res/values/attrs.xml); the
 * index of an attribute in its set is the index the views read.
 */
public final class StyleableAttrs {

    public static final int[] TILE_OPTION_VIEW = R.styleable.TileOptionView;
    public static final int[] UIBlocksContainer = R.styleable.UIBlocksContainer;
    public static final int[] PICTURES_UPLOADS_VIEW = R.styleable.PicturesUploadsView;
    public static final int[] REViewPagerWrapper = R.styleable.OLLViewPagerWrapper;

    private StyleableAttrs() {
    }
}
