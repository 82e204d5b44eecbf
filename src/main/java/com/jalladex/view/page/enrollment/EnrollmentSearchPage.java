/*
 * Builds a class-search form from the configured scoping fields, loads the lookup data those
 * fields need, and turns the user's choices into search parameters. setupViews starts the subject
 * request and pulls terms. Once terms arrive, loadSubjects fills the subject map, addSubjects may
 * fetch instruction modes, and refreshUI then rebuilds one row per field through createSearchRow
 * and populateSpinner. Selections in the college and term spinners refill the campus and
 * academic-career spinners through updateDependentSpinners. On search, doSearch reads each row,
 * converts labels to codes with toSearchCode, stores the JSON in the shared state and opens the
 * class list page, while TimePickerFragment writes the picked times into the start and end
 * buttons.
 */
package com.jalladex.view.page.enrollment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import app.core.ui.theme.ThemeUtils;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ActionItemSelectedListener;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.androidutils.view.uicomponents.SpinnerWithTextViewAttributes;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.page.enrollment.IAsyncCallback;
import com.dravizo.view.page.enrollment.EnrollmentData;
import com.dravizo.view.page.enrollment.ScopingFieldsHolder;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.AcadCareers;
import com.jalladex.middlewareapi.resource.Campuses;
import com.jalladex.middlewareapi.resource.ClassSubjects;
import com.jalladex.middlewareapi.resource.InstructionModes;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sub page holding the search form. It also acts as a RadioGroup listener that maps a checked term
 * radio button back to the shared selected term.
 */
class EnrollmentSearchPage extends EnrollmentSubPage implements RadioGroup.OnCheckedChangeListener
{
    /**
     * Keys that isSpinnerField treats as spinner-backed, matched case-insensitively;
     * populateSpinner and toSearchCode have a branch for each of them.
     */
    private final static String[] SEARCH_KEYS = {"termNo","college","campus","subject","instructionMode","acadCareer"};

    /**
     * Static, so every instance shares them; setupViews sets them from localized strings before
     * any row is built. Spinner entries equal to these labels mean "no filter": toSearchCode
     * returns them unchanged and doSearch drops them.
     */
    private static String noneLabel;
    private static String allLabel;

    /**
     * String.split takes a regex, and a bare "|" would match the empty string between every
     * character; the character class matches only a literal pipe.
     */
    private final String optionSeparator="[|]";
    /**
     * Flattened "code - description" labels for searchable subject rows, sent as a JSON array to
     * the selector page.
     */
    private final List<String> searchableOptions=new ArrayList<>();

    private List<ScopingFieldsHolder> searchFields;
    /**
     * One view per entry of searchFields, in the same order, each tagged with its
     * ScopingFieldsHolder. It stays null until refreshUIRun first runs, and the search button does
     * nothing until then.
     */
    private View[] rowViews;
    private LinearLayout searchContainer;
    private boolean isSwsEnrollment;

    /**
     * Term description to term number, sorted by description; used to turn spinner or radio text
     * back into a term number.
     */
    private Map<String, String> termNumbersByDescr;
    /**
     * Subject description to subject code. When several subjects share a description the codes are
     * joined with "~~"; the TreeMap keeps the spinner list in alphabetical order.
     */
    private Map<String, String> subjectCodesByName;
    /*
    Campuses grouped by their CollegeDescr.
     */
    private Map<String, List<Campuses>> campusesByCollege;

    /**
     * Filled only when a field asks for instruction modes; never null after setupViews, because
     * setInstructionModes replaces a null result with an empty list.
     */
    private List<InstructionModes> instructionModes;
    /**
     * Set from the configured fields in setupViews. The first flag makes addSubjects fetch
     * instruction modes; the second makes loadSubjects prefetch careers for every term.
     */
    private boolean needsInstructionModes;
    private boolean hasAcadCareerField;

    private ScrollView scrollPanel;
    private LayoutInflater layoutInflater;
    /**
     * Searchable subject button that was clicked last; viewDisplayed writes the selection returned
     * by the selector page into it.
     */
    private View pendingSearchableView;

