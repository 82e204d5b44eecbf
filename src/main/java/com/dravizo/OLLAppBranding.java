package com.dravizo;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.School;

/**
 * DraviZo app branding
 *
 */
public class OLLAppBranding {
	
	/**
	 * Get the categories colors as a int[] representing ARGB values
	 * @param _context the context
	 * @return the categories colors as a int[] representing ARGB values
	 */
	@NonNull private static int[] getCategoriesColors(Context _context) {
		// Resource array may be empty; callers must handle a zero length.
		return _context.getResources().getIntArray(R.array.categories_colors);
	}
	
	/**
	 * Get a ARGB int color value of a category, based on an index
	 * If the index exceeds the number of categories colors, they will loop back and reuse the same colors 
	 * @param _context the context
	 * @param _categoryIndex the category index
	 * @return the ARGB color of the category
	 */
	public static int getCategoryColorForIndex(Context _context, int _categoryIndex) {
		int[] catColors = getCategoriesColors(_context);
		// Index wraps around the palette, e.g. 5 colors and index 7 gives color 2. A negative
		// index makes the remainder negative and throws. An empty palette gives black.
		return catColors.length < 1? Color.BLACK : catColors[_categoryIndex % catColors.length];
	}
	
	/**
	 * Given a configuration, update the app branding color
	 * The school branding color is used if a school is given, otherwise the client one; white is the fallback
	 * {@link AppBranding#updateBrandingColor(Context, int, int)} will be called with the new color
	 * @param _context the context
	 * @param _client the client
	 * @param _school the school
	 */
	public static void updateBrandingColor(Context _context, @Nullable Client _client, @Nullable School _school, boolean _isStudent) {
		// With neither source there is no color to derive, so the current branding is left
		// unchanged.
		if(_client == null && _school == null) {
			return;
		}
		
		// A school takes priority over the client even when a client is given.
		String brandingColorName = _school == null? Client.getBrandingColor(_client, _isStudent) : _school.branding_color;
		// A missing or unparsable color name becomes white.
		int brandingColor = AndroidUtils.parseColor(brandingColorName, Color.WHITE);
		// The same color is passed for both branding slots.
		AppBranding.updateBrandingColor(_context, brandingColor, brandingColor);
	}
}
