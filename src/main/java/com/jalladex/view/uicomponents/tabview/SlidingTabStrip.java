/*
 * Draws, below a row of tab views, a selection bar that slides and blends color toward the next
 * tab as setScrollPosition reports progress, plus a vertical divider after every tab except the
 * last. Colors come from a custom TabColorizer when one is set, otherwise from the built-in
 * SimpleTabColorizer, which cycles through color arrays; setting indicator or divider colors drops
 * the custom colorizer.
 */
package com.jalladex.view.uicomponents.tabview;

import app.core.ui.theme.ThemeUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;

/** Row of tabs that draws the selection indicator and the dividers. */
class SlidingTabStrip extends LinearLayout {
  /**
   * Fraction of the strip height a divider spans, clamped to 0..1 in onDraw; 0.5 on a 48 px strip
   * gives 24 px.
   */
  private final float dividerHeightRatio;
  private final Paint dividerPaint;

  final Paint selectorPaint;
  private final int selectorWidth;

  private final SimpleTabColorizer defaultColorizer;

  private SlidingTabLayout.TabColorizer customTabColorizer;

  /**
   * Set by setScrollPosition; onDraw reads positionOffset as how far the bar has moved toward
   * selectedPosition + 1.
   */
  int selectedPosition;
  float positionOffset;

  SlidingTabStrip(Context context) {
    this(context, null);
  }

  private SlidingTabStrip(Context context, AttributeSet attrs) {
    super(context, attrs);
    // LinearLayout skips onDraw by default, and the bar and dividers are drawn there.
    setWillNotDraw(false);

    final float density = getResources().getDisplayMetrics().density;

    final int appcolor = ThemeUtils.getAccentColor(context);
    defaultColorizer = new SimpleTabColorizer();
    defaultColorizer.setIndicatorColors(Color.WHITE);
    // Default dividers use the accent color at alpha 32 out of 255.
    defaultColorizer.setDividerColors(withAlpha(appcolor, (byte) 32));

    this.selectorWidth = context.getResources().getDimensionPixelSize(R.dimen.tab_selection_line_width);
    selectorPaint = new Paint();
    selectorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

    dividerHeightRatio = 0.5f;
    dividerPaint = new Paint();
    dividerPaint.setStrokeWidth((int) (1.0f * density));
  }

  /**
   * Weights each channel by ratio for color1 and drops alpha; ratio 0.25 for red (255,0,0) against
   * blue (0,0,255) gives (63,0,191).
   */
  private static int blendColors(int color1, int color2, float ratio) {
    final float inverseRatio = 1f - ratio;
    final float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
    final float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
    final float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
    return Color.rgb((int) r, (int) g, (int) b); 
  }

  private static int withAlpha(int color, byte alpha) {
    return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
  }

  void setScrollPosition(int onPosition, float withOffset) {
    selectedPosition = onPosition;
    positionOffset = withOffset;
    invalidate();
    // Tabs are invalidated too so they redraw for the new selection.
    for (int i=0; i < getChildCount(); i++) {
      View tab = getChildAt(i);
      tab.invalidate();
    }
  }

  void setTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
    this.customTabColorizer = customTabColorizer;
    invalidate();
  }

  void setDividerColors(int... colors) {
    customTabColorizer = null;
    defaultColorizer.setDividerColors(colors);
    invalidate();
  }

  void setIndicatorColors(int... colors) {
    customTabColorizer = null;
    defaultColorizer.setIndicatorColors(colors);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    final int height = getHeight();
    final int childCount = getChildCount();
    final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f) * height);
    final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null ? customTabColorizer : defaultColorizer;

    // Selection indicator, moved towards the next tab while scrolling
    if (childCount > 0) {
      View selectedTitle = getChildAt(selectedPosition);
      int left = selectedTitle.getLeft();
      int right = selectedTitle.getRight();
      int selColor = tabColorizer.getIndicatorColor(selectedPosition);

      // The bar's edges are interpolated toward the next tab: at offset 0.5 between tabs spanning
      // 0..100 and 100..220, it covers 50..160. Colors are blended only when the two tabs differ.
      if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
        selColor = tabColorizer.getIndicatorColor(selectedPosition + 1);

        if (selColor != tabColorizer.getIndicatorColor(selectedPosition)) {
          selColor = blendColors(selColor, tabColorizer.getIndicatorColor(selectedPosition), positionOffset);
        }

        final View nextTitle = getChildAt(selectedPosition + 1);
        left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset) * left);
        right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset) * right);
      }

      selectorPaint.setColor(selColor);

      // The bar is selectorWidth tall and ends 2 px above the bottom edge.
      canvas.drawRect(left, height - selectorWidth-2, right, height-2, selectorPaint);
    }

    // Draw the dividers between tabs.
    final int separatorTop = (height - dividerHeightPx) / 2;
    for (int i = 0; i < childCount - 1; i++) {
      View child = getChildAt(i);
      dividerPaint.setColor(tabColorizer.getDividerColor(i));
      canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, dividerPaint);
    }
  }

  private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
    private int[] indicatorColors;
    private int[] dividerColors;

    @Override
    public final int getIndicatorColor(int position) {
      // The modulo cycles through the colors; with two colors, position 3 uses index 1.
      return indicatorColors[position % indicatorColors.length];
    }

    @Override
    public final int getDividerColor(int position) {
      return dividerColors[position % dividerColors.length];
    }

    void setIndicatorColors(int... colors) {
      indicatorColors = colors;
    }

    void setDividerColors(int... colors) {
      dividerColors = colors;
    }
  }

  /**
   * tabTextColor serves as indicator color, divider color and the text color of each tab title
   * found by id. A title background of type OLLRFBGDrawable gets selectedTabTintColor as its
   * ripple color.
   */
  public void applyTabColors(final int tabTextColor, final int selectedTabTintColor) {

    setTabColorizer(new SlidingTabLayout.TabColorizer() {
      @Override
      public int getIndicatorColor(int position) {
        return tabTextColor;
      }

      @Override
      public int getDividerColor(int position) {
        return tabTextColor;
      }
    });

    for(int i = 0; i < getChildCount(); i++) {
      View mTitleView = getChildAt(i).findViewById(R.id.component_tab_underlined_layout_title); 
      if (mTitleView instanceof TextView) {
        ((TextView)mTitleView).setTextColor(tabTextColor);
        Drawable background = mTitleView.getBackground();
        if (background instanceof OLLRFBGDrawable) {
          OLLRFBGDrawable mButtonMask = (OLLRFBGDrawable) background;
          mButtonMask.setRippleColor(selectedTabTintColor);
        }
      }
    }
  }
}
