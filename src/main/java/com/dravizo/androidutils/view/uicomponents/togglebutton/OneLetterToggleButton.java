/*
 * A CheckBox that draws itself as a circle with its text centered on it. The circle is filled with
 * the branding color when checked and transparent otherwise, and the text is white when checked
 * and light gray otherwise. Each constructor ends by zeroing the padding.
 */
package com.dravizo.androidutils.view.uicomponents.togglebutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

/**
 * A toggle button that display a single letter
 */
public class OneLetterToggleButton extends CheckBox {

	public OneLetterToggleButton(Context context) {
		super(context);
		this.initAttrs();
	}
	
	public OneLetterToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAttrs();
	}
	
	public OneLetterToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initAttrs();
	}
	
	/**
	 * Runs after the super constructor, so it replaces any padding set by XML attributes or style.
	 */
	private void initAttrs(){
        this.setPadding(0, 0, 0, 0);
    }

	/**
	 * Does not call super, so only the circle and text below are painted, with none of the usual
	 * CheckBox drawing.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void draw(Canvas canvas) {
		
		final int WHITE = AndroidUtils.getColor(this.getContext(), R.color.white);
		final int LIGHT_GRAY = AndroidUtils.getColor(this.getContext(), R.color.light_gray2);
		
		final int BRANDING_COLOR = AppBranding.getBrandingColorForUIControl(this.getContext());
		final int TRANSPARENT = AndroidUtils.getColor(this.getContext(), R.color.transparent);

		TextPaint paint = new TextPaint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface((Fonts.getRegularTF(this.getContext())));

        if(this.isChecked()){
        	paint.setColor(BRANDING_COLOR);
        }else{
        	paint.setColor(TRANSPARENT);
        }
        
        // The radius is half the smaller side so the circle fits: a 120x80 view gives center
        // (60,40) and radius 40.
        canvas.drawCircle(this.getWidth()/2, this.getHeight()/2, Math.min(this.getWidth(), this.getHeight())/2, paint);

        if(this.isChecked()){
        	paint.setColor(WHITE);
        }else{
        	paint.setColor(LIGHT_GRAY);
        }

        String text = this.getText().toString();
        paint.setTextSize(this.getHeight()/3); //Text size is a third of the view height
        
        int textWidth = (int) paint.measureText(text);
        int xStartPos = (this.getWidth() - textWidth)/2;
        // The baseline sits at two thirds of the height. Height 90 gives text size 30 and y 60,
        // and with width 90 and text width 20, x is 35.
        int yStartPos = (this.getHeight() - this.getHeight()/3); //To draw text at 2/3 of the circle height
        
        canvas.drawText(text, 
        		xStartPos, 
        		yStartPos,
                paint);
        
        
    }
    
}
