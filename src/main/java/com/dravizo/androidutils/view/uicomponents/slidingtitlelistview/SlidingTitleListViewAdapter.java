package com.dravizo.androidutils.view.uicomponents.slidingtitlelistview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows are vertical layouts holding an optional title view above a content view;
 * title views removed from rows are pooled and reused.
 */
public abstract class SlidingTitleListViewAdapter<T> extends OLLArrayAdapter<T>{
	
	private AbstractSlidingTitleListViewContainer slidingTitleListViewContainer;
	
	/**
	 * Pool of title views taken out of rows that no longer show a title; rows that gain a title
	 * take from it before inflating a new one.
	 */
	private final List<View> recycledTitleViews = new ArrayList<View>();
	
	/**
	 * This class represents the Tag stored in the Views used by this Adapter (views of their items)
	 */
	final static class ViewHolder{
		
		public View titleView;
		public View contentView;
		
		public ViewHolder(View titleView, View contentView) {
			this.titleView = titleView;
			this.contentView = contentView;
		}
	}
    
    /**
     * @see {@link OLLArrayAdapter}
     */
    public SlidingTitleListViewAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * @see {@link OLLArrayAdapter}
     */
    public SlidingTitleListViewAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    /**
     * @see {@link OLLArrayAdapter}
     */
    public SlidingTitleListViewAdapter(Context context, int textViewResourceId, T[] objects) {
        super(context, textViewResourceId, objects);
    }

