package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravizo.androidutils.Fonts;

/**
 * Class to handle text views that automatically adapt their size based on the current view dimensions and constraints
 * 
 */
public class AdaptiveTextSizeTextView extends TextView{

	private int maximumTextSize = 0;
	private int lastWidth = 0, lastHeight = 0;
	private String lastText = null;
	
	private int optimalTextSize = 1;
	private ColorStateList textColors;
	
	/**
	 * Basic constructor
	 * 
	 * @param context view's context
	 */
	public AdaptiveTextSizeTextView(Context context){
		super(context);
		this.initGraphicProps();
	}
	
	/**
	 * Basic constructor
	 * 
	 * @param context view's context
	 * @param attrs view's attributes
	 */
	public AdaptiveTextSizeTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.initGraphicProps();
	}
	
	/**
	 * Basic constructor
	 * 
	 * @param context view's context
	 * @param attrs view's attributes
	 * @param defStyle default style
	 */
	public AdaptiveTextSizeTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.initGraphicProps();
	}
	
	
	/**
	 * Find the best text size of the text given the dimensions of the view
	 * @param width view's width
	 * @param height view's height
	 * @return most appropriate text size
	 */
	private int computeOptimalTextSize(int width, int height){
		
		// Size is recomputed only when the view dimensions or the text change.
		String currentText = this.getText().toString();
		if(this.lastWidth == width && this.lastHeight == height && currentText.equals(this.lastText)){
			return this.optimalTextSize;
		}
		this.lastWidth = width;
		this.lastHeight = height;
		this.lastText = currentText;
		
		TextPaint paint = new TextPaint();
		paint.setTypeface(Fonts.getRegularTF(this.getContext()));
		// Measuring at size 1 gives a starting width; the loop below grows the size until the text
		// no longer fits the width inside the padding.
		paint.setTextSize(1);
		
		String text = this.getText().toString();
		Rect bounds = new Rect(0, 0, 0, 0);
		
		paint.getTextBounds(text, 0, text.length(), bounds);
		
		int fontsize = 1;
		
		// sizes above the maximum are never used, so stop there (also ends the loop for empty text)
		while(bounds.right < width - this.getPaddingLeft() - this.getPaddingRight() && fontsize <= this.maximumTextSize){
			
			// The size is raised first, then bounds are measured at that new size.
			++fontsize;
			
			//step 1
			paint.setTextSize(fontsize);
			
			
			//step2
			paint.getTextBounds(text, 0, text.length(), bounds);
		}
		
		
		// fontsize is actually equal to the current font size +1, so -1
		// + "fontsize" is not set lower than 1. Anyway it's weird if fontsize is equal to 1 at this point
		fontsize--;
		if(fontsize < 1){
			fontsize = 1;
		}
		
		
		// Capped at the original XML text size, so text never grows beyond what was declared.
		this.optimalTextSize = Math.min(fontsize, this.maximumTextSize);
		
		return this.optimalTextSize;
	}
	
	
	/**
	 * Initialize graphic control elements that will be used throughout the object lifecycle
	 */
	private void initGraphicProps(){
		// The declared text size becomes the upper bound for the adaptive size.
		this.maximumTextSize = (int)this.getTextSize();
		this.textColors = this.getTextColors();
		// The normal text is drawn transparent so only the text drawn in draw() at the computed
		// size shows; the real colors are kept to draw it.
		this.setTextColor(Color.TRANSPARENT);
	}
	
	/**
	 * Draws the text itself at the computed size, the default text being transparent
	 */
	@Override
	public void draw(Canvas canvas){
		
		super.draw(canvas);
		
		//the text will be vertically and horizontally centered in the view box
		int vWidth = this.getWidth();
		int vHeight = this.getHeight();
		
		// Perform expensive computation
		int textSize = this.computeOptimalTextSize(vWidth, vHeight);
		
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(textSize);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(this.textColors.getColorForState(this.getDrawableState(), Color.BLACK));
		
		textPaint.setTypeface(Fonts.getRegularTF(this.getContext()));
		String text = this.getText().toString();
		Rect bounds = new Rect(0, 0, 0, 0);
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		
		// bounds.top is negative above the baseline; its magnitude is the text height used to
		// centre vertically.
		int baseline = Math.abs(bounds.top);
		
		// x is centred, then kept at least paddingLeft and at most width minus text width minus
		// paddingRight; the right limit wins if both clash.
		canvas.drawText(text, Math.min(Math.max((vWidth - bounds.right)/2, this.getPaddingLeft()), vWidth - bounds.right - this.getPaddingRight()), vHeight - (vHeight - baseline)/2, textPaint);
	}
}
