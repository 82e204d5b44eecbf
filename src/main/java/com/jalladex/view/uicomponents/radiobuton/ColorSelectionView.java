/*
 * Shows a vertical list of radio buttons, one per color, built at construction from two parallel
 * resource arrays of color and name ids, each tinted with its color and labelled with its name.
 * Each button's listener writes its position to selectedIndex, and getSelectedColor maps that
 * position back to a color. setSelectedColor checks a given color, appending a default-named
 * button if it is not listed. suppressCallbacks keeps setup and that call from recording an
 * analytics event.
 */
package com.jalladex.view.uicomponents.radiobuton;

import app.core.ui.ViewUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.controller.service.analytics.OLLAAppAction;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectionView extends RadioGroup {

    /**
     * These are parallel lists: position i holds a button and the value passed for it as
     * colorResID. That same i is captured by the button's listener, so entries are only ever
     * appended together through addColorButton.
     */
    private List<AppCompatRadioButton> buttons;
    private List<Integer> colorIds;
    private boolean suppressCallbacks = false;
    /**
     * -1 until a button becomes checked; only the listeners set it, and nothing resets it to -1.
     */
    private int selectedIndex = -1;

    public ColorSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    private void addColorButton(final int index, int colorResID, String colorName) {
        AppCompatRadioButton button = new AppCompatRadioButton(getContext());
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    selectedIndex = index;
                    if(!suppressCallbacks) {
                        AnalyticsHandler.recordNewAppEvent(ColorSelectionView.this, OLLAAppAction.COLOR_SELECTION);
                    }
                }
            }
        });
        ViewUtils.setRadioButtonTint(button, colorResID, colorResID);
        button.setText(colorName);
        int height = getResources().getDimensionPixelSize(R.dimen.default_square_button_size);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        buttonParams.leftMargin = buttonParams.rightMargin =ViewUtils.dpToPx(getContext(), 16f);

        buttons.add(button);
        colorIds.add(colorResID);
        addView(button, buttonParams);
    }

    private void initColors() {
        suppressCallbacks = true;
        setOrientation(LinearLayout.VERTICAL);

        TypedArray colorGreenResIDs = getResources().obtainTypedArray(R.array.selectable_colors_ids);
        TypedArray colorGreenNames = getResources().obtainTypedArray(R.array.selectable_colors_names);

        buttons = new ArrayList<>();
        colorIds = new ArrayList<>();

        // Both arrays are read by the same index, and adding stops at the first entry whose color
        // or name lookup gives -1.
        for (int i = 0; i < colorGreenResIDs.length(); i++) {
            int colorID = colorGreenResIDs.getResourceId(i,-1);
            int nameResID = colorGreenNames.getResourceId(i,-1);
            if(colorID == -1 || nameResID == -1) {
                return;
            }

            // The stored value is what ViewUtils.getColor returns, which is what setSelectedColor
            // later compares against.
            addColorButton(i,ViewUtils.getColor(getContext(), colorID), getContext().getString(nameResID));
        }
        colorGreenResIDs.recycle();
        colorGreenNames.recycle();
        suppressCallbacks = false;
    }

    public void setSelectedColor(int color) {
        suppressCallbacks = true;
        int foundIndex = colorIds.indexOf(color);
        // An unlisted color gets a new button at the end; with five preset colors it becomes index
        // 5, matching its position in both lists. A color listed twice matches its first button.
        if(foundIndex == -1) {
            foundIndex = buttons.size();
            addColorButton(foundIndex, color, getContext().getString(R.string.color_default));
        }

        buttons.get(foundIndex).setChecked(true);
        suppressCallbacks = false;
    }

    public void selectIndex(int ind) {
        if (buttons != null) {
            if (ind >= 0 && ind <= buttons.size() - 1) {
                // suppressCallbacks stays false here, so a selection change records an analytics
                // event; out-of-range indexes are ignored.
                buttons.get(ind).setChecked(true);
            }


        }
    }

    public int getCurrentSelection() {
        return selectedIndex;
    }

    @Nullable
    public Integer getSelectedColor() {
        if (selectedIndex == -1) {
            return null;
        } else {
            return colorIds.get(selectedIndex);
        }
    }
}