    /**
     * @see {@link OLLArrayAdapter}
     */
    public SlidingTitleListViewAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * @see {@link OLLArrayAdapter}
     */
    public SlidingTitleListViewAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
    }

    /**
     * @see {@link OLLArrayAdapter}
     */
    public SlidingTitleListViewAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }
    
    /**
     * This method will return the first preceding index of a title in the adapter for the specified position
     * 
     * This method can also return the specified position if it contains a Title
     * 
     * @param position
     * @return the found position or -1 if none is found
     */
    public int getFirstPrecedingTitleIndex(int position){
    	// Starts at position itself, so a title at position is returned; a negative position
    	// returns -1 straight away.
    	for(int i = position; i >= 0; i--){
    		if(this.hasTitleView(i)){
    			return i;
    		}
    	}
    	
    	return -1;
    }
    
    /**
     * This method will return the first following index of a title in the adapter for the specified position
     * 
     * This method cannot return the specified position even if it contains a title
     * 
     * @param position
     * @return the found position or -1 if none is found
     */
    public int getFirstFollowingTitleIndex(int position){
    	// Starts one past position, so a title at position is never returned.
    	for(int i = position + 1; i < this.getCount(); i++){
    		if(this.hasTitleView(i)){
    			return i;
    		}
    	}
    	
    	return -1;
    }
    
    /**
     * @param position
     * @return true if the given position has a title
     */
    protected abstract boolean hasTitleView(int position);
    
    /**
     * Returns a view for the given position, used if and only if the given position has a title {@link #hasTitleView(int)}
     * 
     * Can return <code>convertView</code> if it is a reusable view.
     * 
     * @param position
     * @param convertView
     * @param parent
     */
    protected abstract View getTitleView(final int position, final View convertView, final ViewGroup parent);
    
    /**
     * Returns a view for the given position, should be always called.
     * 
     * Can return <code>convertView</code> if it is a reusable view.
     * 
     * @param position
     * @param convertView
     * @param parent
     */
    protected abstract View getViewWithoutTitle(final int position, final View convertView, final ViewGroup parent);
    
    @Override
    public final void notifyDataSetChanged(){
    	super.notifyDataSetChanged();
    	
    	// The container must be set through setSlidingTitleListViewContainer before any data
    	// change, or this throws a NullPointerException.
    	this.slidingTitleListViewContainer.updateExternalTitleViewFromScratch();
    }
    
    
    private static LinearLayout.LayoutParams createLayoutParams(){
    	return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
    
    
    @Override
    @NonNull
    public final View ollGetView(int position, View convertView, ViewGroup parent) {
    	// A recycled row may have been built for a position with a different title state, so every
    	// branch below is driven by this value.
    	boolean hasTitle = this.hasTitleView(position);
    	
    	AbstractSlidingTitleListViewContainer.ASTLVLinearLayout layout;
    	if(convertView == null){
    		layout = new AbstractSlidingTitleListViewContainer.ASTLVLinearLayout(parent.getContext());
    		layout.setOrientation(LinearLayout.VERTICAL);
    		
    		View viewTitle = null;
    		if(hasTitle){
    			viewTitle = this.getTitleView(position, null, layout);
    			// The title is added before the content, so it sits at child index 0.
    			layout.addView(viewTitle, createLayoutParams());
    		}
			
			View viewNoTitle = this.getViewWithoutTitle(position, null, layout);
			layout.addView(viewNoTitle, createLayoutParams());
			
    		// The holder keeps a null titleView when the row has no title; the branches below rely
    		// on that.
    		layout.setTag(new ViewHolder(viewTitle, viewNoTitle));
    	}
    	else{
    		layout = (AbstractSlidingTitleListViewContainer.ASTLVLinearLayout) convertView;
    	
    		ViewHolder viewHolder = (ViewHolder) layout.getTag();
    		
    		//Level(s) of safety
    		if(viewHolder.titleView == null && layout.getChildCount() > 1){
    			layout.removeViewAt(0);
    		}
    		
    		
    		if(viewHolder.titleView != null && ! hasTitle){
    			//Remove title view
    			this.recycleTitleView(viewHolder.titleView);
    			layout.removeView(viewHolder.titleView);
    			viewHolder.titleView = null;
    		}
    		else{
    			if(viewHolder.titleView == null && hasTitle){
    				//Add new title view (recycled if one available, null otherwise)
    				viewHolder.titleView = this.getTitleView(position, this.recycledTitleViews.isEmpty() ? null : this.recycledTitleViews.remove(0), layout);
    				// Index 0 keeps the title above the content.
    				layout.addView(viewHolder.titleView, 0, createLayoutParams());
    			}
    			else if(hasTitle){
    				View previousTitleView = viewHolder.titleView;
    				
    				//Update title view
    				viewHolder.titleView = this.getTitleView(position, viewHolder.titleView, layout);
    				
    				// When getTitleView returns a different view, the old one is removed from the
    				// pool too, in case it was also there, and the new one goes back at index 0.
    				if(previousTitleView != viewHolder.titleView){
    					this.recycledTitleViews.remove(previousTitleView);
    					layout.removeView(previousTitleView);
    					layout.addView(viewHolder.titleView, 0, createLayoutParams());
    				}
    			}
    		}
    		
    		View previousViewNoTitle = viewHolder.contentView;
    		
    		//Update content
    		viewHolder.contentView = this.getViewWithoutTitle(position, viewHolder.contentView, layout);
    		
    		// If a new content view is returned, it replaces the old one at the end, below any
    		// title.
    		if(previousViewNoTitle != viewHolder.contentView){
    			layout.removeView(previousViewNoTitle);
    			layout.addView(viewHolder.contentView, createLayoutParams());
    		}
    	}
    	
    	return layout;
    }
    
    void recycleTitleView(View titleView){
    	this.recycledTitleViews.add(titleView);
    }

    void setSlidingTitleListViewContainer(
    		AbstractSlidingTitleListViewContainer slidingTitleListViewContainer){
    	this.slidingTitleListViewContainer = slidingTitleListViewContainer;
    }
    
    public static View getDefaultTitleView(Context context, View convertView, ViewGroup parent, int titleResId){
    	// -1 means no resource, giving an empty title.
    	String containerTitle = (titleResId == -1 ? "" : context.getString(titleResId));
		return getDefaultTitleView(context, convertView, parent, containerTitle);
    }
    
    public static View getDefaultTitleView(Context context, View convertView, ViewGroup parent, String title){
    	return getDefaultTitleViewHolder(context, convertView, parent, title).rootView;
    }
    
    public static DefaultTitleViewHolder getDefaultTitleViewHolder(Context context, View convertView, ViewGroup parent, String title){
    	if(convertView == null){
			convertView = AndroidUtils.getLayoutInflaterFromContext(context).inflate(R.layout.component_sliding_title_listview_default_title, parent, false);
    		// The holder is stored as the tag so a reused convertView skips findViewById.
    		convertView.setTag(new DefaultTitleViewHolder(convertView));
    	}
    	DefaultTitleViewHolder tag = (DefaultTitleViewHolder) convertView.getTag();

    	tag.titleTextView.setText(title);
    	
    	//Set view height (1 more than the Text View)
    	convertView.getLayoutParams().height = tag.titleTextView.getLayoutParams().height + 1;
    
    	return tag;
    }
    
    public static class DefaultTitleViewHolder{
    	
    	public final View rootView; 
    	public final TextView titleTextView;
    	
    	public DefaultTitleViewHolder(View rootView) {
			this.rootView = rootView;
			this.titleTextView = (TextView) rootView.findViewById(R.id.component_sliding_title_listview_default_title_textview);
		}
    }
}
