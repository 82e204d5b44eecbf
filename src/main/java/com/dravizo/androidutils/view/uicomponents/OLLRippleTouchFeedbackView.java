/*
 * Maps an integer style, read from a view's XML attributes or passed in as a default, to a ripple
 * touch-feedback background built by OLLRFBGDrawable. A view builds an Attrs from its
 * constructor's Context and AttributeSet. Attrs reads the style and the optional custom background
 * and border colors. The view then calls assignBackgroundDrawable to install the matching drawable
 * on itself. Styles 0 to 9 are fixed looks, two of which use the app's branding color. Styles 11
 * to 16 pass the custom colors, each possibly null, to the drawable factory.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

public interface OLLRippleTouchFeedbackView {
	
	//integers needed since the styles are set through XML attributes
	public static int ROUND_DARK_BG_NO_BORDER = 0;
	public static int SQUARE_LIGHT_BG_NO_BORDER = 1;
	public static int SQUARE_DARK_BG_NO_BORDER = 2;
	public static int SQUARE_LIGHT_BG_BORDER = 3;
	public static int ROUND_LIGHT_BG_NO_BORDER = 4;
	public static int ROUND_LIGHT_BG_BORDER = 5;
	public static int OVAL_GRAY_BG_NO_BORDER = 6;
	public static int OVAL_TRANSPARENT_BG_GRAY_BORDER = 7;
	public static int ROUND_LIGHT_BG_BBORDER = 8;
	public static int OVAL_RED_BG_NO_BORDER = 9;

	public static int STYLE_ROUND_DARK = 11;
	public static int STYLE_ROUND_LIGHT = 12;
	public static int STYLE_SQUARE_DARK = 13;
	public static int STYLE_SQUARE_LIGHT = 14;
	public static int STYLE_OVAL_DARK = 15;
	public static int STYLE_OVAL_LIGHT = 16;
	
	/**
	 * Holds the parsed settings of one view. style is fixed after construction, but the two color
	 * fields stay public and mutable, so a caller can change them before assigning the background.
	 */
	public static class Attrs{
		public final int style;
		
		public Integer customBackgroundColor;
		public Integer customBorderColor;
		
		/**
		 * Without an AttributeSet, as when a view is created in code, the default style is used
		 * and both colors stay null.
		 */
		public Attrs(@NonNull Context context, @Nullable AttributeSet attrs, int defaultCachedStyle){
			if(attrs == null){
				this.style = defaultCachedStyle;
				this.customBackgroundColor = null;
				this.customBorderColor = null;
				
				return;
			}
			
		    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OLLRippleTouchFeedbackView, 0, 0);
		    int style = defaultCachedStyle;
		    Integer customBackgroundColor = 0;
		    Integer customBorderColor = 0;
			try {
				// A missing ollRTFVStyle attribute falls back to defaultCachedStyle.
				style = a.getInteger(R.styleable.OLLRippleTouchFeedbackView_ollRTFVStyle, defaultCachedStyle);
				// Reading twice with different defaults tells an absent attribute from one set to
				// 0. If the attribute is set to 0, both reads return 0 and the color stays 0. If
				// it is absent, the first read returns 0, the second returns -1, and the field
				// becomes null. Any other set value is nonzero on the first read and is kept.
				customBackgroundColor = a.getColor(R.styleable.OLLRippleTouchFeedbackView_ollRTFVBackgroundColor, 0);
				if(customBackgroundColor == 0){
					customBackgroundColor = a.getColor(R.styleable.OLLRippleTouchFeedbackView_ollRTFVBackgroundColor, -1);
					if(customBackgroundColor == -1){
						customBackgroundColor = null;
					}
				}
				// Same two-read check for the border color, where null means no custom border.
				customBorderColor = a.getColor(R.styleable.OLLRippleTouchFeedbackView_ollRTFVBorderColor, 0);
				if(customBorderColor == 0){
					customBorderColor = a.getColor(R.styleable.OLLRippleTouchFeedbackView_ollRTFVBorderColor, -1);
					if(customBorderColor == -1){
						customBorderColor = null;
					}
				}
			} finally {
				// Recycled in finally so the TypedArray is released even when a read throws; the
				// fields are assigned only after this.
				a.recycle();
			}
			
			this.style = style;
			this.customBackgroundColor = customBackgroundColor;
			this.customBorderColor = customBorderColor;
		}
		
		/**
		 * Convenience overload that always passes true for requiresHardwareAcceleration.
		 */
		public void assignBackgroundDrawable(@NonNull Context context, @NonNull View view){
			this.assignBackgroundDrawable(context, view, true);
		}
		
		/**
		 * Tests style against each constant in turn; a style matching none of them, such as 10,
		 * leaves the view's background untouched. requiresHardwareAcceleration reaches only
		 * ROUND_DARK_BG_NO_BORDER and the styles from 11 upward.
		 */
		public void assignBackgroundDrawable(@NonNull Context context, @NonNull View view, boolean requiresHardwareAcceleration){
			if(this.style == OLLRippleTouchFeedbackView.SQUARE_LIGHT_BG_NO_BORDER){
				OLLRFBGDrawable.createSquareLightBgNoBorder(view);
			}else if(this.style == OLLRippleTouchFeedbackView.ROUND_DARK_BG_NO_BORDER){
				// This style and ROUND_LIGHT_BG_BBORDER take the branding color for UI controls
				// from AppBranding instead of a color from Attrs.
				OLLRFBGDrawable.createRoundDarkBgNoBorder(view, requiresHardwareAcceleration, AppBranding.getBrandingColorForUIControl(context));
			}else if(this.style == OLLRippleTouchFeedbackView.SQUARE_DARK_BG_NO_BORDER){
				OLLRFBGDrawable.createSquareDarkBgNoBorder(view);
			}else if(this.style == OLLRippleTouchFeedbackView.SQUARE_LIGHT_BG_BORDER){
				OLLRFBGDrawable.createSquareLightBgBorder(view);
			}else if(this.style == OLLRippleTouchFeedbackView.ROUND_LIGHT_BG_NO_BORDER){
				OLLRFBGDrawable.createRoundLightBgNoBorder(view);
			}else if(this.style == OLLRippleTouchFeedbackView.ROUND_LIGHT_BG_BORDER){
				OLLRFBGDrawable.createRoundLightBgBorder(view);
			}else if(this.style == OLLRippleTouchFeedbackView.ROUND_LIGHT_BG_BBORDER){
				OLLRFBGDrawable.createRoundLightBgBorder(view, AppBranding.getBrandingColorForUIControl(context));
			}else if(this.style == OLLRippleTouchFeedbackView.OVAL_GRAY_BG_NO_BORDER){
				OLLRFBGDrawable.createOvalGrayBgNoBorder(view);
			}else if(this.style == OLLRippleTouchFeedbackView.OVAL_TRANSPARENT_BG_GRAY_BORDER){
				OLLRFBGDrawable.createOvalTransparentBgGrayBorder(view);
			}else if(this.style == OLLRippleTouchFeedbackView.OVAL_RED_BG_NO_BORDER){
				OLLRFBGDrawable.createOvalRedBgNoBorder(view);
			
			//custom BG color provided OR argb color provided
			}else if(this.style == OLLRippleTouchFeedbackView.STYLE_ROUND_DARK){
				OLLRFBGDrawable.createRoundDarkBg(view, requiresHardwareAcceleration, customBackgroundColor, customBorderColor);
			}else if(this.style == OLLRippleTouchFeedbackView.STYLE_ROUND_LIGHT){
				OLLRFBGDrawable.createRoundLightBg(view, requiresHardwareAcceleration, customBackgroundColor, customBorderColor);
			}else if(this.style == OLLRippleTouchFeedbackView.STYLE_SQUARE_DARK){
				OLLRFBGDrawable.createSquareDarkBg(view, requiresHardwareAcceleration, customBackgroundColor, customBorderColor);
			}else if(this.style == OLLRippleTouchFeedbackView.STYLE_SQUARE_LIGHT){
				OLLRFBGDrawable.createSquareLightBg(view, requiresHardwareAcceleration, customBackgroundColor, customBorderColor);
			}else if(this.style == OLLRippleTouchFeedbackView.STYLE_OVAL_DARK){
				OLLRFBGDrawable.createOvalDarkBg(view, requiresHardwareAcceleration, customBackgroundColor, customBorderColor);
			}else if(this.style == OLLRippleTouchFeedbackView.STYLE_OVAL_LIGHT){
				OLLRFBGDrawable.createOvalLightBg(view, requiresHardwareAcceleration, customBackgroundColor, customBorderColor);
			}
		}
		
	}
	
	
	
}
