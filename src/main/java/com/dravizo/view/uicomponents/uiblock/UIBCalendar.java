/*
 * A plain text block with its own calendar layout. Text handling comes from AbstractUIBText, and
 * this class supplies only the layout and the text view id.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dravizo.R;

public class UIBCalendar extends AbstractUIBText<UIBCalendar.Params> {

    UIBCalendar(@NonNull Context _context) {
        super(_context);
    }

    @Override
    protected int getContentTextViewId() {
        return R.id.component_ui_block_calendar_textview;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_calendar;
    }

    public static final class Params extends AbstractUIBText.Params<UIBCalendar> {

        public Params(@NonNull Context _context) {
            super(_context);
        }
    }
}
