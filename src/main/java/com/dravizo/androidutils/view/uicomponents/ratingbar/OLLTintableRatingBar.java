package com.dravizo.androidutils.view.uicomponents.ratingbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.dravizo.androidutils.app.AppBranding;

/**
 * Rating bar whose stars are tinted with the branding color, and whose rating is read and set
 * in percent of the stars (e.g. 3 stars of 5 = 60).
 */
public class OLLTintableRatingBar extends RatingBar {

	public OLLTintableRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setProgressTintList(ColorStateList.valueOf(AppBranding.getBrandingColorForUIControl(context)));
	}

	public int getRatingPercent() {
		return Math.round(this.getRating() * 100 / this.getNumStars());
	}

	public void setRatingPercent(int ratingPercent) {
		this.setRating(ratingPercent * this.getNumStars() / 100f);
	}
}
