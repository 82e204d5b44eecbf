/*
 * Makes AbstractWebImageView load images into a plain ImageView, which the base constructors build
 * here and add filling the layout.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An Image View to display images from the Web
 *
 */
public class WebImageView extends AbstractWebImageView<ImageView> {

    public WebImageView(Context _context) {
        super(_context);
    }

    public WebImageView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
    }

    @Override
    protected ImageView createImageView(Context _context, AttributeSet _attrs) {
        // Null attrs, as the one-argument constructor passes, pick the plain constructor;
        // otherwise the inner ImageView gets the XML attributes.
        return (_attrs == null) ? new ImageView(_context) : new ImageView(_context, _attrs);
    }
}
