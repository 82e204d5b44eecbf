package com.dravizo.androidutils.view.uicomponents.vdrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Similar to the Android Support Navigation Drawer but from the bottom, for vertical windows
 */
public class VDrawer extends FrameLayout {
	
	/**
	 * At most this many recent move Y values are kept to judge the release direction.
	 */
	private static final int LATEST_MOVE_EVENTS_STACK_SIZE = 3;
	private static final int SWIPE_GESTURE_INIT_THRESHOLD_DIP = 16;

	private VDrawerEventFireer mFireer;

	private View topContainer;
	private FrameLayout mSubContainer;
	private View topSeparator;
	
	float mDockedHeight = 0;
	
	private OLLAListView mCurrentListView;
	private LinearLayout mCurrentListViewContainer;
	
	@Nullable
	private Float mInitialPressY = null;
	private List<Float> mLatestMoveEventsY = new ArrayList<Float>(VDrawer.LATEST_MOVE_EVENTS_STACK_SIZE);
	private ValueAnimator mValueAnimator;
	/**
	 * Extra offset applied on top of the docked or expanded position while dragging or animating;
	 * 0 means at rest.
	 */
	private float mCurrentDrawYOffset = 0;
	private boolean mAnimationInProgress = false;
	private float mSwipeGestureInitThreshold;
	private boolean mSwipeGestureInProgress = false;
	
	
	
	private boolean mOpen = false;
	
	
	@NonNull
	private ExpandedLimit mExpandedLimit = ExpandedLimit.EXPANDED_LIMIT_FULL;

	public VDrawer(@NonNull Context context) {
		super(context);
		this.init(null);
	}


	public VDrawer(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.init(attrs);
	}


