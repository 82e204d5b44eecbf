/*
 * Draws an ImageView clipped to a circle, or to a rounded rectangle when a target corner radius is
 * set, with an optional stroked outline. Each onDraw renders the usual ImageView content into an
 * offscreen bitmap and paints the shape into a second offscreen bitmap. It then draws the content
 * over that shape with SRC_IN, so only pixels inside the shape survive, and copies the result to
 * the screen. Both bitmaps and their canvases are cached, and are rebuilt only when the view size
 * changes or a new image bitmap is set.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravizo.androidutils.AndroidUtils;

public class RoundImageView extends ImageView {
	
	/**
	 * Null means no outline is drawn; outlineWidth is the stroke width in pixels.
	 */
	private Integer outlineColor = null;
	private int outlineWidth = 0;
	// corner radius of the shape, null for a circle
	private Float targetRadius = null;

	
	/**
	 * Full-size render target for super.onDraw, reused across frames of the same size.
	 */
	private Bitmap rawRenderCachedBitmap = null;
	private Canvas rawRenderCachedBitmapCanvas = null;

	/**
	 * Same-size bitmap that receives the shape and then the masked image.
	 */
	private Bitmap circleRenderCachedBitmap = null;
	private Canvas circleRenderCachedBitmapCanvas = null;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Size the raw cache was created for, compared in updateCachedBitmap to decide whether to
	 * reallocate.
	 */
	private int lastWidth = 0;
	private int lastHeight = 0;

	private Bitmap createCachedBitmap(int width, int height){
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}
	
	private void drawCroppedBitmap(Canvas canvas){
        int halfWidth = this.rawRenderCachedBitmap.getWidth() / 2;
        int halfHeight = this.rawRenderCachedBitmap.getHeight() / 2;
        
        // The radius is half the shorter side: a 200x120 view gives center (100, 60) and radius
        // 60.
        int minDist = Math.min(this.rawRenderCachedBitmap.getWidth(), this.rawRenderCachedBitmap.getHeight());
        int radius = minDist / 2;
        
		if(this.circleRenderCachedBitmap == null || 
				this.circleRenderCachedBitmap.getWidth() != this.rawRenderCachedBitmap.getWidth() || 
				this.circleRenderCachedBitmap.getHeight() != this.rawRenderCachedBitmap.getHeight()){
			if(this.circleRenderCachedBitmap != null){
				// Detaching the canvas before recycling keeps it from pointing at a recycled
				// bitmap.
				this.circleRenderCachedBitmapCanvas.setBitmap(null);
				this.circleRenderCachedBitmap.recycle();
			}
			
	        this.circleRenderCachedBitmap = Bitmap.createBitmap(this.rawRenderCachedBitmap.getWidth(), this.rawRenderCachedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	        this.circleRenderCachedBitmapCanvas = new Canvas(this.circleRenderCachedBitmap);
		}
		// Cleared every frame so the previous frame's shape and image do not show through.
		this.circleRenderCachedBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, this.rawRenderCachedBitmap.getWidth(), this.rawRenderCachedBitmap.getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        this.circleRenderCachedBitmapCanvas.drawARGB(0, 0, 0, 0);
        this.drawRoundedShape(this.circleRenderCachedBitmapCanvas, halfWidth, halfHeight, radius, paint);

        
        // SRC_IN keeps the image only where the shape has already drawn pixels, so everything
        // outside the circle or rounded rectangle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.circleRenderCachedBitmapCanvas.drawBitmap(this.rawRenderCachedBitmap, rect, rect, paint);
        
        canvas.drawBitmap(this.circleRenderCachedBitmap, 0, 0, null);

        //DRAW OUTLINE
        if(this.outlineColor != null){
        	Paint randomPaint = new Paint();
        	randomPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        	randomPaint.setStyle(Paint.Style.STROKE);
        	randomPaint.setStrokeWidth(this.outlineWidth);
        	randomPaint.setColor(this.outlineColor);
        	// The radius is reduced by half the stroke width so the stroke lies inside the shape;
        	// a width of 4 on radius 60 strokes from 56 to 60.
        	this.drawRoundedShape(canvas, halfWidth, halfHeight, radius - (this.outlineWidth / 2), randomPaint);
        }
	}
	
	private void updateCachedBitmap(){
		int width = this.getWidth();
		int height = this.getHeight();
		
		if(this.rawRenderCachedBitmap == null || (this.lastWidth != width || this.lastHeight != height)){
			this.lastWidth = width;
			this.lastHeight = height;
			this.rawRenderCachedBitmap = this.createCachedBitmap(width, height);
			this.rawRenderCachedBitmapCanvas = new Canvas(this.rawRenderCachedBitmap);
		}
		this.rawRenderCachedBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}
	
	void drawRoundedShape(@NonNull Canvas canvas, int halfWidth, int halfHeight, int radius, Paint paint){
		if(this.targetRadius == null){
			canvas.drawCircle(halfWidth, halfHeight, radius, paint);
			return;
		}
		// the whole view, its corners rounded by the target radius, inset as much as the radius is
		// smaller than the full one (for the outline)
		int inset = Math.min(halfWidth, halfHeight) - radius;
		// Example: a 200x120 view with targetRadius 10 and a 4px outline. The outline call gets
		// radius 58, so inset is 2, the rectangle is (2, 2, 198, 118) and the corners use 10. The
		// corner size is capped at the shape's radius.
		float cornerRadius = Math.min(this.targetRadius, radius);
		canvas.drawRoundRect(inset, inset, 2 * halfWidth - inset, 2 * halfHeight - inset, cornerRadius, cornerRadius, paint);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		try{
			// Bitmap.createBitmap rejects a zero width or height, so nothing is drawn until the
			// view has a size.
			if(this.getWidth() == 0 || this.getHeight() == 0){
				return;
			}
	
			this.updateCachedBitmap();
			
			//draws the ImageView but on an intermediary canvas
	        super.onDraw(this.rawRenderCachedBitmapCanvas);
	        
	        this.drawCroppedBitmap(canvas);
		}catch(Throwable t){
			// Any failure while drawing is printed, and the frame is left as drawn so far.
			t.printStackTrace();
		}
        
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Forces both caches to be recreated at the next draw.
		this.rawRenderCachedBitmap = null;
		this.circleRenderCachedBitmap = null;
	}
	
	/**
	 * Takes effect at the next draw; unlike setTargetRadius, it does not call invalidate.
	 */
	public void setOutlineColor(Integer outlineColor) {
		this.outlineColor = outlineColor;
	}

	/**
	 * Takes effect at the next draw; unlike setTargetRadius, it does not call invalidate.
	 */
	public void setOutlineWidth(int outlineWidth) {
		this.outlineWidth = outlineWidth;
	}

	public void setOutlineWidthDip(int outlineWidthDip) {
		this.setOutlineWidth((int) AndroidUtils.dipToPixels(this.getContext(), outlineWidthDip));
	}

	/**
	 * @param targetRadius the corner radius of the image, null to show it in a circle
	 */
	public void setTargetRadius(@Nullable Float targetRadius) {
		this.targetRadius = targetRadius;
		this.invalidate();
	}
	
}