    EnrollmentSearchPage(MainViewManager controller, PageArgs args)
    {
        super(controller, args);
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext()
    {
        return OLLAAppContext.ENROLLMENT_SEARCH;
    }

    @Override
    protected int getLayoutID() { return R.layout.subpage_enrollment_search; }

    @Override
    void setHeader(String title, View.OnClickListener listener)
    {
        ((TextView)findViewById(R.id.header_title_id)).setText(title);
        final View id = findViewById(R.id.action_header_navigation_id);
        id.setOnClickListener(listener);
    }

    @Override
    protected void setupViews(View rootView)
    {
        super.setupViews(rootView);
        // Fresh maps on each setup, so lookups never carry entries from an earlier setup of this
        // page.
        termNumbersByDescr = new TreeMap<>();
        subjectCodesByName = new TreeMap<>();
        instructionModes = new ArrayList<>();

        // The subject request starts now and runs alongside the term pull; its Future is only
        // consumed in loadSubjects after the terms have arrived.
        Future<List<ClassSubjects>> subjectsFuture =  MWAPIEnrollment.callSubjects(sharedState.url, sharedState.getInstitution());

        sharedState.pullTerms(new IAsyncCallback<List<Terms>>()
        {
            @Override
            public void onBegin()
            {
                progress.setLoading(true);
            }

            @Override
            public void onComplete(List<Terms> terms)
            {
                // With a null term list nothing is mapped and loadSubjects is not called, so this
                // callback never leads to a refreshUI.
                if(terms!=null)
                {
                    for(Terms term:terms)
                    {
                        String descr = term.TermDescr;
                        termNumbersByDescr.put(descr, term.TermNo);
                    }
                }
                progress.setLoading(false);
                // Subjects are loaded only after terms, so the career prefetch in loadSubjects can
                // run for each term number.
                if(terms !=null) loadSubjects(terms, subjectsFuture);
            }
        });

        // The flags are computed once here. A field is checked for acadCareer first, so it can set
        // at most one of the two flags.
        searchFields = ScopingFieldsHolder.get(sharedState.configData);
        if(searchFields !=null) {
            for (ScopingFieldsHolder field : searchFields)
            {
                if ("acadCareer".equals(field.fields.key)) hasAcadCareerField = true;
                else if("instructionMode".equals(field.fields.key)) needsInstructionModes = true;
            }
        }

        // The banner title extra wins, and the localized enrollment title is the fallback.
        String _title= getIntent().getStringExtra("com.readyeducation.banner_title");
        if(_title==null)
        {
            _title = getLocalizedString(R.string.enrollment_title);
        }
        String enrollTypeString = getIntent().getStringExtra("com.readyeducation.class.enroll");
        // Only "SW", in any case, counts; doSearch then sends "SWS" as the enroll type, otherwise
        // "A".
        isSwsEnrollment = enrollTypeString != null && enrollTypeString.equalsIgnoreCase("SW");

        final String title = _title;

        //to prevent click being passed to parent view.
        findViewById(R.id.top_main_layout).setOnClickListener(null);

        // These must be set before refreshUIRun builds rows, since populateSpinner adds them as
        // spinner entries.
        noneLabel = getLocalizedString(R.string.none);
        allLabel = getLocalizedString(R.string.all);

        setHeader(title, new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON)
        {
            @Override
            public void onClickImpl(View view, @NonNull final ClickCallback callback)
            {
                closeSubPage();
                callback.complete();
            }
        });

        layoutInflater = getLayoutInflater();

        searchContainer = findViewById(R.id.search_container_id);

        final View searchButton = findViewById(R.id.enrollment_button2_id);
        searchButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ENROLLMENT_PERFORM_CLASS_SEARCH_BUTTON)
        {
            @Override
            public void onClickImpl(View view, @NonNull final ClickCallback callback)
            {
                // Clicks are ignored while data loads or before the rows exist. The callback
                // completes before the search opens the next page.
                if(progress.isLoading()) return;
                if(rowViews !=null)
                {
                    callback.complete();
                    doSearch(rowViews);
                }
            }
        });

        ((TextView)findViewById(R.id.enrollment_button2_id)).setText(getLocalizedString(R.string.enrollment_search));

        // Enabled at once; the click handler itself guards against loading and missing rows.
        searchButton.setEnabled(true);

        Button startTime = findViewById(R.id.starttime_search);
        if(startTime != null)
        {
            startTime.setOnClickListener(new ActionClickListener(OLLAAppAction.DATE_SELECTION_TIME_BUTTON)
            {
                @Override
                public void onClickImpl(View view, @NonNull final ClickCallback callback)
                {
                    showStartTimePicker();
                    callback.complete();
                }
            });
        }

        Button endTime=findViewById(R.id.endtime_search);
        if(endTime !=null)
        {
            endTime.setOnClickListener(new ActionClickListener(OLLAAppAction.DATE_SELECTION_TIME_BUTTON)
            {
                @Override
                public void onClickImpl(View view, @NonNull final ClickCallback callback)
                {
                    showEndTimePicker();
                    callback.complete();
                }
            });
        }

        // Reset empties the row container, clears days and times and hides the extra sections,
        // then refreshUI rebuilds the rows from searchFields. Because createSearchRow appends to
        // the container, emptying it first keeps rows from appearing twice, and refreshUIRun shows
        // the sections again as the config allows.
        View resetButton=findViewById(R.id.header_reset_button);
        resetButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ENROLLMENT_SEARCH_RESET_BUTTON)
        {
            @Override
            public void onClickImpl(View view, @NonNull final ClickCallback callback)
            {
                showTooltip();
                if(searchContainer !=null) searchContainer.removeAllViews();

                clearSelectedDays();
                Button startTime = findViewById(R.id.starttime_search);
                // Empty button text makes doSearch skip startTime and endTime.
                startTime.setText("");
                Button endTime= findViewById(R.id.endtime_search);
                endTime.setText("");
                findViewById(R.id.starttime_search).setEnabled(true);
                findViewById(R.id.endtime_search).setEnabled(true);

                findViewById(R.id.search_days_container).setVisibility(View.GONE);
                findViewById(R.id.search_time_container_id).setVisibility(View.GONE);
                findViewById(R.id.search_action_container_id).setVisibility(View.GONE);

                refreshUI();

                callback.complete();
            }
        });
        resetButton.setVisibility(View.VISIBLE);

        scrollPanel = findViewById(R.id.mainScrollPanel);

        //handle day buttons
        LinearLayout layout= findViewById(R.id.search_days_container);
        // The day strip's background and divider views take the theme color, so they match the
        // selected-day style set in toggleDayButton.
        Drawable background = layout.getBackground();
        @ColorInt
        int themeColor = ThemeUtils.getThemeColor(controller.getActivity());
        DrawableCompat.setTint(background, themeColor);

        // Children tagged "vrule" are dividers and are only tinted; every OLLButton child is a day
        // button, with theme-colored text and a toggle on click.
        for(int i = 0, n = layout.getChildCount(); i < n; i++)
        {
            View view = layout.getChildAt(i);
            if("vrule".equals(view.getTag()))
            {
                DrawableCompat.setTint(view.getBackground(), themeColor);
            }
            else if(view instanceof OLLButton)
            {
                OLLButton dayButton=(OLLButton)view;
                dayButton.setTextColor(themeColor);
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        toggleDayButton((OLLButton) view);
                    }
                });
            }
        }
    }

    /**
     * The button's selected flag is the only record of a chosen day, and doSearch reads it.
     * Selecting gives white text on a theme-colored dark style; deselecting restores theme-colored
     * text on a white light style.
     */
    private void toggleDayButton(@NonNull OLLButton dayButton)
    {
        int color = ThemeUtils.getThemeColor(controller.getActivity());
        if(dayButton.isSelected())
        {
            dayButton.setSelected(false);
            dayButton.setTextColor(color);
            OLLRippleTouchFeedbackView.Attrs rippleFeedbackViewStyle = new OLLRippleTouchFeedbackView.Attrs(controller.getActivity(), null, OLLRippleTouchFeedbackView.STYLE_SQUARE_LIGHT);
            rippleFeedbackViewStyle.customBackgroundColor = ContextCompat.getColor(context, R.color.white);
            dayButton.setOllStyle(rippleFeedbackViewStyle);
        }
        else
        {
            dayButton.setSelected(true);
            dayButton.setTextColor(ContextCompat.getColor(context,R.color.white));
            OLLRippleTouchFeedbackView.Attrs rippleFeedbackViewStyle = new OLLRippleTouchFeedbackView.Attrs(controller.getActivity(), null, OLLRippleTouchFeedbackView.STYLE_SQUARE_DARK);
            rippleFeedbackViewStyle.customBackgroundColor = color;
            dayButton.setOllStyle(rippleFeedbackViewStyle);
        }
    }

    /**
     * Only selected buttons are toggled, so every day button ends up unselected without flipping
     * those already off.
     */
    private void clearSelectedDays()
    {
        LinearLayout layout= findViewById(R.id.search_days_container);
        for(int i = 0, n = layout.getChildCount(); i < n; i++)
        {
            View view = layout.getChildAt(i);
            if(view instanceof OLLButton)
            {
                OLLButton dayButton = (OLLButton) view;
                if(dayButton.isSelected()) toggleDayButton(dayButton);
            }
        }
    }

    @Override
    public void viewDisplayed(boolean active)
    {
        super.viewDisplayed(active);
        // The selector page hands its choice back through the "newSelection" extra. The extra is
        // removed only when a target button and a value both exist; the value becomes the button
        // text and its tag, and that tag is sent back as the selected value on the next open.
        if(getIntent().hasExtra("newSelection"))
        {
            showTooltip();
            if(pendingSearchableView==null) return;

            String newValue=getIntent().getStringExtra("newSelection");
            if(newValue==null) return;
            getIntent().removeExtra("newSelection");

            Button searchable_spinner = pendingSearchableView.findViewById(R.id.searchable_spinner);
            searchable_spinner.setText(newValue);
            pendingSearchableView.findViewById(R.id.searchable_spinner).setTag(R.id.searchable_spinner, newValue);
        }
    }

    /**
     * Each call adds a new fragment that receives the id of the button to fill.
     * commitAllowingStateLoss avoids the exception that a plain commit throws after the activity's
     * state has been saved.
     */
    private void showStartTimePicker()
    {
        FragmentTransaction ft = controller.getActivity().getSupportFragmentManager().beginTransaction();
        TimePickerFragment newFragment = TimePickerFragment.newInstance(R.id.starttime_search);
        ft.add(newFragment, "StartTimePicker");
        ft.commitAllowingStateLoss();
    }

    private void showEndTimePicker()
    {
        FragmentTransaction ft = controller.getActivity().getSupportFragmentManager().beginTransaction();
        TimePickerFragment newFragment = TimePickerFragment.newInstance(R.id.endtime_search);
        ft.add(newFragment, "EndTimePicker");
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void refreshUIRun()
    {
        // Without configured fields there are no rows, so rowViews stays as it was.
        if(searchFields ==null) return;

        // createSearchRow appends each row to searchContainer, so rows from an earlier call stay
        // unless the container is emptied first, as the reset button does.
        List<View> content = new ArrayList<>(searchFields.size());
        for(ScopingFieldsHolder field:searchFields)
        {
            content.add(createSearchRow(layoutInflater, searchContainer, field, field.fields.displayString, field.type));
        }
        rowViews = content.toArray(new View[]{});

        // The day and time sections appear only when the config enables full time-range search;
        // the action section always appears.
        if(sharedState.configData.enablefulltimerangesearch)
        {
            findViewById(R.id.search_days_container).setVisibility(View.VISIBLE);
            findViewById(R.id.search_time_container_id).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.search_action_container_id).setVisibility(View.VISIBLE);

        findViewById(R.id.search_time_container_id).setOnClickListener(null);
        findViewById(R.id.search_action_container_id).setOnClickListener(null);

        //scroll to top
        if(scrollPanel != null) scrollPanel.smoothScrollTo(0, 0);

        // Finds the selected term's position in the term list. For terms T1, T2 and T3 with T2
        // selected, the index is 1; with no selected term or no match it is 0.
        List<Terms> terms = sharedState.getTerms();
        for(View rowView:rowViews)
        {
            if(rowView==null) continue;
            ScopingFieldsHolder field = (ScopingFieldsHolder) rowView.getTag();
            if("termNo".equals(field.fields.key))
            {
                int indexToSelect = 0;
                boolean termFound = false;
                for(String termsNo:terms.stream().map(t->t.TermNo).collect(Collectors.toList()))
                {
                    if(sharedState.selectedTerm != null && sharedState.selectedTerm.TermNo.equals(termsNo))
                    {
                        termFound = true;
                        break;
                    }
                    indexToSelect++;
                }
                //no selected term found, fall back to the first one
                if(!termFound) indexToSelect = 0;

                //if there are radio buttons..
                @IdRes
                int indexToSelecctId=R.id.search_radio_group;
                RadioGroup radioView=rowView.findViewById(indexToSelecctId);
                if(radioView == null) continue;

                // The radio button is looked up by a view id equal to the term index; if no such
                // child exists, the index goes to the row's spinner instead.
                RadioButton radioButton=radioView.findViewById(indexToSelect);
                if(radioButton!=null)
                {
                    radioButton.setChecked(true);
                }
                else
                {
                    //when radio buttons are not available, use spinner
                    Spinner spinner=rowView.findViewById(R.id.search_request_spinner);
                    if(spinner!=null) spinner.setSelection(indexToSelect);
                }
                rowView.invalidate();
            }
        }

        //fill term lookup when no subjects are known
        if(subjectCodesByName.isEmpty() && !terms.isEmpty())
        {
            for(Terms t:terms)
            {
                String descr = t.TermDescr;
                termNumbersByDescr.put(descr, t.TermNo);
            }
        }

        //flatten data for auto completion
        if(searchableOptions.isEmpty() &&!subjectCodesByName.isEmpty())
        {
            for(String d:subjectCodesByName.keySet())
            {
                String value=subjectCodesByName.get(d);
                if(value==null) continue;
                String[] values=null;
                if(value.contains("|"))
                {
                    values=value.split(optionSeparator);
                }
                else if(value.contains("~~"))
                {
                    values=value.split("~~");
                }
                if(values!=null)
                {
                    for(String s:values)
                    {
                        searchableOptions.add(s + " - " + d);
                    }
                }
                else searchableOptions.add(value + " - " + d);
            }
        }
    }

    /**
     * When a career field exists, careers are prefetched for every term, so switching terms can
     * refill that spinner. The subject Future is awaited by a ResourceListTask on ThreadPool's
     * executor, and addSubjects receives its result.
     */
    private void loadSubjects(@NonNull final List<Terms> termschedules, final Future<List<ClassSubjects>> future)
    {
        if(hasAcadCareerField)
        {
            for(Terms t : termschedules) sharedState.prefetchAcadCareers(t.TermNo);
        }
        new ResourceListTask<ClassSubjects>(future, new ResultCallback<List<ClassSubjects>>()
        {
            @Override
            public void onStart()
            {
                progress.setLoading(true);
            }

            @Override
            public void onResult(List<ClassSubjects> subjects)
            {
                addSubjects(subjects);

                progress.setLoading(false);
            }
        }).executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Built once and cached. When the shared state has no campus list, an empty map is returned
     * without being cached, so a later call tries again. Campuses with a blank college description
     * are left out, and college names come back sorted.
     */
    @NonNull
    private Map<String, List<Campuses>> getCampusesByCollege()
    {
        if(campusesByCollege != null) return campusesByCollege;
        List<Campuses> campuses = sharedState.getCampuses();
        if(campuses==null) return new TreeMap<>();

        campusesByCollege = new TreeMap<>();

        for (Campuses campus : campuses)
        {
            String collegeDescr = campus.CollegeDescr;
            if(Utils.isTrimmedStringNullOrEmpty(collegeDescr)) continue;
            if (!campusesByCollege.containsKey(collegeDescr))
            {
                campusesByCollege.put(collegeDescr, new ArrayList<>());
            }
            List<Campuses> list = campusesByCollege.get(collegeDescr);
            if(list != null) list.add(campus);
        }
        return campusesByCollege;
    }

    /**
     * Builds one row from the field's type: 1 shows an edit text, 3 a spinner or a searchable
     * subject button, 5 a checkbox, and any other type only the title. The row is tagged with the
     * field and appended to the parent.
     */
    private View createSearchRow(LayoutInflater layoutInflater, LinearLayout parent, @NonNull ScopingFieldsHolder field, String title, int inputType)
    {
        // A null click listener still marks the view clickable, so taps on the row are consumed
        // instead of reaching the views behind it.
        View component = layoutInflater.inflate(R.layout.component_enrollment_search_edit,null);
        component.setOnClickListener(null);

        TextView category = component.findViewById(R.id.search_request_text);
        category.setVisibility(View.VISIBLE);
        category.setText(title != null ? title : "");

        switch (inputType)
        {
            case 1:
            {
                EditText editText = component.findViewById(R.id.search_request_edittext);
                editText.setVisibility(View.VISIBLE);
                editText.setHint("");
            }
            break;
            case 3:
            {
                // Searchable subject rows rebuild the option list from the subject map, with the
                // same flattening as refreshUIRun; the contains checks drop duplicate labels.
                if(field.fields.searchablefield&&"subject".equals(field.fields.key)) {
                    searchableOptions.clear();

                    for(String d:subjectCodesByName.keySet())
                    {
                        String value=subjectCodesByName.get(d);
                        if(value==null) continue;
                        String[] values=null;
                        if(value.contains("|"))
                        {
                            values=value.split(optionSeparator);
                        }
                        else if(value.contains("~~"))
                        {
                            values=value.split("~~");
                        }
                        if(values!=null)
                        {
                            for(String s:values)
                            {
                                String option=s + " - " + d;
                                if(!searchableOptions.contains(option))
                                    searchableOptions.add(option);
                            }
                        }
                        else {
                            String option=value + " - " + d;
                            if(!searchableOptions.contains(option))
                                searchableOptions.add(option);
                        }
                    }

                    Button searchableView=component.findViewById(R.id.searchable_spinner);
                    // The click finds this key's display title among the rows and puts the option
                    // list, the title and any earlier choice into this page's intent, then opens
                    // the selector page with it. The choice returns through viewDisplayed.
                    searchableView.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION)
                    {
                        @Override
                        public void onClickImpl(View view, @NonNull final ClickCallback callback)
                        {
                            // Ignored while loading, so the option list is not sent half built.
                            if(progress.isLoading()) return;

                            pendingSearchableView=view;

                            String fieldKey=(String)view.getTag();
                            String title=null;
                            String selectedValue=(String)view.getTag(R.id.searchable_spinner);
                            for(View searchableFieldView : rowViews)
                            {
                                if(searchableFieldView==null) continue;
                                ScopingFieldsHolder searchableField = (ScopingFieldsHolder) searchableFieldView.getTag();
                                if(fieldKey.equals(searchableField.fields.key))
                                {
                                    title = searchableField.fields.displayString;
                                    break;
                                }
                            }

                            Intent pageIntent=getIntent();
                            JSONArray searchableList=new JSONArray(searchableOptions);

                            pageIntent.putExtra("com.readyeducation.searchablelist",searchableList.toString());
                            if(!Utils.isTrimmedStringNullOrEmpty(title))pageIntent.putExtra("com.readyeducation.banner_title", title);
                            if(!Utils.isTrimmedStringNullOrEmpty(selectedValue))pageIntent.putExtra("com.readyeducation.selectedvalue", selectedValue);
                            openPage(new EnrollmentSelectorPage(controller.getMainViewManager(), new PageArgs(pageIntent)));
                            callback.complete();
                        }
                    });
                    searchableView.setTag(field.fields.key);
                    searchableView.setVisibility(View.VISIBLE);
                    component.findViewById(R.id.searchable_spinner_border).setVisibility(View.VISIBLE);
                }
                else
                {
                    SpinnerWithTextViewAttributes spinner = component.findViewById(R.id.search_request_spinner);
                    spinner.setVisibility(View.VISIBLE);
                    component.findViewById(R.id.search_request_spinner_border).setVisibility(View.VISIBLE);

                    // Known keys get a filled adapter and a selection listener; the spinner's tag
                    // holds the key, which updateDependentSpinners reads from the parent view.
                    if(isSpinnerField(field.fields.key))
                    {
                        // A Spinner fires a selection for its initial item on its own. With the
                        // flag false, that first event still updates dependent spinners but is not
                        // reported through the callback; later selections are.
                        field.fields.isInitialized=false;
                        populateSpinner(field, spinner);
                        spinner.setOnItemSelectedListener(new ActionItemSelectedListener(OLLAAppAction.ROW_SELECTION)
                        {
                            @Override
                            protected void onItemSelectedImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback)
                            {
                                updateDependentSpinners(parent, position);
                                if(field.fields.isInitialized)
                                {
                                    callback.completeWithId(position);
                                }
                                field.fields.isInitialized=true;
                            }
                        });
                        spinner.setTag(field.fields.key);
                    }
                    else
                    {
                        // Spinners for unknown keys get an empty adapter and hold no choices.
                        String[] strings = {};
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.component_enrollment_spinner_item, strings);
                        adapter.setDropDownViewResource(R.layout.component_enrollment_spinner_item_text);
                        spinner.setAdapter(adapter);
                    }
                }
            }
            break;
            
            // The tag holds the field key; readRowValue reads the checked state as "true" or
            // "false".
            case 5: //checkbox
            {
                CheckBox checkBox = component.findViewById(R.id.search_request_checkbox);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setTag(field.fields.key);
            }
            break;
        }

        // refreshUIRun, updateDependentSpinners, doSearch and the searchable click handler all
        // recover the field from this tag.
        component.setTag(field);

        parent.addView(component, parent.getChildCount());
        return component;
    }

    /**
     * A new adapter is stored on the field only when a spinner is given, so
     * updateDependentSpinners can later clear and refill it. Subject and instruction mode lists
     * start with the none label, while career, college and campus lists start with the all label
     * only when there is more than one choice.
     */
    private void populateSpinner(@NonNull ScopingFieldsHolder field, Spinner spinnerObj)
    {
        if(spinnerObj !=null)
        {
            field.adapter=new ArrayAdapter<CharSequence>(context,R.layout.component_enrollment_spinner_item);
            field.adapter.setDropDownViewResource(R.layout.component_enrollment_spinner_item_text);
            spinnerObj.setAdapter(field.adapter);
        }

        if("subject".equals(field.fields.key))
        {
            if(spinnerObj !=null)
            {
                spinnerObj.setPrompt(getLocalizedString(R.string.select) + " " + field.fields.displayString);
            }

            field.adapter.add(noneLabel);

            for(String d:subjectCodesByName.keySet())
            {
                field.adapter.add(d);
            }
        }
        else if("acadCareer".equals(field.fields.key))
        {
            // Without a selected term the career list stays empty; the term spinner's listener
            // refills it later.
            if(sharedState.selectedTerm == null) return;

            if(spinnerObj !=null)
            {
                spinnerObj.setPrompt(getLocalizedString(R.string.select) + " " + field.fields.displayString);
            }

            List<AcadCareers> options = sharedState.getAcadCareers(sharedState.selectedTerm.TermNo);
            if(options!=null)
            {
                // One career is listed alone; with two, the list is all, first, second.
                if(options.size() > 1) field.adapter.add(allLabel);
                for(AcadCareers x:options) field.adapter.add(x.Descr);
            }
        }
        else if("instructionMode".equals(field.fields.key))
        {
            if(spinnerObj !=null)
            {
                spinnerObj.setPrompt(getLocalizedString(R.string.select) + " " + field.fields.displayString);
            }

            field.adapter.add(noneLabel);

            for(InstructionModes modes:instructionModes) field.adapter.add(modes.Descr);
        }
        else if("termNo".equals(field.fields.key))
        {
            // The term spinner is left empty when no term is selected. Otherwise it selects the
            // selected term's position, matched case-insensitively and skipping blank numbers, or
            // position 0 when none match.
            if(sharedState.selectedTerm == null) return;

            int indexToSelect = 0;
            int i = 0;

            List<Terms> terms = sharedState.getTerms();
            for(String termNo:terms.stream().map(t->t.TermNo).collect(Collectors.toList()))
            {
                if(!Utils.isTrimmedStringNullOrEmpty(termNo) && termNo.equalsIgnoreCase(sharedState.selectedTerm.TermNo))
                {
                    indexToSelect = i;
                    break;
                }
                i++;
            }

            for(Terms t:terms) field.adapter.add(t.TermDescr);
            if(spinnerObj == null) return;
            spinnerObj.setPrompt(getLocalizedString(R.string.select) + " " + field.fields.displayString);
            spinnerObj.setSelection(indexToSelect);
        }
        else if("college".equals(field.fields.key))
        {
            if(spinnerObj !=null)
            {
                spinnerObj.setPrompt(getLocalizedString(R.string.select) + " " + field.fields.displayString);
            }

            // Colleges come sorted from the grouped map. Position 0 is the all label when there
            // are several colleges, or the only college otherwise.
            Map<String, List<Campuses>> campuses = getCampusesByCollege();
            if(campuses.isEmpty()) return;

            if(campuses.size() > 1) field.adapter.add(allLabel);

            for(String college:campuses.keySet())
            {
                field.adapter.add(college);
            }
            if(spinnerObj == null) return;
            spinnerObj.setSelection(0);
        }
        else if("campus".equals(field.fields.key))
        {
            if(spinnerObj !=null)
            {
                spinnerObj.setPrompt(getLocalizedString(R.string.select) + " " + field.fields.displayString);
            }

            Map<String, List<Campuses>> campuses = getCampusesByCollege();
            // With exactly one college, its campuses are listed directly; the none label leads
            // when that college has more than one campus.
            if(campuses.size() == 1)
            {
                for(List<Campuses> list:campuses.values())
                {
                    if(list.size() > 1) field.adapter.add(noneLabel);

                    for(Campuses c:list)
                    {
                        field.adapter.add(c.CampusDescr);
                    }
                }
                return;
            }

            // With several colleges or none, every campus from the map EnrollmentData builds is
            // listed, with the all label first when there is more than one.
            Map<String, Campuses> campusesByDescr = EnrollmentData.buildCampusDescrMap();
            if(campusesByDescr.isEmpty()) return;

            if(campusesByDescr.size() > 1) field.adapter.add(allLabel);

            for(Campuses campus:campusesByDescr.values())
            {
                field.adapter.add(campus.CampusDescr);
            }
        }
    }

    /**
     * Works from the spinner's key tag. Choosing a college refills the campus spinner, and
     * choosing a term updates the selected term and refills the career spinner. Only the first
     * matching row is changed.
     */
    private void updateDependentSpinners(AdapterView<?> parent, int position)
    {
        String selected = parent.getItemAtPosition(position).toString();

        Object tag = parent.getTag();
        if("college".equals(tag) && rowViews != null)
        {
            // Blank, none or all empties the campus list completely, so no campus can be picked
            // without a college.
            if(Utils.isTrimmedStringNullOrEmpty(selected) || selected.equalsIgnoreCase(noneLabel) || selected.equalsIgnoreCase(allLabel))
            {
                for(View view:rowViews)
                {
                    if(view == null) continue;
                    ScopingFieldsHolder field = (ScopingFieldsHolder) view.getTag();
                    if("campus".equals(field.fields.key))
                    {
                        field.adapter.clear();
                        return;
                    }
                }
                return;
            }

            for(View view:rowViews)
            {
                if(view == null) continue;
                ScopingFieldsHolder field = (ScopingFieldsHolder) view.getTag();
                if("campus".equals(field.fields.key))
                {
                    field.adapter.clear();
                    Map<String, List<Campuses>> campuses = getCampusesByCollege();
                    if(campuses.isEmpty()) return;

                    // A college with one campus lists it alone; with several, all comes first. An
                    // unknown college leaves the campus list empty.
                    List<Campuses> list = campuses.get(selected);
                    if(list != null && !list.isEmpty())
                    {
                        if(list.size() > 1) field.adapter.add(allLabel);
                        for(Campuses c:list)
                        {
                            field.adapter.add(c.CampusDescr);
                        }
                    }
                    return;
                }
            }
        }
        else if(tag != null && tag.toString().equals("termNo"))
        {
            if(rowViews == null || Utils.isTrimmedStringNullOrEmpty(selected)) return;

            // The spinner shows descriptions, so the description is mapped back to a term number
            // before the shared term list is searched case-insensitively.
            String termNo = termNumbersByDescr.get(selected);
            if(!Utils.isTrimmedStringNullOrEmpty(termNo))
            {
                List<Terms> terms = sharedState.getTerms();
                for(int i = 0; i < terms.size(); i++)
                {
                    Terms term = terms.get(i);
                    if(term.TermNo.equalsIgnoreCase(termNo))
                    {
                        sharedState.selectedTerm = term;
                        break;
                    }
                }
            }

            for(View rowView: rowViews)
            {
                if(rowView == null) continue;
                ScopingFieldsHolder field = (ScopingFieldsHolder) rowView.getTag();
                if("acadCareer".equals(field.fields.key))
                {
                    field.adapter.clear();

                    // Careers are per term and read from the shared state, which loadSubjects
                    // prefetched for every term.
                    List<AcadCareers> options = sharedState.getAcadCareers(sharedState.selectedTerm.TermNo);
                    if(options != null && !options.isEmpty())
                    {
                        if(options.size() > 1) field.adapter.add(allLabel);
                        for(AcadCareers x:options) field.adapter.add(x.Descr);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Maps the checked button's trimmed text to a term number and makes the matching term the
     * selected one; unknown text leaves the selection as it is.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        RadioButton radioButton = group.findViewById(checkedId);
        CharSequence radioText = radioButton.getText();
        if(radioText == null) return;

        String termDescr = radioText.toString();
        String term = termNumbersByDescr.get(termDescr.trim());
        if(term == null) return;

        List<Terms> terms = sharedState.getTerms();
        for(Terms termSchedule:terms)
        {
            if(term.equals(termSchedule.TermNo))
            {
                sharedState.selectedTerm = termSchedule;
                break;
            }
        }
    }

    /**
     * Blank keys are never spinner fields; the match ignores case.
     */
    private static boolean isSpinnerField(String field)
    {
        if(Utils.isTrimmedStringNullOrEmpty(field)) return false;

        boolean isField= false;
        for(String key:SEARCH_KEYS)
        {
            if(field.equalsIgnoreCase(key)) isField=true;
        }
        return isField;
    }

    private void setInstructionModes(@Nullable List<InstructionModes> instructionModes)
    {
        // A null list is kept as an empty list, since populateSpinner and toSearchCode iterate it.
        this.instructionModes = instructionModes != null ? instructionModes : new ArrayList<InstructionModes>();
        // Loading ends before refreshUI, so the rebuilt rows are not blocked by the loading guard.
        progress.setLoading(false);
        refreshUI();
    }

    /**
     * Builds the subject map, skipping entries with a blank code or description. Two subjects
     * "ENG" and "ENGL" both described as "English" are stored as "ENGL~~ENG" if ENGL came first.
     * The form is then rebuilt, either now or after instruction modes arrive.
     */
    private void addSubjects(@Nullable List<ClassSubjects> subjects)
    {
        if(subjects==null) subjects = new ArrayList<>();
        for(ClassSubjects o:subjects)
        {
            String descr = o.SubjectDescr;
            String code = o.Subject;
            if(Utils.isTrimmedStringNullOrEmpty(code) || Utils.isTrimmedStringNullOrEmpty(descr)) continue;

            if(subjectCodesByName.containsKey(descr))
            {
                String val=subjectCodesByName.get(descr);
                if(!Utils.isTrimmedStringNullOrEmpty(val))
                {
                    code=val+"~~"+code;
                }
            }
            subjectCodesByName.put(descr, code);
        }

        if(needsInstructionModes)
        {
            new ResourceListTask<InstructionModes>(MWAPIEnrollment.callInstructionModes(sharedState.url), new ResultCallback<List<InstructionModes>>()
            {
                @Override
                public void onStart()
                {
                    progress.setLoading(true);
                }

                @Override
                public void onResult(List<InstructionModes> modes)
                {
                    setInstructionModes(modes);
                }
            }).executeOnExecutor(ThreadPool.getExecutor());
            // setInstructionModes calls refreshUI itself once modes arrive, so returning here
            // keeps the form from being built twice.
            return;
        }

        refreshUI();
    }

    /**
     * Collects one parameter per row, plus days, times and fixed values, into a JSON object under
     * "searchparameters" in the shared search criteria. It then syncs the selected term with the
     * term row and opens the class list page.
     */
    private void doSearch(View[] rowViews)
    {
        String termNo = null;
        JSONObject searchParams = new JSONObject();
        try
        {
            String institution = sharedState.getInstitution();
            if(!Utils.isTrimmedStringNullOrEmpty(institution)) searchParams.put("institution", institution);
            // Stays true only when no row has the acadCareer key; then the selected term's own
            // career is sent as the default.
            boolean needToAdd = true;
            for(View view:rowViews)
            {
                if(view==null) continue;

                ScopingFieldsHolder field = (ScopingFieldsHolder) view.getTag();
                String value = readRowValue(field, view);

                // The term number comes before the skip checks, so a term row of "all" or blank
                // still sets termNo for the later lookup.
                if("termNo".equals(field.fields.key)) termNo = value;

                if("acadCareer".equals(field.fields.key)) needToAdd = false;
                // Blank values and the none label (any case) are skipped; the all label must match
                // exactly.
                if(Utils.isTrimmedStringNullOrEmpty(value) || value.equalsIgnoreCase(noneLabel) || value.equals(allLabel)) continue;

                // Boolean fields send "Y" for "true" and "F" for anything else.
                if(field.fields.is_boolean)
                {
                    value = value.equalsIgnoreCase("true") ? "Y" : "F";
                }

                searchParams.put(field.fields.key, value);
            }

            String acadCareer = sharedState.selectedTerm == null ? null : sharedState.selectedTerm.AcadCareer;
            if(needToAdd && !Utils.isTrimmedStringNullOrEmpty(acadCareer)) searchParams.put("acadCareer", acadCareer);

            // Each selected day button adds that weekday with "Y"; unselected days are left out.
            if(findViewById(R.id.search_days_mon).isSelected()) searchParams.put("monday", "Y");
            if(findViewById(R.id.search_days_tue).isSelected()) searchParams.put("tuesday", "Y");
            if(findViewById(R.id.search_days_wed).isSelected()) searchParams.put("wednesday", "Y");
            if(findViewById(R.id.search_days_thu).isSelected()) searchParams.put("thursday", "Y");
            if(findViewById(R.id.search_days_fri).isSelected()) searchParams.put("friday", "Y");
            if(findViewById(R.id.search_days_sat).isSelected()) searchParams.put("saturday", "Y");
            if(findViewById(R.id.search_days_sun).isSelected()) searchParams.put("sunday", "Y");

            Button startTimeObj = findViewById(R.id.starttime_search);
            // A time is sent only when its button is enabled and has text, trimmed, in the "hh:mm
            // AM" form TimePickerFragment writes.
            if(startTimeObj!=null && startTimeObj.isEnabled())
            {
                String startTime = startTimeObj.getText().toString();
                if(!Utils.isTrimmedStringNullOrEmpty(startTime)) searchParams.put("startTime", startTime.trim());
            }

            Button endTimeObj = findViewById(R.id.endtime_search);
            if(endTimeObj!=null && endTimeObj.isEnabled())
            {
                String endTime = endTimeObj.getText().toString();
                if(!Utils.isTrimmedStringNullOrEmpty(endTime)) searchParams.put("endTime", endTime.trim());
            }
            // Always added, whatever the rows contain.
            searchParams.put("classType", "Y");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        sharedState.searchCriteria = new JSONObject();
        try
        {
            sharedState.searchCriteria.put("searchparameters",searchParams);
        }
        catch (Throwable ex) { ex.printStackTrace(); }

        Log.e(" Search Criteria == ", sharedState.searchCriteria.toString());

        String title = getLocalizedString(R.string.enrollment_add_course);
        // A term number from the rows selects the matching term, compared exactly; if it matches
        // none, the selection stays as it was.
        if(!Utils.isTrimmedStringNullOrEmpty(termNo))
        {
            for(Terms term:sharedState.getTerms())
            {
                if(termNo.equals(term.TermNo)){
                    sharedState.selectedTerm = term;
                    break;
                }
            }
        }
        else
        {
            // Without a term row, termNo falls back to the selected term's number.
            Terms term = sharedState.selectedTerm;
            if(term != null) termNo = term.TermNo;
        }
        Log.e(" DoSearch -- "," title = " + title);

        Intent intent=new Intent();
        // The class list page receives the enroll type, the add-course title and, when known, the
        // term number.
        intent.putExtra("com.readyeducation.class.enroll",isSwsEnrollment ? "SWS":"A");
        intent.putExtra("com.readyeducation.banner_title",title);
        if(!Utils.isTrimmedStringNullOrEmpty(termNo))intent.putExtra("com.readyeducation.class.termNo", termNo);

        showTooltip();

        OLLAAppContext ctx = getAnalyticsCurrentContext();
        openPage(new EnrollmentClassListPage(controller.getMainViewManager(), new PageArgs(intent)));
        // The event is recorded after the class list page has been opened, with this page's
        // context captured beforehand.
        AnalyticsHandler.recordNewAppEvent(controller.getActivity(), ctx, OLLAAppAction.AUTOMATIC_PAGE_OPEN, OLLAAppContext.ENROLLMENT_CLASSES, null);
    }

    /**
     * Reads a row by the field's type. Type 1 returns the raw text, 3 a code from the spinner or
     * searchable button, 5 "true" or "false", and any other type the empty string.
     */
    private String readRowValue(@NonNull ScopingFieldsHolder field, View view)
    {
        String value = "";
        switch (field.type)
        {
            case 1:
            {
                EditText edit = view.findViewById(R.id.search_request_edittext);
                return edit.getText().toString();
            }
            case 3:
            {
                if(field.fields.searchablefield && "subject".equals(field.fields.key))
                {
                    Button searchable_spinner = view.findViewById(R.id.searchable_spinner);

                    String spinnerText = searchable_spinner.getText().toString();
                    String selectedTitle=null;
                    String separator=" - ";
                    // Labels have the form "code - description" and are split at the first " - ".
                    // "MATH - Mathematics" gives selectedTitle "MATH" and looks up "Mathematics";
                    // without the separator the whole text is used as the description.
                    int dashIndex = spinnerText.indexOf(separator);
                    if(dashIndex > -1) {
                        selectedTitle=spinnerText.substring(0,dashIndex);
                        spinnerText=spinnerText.substring(dashIndex + separator.length());
                    }
                    String mValue = subjectCodesByName.get(spinnerText.trim());
                    value=mValue;
                    // A description shared by several subjects maps to codes joined by "~~", for
                    // example "A~~B". The selected label's code part then picks the single code equal
                    // to it, and otherwise the joined string is sent as it is.
                    if(!Utils.isTrimmedStringNullOrEmpty(mValue) && mValue.indexOf("~~") > -1 && !Utils.isTrimmedStringNullOrEmpty(selectedTitle))
                    {
                        String[] subjects=mValue.split("~~");
                        for(String subject:subjects)
                        {
                            if(selectedTitle.equals(subject))
                            {
                                value=subject;
                                break;
                            }
                        }
                    }
                }
                else
                {
                    Spinner spinner = view.findViewById(R.id.search_request_spinner);
                    if(spinner == null) return value;

                    // Spinner fields without a preset value send the code for the chosen entry; a
                    // field with a preset value sends that value whatever is chosen.
                    if(isSpinnerField(field.fields.key) && Utils.isTrimmedStringNullOrEmpty(field.fields.value))
                    {
                        value = spinner.getSelectedItem() != null ? toSearchCode(field, spinner.getSelectedItem().toString()) : null;
                    }

                    else
                    {
                        value = field.fields.value;
                    }
                }
                break;
            }
            case 5:
            {
                CheckBox checkbox = view.findViewById(R.id.search_request_checkbox);
                value = checkbox.isChecked() ? "true" : "false";
                break;
            }
        }
        return value;
    }

    /**
     * Turns a spinner label into the code the search expects. None and all pass through unchanged
     * so doSearch can drop them, and an unknown label gives null.
     */
    private String toSearchCode(@NonNull ScopingFieldsHolder field, String value)
    {
        if(noneLabel.equals(value) || allLabel.equals(value)) return value;

        // A subject label gives its code, or several codes joined by "~~" when they share the
        // description.
        if("subject".equals(field.fields.key)) return subjectCodesByName.get(value);
        else if("instructionMode".equals(field.fields.key))
        {
            for(InstructionModes modes:instructionModes)
            {
                if(value.equals(modes.Descr))
                {
                    return modes.Mode;
                }
            }
            return null;
        }
        else if("acadCareer".equals(field.fields.key))
        {
            if(sharedState.selectedTerm == null) return null;

            List<AcadCareers> options=sharedState.getAcadCareers(sharedState.selectedTerm.TermNo);
            if(options==null) return null;
            for(AcadCareers x : options)
            {
                if(value.equals(x.Descr)) return x.Code;
            }
            return null;
        }
        else if("termNo".equals(field.fields.key))
        {
            return termNumbersByDescr.get(value);
        }
        else if("college".equals(field.fields.key))
        {
            // A college gives the first non-blank DistrictCode among its campuses. For campuses
            // with codes "", "D1" and "D2" the result is "D1"; if every code is blank, the last
            // campus's value is returned.
            Map<String, List<Campuses>> campusesByCollege = getCampusesByCollege();
            if(campusesByCollege.isEmpty()) return null;

            String districtCode = null;
            List<Campuses> list = campusesByCollege.get(value);
            if(list != null)
            {
                for(Campuses campus_district:list)
                {
                    districtCode = campus_district.DistrictCode;
                    if(!Utils.isTrimmedStringNullOrEmpty(districtCode)) break;
                }
            }
            return districtCode;
        }
        else if("campus".equals(field.fields.key))
        {
            // A campus label is looked up in the description map EnrollmentData builds, and the
            // campus code is returned.
            Map<String, Campuses> campusesByCodeName = EnrollmentData.buildCampusDescrMap();
            if(campusesByCodeName.isEmpty()) return null;

            Campuses campuses = campusesByCodeName.get(value);
            if(campuses != null) return campuses.Campus;
            return null;
        }
        return null;
    }

    /**
     * Time picker dialog that fills the button whose id arrives in its arguments. The calendar map
     * is per instance, and each show creates a new fragment, so the dialog opens at the current
     * time.
     */
    @SuppressLint("ValidFragment")
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
    {
        private final SparseArray<Calendar> calendarsByViewId = new SparseArray<>(2);
        private int viewId;

        /**
         * The id goes into the arguments bundle rather than a field, so it survives the fragment
         * being recreated.
         */
        static TimePickerFragment newInstance(int id)
        {
            TimePickerFragment frag = new TimePickerFragment();
            Bundle args = new Bundle();
            args.putInt("viewId", id);
            frag.setArguments(args);
            return frag;
        }

        /**
         * Pads to two digits: 7 becomes "07", 12 stays "12".
         */
        private String twoDigitTime(int num)
        {
            if(num>=10)
            {
                return ""+num;
            }
            return "0"+num;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Calendar c = Calendar.getInstance();
            final Bundle args = getArguments();
            if(args != null)
            {
                // The calendar for this id is created on first use and reused, so onTimeSet finds
                // it under the same viewId.
                viewId = args.getInt("viewId");
                Calendar made = calendarsByViewId.get(viewId);
                if(made == null)
                {
                    made = Calendar.getInstance();
                    calendarsByViewId.put(viewId, made);
                }
                c = made;
            }

            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            // The dialog follows the 24-hour setting from RETimeFormatter, but onTimeSet always
            // writes 12-hour text.
            return new TimePickerDialog(getActivity(), this, hour, min, RETimeFormatter.is24HourFormat(getActivity()));
        }

        /**
         * Stores the picked time in the calendar and writes "hh:mm AM/PM" into the target button.
         * Hour 13 and minute 30 give "01:30 PM"; hour 0 and minute 5 have Calendar.HOUR 0, shown
         * as "12", giving "12:05 AM".
         */
        @Override
        public void onTimeSet(TimePicker tp, int hour, int min)
        {
            tp.setCurrentHour(hour);
            tp.setCurrentMinute(min);
            Calendar timePickerObj = calendarsByViewId.get(viewId);
            if(timePickerObj != null)
            {
                timePickerObj.set(Calendar.HOUR_OF_DAY, hour);
                timePickerObj.set(Calendar.MINUTE, min);
                String amPM = (timePickerObj.get(Calendar.AM_PM) == Calendar.AM)?"AM":"PM";

                String hourOfDayAdjustedTo12HRFormat = "";
                if(timePickerObj.get(Calendar.HOUR) == 0) hourOfDayAdjustedTo12HRFormat = "12";
                else hourOfDayAdjustedTo12HRFormat = "" + timePickerObj.get(Calendar.HOUR);

                Activity activity = getActivity();
                if(activity != null)
                {
                    // The button is found in the hosting activity by id; doSearch later reads its
                    // text as startTime or endTime.
                    Button timeView = activity.findViewById(viewId);
                    if(timeView != null) timeView.setText(twoDigitTime(Integer.parseInt(hourOfDayAdjustedTo12HRFormat))+":"+twoDigitTime(timePickerObj.get(Calendar.MINUTE))+" "+amPM);
                }
            }
        }
    }
}
