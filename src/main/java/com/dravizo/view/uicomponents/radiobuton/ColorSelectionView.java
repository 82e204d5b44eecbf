/*
 * Builds a vertical radio group with one colored, labelled button per entry in two parallel
 * resource arrays, and tracks the checked button's index. buttons and colors are parallel lists,
 * indexed like the children and currentSelection. selectColor adds a button labelled with the
 * default name for a color that has none yet.
 */
package com.dravizo.view.uicomponents.radiobuton;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectionView extends RadioGroup {

    public ColorSelectionView(Context context) {
        super(context);
        this.init();
    }

    public ColorSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private List<AppCompatRadioButton> buttons;
    private List<Integer> colors;

    private void addColorButton(int index, int color, String colorName) {

        AppCompatRadioButton colorButton = new AppCompatRadioButton(this.getContext());

        // Only a check updates currentSelection. The RadioGroup unchecks the other button, and
        // that button's listener ignores the uncheck.
        colorButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ColorSelectionView.this.currentSelection = index;
                }
            }
        });

        AndroidUtils.setAppCompatRadioButtonColors(colorButton, color, color);
        colorButton.setText(colorName);

        //Set the size and margin of the button
        int defaultButtonHeight = this.getResources().getDimensionPixelSize(R.dimen.default_square_button_size);
        // Full width, fixed square-button height, with 16dp margins on both sides.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, defaultButtonHeight);

        //Equivalent size to 16dp
        layoutParams.leftMargin = (int)AndroidUtils.dipToPixels(this.getContext(), 16);
        layoutParams.rightMargin = layoutParams.leftMargin;

        //Keep track of the button and its color
        this.buttons.add(colorButton);
        this.colors.add(color);

        this.addView(colorButton, layoutParams);
    }

    /**
     * -1 until a button is first checked.
     */
    private int currentSelection = -1;

    public int getCurrentSelection() {
        return this.currentSelection;
    }

    /**
     * Null while nothing is selected, otherwise the color stored at the checked button's index.
     */
    @Nullable
    public Integer getSelectedColor() {
        if (this.currentSelection == -1) {
            return null;
        }
        return this.colors.get(this.currentSelection);
    }

    private void init() {

        //Make the layout vertical
        this.setOrientation(LinearLayout.VERTICAL);

        //Get the resources in the xml
        TypedArray colorsIds = this.getResources().obtainTypedArray(R.array.selectable_colors_ids);
        TypedArray colorNames = this.getResources().obtainTypedArray(R.array.selectable_colors_names);
        int len = colorsIds.length();

        this.buttons = new ArrayList<>();
        this.colors = new ArrayList<>();

        //Loop through values
        for (int i = 0; i < len; ++i) {

            int colorId = colorsIds.getResourceId(i, -1);
            int colorNameId = colorNames.getResourceId(i, -1);

            // A missing id stops the loop, and the buttons added so far stay.
            if (colorId == -1 || colorNameId == -1) {
                //The arrays are malformed, stop initializing anything
                return;
            }

            this.addColorButton(i, AndroidUtils.getColor(this.getContext(), colorId), this.getContext().getString(colorNameId));
        }

        //Recycle the arrays
        colorsIds.recycle();
        colorNames.recycle();
    }

    /**
     * Example: with colors [red, blue], selectColor(green) appends a third button at index 2 and
     * checks it, so currentSelection becomes 2.
     */
    public void selectColor(int color){
        int index = this.colors.indexOf(color);
        if(index == -1){
            index = this.buttons.size();
            this.addColorButton(index, color, this.getContext().getString(R.string.color_default));
        }
        this.buttons.get(index).setChecked(true);
    }

    /**
     * Null buttons and out-of-range indices are ignored silently.
     */
    public void selectIndex(int index){
        if(this.buttons != null && index >= 0 && index <= this.buttons.size() - 1){
            this.buttons.get(index).setChecked(true);
        }
    }

}
