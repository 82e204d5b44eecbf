package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

import java.util.List;

/**
 * An extended ArrayAdapter to fix al little problem
 *
 * @param <T>
 * 		the element type
 */
public class OLLArrayAdapter<T> extends ArrayAdapter<T>{


	protected OLLArrayAdapter(Context context, int resource, int textViewResourceId){
		super(context, resource, textViewResourceId);
	}

	protected OLLArrayAdapter(Context context, int resource, @SuppressWarnings("unused") int textViewResourceId, List<T> objects){
		super(context, resource, textViewResourceId, objects);
	}

	public OLLArrayAdapter(Context context, int textViewResourceId, List<T> objects){
		super(context, textViewResourceId, objects);
	}

	protected OLLArrayAdapter(Context context, int resource, @SuppressWarnings("unused") int textViewResourceId, T[] objects){
		super(context, resource, textViewResourceId, objects);
	}

	public OLLArrayAdapter(Context context, int textViewResourceId, T[] objects){
		super(context, textViewResourceId, objects);
	}

	public OLLArrayAdapter(Context context, int textViewResourceId){
		super(context, textViewResourceId);
	}


	/**
	 * Final so every row goes through the ripple and click handling below; subclasses supply rows
	 * through ollGetView.
	 */
	@Override
	@NonNull
	public final View getView(int position, View convertView, @NonNull ViewGroup parent){
		View row = this.ollGetView(position, convertView, parent);

		// Rows reporting their own click listeners are returned untouched, keeping their
		// background and listeners.
		if(this.ollHasCustomClickListeners(position) == false){
			boolean isEnabled = this.ollIsEnabled(position);
			Drawable background = row.getBackground();
			// Enabled rows, and disabled rows with no background or an OLLRFBGDrawable, get a
			// ripple drawable whose color reflects the state; other disabled rows keep their
			// background.
			if(isEnabled || background == null || background instanceof OLLRFBGDrawable){
				OLLRFBGDrawable rfbg;

				// If there is no background, or if the row is enabled and its current background is not a OLLRFBGDrawable, we add a new OLLRFBGDrawable
				if(background == null || ((isEnabled) && !(background instanceof OLLRFBGDrawable))){
					rfbg = OLLRFBGDrawable.createSquareLightBgNoBorder(row);
				}
				else{
					rfbg = (OLLRFBGDrawable)background;
				}

				if(isEnabled){
					rfbg.setRippleColor(Color.DKGRAY);

					// A recycled row may still be clickable from a disabled use; let item clicks through
					// (a row with its own click listener stays clickable).
					if(!row.hasOnClickListeners()){
						row.setClickable(false);
					}
				}
				else{
					//No ripple
					rfbg.setRippleColor(Color.TRANSPARENT);

					// A disabled row loses its click listener so it cannot react to taps.
					row.setOnClickListener(null);
				}
			}
			else{
				//The row is disabled and has a bg which is not OLLRGBGDrawable
				//Obviously an unclickable bg
				row.setOnClickListener(null);
			}
		}

		return row;
	}

	/**
	 * Whether all items in this adapter are enabled.
	 *
	 * ALWAYS RETURNS TRUE
	 */
	@Override
	public final boolean areAllItemsEnabled(){
		// Always true so the list forwards every row; per-row disabling is handled through
		// ollIsEnabled in getView instead.
		return true;
	}

	/**
	 * Returns true if the item at the specified position is not a visual separator such as a
	 * disabled button.
	 *
	 * This ALWAYS RETURNS TRUE
	 */
	@Override
	public final boolean isEnabled(int position){
		// Kept true for the same reason as areAllItemsEnabled; override ollIsEnabled instead.
		return true;
	}




	/**
	 * Returns the view for a given element at the specified position
	 *
	 * Override this instead of getView, as getView adds the ripple drawable and the disabled drawable on some rows
	 */
	@NonNull
	public View ollGetView(int position, View convertView, ViewGroup parent){
		return super.getView(position, convertView, parent);
	}

	/**
	 * @param position
	 * 		the element position
	 * @return true if the element at this position is enabled
	 */
	protected boolean ollIsEnabled(@SuppressWarnings("unused") int position){
		// Default treats every row as enabled, so every row gets a dark gray ripple.
		return true;
	}

	/**
	 * @param position
	 * 		the element position
	 * @return true if the element at this position has custom click listeners attached to it and therefore it shouldn't get a ripple drawable or an on item click listener
	 */
	protected boolean ollHasCustomClickListeners(@SuppressWarnings("unused") int position){
		// Default false, so every row goes through the ripple and click handling in getView.
		return false;
	}

}
