/*
 * Supplies a PhotoView, through createImageView, as the inner image view of the web image view;
 * both constructors only pass their arguments on to the base class.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * A Web Image view whose image can be zoomed and panned
 *
 */
public class WebPhotoView extends AbstractWebImageView<PhotoView> {

	public WebPhotoView(Context _context) {
		super(_context);
	}

	public WebPhotoView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}

	@Override
	protected PhotoView createImageView(Context _context, AttributeSet _attrs) {
		// Attributes, when given, are handed on to the PhotoView; a null AttributeSet selects its
		// context-only constructor.
		return (_attrs == null) ? new PhotoView(_context) : new PhotoView(_context, _attrs);
	}
}
