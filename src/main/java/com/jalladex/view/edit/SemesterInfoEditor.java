/*
 * Fills an edit form for a user calendar: a name field, linked start and end date pickers, and a
 * color choice. Values come from the given calendar or, for a new or ongoing one, from the current
 * semester. Calendars with a -1 bound, or read-only ones, get the name and dates disabled, and
 * read-only ones also have the color choice hidden. The getters read the current values back from
 * the views.
 */
package com.jalladex.view.edit;

import app.action.MainController;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;
import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.view.dateselector.DatePickerLinker;
import com.jalladex.view.dateselector.EndDateSelector;
import com.jalladex.view.dateselector.StartDateSelector;
import com.jalladex.view.uicomponents.radiobuton.ColorSelectionView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SemesterInfoEditor {

    private final ColorSelectionView colorSelection;
    public final EditText      nameEditText;
    private final StartDateSelector startDatePicker;
    private final EndDateSelector  endDatePicker;

    public SemesterInfoEditor(final MainController host, @Nullable final UserCalendar userCalendar, final View rootView) {
        nameEditText = rootView.findViewById(R.id.component_semester_info_edition_name_edittext);

        final GregorianCalendar startDateCal;
        final GregorianCalendar endDateCal;
        // For a new or ongoing calendar the end is one year after the current semester's start;
        // for example, day 5 of month 8 in year Y gives day 5 of month 8 in year Y+1.
        if (userCalendar == null || userCalendar.isOnGoing()) {
            startDateCal = host.getWallController().getCalendarController().getCurrentSemester().getStartCalendar();
            endDateCal   = new GregorianCalendar(startDateCal.get(Calendar.YEAR) + 1, startDateCal.get(Calendar.MONTH), startDateCal.get(Calendar.DAY_OF_MONTH));
        }
        else {
            // Otherwise both bounds come from the calendar's stored millisecond values.
            startDateCal = new GregorianCalendar();
            startDateCal.setTimeInMillis(userCalendar.getActiveFromValueMillis());

            endDateCal = new GregorianCalendar();
            endDateCal.setTimeInMillis(userCalendar.getActiveUntilValueMillis());
        }
        if (userCalendar != null) {
            ViewUtils.setEditTextContent(nameEditText, userCalendar.name);
        }

        // A -1 bound sets these flags; each switches its picker's mode argument from 1 to 3 and,
        // below, disables editing.
        final boolean isCurrentSemesterForNull = userCalendar != null && userCalendar.active_from == -1L;
        final boolean isCurrentSemesterForEdit = userCalendar != null && userCalendar.active_until == -1L;
        startDatePicker = new StartDateSelector(host.getActivity(), startDateCal, rootView, isCurrentSemesterForNull ? 3 : 1) {
            @Override
            protected int getTitleResId() {
                return R.string.start_date;
            }
        };
        endDatePicker   = new EndDateSelector(host.getActivity(), endDateCal, rootView, isCurrentSemesterForEdit ? 3 : 1) {
            @Override
            protected int getTitleResId() {
                return R.string.end_date;
            }
        };
        // 365 days in milliseconds
        new DatePickerLinker(startDatePicker, endDatePicker, 31536000000L);

        final boolean isReadOnly = userCalendar != null && UserCalendar.isReadOnlyCalendar(userCalendar);
        // Either flag or a read-only calendar locks all three inputs together.
        if (isCurrentSemesterForNull || isCurrentSemesterForEdit || isReadOnly) {
            nameEditText.setEnabled(false);
            startDatePicker.setEnabled(false);
            endDatePicker.setEnabled(false);
        }
        final View colorSelectionCont = rootView.findViewById(R.id.subpage_edit_semester_semester_color_selection_container);
        colorSelection = rootView.findViewById(R.id.subpage_edit_semester_semester_color_selection_radio);
        // New calendars start on the first color; editable existing ones show their stored color,
        // with the theme's main color as the default for parsing.
        if (userCalendar == null) {
            colorSelectionCont.setVisibility(View.VISIBLE);
            colorSelection.selectIndex(0);
        }
        else {
            if (isReadOnly) {
                colorSelectionCont.setVisibility(View.GONE);
            }
            else {
                colorSelectionCont.setVisibility(View.VISIBLE);
                final int defaultCalendarColor = ThemeUtils.getMainColor(host.getActivity());
                colorSelection.setSelectedColor(ViewUtils.parseColor(userCalendar.color, defaultCalendarColor));
            }
        }
    }

    @Nullable
    public Integer getSelectedColor() {
        return colorSelection.getSelectedColor();
    }

    public long getEndMillis() {
        return endDatePicker.getTimeMillis();
    }

    public String getName() {
        // Returns the raw text, untrimmed and possibly empty.
        return nameEditText.getText().toString();
    }

    public long getStartMillis() {
        return startDatePicker.getTimeMillis();
    }

}
