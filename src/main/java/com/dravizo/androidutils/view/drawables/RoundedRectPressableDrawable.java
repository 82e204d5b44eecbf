/*
 * Picks the fill color for the parent's rounded-rectangle drawing from the current state: the
 * pressed color while the state holds state_pressed, otherwise the base color, and requests a
 * redraw on every state change.
 */
package com.dravizo.androidutils.view.drawables;

import android.content.Context;

/**
 * RoundedRectPressableDrawable
 */
public class RoundedRectPressableDrawable extends RoundedRectDrawable {

    private final int pressedColor;

    public RoundedRectPressableDrawable(Context context, int color, int pressedColor) {
        super(context, color);
        this.pressedColor = pressedColor;
    }

    @Override
    protected int getPaintColor() {

        boolean stateContainsPressed = false;

        // The loop breaks at the first state_pressed entry, so a later entry cannot clear the
        // flag; an empty state array gives mColor.
        for (int state : getState()) {
            if (state == android.R.attr.state_pressed) {
                stateContainsPressed = true;
            }
            else {
                stateContainsPressed = false;
            }
            if (stateContainsPressed) {
                break;
            }
        }

        return stateContainsPressed ? this.pressedColor : mColor;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Invalidating makes draw run again and pick the color for the new state.
        invalidateSelf();
        return super.onStateChange(state);
    }
}
