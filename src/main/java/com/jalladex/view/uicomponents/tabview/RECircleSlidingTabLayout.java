/*
 * Turns the sliding tab strip into a row of page dots. Each tab is a bare fixed-size view, and the
 * strip draws a filled circle in the unselected color at the center of each tab. It then draws a
 * ring in the selected color on the current and next tab, with a thickness that follows the scroll
 * offset, so the highlight flows between dots while paging. Colors come from the two setters,
 * which do not trigger a redraw themselves.
 */
package com.jalladex.view.uicomponents.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.oohlalamobiledsu.R;

public class RECircleSlidingTabLayout extends SlidingTabLayout {

    private int selectedColor;
    private int unselectedColor;

    public RECircleSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SlidingTabStrip createIndicator(final Context context) {
        final float circlesDiameter = getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_circles_diameter);
        return new SlidingTabStrip(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                int childCount = getChildCount();

                if (childCount <= 0) {
                    return;
                }

                float halfHeight = getHeight() / 2f;


                // The paint is shared, so its color and style are set again on each pass before
                // drawing.
                selectorPaint.setColor(unselectedColor);
                selectorPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    float leftX = child.getLeft();
                    float rightX = child.getRight();
                    float circleCenter = leftX + (rightX - leftX)/2;

                    canvas.drawCircle(circleCenter, halfHeight, circlesDiameter/2f, selectorPaint);
                }

                selectorPaint.setColor(selectedColor);

                selectorPaint.setStyle(Paint.Style.STROKE);

                // The ring thickness is split by positionOffset: the current dot gets 1 - offset
                // and the next dot gets offset.
                drawIndicatorCircle(canvas, selectorPaint, selectedPosition, 1-positionOffset);

                drawIndicatorCircle(canvas, selectorPaint, selectedPosition+1, 0+positionOffset);


            }



            private void drawIndicatorCircle(Canvas canvas, Paint indicatorPaint, int position, float widthFactor) {
                // A zero stroke width would draw a hairline instead of nothing.
                if (widthFactor == 0) {
                    return;
                }

                int childCount = getChildCount();
                if (position < 0 || position >= childCount) {
                    return;
                }

                float halfHeight = getHeight() / 2f;

                View child = getChildAt(position);
                float leftX = child.getLeft();
                float rightX = child.getRight();
                float circleCenter = leftX + (rightX - leftX)/2;

                // The stroke is widthFactor times the radius, and the ring radius shrinks by half
                // the stroke to keep the outer edge on the dot's edge. With diameter 20 and factor
                // 0.75, a 7.5 stroke at radius 6.25 covers 2.5 to 10, and factor 1 fills the whole
                // dot.
                float centralStroke = widthFactor * circlesDiameter /2;

                indicatorPaint.setStrokeWidth(centralStroke);
                canvas.drawCircle(circleCenter, halfHeight, circlesDiameter /2f - centralStroke /2f, indicatorPaint);
            }
        };
    }


    @Override
    View createTabView(PagerAdapter adapter, OnClickListener tabClickListener, int position) {
        final int height = getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_height);
        final int circlesDiameter = getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_circles_diameter);
        final int circlesPadding = getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_circles_padding);

        View retV = new View(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

                // Measure specs are ignored: every tab is one dot diameter plus padding wide and
                // the fixed tab height tall.
                setMeasuredDimension(circlesDiameter + circlesPadding, height);
            }
        };
        retV.setOnClickListener(tabClickListener);
        return retV;
    }


    public void setSelectorSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setSelectorUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
    }
}
