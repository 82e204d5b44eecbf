/*
 * Supplies a RoundImageView, through createImageView, as the inner image view of the web image
 * view; both constructors only pass their arguments on to the base class.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;

import com.dravizo.androidutils.view.uicomponents.RoundImageView;

/**
 * A Web Image view displaying its image in a circle
 *
 */
public class WebRoundImageView extends AbstractWebImageView<RoundImageView> {

	public WebRoundImageView(Context _context) {
		super(_context);
	}

	public WebRoundImageView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}

	@Override
	protected RoundImageView createImageView(Context _context, AttributeSet _attrs) {
		// Layout attributes reach the RoundImageView only when present; a null AttributeSet
		// selects its context-only constructor instead.
		return (_attrs == null) ? new RoundImageView(_context) : new RoundImageView(_context, _attrs);
	}
}
