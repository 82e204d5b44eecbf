package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A view scrolled both horizontally and vertically by touch, with flings, over a content of the
 * size given by the subclass (which draws it). Scroll states: 0 idle, 1 touch scroll, 2 fling.
 */
public abstract class BiDirectionScrollView extends FrameLayout {

	/**
	 * Told when the scroll state changes (0 idle, 1 touch scroll, 2 fling)
	 */
	public interface OnScrollListener {
		void onScrollStateChanged(int scrollState);
	}

	/**
	 * The same listener, under the name some pages use
	 */
	public interface OnScrollStateListener extends OnScrollListener {
	}

	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_TOUCH_SCROLL = 1;
	private static final int SCROLL_STATE_FLING = 2;

	private final OverScroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	@Nullable private VelocityTracker velocityTracker = null;
	private float lastTouchX;
	private float lastTouchY;
	private boolean dragging = false;
	// set by breakCurrentScrollGestureUntilNextPress, cleared by the next press
	private boolean gestureBroken = false;

	private int scrollState = SCROLL_STATE_IDLE;
	@Nullable private OnScrollListener onScrollListener = null;

	public BiDirectionScrollView(Context context) {
		super(context);

		this.scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		this.touchSlop = configuration.getScaledTouchSlop();
		this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * @return the height of the whole content, in pixels
	 */
	protected abstract int getScrollableHeight();

	/**
	 * @return the width of the whole content, in pixels
	 */
	protected abstract int getScrollableWidth();

	private int getMaxScrollX() {
		return Math.max(0, this.getScrollableWidth() - this.getWidth());
	}

	private int getMaxScrollY() {
		return Math.max(0, this.getScrollableHeight() - this.getHeight());
	}

	private void setScrollState(int scrollState) {
		if (this.scrollState == scrollState) {
			return;
		}
		this.scrollState = scrollState;
		if (this.onScrollListener != null) {
			this.onScrollListener.onScrollStateChanged(scrollState);
		}
	}

	public void setOnScrollListener(@Nullable OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * Scrolls to the given position, kept within the content
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, this.getMaxScrollX())), Math.max(0, Math.min(y, this.getMaxScrollY())));
	}

	/**
	 * Stops the current fling, if any
	 */
	public void abortScrolling() {
		this.scroller.abortAnimation();
		this.setScrollState(SCROLL_STATE_IDLE);
	}

	/**
	 * Ends the current scroll gesture: the finger moves are ignored until the next press
	 */
	public void breakCurrentScrollGestureUntilNextPress() {
		this.gestureBroken = true;
		this.dragging = false;
		this.abortScrolling();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				this.gestureBroken = false;
				this.dragging = false;
				// a press stops a fling
				if (!this.scroller.isFinished()) {
					this.abortScrolling();
				}
				this.lastTouchX = ev.getX();
				this.lastTouchY = ev.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				if (this.gestureBroken) {
					break;
				}
				float dx = this.lastTouchX - ev.getX();
				float dy = this.lastTouchY - ev.getY();
				if (!this.dragging && (Math.abs(dx) > this.touchSlop || Math.abs(dy) > this.touchSlop)) {
					this.dragging = true;
					this.setScrollState(SCROLL_STATE_TOUCH_SCROLL);
				}
				if (this.dragging) {
					this.scrollTo(this.getScrollX() + (int) dx, this.getScrollY() + (int) dy);
					this.lastTouchX = ev.getX();
					this.lastTouchY = ev.getY();
				}
				break;

			case MotionEvent.ACTION_UP:
				if (this.dragging && !this.gestureBroken) {
					this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
					int velocityX = (int) -this.velocityTracker.getXVelocity();
					int velocityY = (int) -this.velocityTracker.getYVelocity();
					if (Math.abs(velocityX) > this.minFlingVelocity || Math.abs(velocityY) > this.minFlingVelocity) {
						this.scroller.fling(this.getScrollX(), this.getScrollY(), velocityX, velocityY, 0, this.getMaxScrollX(), 0, this.getMaxScrollY());
						this.setScrollState(SCROLL_STATE_FLING);
						this.postInvalidateOnAnimation();
					}
					else {
						this.setScrollState(SCROLL_STATE_IDLE);
					}
				}
				this.dragging = false;
				this.velocityTracker.recycle();
				this.velocityTracker = null;
				break;

			case MotionEvent.ACTION_CANCEL:
				this.dragging = false;
				if (this.scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					this.setScrollState(SCROLL_STATE_IDLE);
				}
				this.velocityTracker.recycle();
				this.velocityTracker = null;
				break;

			default:
				break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (this.scroller.computeScrollOffset()) {
			this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
			this.postInvalidateOnAnimation();
		}
		else if (this.scrollState == SCROLL_STATE_FLING) {
			this.setScrollState(SCROLL_STATE_IDLE);
		}
	}
}
