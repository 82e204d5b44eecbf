/*
 * Makes a Spinner take gravity and textColor from its XML attributes and apply them to the items
 * it shows. The constructors read these into two fields through init. setAdapter then wraps any
 * adapter in a forwarding SpinnerAdapter, whose getView styles TextView item views from those
 * fields and whose getDropDownView sets each drop-down row's background. The fields are read when
 * views are built, not when the adapter is set.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

/**
 * Spinner that takes some TextView attributes
 * (gravity, textColor) in XML. 
 */
public class SpinnerWithTextViewAttributes extends Spinner {
    
    /**
     * Gravity applied to TextView item views. Defaults to centred and is replaced by the XML
     * gravity value when one is present.
     */
    private int gravity = Gravity.CENTER;
    /**
     * Opaque black text colour. The XML textColor replaces it only when the attribute is a
     * resource reference.
     */
    private int textColor = 0xFF000000;
    
    
    
    /**
     * @see Spinner#Spinner(Context)
     */
    public SpinnerWithTextViewAttributes(Context context) {
        super(context);
        // Passing null skips the XML textColor lookup in init and keeps the field defaults.
        init(null);
    }
    
    
    /**
     * @see Spinner#Spinner(Context, AttributeSet)
     */
    public SpinnerWithTextViewAttributes(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    
    
    /**
     * @see Spinner#Spinner(Context, AttributeSet, int)
     */
    public SpinnerWithTextViewAttributes(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(attrs);
    }
    
    
    
    /**
     * Reads the gravity and textColor attributes
     * and applies the default background.
     * 
     * @param attrs
     */
    private void init(AttributeSet attrs) {
        
        // Result indexes follow this array, so index 0 is gravity. textColor is read separately
        // below rather than from index 1.
        final TypedArray a = this.getContext().obtainStyledAttributes(attrs, new int[]{
                android.R.attr.gravity,
                android.R.attr.textColor,
        });
        
        this.gravity = a.getInt(0, this.gravity);
        
        if (attrs != null) {
            // getAttributeResourceValue returns the default 0 when the attribute is absent or is a
            // literal colour such as a hex value, so only a resource reference changes textColor.
            int textColorResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textColor", 0);
            if (textColorResId != 0) {
                this.textColor = AndroidUtils.getColor(this.getContext(), textColorResId);    
            }
        }
        
        // The TypedArray must not be read after recycle, so gravity is taken before this point.
        a.recycle();
        
        // Background set at construction. A later setSelectorDrawable call replaces it.
        OLLRFBGDrawable.createSquareLightBgNoBorder(this);
    }


    
    @Override
    public void setAdapter(final SpinnerAdapter adapter) {
        
        // Every method forwards to the given adapter. Only getView and getDropDownView change the
        // returned views, so counts, ids, items and view types match the wrapped adapter.
        SpinnerAdapter delegate = new SpinnerAdapter() {
            
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                
                View dropDown = adapter.getDropDownView(position, convertView, parent);
                // Each drop-down row gets its background applied every time it is requested, so
                // recycled convertViews are restyled too.
                OLLRFBGDrawable.createSquareLightBgNoBorder(dropDown);
                
                return dropDown;
            }
            
            
            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }
            

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            
            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }
            

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = adapter.getView(position, convertView, parent);

                /**
                 * Try to apply custom style properties to the TextView
                 */
                if (itemView instanceof TextView) {
                    
                    TextView itemTextView = ((TextView) itemView);
                    
                    // Styling runs on every call, including recycled convertViews, so a gravity or
                    // textColor set before the view is built is applied.
                    itemTextView.setGravity(gravity);
                    itemTextView.setTextColor(textColor);
                    // The background is cleared and padding zeroed so the text sits directly on
                    // the spinner's own background.
                    itemTextView.setBackgroundColor(0x00000000);
                    itemTextView.setPadding(0, 0, 0, 0);
                }
                
                return itemView;
            }
            
            
            
            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }
            
            
            @Override
            public boolean hasStableIds() {
                return adapter.hasStableIds();
            }
            
            
            @Override
            public boolean isEmpty() {
                return adapter.isEmpty();
            }
            
            
            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                // Observers go to the wrapped adapter, so its data-change notifications reach the
                // spinner through this wrapper.
                adapter.registerDataSetObserver(observer);
            }
            
            
            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }
        };
        
        
        
        super.setAdapter(delegate);
    }
    

    
    
    /**
     * Sets a "feedback" drawable for this spinner
     * and apply the branding color filter.
     * 
     * @param resid
     */
    public void setSelectorDrawable(@DrawableRes int resid) {
        
        // The drawable comes from resid, coloured with the app's branding colour for UI controls,
        // and replaces the whole background.
        this.setBackgroundDrawable(AndroidUtils.createDrawableWithColor(
                this.getContext(),
                resid,
                AppBranding.getBrandingColorForUIControl(this.getContext())
        ));
    }
    
}
