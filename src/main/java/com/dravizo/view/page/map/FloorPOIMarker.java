package com.dravizo.view.page.map;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.dravizo.R;

/**
 * The pin marking a point of interest on a floor plan; its bottom center is the marked point
 */
class FloorPOIMarker extends ImageView {

	FloorPOIMarker(@NonNull Context context) {
		super(context);
		this.setImageResource(R.drawable.ic_pin);
		this.setScaleType(ScaleType.FIT_CENTER);
	}
}