	public VDrawer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init(attrs);
	}
	
	private ValueAnimator createValueAnimator(){
		ValueAnimator animator = new ValueAnimator();
		animator.setDuration(200);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The animator runs from the current offset down to 0, so each frame moves the
				// drawer toward its rest position.
				VDrawer.this.mCurrentDrawYOffset = ((Float) animation.getAnimatedValue());
				VDrawer.this.postInvalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				VDrawer.this.mAnimationInProgress = false;
				// Clears pressed highlights that touches left on list items during the slide.
				AndroidUtils.clearedPressedStateForViewTree(VDrawer.this.mCurrentListViewContainer);
				VDrawer.this.postInvalidate();
			}
		});
		animator.setRepeatCount(0);
		
		return animator;
	}
	
	private int getCurrentYOffset(){
		if(this.mOpen){
			// Top edge of the drawer in this view's coordinates; larger means more of it is hidden
			// below.
			return this.getMeasuredHeight() - this.getExpandedHeight();
		}
		return (int) (this.getMeasuredHeight() - this.mDockedHeight);
	}

	private int getExpandedHeight(){
		if((this.mExpandedLimit == ExpandedLimit.EXPANDED_LIMIT_FULL) || (this.mCurrentListViewContainer == null)){
			return this.getMeasuredHeight();
		}
		
		int expandedHeight = this.mCurrentListViewContainer.getMeasuredHeight() + this.topContainer.getMeasuredHeight();
		
		// Never shorter than the docked height, so a short list cannot make opening shrink the
		// drawer.
		return (int) Math.max(this.mDockedHeight, expandedHeight);
	}

	private void init(@Nullable AttributeSet attrs){
		this.mFireer = new VDrawerEventFireer();
		this.mValueAnimator = this.createValueAnimator();
		
		// A single pointer drives the drag; splitting would let a second finger reach children
		// mid-gesture.
		this.setMotionEventSplittingEnabled(false);
		
		// Needed so draw() runs and can translate the canvas.
		this.setWillNotDraw(false);
		
		this.mSwipeGestureInitThreshold = AndroidUtils.dipToPixels(this.getContext(), VDrawer.SWIPE_GESTURE_INIT_THRESHOLD_DIP);
		
		TypedArray arr = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.VDrawer, 0,0);
		try{
			this.mDockedHeight = arr.getDimension(R.styleable.VDrawer_vDrawerDockedHeight, this.mDockedHeight);
		}finally{
			arr.recycle();
		}
		
		AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_vdrawer, this);
		
		
		this.topContainer = this.findViewById(R.id.component_vdrawer_top_container);
		AndroidUtils.createDummyInterceptingClickListener(this.topContainer);
		
		this.topSeparator = this.findViewById(R.id.component_vdrawer_top_separator);
		
		this.mSubContainer = (FrameLayout) this.findViewById(R.id.component_vdrawer_sub_container);
	
	}
	
	
	/**
	 * Limits the drag so the drawer moves only between docked and expanded: when open only
	 * downward (negative), when closed only upward (positive).
	 */
	private void setDrawYOffsetWithSanityCheck(float newDrawYOffset){
		int min = 0;
		int max = 0;
		if(this.mOpen){
			min = (int) (this.mDockedHeight - this.getExpandedHeight());
		}else{
			max = (int) (this.getExpandedHeight() - this.mDockedHeight);
		}
		
		if(newDrawYOffset > max){
			this.mCurrentDrawYOffset = max;
		}else if(newDrawYOffset < min){
			this.mCurrentDrawYOffset = min;
		}else{		
			this.mCurrentDrawYOffset = newDrawYOffset;
		}
	}

	public void addVDrawerListener(@NonNull VDrawerListener listener){
		this.mFireer.addListener(listener);
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		if(this.mAnimationInProgress){
			return false;
		}
		
		// Touches above this line fall outside the visible drawer.
		float yOffset = this.getCurrentYOffset();
		
		//Check that the touch is on the drawer, if not, ignore the event
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			this.mInitialPressY = null;
			if(ev.getY() < yOffset){
				return false;
			}
		}
		
		//If a swipe gesture is in progress, the drawer follows the finger and the events are not passed to the children until it is done
		
		if(this.mSwipeGestureInProgress){
			if(this.mInitialPressY != null){
				
				float currentY = ev.getY();
				// Positive when the finger moved up since the press.
				float pushAmount = this.mInitialPressY - currentY;
				
				this.setDrawYOffsetWithSanityCheck(pushAmount);
				
				//If done, execute normal "on touch release" logic
				if(ev.getAction() == MotionEvent.ACTION_UP){
					this.mSwipeGestureInProgress = false;
					this.mInitialPressY = null;
					
					// Too few samples to judge: toggle the drawer.
					boolean shouldOpen = !this.mOpen; // too few move events recorded: toggle the drawer
					if(this.mLatestMoveEventsY.size() >= 2){
						shouldOpen = this.mOpen;
						// Sums the gaps from the oldest sample to each later one; positive means
						// the finger ended higher, i.e. moving up.
						float sentinel = this.mLatestMoveEventsY.remove(0);
						float totalDistance = 0;
						
						while(!this.mLatestMoveEventsY.isEmpty()){
							totalDistance += sentinel - this.mLatestMoveEventsY.remove(0); 
						}
						
						//If already open, and the latest moves pushed it down
						if(this.mOpen && totalDistance < 0){
							shouldOpen = false;
						}
						
						//If not open, and the latest moves pushed it up
						if(!this.mOpen && totalDistance > 0){
							shouldOpen = true;
						}
					}
					this.setDrawerOpen(shouldOpen);
				}else if(ev.getAction() == MotionEvent.ACTION_MOVE){
					//Update latest Y move queue
					if(this.mLatestMoveEventsY.size() >= LATEST_MOVE_EVENTS_STACK_SIZE){
						this.mLatestMoveEventsY.remove(0);
					}
					this.mLatestMoveEventsY.add(ev.getY());
					
				}else{
					// A cancel ends the swipe and returns the drawer to its rest position; other actions are dropped.
					if(ev.getAction() == MotionEvent.ACTION_CANCEL){
						this.mSwipeGestureInProgress = false;
						this.mInitialPressY = null;
						this.mLatestMoveEventsY.clear();
						this.setDrawerOpen(this.mOpen);
					}
					return false;
				}
				
				this.invalidate();
			}
			return false;
		}
		
		boolean shouldConsumeEvent = false;
		//If the drawer is closed -> handle the gesture
		if(!this.mOpen){
			shouldConsumeEvent = true;
		//The drawer is open and the list is scrolled -> handle the gesture only if it starts on the header
		}else if(this.mCurrentListView != null && ((this.mCurrentListView.getFirstVisiblePosition() != 0) || (this.mCurrentListView.getChildAt(0) == null) || (this.mCurrentListView.getChildAt(0).getTop() != 0))){
			int headerHeight = this.topContainer.getMeasuredHeight();
			
			// Also keeps the gesture if the press started on the header even after the finger
			// leaves it.
			if((ev.getY() < headerHeight) || ((this.mInitialPressY != null) && (this.mInitialPressY < headerHeight))){
				shouldConsumeEvent = true;
			}
		//The drawer is open and the list is at its top -> handle the gesture
		}else{
			shouldConsumeEvent = true;
		}
		
		if(shouldConsumeEvent){
			//ACTION_DOWN is still passed to the children so that they can be in charge of the touch action if no swipe gesture starts
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				this.mInitialPressY = ev.getY();
			}else if(ev.getAction() == MotionEvent.ACTION_UP){
				this.mInitialPressY = null;
			}else if(ev.getAction() == MotionEvent.ACTION_MOVE && this.mInitialPressY != null){
				float currentY = ev.getY();
				float pushAmount = this.mInitialPressY - currentY;
	
				//Only a stroke going up on a closed drawer or down on an open one can start the swipe gesture
				if((pushAmount > 0 && !this.mOpen) || (pushAmount < 0 && this.mOpen)){
					//Once the threshold is passed, the swipe gesture starts and the children stop receiving the events
					if(Math.abs(pushAmount) > this.mSwipeGestureInitThreshold){
						this.setDrawYOffsetWithSanityCheck(pushAmount);
						
						this.mSwipeGestureInProgress = true;
						// Container may be null if no adapter was set.
						if(this.mCurrentListViewContainer != null){
							AndroidUtils.clearedPressedStateForViewTree(this.mCurrentListViewContainer);
							this.mCurrentListViewContainer.postInvalidate();
						}
					}
					// Strokes in the opening or closing direction are withheld from children, even
					// below the threshold.
					return false;
				}
			}
		}
		
		
		//When drawing, we modify the canvas so that everything shift-up or shift-down (depend on mOpen variable) -> need to translate the event to match the top window border
		ev.setLocation(ev.getX(), ev.getY()-yOffset);
		// Coordinates are shifted to match the translated drawing from draw().
		return super.dispatchTouchEvent(ev);
	}

	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		// Rest position minus the live drag or animation offset, e.g. closed with 800 px measured,
		// 100 docked and a 50 px drag upward gives 700 - 50 = 650.
		float translation = this.getCurrentYOffset() - this.mCurrentDrawYOffset;
		canvas.translate(0, translation);
		super.draw(canvas);
		canvas.restore();
	}
	
	
	public boolean isDrawerOpen(){
		return this.mOpen;
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(this.mAnimationInProgress){
			return false;
		}
		//It is possible to start scrolling outside of the layout; in that case do not intercept the event
		if(ev.getY() < 0){
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public void removeDrawerListener(@NonNull VDrawerListener listener){
		this.mFireer.removeListener(listener);
	}
	
	
	public void setDrawerOpen(boolean open){
		this.setDrawerOpen(open, true);
	}
	
	public void setDrawerOpen(boolean open, boolean animate){
		Boolean fireEvent = null;
		// Distance between closed and open positions.
		float modifier = this.getExpandedHeight() - this.mDockedHeight;

		if(this.mOpen != open){
			this.mOpen = open;
			if(open){
				// Adjusting the offset by the full travel keeps the drawer visually where it was,
				// so the animation starts from the current spot instead of jumping.
				this.mCurrentDrawYOffset -= modifier;
			}else{
				this.mCurrentDrawYOffset += modifier;
				this.smoothScrollListToTop();
			}
			fireEvent = open;
		}
		
		if(animate){
			// Cancel first so the new run starts from the current offset; the end listener still
			// clears the flag, which is set again just below.
			if(this.mAnimationInProgress){
				this.mValueAnimator.cancel();
			}
			
			this.mAnimationInProgress = true;
			// The offset runs from its current value back to 0.
			this.mValueAnimator.setFloatValues(this.mCurrentDrawYOffset, 0);
			this.mValueAnimator.start();
		}else{
			if(this.mAnimationInProgress){
				this.mValueAnimator.cancel();
			}
			this.mCurrentDrawYOffset = 0;
		}
		
		this.invalidate();
		
		// Listeners are told only when the state actually changed.
		if(fireEvent != null){
			if(fireEvent){
				this.mFireer.drawerOpened();
			}else{
				this.mFireer.drawerClosed();
			}
		}
	}
	
	/**
	 * @param dockedHeight the height of the drawer when closed, in pixels (vDrawerDockedHeight attribute)
	 */
	public void setDockedHeight(float dockedHeight){
		this.mDockedHeight = dockedHeight;
		this.invalidate();
	}
	
	public void setTopSeparatorLineVisible(boolean visible){
		this.topSeparator.setVisibility(visible ? VISIBLE : GONE);
	}
	
	/**
	 * Smoothly scroll to the first list item
	 */
	public void smoothScrollListToTop(){
		if(this.mCurrentListView == null){
			return;
		}
		this.mCurrentListView.post(new Runnable() {
			
			@Override
			public void run() {
				// Posted so the scroll runs after the list view has been laid out.
				VDrawer.this.mCurrentListView.smoothScrollToPositionFromTop(0, 0);
			}
		});
	}
	
	/**
	 * Transition to a new list adapter with a selected animation
	 * @param headerView
	 * @param listAdapter
	 */
	public void switchListAdapter(@Nullable View headerView, @Nullable ListAdapter listAdapter, @NonNull ExpandedLimit expandedLimit, @NonNull AnimationType animationType){
		
		//Save data member in local variable to avoid alteration uppon access
		this.mExpandedLimit = expandedLimit;
		// Kept for the end-of-animation cleanup, since the field is replaced below.
		final ViewGroup oldListContainer = this.mCurrentListViewContainer;
		if(this.mCurrentListView != null){
			this.mCurrentListView.setVerticalScrollBarEnabled(false);
		}
		
		this.mCurrentListView = new OLLAListView(this.getContext());
		this.mCurrentListView.addOnScrollListenerHidingSoftKeyboard(this);
    	this.mCurrentListView.setDivider(null);
    	this.mCurrentListView.setDividerHeight(0);
		this.mCurrentListView.setAdapter(listAdapter);
		
		

    	
    	if(oldListContainer != null){
    		// Stops a previous switch animation on the old container before it is animated out.
    		oldListContainer.clearAnimation();
    	}
    	this.mCurrentListViewContainer = new LinearLayout(this.getContext());
    	this.mCurrentListViewContainer.setOrientation(LinearLayout.VERTICAL);
			
		if(headerView != null){
			// A view can have only one parent, so it is detached first.
			if(headerView.getParent() != null){
				((ViewGroup)headerView.getParent()).removeView(headerView);
			}
			this.mCurrentListViewContainer.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		// In wrap mode the list and container take their content height, which getExpandedHeight
		// uses as the open height.
		int listViewHeight = (expandedLimit == ExpandedLimit.EXPANDED_LIMIT_FULL) ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		this.mCurrentListViewContainer.addView(this.mCurrentListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, listViewHeight));
		this.mSubContainer.addView(this.mCurrentListViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, listViewHeight));
		
		final Runnable onAnimationEndRunnable = new Runnable(){
			@Override
			public void run() {
				if(oldListContainer == null){
					return;
				}
				oldListContainer.removeAllViews();
				VDrawer.this.mSubContainer.removeView(oldListContainer);
			}
		};
		
		//Create animation
		Animation oldListAnimation = null;
		Animation newListAnimation = null;
		if(animationType == AnimationType.ANIMATION_FADE){
			oldListAnimation = new AlphaAnimation(1, 0);
			newListAnimation = new AlphaAnimation(0, 1);
		}else if(animationType == AnimationType.ANIMATION_SLIDE_LEFT){
			int translateX = this.getMeasuredWidth();
			oldListAnimation = new TranslateAnimation(0, -translateX, 0, 0);
			newListAnimation = new TranslateAnimation(translateX, 0, 0, 0);
		} else if(animationType == AnimationType.ANIMATION_SLIDE_RIGHT){
			int translateX = this.getMeasuredWidth();
			oldListAnimation = new TranslateAnimation(0, translateX, 0, 0);
			newListAnimation = new TranslateAnimation(-translateX, 0, 0, 0);
		}
		
		//Set up the animation
		if(newListAnimation == null){
			// With no animation the old list is removed immediately.
			onAnimationEndRunnable.run();
		}else{
			newListAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// The old container is removed only when the new one finishes, so both are
					// present during the transition.
					onAnimationEndRunnable.run();
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationStart(Animation animation) {}
			});
			newListAnimation.setDuration(300);
			this.mCurrentListViewContainer.startAnimation(newListAnimation);
		}
		
		if(oldListAnimation != null && oldListContainer != null){
			oldListAnimation.setDuration(300);
			oldListContainer.startAnimation(oldListAnimation);
		}
	}
	
	public void switchListAdapter(@Nullable ListAdapter listAdapter, @NonNull ExpandedLimit expandedLimit, @NonNull AnimationType animationType){
		this.switchListAdapter(null, listAdapter, expandedLimit, animationType);
	}
	
	
    public static enum ExpandedLimit {
    	EXPANDED_LIMIT_FULL,
    	EXPANDED_LIMIT_WRAP_CONTENT;
    }
    
    public static enum AnimationType {
    	ANIMATION_NONE,
    	ANIMATION_FADE,
    	ANIMATION_SLIDE_LEFT,
    	ANIMATION_SLIDE_RIGHT;
    }
	
}
