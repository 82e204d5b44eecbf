/*
 * Builds the map marker images for location categories. updateRawBMCache loads category images
 * into a raw bitmap cache keyed by cached image URL. The circle markers drawn from those images
 * are then kept per radius, color and URL, and a miss in the raw cache gives a circle with no
 * image. Selected markers are drawn afresh on each call from one reused inflated layout, tinted
 * with the category color and carrying the label. Radii and outline width are converted from dip
 * to pixels once, at construction.
 */
package com.dravizo.view.page.locations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.CircleDrawable;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;
import com.dravizo.utils.Utils;
import com.dravizo.view.page.AbstractPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LocationsIconsManager{

	
	//width of the outline of the circles
	private static final int CIRCLES_OUTLINE_WIDTH_DIP = 1;
	
	/**
	 * Marker circle radii in dip. The large radius also sets the size at which category images are
	 * loaded.
	 */
	private static final int LARGE_CIRCLE_RADIUS_DIP = 16;
	private static final int SMALL_CIRCLE_RADIUS_DIP = 6;
	
	
	
	@NonNull
	private final OLLController controller;
	@NonNull
	private final AbstractPage parentPage;
	

	/**
	 * Category images keyed by cached image URL and filled only by updateRawBMCache. A null load
	 * result is stored, but because get then returns null, that URL is loaded again on the next
	 * update.
	 */
	private final Map<String, Bitmap> mRawBMCache = new HashMap<>();
	/**
	 * Finished circle markers keyed by radius, color string and image URL joined together. A small
	 * marker with radius 6 and color "#ff0000" gets the key "6#ff0000".
	 */
	private final Map<String, BitmapDescriptor> mCircleBMDCache = new HashMap<>();
	
	
	private final float mCirclesOutlineWidth;
	private final float mSmallCircleRadius;
	private final float mLargeCircleRadius;
	
	
	/**
	 * Inflated once and reused for every selected marker. Each createSelectedBMD call overwrites
	 * the previous image, tint and label before the view is drawn to a bitmap.
	 */
	@Nullable
	private View selectedMarkerInflatedView;
	
	
	LocationsIconsManager(@NonNull OLLController controller, @NonNull AbstractPage parentPage) {
		this.controller = controller;
		this.parentPage = parentPage;
		
		
		// The pixel values are fixed here. The radii are later cast to int, which drops any
		// fraction.
		mCirclesOutlineWidth = AndroidUtils.dipToPixels(this.controller.getMainActivity(), CIRCLES_OUTLINE_WIDTH_DIP);
		this.mSmallCircleRadius = AndroidUtils.dipToPixels(this.controller.getMainActivity(), SMALL_CIRCLE_RADIUS_DIP);
		this.mLargeCircleRadius = AndroidUtils.dipToPixels(this.controller.getMainActivity(), LARGE_CIRCLE_RADIUS_DIP);
	}
	

	
	@NonNull
	private static Bitmap createCircleBitmap(int radius, float outlineWidth, int color, @Nullable Bitmap image) {
		// The bitmap is exactly one diameter wide, so the white outer circle touches every edge. A
		// radius of 16 gives a 32x32 bitmap.
		int sizeWithMargin = radius * 2;
		Bitmap bitmap = Bitmap.createBitmap(sizeWithMargin, sizeWithMargin, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		// A full white circle is drawn first, then the colored circle, shrunk by the outline
		// width, on top of it. This leaves a white ring as wide as the outline.
		canvas.drawCircle(radius, radius, radius, paint);
		
		paint.setColor(color);
		canvas.drawCircle(radius, radius, radius - outlineWidth, paint);
		
		if(image != null) {
			// The image is scaled into a centred square whose side equals the radius. For radius
			// 16, imageRadius is 8 and the square runs from 8 to 24.
			float imageRadius = radius * 0.5f;
			float offsetFromRadius = radius - imageRadius;
			RectF rect = new RectF(offsetFromRadius, offsetFromRadius, radius + imageRadius, radius + imageRadius);
			
			paint.setAntiAlias(true);
			paint.setStrokeWidth(0);
			paint.setColor(Color.WHITE);
			
			canvas.drawBitmap(image, null, rect, paint);
		}
		
		return bitmap;
	}
	
	@Nullable
	private Bitmap getBM(@NonNull String imageURL) {
		// An empty URL, which small markers use, skips the cache lookup and gives no image.
		if(Utils.isStringNullOrEmpty(imageURL)) {
			return null;
		}

		return this.mRawBMCache.get(imageURL);
	}
	
	private BitmapDescriptor getBMD(@NonNull String color, int radius, @NonNull String imageURL) {
		String cacheKey = radius + color + imageURL;
		BitmapDescriptor markerBMD = this.mCircleBMDCache.get(cacheKey);
		if(markerBMD == null) {
			int parsedColor = AndroidUtils.parseColor(color, AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()));

			// If updateRawBMCache has not loaded this URL yet, the marker is drawn without an
			// image and stays cached that way under its key. So updateRawBMCache has to run before
			// markers are requested.
			Bitmap image = getBM(imageURL);
			markerBMD = BitmapDescriptorFactory.fromBitmap(
					createCircleBitmap(radius, this.mCirclesOutlineWidth, parsedColor, image));
			
			this.mCircleBMDCache.put(cacheKey, markerBMD);
		}
		
		return markerBMD;
	}
	
	private String getCategoryImageURL(@NonNull CampusPOICategory category) {
		return this.controller.getCachedLocationsImagesSubController().getCachedImageUrl(category.img_url);
	}
	
	
	@NonNull
	BitmapDescriptor createSelectedBMD(@NonNull CampusPOICategory category, @NonNull String label) {
		int parsedColor = AndroidUtils.parseColor(category.color, AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()));
		Bitmap image = getBM(category);
		
		if(selectedMarkerInflatedView == null) {
			selectedMarkerInflatedView = this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_locations_selected_marker, null);
		}

		View topContainer = selectedMarkerInflatedView.findViewById(R.id.locations_selected_marker_top_container);
		ImageView topImage = (ImageView) selectedMarkerInflatedView.findViewById(R.id.locations_selected_marker_top_image);
		ImageView topCircleL1 = (ImageView) selectedMarkerInflatedView.findViewById(R.id.locations_selected_marker_circle1);
		ImageView topCircleL2 = (ImageView) selectedMarkerInflatedView.findViewById(R.id.locations_selected_marker_circle2);
		ImageView ring = (ImageView) selectedMarkerInflatedView.findViewById(R.id.locations_selected_marker_ring);
		
		TextView leftLabel = (TextView) selectedMarkerInflatedView.findViewById(R.id.locations_selected_marker_label_left);
		TextView rightLabel = (TextView) selectedMarkerInflatedView.findViewById(R.id.locations_selected_marker_label_right);

		// Each label is capped at 40% of the page's measured width, so a 1080 px page gives 432
		// px. The page must already have been measured, or the cap is 0.
		int maxLabelWidth = Math.round(0.4f * this.parentPage.getView().getMeasuredWidth());
		leftLabel.setMaxWidth(maxLabelWidth);
		rightLabel.setMaxWidth(maxLabelWidth);

		topImage.setImageBitmap(image);
		AndroidUtils.setBackgroundDrawable(topContainer, new CircleDrawable(parsedColor));
		DrawableCompat.setTint(topCircleL1.getDrawable(), parsedColor);
		DrawableCompat.setTint(topCircleL2.getDrawable(), parsedColor);
		DrawableCompat.setTint(ring.getDrawable(), parsedColor);

		leftLabel.setText(label);
		rightLabel.setText(label);

		Bitmap bitmap = AndroidUtils.viewToBitmap(selectedMarkerInflatedView);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
	
	@Nullable
	Bitmap getBM(@NonNull CampusPOICategory category) {
		String imageURL = getCategoryImageURL(category);
		return getBM(imageURL);
	}
	
	@NonNull
	BitmapDescriptor getLargeBMD(@NonNull CampusPOICategory category) {
		String imageURL = getCategoryImageURL(category);
		// Large markers carry the category image. Small markers pass an empty URL, so they are
		// plain colored dots.
		return getBMD(category.color, (int) this.mLargeCircleRadius, imageURL);
	}
	
	@NonNull
	BitmapDescriptor getSmallBMD(@NonNull CampusPOICategory category) {
		return getBMD(category.color, (int) this.mSmallCircleRadius, "");
	}

	
	void updateRawBMCache(@NonNull List<CampusPOICategory> campusPOICategories) {
		// Only URLs missing from the cache are loaded. URLs already present, including those
		// shared by several categories, are not fetched again.
		for(CampusPOICategory category : campusPOICategories) {
			
			String imageURL = getCategoryImageURL(category);
			Bitmap bitmap = this.mRawBMCache.get(imageURL);
			
			if(bitmap == null) {
				// Images are loaded at the large radius rounded up, because that is the widest
				// square createCircleBitmap draws them into.
				int sizeToLoad = (int) Math.ceil(this.mLargeCircleRadius);
				bitmap = AndroidImageLoaderUtils.getBitmap(controller.getMainActivity(), imageURL, sizeToLoad, sizeToLoad);
				this.mRawBMCache.put(imageURL, bitmap);
			}
		}
	}
	
}
