/*
 * Builds and caches Google Maps marker images for campus points of interest. preloadBitmaps
 * fetches each category's icon into bitmapCache, keyed by resolved URL. getCategoryIcon and
 * getSmallCategoryIcon then draw a coloured disc with a white rim, put that icon inside the large
 * one, and keep the result in markerCache. createSelectedMarker instead fills one reused inflated
 * view with the category colour, icon and location name, then renders it to a bitmap. Preloading
 * must come first, because a marker drawn before its icon arrives is cached without it.
 */
package com.jalladex.view.campusmap;

import app.action.MainController;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.CircleDrawable;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;
import com.dravizo.utils.Utils;
import com.jalladex.view.subpage.BasePage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MarkerIconCache {
    
    @NonNull
    private final MainController    host;
    
    @NonNull
    private final BasePage          parent;
    
    /**
     * Pixel sizes worked out once from 1, 6 and 16 dp for the activity's density. The radii are
     * cut to int when used: on a 2.75x screen largeRadius is 44.0, giving an 88px-wide marker.
     */
    private final float             strokeWidth;
    private final float             smallRadius;
    private final float             largeRadius;
    
    /**
     * Wrapped in a synchronized map, so each single get, put and remove is synchronized;
     * markerCache has no such wrapper.
     */
    private final Map<String, Bitmap>           bitmapCache    = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Keyed by radius, colour string and icon URL joined together, so each combination is drawn
     * only once per cache instance.
     */
    private final Map<String, BitmapDescriptor> markerCache    = new HashMap<>();
    
    /**
     * Inflated on the first selected marker and reused afterwards, so each call overwrites the
     * previous contents before rendering.
     */
    @Nullable
    private View                    selectedMarkerView;
    
    MarkerIconCache(@NonNull final MainController host, @NonNull final BasePage parent) {
        this.host = host;
        this.parent = parent;
        this.strokeWidth = ViewUtils.dpToPx(host.getActivity(), 1);
        this.smallRadius = ViewUtils.dpToPx(host.getActivity(), 6);
        this.largeRadius = ViewUtils.dpToPx(host.getActivity(), 16);
    }
    
    @NonNull
    private static Bitmap createMarkerBitmap(final int radius, final float strokeWidth, final int color, @Nullable final Bitmap innerBitmap) {
        // A square with side 2*radius, e.g. 32x32 for radius 16. The white full-size circle shows
        // only as a strokeWidth-wide ring outside the coloured circle of radius - strokeWidth (15
        // for a 1px stroke).
        final Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        
        paint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius, paint);
        
        paint.setColor(color);
        canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
        
        if (innerBitmap != null) {
            // The icon fills a square centred on the disc with half-side radius/2. For radius 16
            // that is (8,8)-(24,24), which lies inside the coloured area.
            final float distToCenter = 0.5f * radius;
            final RectF rectInsideCircleBitmap = new RectF(radius - distToCenter, radius - distToCenter, radius + distToCenter, radius + distToCenter);
            
            paint.setAntiAlias(true);
            paint.setStrokeWidth(0);
            paint.setColor(Color.WHITE);
            
            canvas.drawBitmap(innerBitmap, null, rectInsideCircleBitmap, paint);
        }
        
        return bitmap;
    }
    
    @Nullable
    private Bitmap getCachedBitmap(@NonNull final String iconUrl) {
        if (Utils.isStringNullOrEmpty(iconUrl)) {
            return null; // no bitmap for this category: we'll just render a circle without an inner image
        }else {
            return bitmapCache.get(iconUrl);
        }
    }
    
    private BitmapDescriptor getMarkerIcon(@NonNull final String catColorStrs, final int radius, @NonNull final String iconImageUrl) {
        // For example, radius 16, colour "#00A0E0" and an empty URL give the key "16#00A0E0".
        final String key = radius + catColorStrs + iconImageUrl;
        BitmapDescriptor res = markerCache.get(key);
        
        if (res == null) {
            final Integer catColor = ViewUtils.parseColor(catColorStrs, ThemeUtils.getMainColor(host.getActivity()));
            // If preloadBitmaps has not stored this URL yet, the marker is drawn as a plain disc,
            // and that image stays in markerCache under the same key.
            final Bitmap cachedBitmap = getCachedBitmap(iconImageUrl);
            final Bitmap markerBitmap = createMarkerBitmap(radius, strokeWidth, catColor, cachedBitmap);
            
            res = BitmapDescriptorFactory.fromBitmap(markerBitmap);
            
            markerCache.put(key, res);
        }
        return res;
    }
    
    private String getIconUrl(@NonNull final CampusPOICategory category) {
        // The category's img_url is resolved through the push controller; the resolved URL is the
        // key both bitmap lookups and preloading use.
        return host.getPushController().resolveImageUrl(category.img_url);
    }
    
    
    
    @NonNull
    BitmapDescriptor createSelectedMarker(@NonNull final CampusPOICategory category, @NonNull final String locationName) {
        final int catColor = ViewUtils.parseColor(category.color, ThemeUtils.getMainColor(host.getActivity()));
        final Bitmap catBitmap = getCategoryBitmap(category);
        
        if (selectedMarkerView == null) {
            selectedMarkerView = host.getActivity().getLayoutInflater().inflate(R.layout.component_locations_selected_marker, null);
        }
        
        final View selectedMarkerTopContainerView = selectedMarkerView.findViewById(R.id.locations_selected_marker_top_container);
        final ImageView selectedMarkerTopImageView = (ImageView) selectedMarkerView.findViewById(R.id.locations_selected_marker_top_image);
        
        final ImageView selectedMarkerCircle1ImageView = (ImageView) selectedMarkerView.findViewById(R.id.locations_selected_marker_circle1);
        final ImageView selectedMarkerCircle2ImageView = (ImageView) selectedMarkerView.findViewById(R.id.locations_selected_marker_circle2);
        final ImageView selectedMarkerRingImageView = (ImageView) selectedMarkerView.findViewById(R.id.locations_selected_marker_ring);
        
        final TextView selectedMarkerLabelLeftTextView = (TextView) selectedMarkerView.findViewById(R.id.locations_selected_marker_label_left);
        final TextView selectedMarkerLabelRightTextView = (TextView) selectedMarkerView.findViewById(R.id.locations_selected_marker_label_right);
        
        // Each label may take at most 40% of the page's measured width, e.g. 432px on a 1080px
        // page; before the page is measured this is 0.
        final int maxLabelWidth = Math.round(0.4f * parent.getView().getMeasuredWidth());
        selectedMarkerLabelLeftTextView.setMaxWidth(maxLabelWidth);
        selectedMarkerLabelRightTextView.setMaxWidth(maxLabelWidth);
        
        selectedMarkerTopImageView.setImageBitmap(catBitmap);
        
        ViewUtils.setBackground(selectedMarkerTopContainerView, new CircleDrawable(catColor));
        // The circles and ring are tinted on every call because the reused view still holds the
        // previous category's colour.
        DrawableCompat.setTint(selectedMarkerCircle1ImageView.getDrawable(), catColor);
        DrawableCompat.setTint(selectedMarkerCircle2ImageView.getDrawable(), catColor);
        
        DrawableCompat.setTint(selectedMarkerRingImageView.getDrawable(), catColor);
        
        selectedMarkerLabelLeftTextView.setText(locationName);
        selectedMarkerLabelRightTextView.setText(locationName);
        
        return BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmapFromView(selectedMarkerView));
    }
    
    @Nullable
    Bitmap getCategoryBitmap(@NonNull final CampusPOICategory category) {
        // Returns null when the icon was never preloaded or its resolved URL is empty.
        return getCachedBitmap(getIconUrl(category));
    }
    
    @NonNull
    BitmapDescriptor getCategoryIcon(@NonNull final CampusPOICategory category) {
        return getMarkerIcon(category.color, (int) largeRadius, getIconUrl(category));
    }
    
    @NonNull
    BitmapDescriptor getSmallCategoryIcon(@NonNull final CampusPOICategory category) {
        // The empty URL makes getCachedBitmap return null, so the small marker is always a plain
        // coloured disc with one cache entry per colour.
        return getMarkerIcon(category.color, (int) smallRadius, "");
    }
    
    void preloadBitmaps(@NonNull final List<CampusPOICategory> categories) {
        // Categories are loaded one after another through AndroidImageLoaderUtils.getBitmap, sized
        // ceil(largeRadius) in both directions. URLs already cached are skipped, so categories
        // that share an icon load it once.
        for (final CampusPOICategory category : categories) {
            final String iconUrl = getIconUrl(category);
            
            Bitmap bitmap = bitmapCache.get(iconUrl);
            if (bitmap == null) {
                bitmap = AndroidImageLoaderUtils.getBitmap(host.getActivity(), iconUrl, (int) Math.ceil(largeRadius), (int) Math.ceil(largeRadius));
                if (bitmap == null) {
                    bitmapCache.remove(iconUrl); // bitmap not correctly retrieved: removing bitmap from cache
                }else {
                    bitmapCache.put(iconUrl, bitmap);
                }
            }
            
        }
    }
}
