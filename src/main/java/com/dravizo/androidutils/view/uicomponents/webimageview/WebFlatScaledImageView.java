/*
 * Makes AbstractWebImageView load its images into a ViewWithFlatScaledBackground, which the base
 * constructors create here and add filling the layout.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;

import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;

/**
 * A Web Image view with a flat scaled Image View
 *
 */
public class WebFlatScaledImageView extends AbstractWebImageView<ViewWithFlatScaledBackground> {

    public WebFlatScaledImageView(Context _context) {
        super(_context);
    }

    public WebFlatScaledImageView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
    }

    @Override
    protected ViewWithFlatScaledBackground createImageView(Context _context,
            AttributeSet _attrs) {
        // Null attrs, as the one-argument constructor passes, pick the plain constructor;
        // otherwise the inner view also gets the XML attributes.
        return (_attrs == null) ? new ViewWithFlatScaledBackground(_context) : new ViewWithFlatScaledBackground(_context, _attrs);
    }
}
