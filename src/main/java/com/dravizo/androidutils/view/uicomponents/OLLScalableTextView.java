/*
 * Shrinks a TextView's font to the largest allowed size at which its text fits without being
 * ellipsized. The allowed sizes, in sp, come from the ollScalableTextViewSpecs attribute, given
 * either as an inclusive range "from:to" or as a comma-separated list. They are stored largest
 * first. Whenever the view's size or text changes, recomputeAndApplyTextSize tries them in that
 * order and also caps the line count to what fits in the height.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OLLScalableTextView extends TextView {
	
	//the allowed text sizes, tried from the largest to the smallest
	private List<Integer> allowedTextSizesSP = new ArrayList<>();
	/**
	 * Measuring paint kept apart from the view's own paint; each pass copies the current typeface
	 * and trial size into it before the fit test.
	 */
	private TextPaint myTextPaint;
	
	
	/**
	 * Constructor
	 */
	public OLLScalableTextView(Context context) {
		super(context);

		this.init(null);
	}
	
	/**
	 * Constructor
	 */
	public OLLScalableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.init(attrs);
	}

	/**
	 * Constructor
	 */
	public OLLScalableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.init(attrs);
	}
	
	private void init(AttributeSet attrs){
		this.setEllipsize(TextUtils.TruncateAt.END);

		//anti-aliasing
		myTextPaint = new TextPaint();
		myTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		TypedArray a = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.OLLScalableTextView, 0, 0);
		try {
			String textSizeSpecs = a.getNonResourceString(R.styleable.OLLScalableTextView_ollScalableTextViewSpecs);
			if(Utils.isStringNullOrEmpty(textSizeSpecs) == false){
				// Range form: "16:12" and "12:16" both give 12 to 16 inclusive, because the bounds
				// are ordered with min and max.
				if(textSizeSpecs.contains(":")){
					String[] split = textSizeSpecs.split(":");
					int fromIncludedSizeSP = Integer.parseInt(split[0]);
					int toIncludedSizeSP = Integer.parseInt(split[1]);
					
					int min = Math.min(fromIncludedSizeSP, toIncludedSizeSP);
					int max = Math.max(fromIncludedSizeSP, toIncludedSizeSP);
					
					int valueSP = min;
					while(valueSP <= max){
						this.allowedTextSizesSP.add(valueSP);
						valueSP++;
					}
				}else{
					//CSV
					String[] values = textSizeSpecs.split(",");
					// List values are added as parsed, duplicates included.
					for(String value : values){
						this.allowedTextSizesSP.add(Integer.parseInt(value));
					}
				}
			}
		}catch(Throwable t){
			// A malformed value stops parsing at that point, but sizes added before it stay; for
			// example, "18,x,12" leaves only 18.
			t.printStackTrace();
		}
		finally {
			a.recycle();
		}
		
		//no info => default to 14 sized font
		if(this.allowedTextSizesSP.isEmpty()){
			this.allowedTextSizesSP.add(14);
		}else{
			// Sorting then reversing turns "12:14" into 14, 13, 12, so the fit loop starts from
			// the largest size.
			Collections.sort(this.allowedTextSizesSP);
			//want to start with the max size and go down
			Collections.reverse(this.allowedTextSizesSP);
		}
		
	}
	
	private void recomputeAndApplyTextSize(){
		myTextPaint.setTypeface(this.getTypeface());

		String text = this.getText().toString();
		// These four values are the left and top padding and the right and bottom content edges of
		// the measured box, passed in that order to the ellipsis check.
		int maxTextW = this.getPaddingLeft();
		int maxTextH = this.getPaddingTop();
		int outMeasuredTextWidth = this.getMeasuredWidth() - this.getPaddingRight();
		int outMeasuredTextHeight = this.getMeasuredHeight() - this.getPaddingBottom();

		int index = 0;
		boolean textOK = true;
		// Tries each size until one is not ellipsized. If none fits, the smallest size, tried
		// last, stays applied. A non-positive pixel size ends the loop at once.
		do{
			int textSizeSP = this.allowedTextSizesSP.get(index);
			this.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSP);
			
			float currentTextSizePixels = this.getTextSize();
			if(currentTextSizePixels <= 0){
				//cannot do much
				textOK = true;
			}else{
				myTextPaint.setTextSize(currentTextSizePixels);
				boolean isMultiLineTextEllipsized = AndroidUtils.isMultiLineTextEllipsized( myTextPaint, maxTextW,  maxTextH, outMeasuredTextWidth, outMeasuredTextHeight, text);
				//fits in width and heigth?
				if(isMultiLineTextEllipsized){
					textOK = false;
				}else{
					textOK = true;
				}

				// The line cap is the content height divided by the font's line height, rounded
				// down and at least 1; 100px of content with a 30px line gives 3 lines.
				int maxLineCount = (int) Math.max(1, Math.floor( (float)( outMeasuredTextHeight - maxTextH) / (myTextPaint.getFontMetrics().bottom - myTextPaint.getFontMetrics().top) ));
				this.setMaxLines(maxLineCount);
			}
			index++;
		}while(textOK == false && index < this.allowedTextSizesSP.size());
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		this.recomputeAndApplyTextSize();
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter){
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Called by the super constructor before init, and before the first layout.
		if(myTextPaint != null && this.getMeasuredWidth() > 0){
			this.recomputeAndApplyTextSize();
		}
	}
	
	
	
}
