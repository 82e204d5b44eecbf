/*
 * Builds and runs a class-search form whose rows come from the configured scoping fields, then
 * stores the chosen criteria as JSON on enrollmentData.searchCriteria and opens ClassesSubPage.
 * Setup in initComponentsImpl starts a callback chain: terms are pulled, academic careers
 * prefetched per term, subjects fetched, instruction modes optionally fetched, and the chain ends
 * in refreshUI. refreshUIRun then inflates one row per field with getItem, tags each row with its
 * ScopingFieldsHolder and keeps the rows in mViews, which the click, selection and search code all
 * read back. Description-to-code maps (terms, subjects, instruction modes, campuses) translate
 * spinner labels into the codes sent in the search. The subject picker is a separate page that
 * receives searchableList through intent extras and hands its choice back through the
 * "newSelection" extra read in viewDisplayed.
 */
package com.dravizo.view.page.enrollment;

import com.jalladex.middlewareapi.MWAPIEnrollment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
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

import com.jalladex.middlewareapi.resource.AcadCareers;
import com.jalladex.middlewareapi.resource.Campuses;
import com.jalladex.middlewareapi.resource.ClassSubjects;
import com.jalladex.middlewareapi.resource.InstructionModes;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.middlewareapi.ThreadPool;
import com.dravizo.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.androidutils.view.uicomponents.SpinnerWithTextViewAttributes;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as the click listener for header, search, reset, time and searchable-subject
 * buttons, as the item listener for spinners of reserved keys, and as a radio-group listener that
 * maps a checked term label to enrollmentData.selectedTerm.
 */
class EnrollmentSearchSubPage extends AbstractEnrollmentSubPage implements View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Keys whose spinner is filled by setSpinnerData and whose selected label getValue translates
     * to a code. Spinners for any other key get an empty adapter and send the configured field
     * value instead.
     */
    private static final String[] RESERVED_KEYS = {"termNo", "college", "campus", "subject", "instructionMode", "acadCareer"};
    /**
     * A regex character class that matches a literal pipe. String.split takes a regex, and a bare
     * "|" would match the empty string and split between every character.
     */
    private final String delims = "[|]";
    /**
     * Entries of the form "code - description" handed to the selector page as a JSON array.
     * getItem rebuilds it without duplicates; refreshUIRun fills it only while it is still empty.
     */
    private final List<String> searchableList = new ArrayList<>();
    private ScrollView mScrollView;
    private LinearLayout mContentView;
    private LayoutInflater inflator;
    /**
     * TreeMap from term description to TermNo, so keys iterate in description order. Two terms
     * with the same description keep only the later TermNo.
     */
    private Map<String, String> mTermsKeyMap;
    /**
     * TreeMap from subject description to subject code(s), so the subject spinner and
     * searchableList come out sorted by description.
     */
    private Map<String, String> mSubjectsKeyMap;
    /**
     * Set when any scoping field has key "acadCareer". It makes fetchAcadCareerData prefetch
     * careers for every term.
     */
    private boolean loadAcadCareer;
    /**
     * True when the page was opened with a class.enroll extra equal to "SW", ignoring case.
     * doSearch then passes "SWS" to the results page instead of "A".
     */
    private boolean mSwapAction;
    /**
     * Set when any scoping field has key "instructionMode". It makes subjectTaskComplete request
     * instruction modes before the UI is refreshed.
     */
    private boolean loadInstructionMode;
    /**
     * Despite its name this is a list. getSpinnerData scans it for the entry whose Descr matches a
     * label and returns that entry's Mode.
     */
    private List<InstructionModes> mInstrModeKeyMap;
    /**
     * The searchable-subject button most recently clicked. viewDisplayed writes the selector
     * page's result into it.
     */
    private View searchableView;

    /**
     * Label strings loaded from resources in initComponentsImpl. Being static, they are shared by
     * all instances. Most checks compare them ignoring case.
     */
    private static String noSelection;
    private static String AllSelection;
    /**
     * One row per scoping field, in the same order as mScopingFields. Each row's tag is its
     * ScopingFieldsHolder. It stays null until the first refreshUIRun, so the search button does
     * nothing before then.
     */
    private View[] mViews;
    private List<ScopingFieldsHolder> mScopingFields;
    /**
     * Lazily built cache from college description to its campuses; see getCollegeDescrMap.
     */
    private Map<String, List<Campuses>> mCampusesMap;

    EnrollmentSearchSubPage(MainView controller, EnrollmentSubPageParams params) {
        super(controller, params);
    }

    /**
     * Blank keys never match. Otherwise the key matches if it equals one of RESERVED_KEYS ignoring
     * case, so "TermNo" counts as reserved just like "termNo".
     */
    private static boolean isReservedKey(final String key) {
        if (Utils.isTrimmedStringNullOrEmpty(key)) {
            return false;
        }
        boolean matchingKey = false;
        for (int i = 0; i < RESERVED_KEYS.length; i++) {
            if (key.equalsIgnoreCase(RESERVED_KEYS[i])) {
                matchingKey = true;
            }
        }

        return matchingKey;
    }

    @Override
    void doStandardHeader(final String mTitle, final View.OnClickListener AddClickListener) {
        ((TextView) findViewById(R.id.header_title_id)).setText(mTitle);
        findViewById(R.id.action_header_navigation_id).setOnClickListener(AddClickListener);
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.ENROLLMENT_SEARCH;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_enrollment_search;
    }

    @Override
    public void viewDisplayed() {
        super.viewDisplayed();
        if (getIntent().hasExtra("newSelection")) {
            hideKeyboard();
            if (this.searchableView == null) {
                return;
            }

            final String currentSelection = getIntent().getStringExtra("newSelection");
            if (currentSelection == null) {
                return;
            }

            getIntent().removeExtra("newSelection");
            ((Button) this.searchableView.findViewById(R.id.searchable_spinner)).setText(currentSelection);
            this.searchableView.findViewById(R.id.searchable_spinner).setTag(R.id.searchable_spinner, currentSelection);
        }
    }

    @Override
    protected void initComponentsImpl(View layout) {
        super.initComponentsImpl(layout);

        this.mScopingFields = ScopingFieldsHolder.get(enrollmentData.configData);

        // Without scoping fields there is nothing to build, so the page closes and none of the
        // later listeners or loads are set up.
        if (this.mScopingFields == null) {
            closeSubPage();
            return;
        }

        // Only the two keys that need extra data are flagged here. All other keys are handled when
        // rows are built.
        for (ScopingFieldsHolder holder : this.mScopingFields) {
            if ("acadCareer".equals(holder.fields.key)) {
                this.loadAcadCareer = true;
            } else {
                if ("instructionMode".equals(holder.fields.key)) {
                    this.loadInstructionMode = true;
                }
            }
        }

        String mTitle = getIntent().getStringExtra("com.readyeducation.banner_title");
        if (mTitle == null) {
            mTitle = getString(R.string.enrollment_title);
        }

        final String action = getIntent().getStringExtra("com.readyeducation.class.enroll");
        // The action extra is null-checked first, so a page opened without it behaves as a normal
        // add search.
        mSwapAction = action != null && action.equalsIgnoreCase("SW");

        //block view clicks
        findViewById(R.id.top_main_layout).setOnClickListener(null);

        // These labels must be loaded before any row is built, because setSpinnerData, getValue,
        // getSpinnerData and doSearch all compare against them.
        noSelection = getString(R.string.none);
        AllSelection = getString(R.string.all);

        doStandardHeader(mTitle, this);

        inflator = getLayoutInflater();

        mContentView = (LinearLayout) findViewById(R.id.search_container_id);

        // The bottom action button is reused as the search button. onClick routes it to doSearch,
        // but only while no progress dialog is showing.
        findViewById(R.id.enrollment_button2_id).setOnClickListener(this);
        ((TextView) findViewById(R.id.enrollment_button2_id)).setText(getString(R.string.enrollment_search));
        findViewById(R.id.enrollment_button2_id).setEnabled(true);

        // The maps are created before pullTerms starts, because its callback writes into
        // mTermsKeyMap and later callbacks write into mSubjectsKeyMap and mInstrModeKeyMap.
        mTermsKeyMap = new TreeMap<>();
        mSubjectsKeyMap = new TreeMap<>();
        mInstrModeKeyMap = new ArrayList<>();

        Button b = (Button) findViewById(R.id.starttime_search);
        if (b != null) {
            b.setOnClickListener(this);
        }

        b = (Button) findViewById(R.id.endtime_search);
        if (b != null) {
            b.setOnClickListener(this);
        }

        // The reset button is always shown. Its handler clears the rows and rebuilds them from the
        // maps already loaded, without fetching again.
        View resetButton = findViewById(R.id.header_reset_button);
        resetButton.setOnClickListener(this);
        resetButton.setVisibility(View.VISIBLE);

        this.mScrollView = (ScrollView) findViewById(R.id.mainScrollPanel);

        // The progress dialog stays up from onBegin until the terms arrive. A null term list ends
        // the chain here: no subjects are requested, and refreshUI is not reached from this path.
        enrollmentData.pullTerms(new IAsyncCallback<List<Terms>>() {
            @Override
            public void onBegin() {
                EnrollmentSearchSubPage.this.enrollmentDialogs.progress(true);
            }

            @Override
            public void onComplete(List<Terms> termList) {
                if (termList != null) {
                    for (Terms term : termList) {
                        String descr = term.TermDescr;
                        EnrollmentSearchSubPage.this.mTermsKeyMap.put(descr, term.TermNo);
                    }
                }

                EnrollmentSearchSubPage.this.enrollmentDialogs.progress(false);

                if (termList != null) {
                    fetchAcadCareerData(termList);
                }
            }
        });

        // Tints the days bar background and each child tagged "vrule" with the branding colour.
        // Every OLLButton child becomes a day toggle whose selected state doSearch later reads.
        LinearLayout daysLayout = (LinearLayout) findViewById(R.id.search_days_container);
        int color = AppBranding.getBrandingColorForUIControl(controller.getMainActivity());
        DrawableCompat.setTint(daysLayout.getBackground(), color);
        int childCount = daysLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = daysLayout.getChildAt(i);
            if ("vrule".equals(v.getTag())) {
                DrawableCompat.setTint(v.getBackground(), color);
            } else if (v instanceof OLLButton) {
                final OLLButton oll = (OLLButton) v;
                oll.setTextColor(color);
                oll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View sender) {
                        toggleDayButtonSelected((OLLButton) sender);
                    }
                });
            }
        }
    }

    /**
     * Flips the selected state and swaps the style to match. Selected means white text on a
     * branding-coloured dark square; unselected means branding-coloured text on a white light
     * square. doSearch reads only isSelected(), so the styling is visual only.
     */
    private void toggleDayButtonSelected(@NonNull OLLButton oll) {
        int branding = AppBranding.getBrandingColorForUIControl(controller.getMainActivity());

        if (oll.isSelected()) {
            oll.setSelected(false);
            oll.setTextColor(branding);

            OLLRippleTouchFeedbackView.Attrs attrs = new OLLRippleTouchFeedbackView.Attrs(controller.getMainActivity(), null, OLLRippleTouchFeedbackView.STYLE_SQUARE_LIGHT);
            attrs.customBackgroundColor = ContextCompat.getColor(parentContext, R.color.white);

            oll.setOllStyle(attrs);
        } else {
            oll.setSelected(true);
            oll.setTextColor(ContextCompat.getColor(parentContext, R.color.white));

            OLLRippleTouchFeedbackView.Attrs attrs = new OLLRippleTouchFeedbackView.Attrs(controller.getMainActivity(), null, OLLRippleTouchFeedbackView.STYLE_SQUARE_DARK);
            attrs.customBackgroundColor = branding;

            oll.setOllStyle(attrs);
        }
    }

    /**
     * When careers are needed, requests them for every term up front. onItemSelected,
     * setSpinnerData and getSpinnerData later read them through getAcadCareers. If the institution
     * is null, subjects are never requested and this chain stops without a refresh.
     */
    private void fetchAcadCareerData(@NonNull List<Terms> termList) {
        if (this.loadAcadCareer) {
            for (Terms term : termList) {
                enrollmentData.prefetchAcadCareers(term.TermNo);
            }
        }

        String institution = enrollmentData.getInstitution();
        if (institution != null) {
            // The subject request's Future is wrapped in HandleListAsync and run on the shared
            // pool executor. The callback stores the subjects first and then hides the progress
            // dialog.
            Future<List<ClassSubjects>> subjectCall = MWAPIEnrollment.callSubjects(enrollmentData.url, institution);
            new HandleListAsync<>(subjectCall, new IAsyncCallback<List<ClassSubjects>>() {
                @Override
                public void onBegin() {
                    EnrollmentSearchSubPage.this.enrollmentDialogs.progress(true);
                }

                @Override
                public void onComplete(List<ClassSubjects> subjectList) {
                    EnrollmentSearchSubPage.this.subjectTaskComplete(subjectList);
                    EnrollmentSearchSubPage.this.enrollmentDialogs.progress(false);
                }
            }).executeOnExecutor(ThreadPool.getExecutor());
        }
    }

    /**
     * Fills mSubjectsKeyMap from the subject list, where a null list counts as empty. Then either
     * requests instruction modes or refreshes the UI straight away, so refreshUI runs once at the
     * end of whichever branch is taken.
     */
    private void subjectTaskComplete(@Nullable List<ClassSubjects> subjectsList) {
        if (subjectsList == null) {
            subjectsList = new ArrayList<>();
        }

        for (ClassSubjects subject : subjectsList) {
            // keyed by description, the value is the subject code sent in the search (see getValue)
            final String key = subject.SubjectDescr;
            String descr = subject.Subject;

            // Entries missing either the code or the description are skipped. Neither could be
            // shown or sent.
            if (Utils.isTrimmedStringNullOrEmpty(descr) || Utils.isTrimmedStringNullOrEmpty(key)) {
                continue;
            }

            // Different subject codes can share one description. The codes are joined with "~~",
            // so "A" then "B" for the same key gives "A~~B". Later code splits on "~~".
            if (this.mSubjectsKeyMap.containsKey(key)) {
                String prev = this.mSubjectsKeyMap.get(key);
                if (!Utils.isTrimmedStringNullOrEmpty(prev)) {
                    descr = prev + "~~" + descr;
                }
            }

            this.mSubjectsKeyMap.put(key, descr);
        }

        if (this.loadInstructionMode) {
            Future<List<InstructionModes>> instrModeCall = MWAPIEnrollment.callInstructionModes(enrollmentData.url);
            new HandleListAsync<>(instrModeCall, new IAsyncCallback<List<InstructionModes>>() {
                @Override
                public void onBegin() {
                    EnrollmentSearchSubPage.this.enrollmentDialogs.progress(true);
                }

                @Override
                public void onComplete(List<InstructionModes> list) {
                    EnrollmentSearchSubPage.this.instructionModeTaskComplete(list);
                }
            }).executeOnExecutor(ThreadPool.getExecutor());

            // Returning here defers refreshUI to instructionModeTaskComplete, so the
            // instruction-mode spinner is built only after its list has arrived.
            return;
        }

        refreshUI();
    }

    private void instructionModeTaskComplete(@Nullable List<InstructionModes> instructionList) {
        // A null result is kept as an empty list, since setSpinnerData and getSpinnerData iterate
        // this list without a null check.
        this.mInstrModeKeyMap = instructionList != null ? instructionList : new ArrayList<InstructionModes>();
        // Ends the progress shown by the instruction-mode request's onBegin before the rows are
        // rebuilt.
        this.enrollmentDialogs.progress(false);
        refreshUI();
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        if (id == R.id.action_header_navigation_id) {
            closeSubPage();
        } else if (id == R.id.enrollment_button2_id) {
            if (!this.enrollmentDialogs.isInProgress()) {
                if (mViews != null) {
                    doSearch(mViews);
                }
            }
        } else if (id == R.id.searchable_spinner) {
            if (!this.enrollmentDialogs.isInProgress()) {
                // Remembered so viewDisplayed knows which button should receive the picked value.
                // The button's plain tag is its field key, which is matched against each row's
                // holder to find the selector title.
                this.searchableView = v;
                String tagStr = (String) v.getTag();
                String currentSelection = (String) v.getTag(R.id.searchable_spinner);
                String mTitle = null;
                for (int i = 0; i < this.mViews.length; i++) {
                    if (this.mViews[i] != null) {
                        ScopingFieldsHolder holder = (ScopingFieldsHolder) this.mViews[i].getTag();
                        if (tagStr.equals(holder.fields.key)) {
                            mTitle = holder.fields.displayString;
                            break;
                        }
                    }
                }

                // The extras go onto this page's own intent, which is then given to
                // SearchSelectorSubPage. This is the same intent whose "newSelection" extra
                // viewDisplayed reads when this page shows again. A title or selection left over
                // from an earlier click stays on the intent when the new value is blank.
                Intent i = this.getIntent();
                i.putExtra("com.readyeducation.searchablelist", new JSONArray(this.searchableList).toString());
                if (!Utils.isTrimmedStringNullOrEmpty(mTitle)) {
                    i.putExtra("com.readyeducation.banner_title", mTitle);
                }
                if (!Utils.isTrimmedStringNullOrEmpty(currentSelection)) {
                    i.putExtra("com.readyeducation.selectedvalue", currentSelection);
                }
                openPage(new SearchSelectorSubPage(controller.getMainView(), new EnrollmentSubPageParams(i)));
            }
        } else if (id == R.id.header_reset_button) {
            // Removes every row, unselects the day toggles, clears and enables both time buttons
            // and hides the three containers. refreshUI then rebuilds rows from the maps already
            // loaded; refreshUIRun shows the containers again according to configuration.
            this.hideKeyboard();

            if (this.mContentView != null) {
                this.mContentView.removeAllViews();
            }

            this.resetDayButtons();

            ((Button) findViewById(R.id.starttime_search)).setText("");
            ((Button) findViewById(R.id.endtime_search)).setText("");

            findViewById(R.id.starttime_search).setEnabled(true);
            findViewById(R.id.endtime_search).setEnabled(true);

            findViewById(R.id.search_days_container).setVisibility(View.GONE);
            findViewById(R.id.search_time_container_id).setVisibility(View.GONE);
            findViewById(R.id.search_action_container_id).setVisibility(View.GONE);

            refreshUI();
        } else if (id == R.id.starttime_search) {
            this.showStartTimePickerDialog();
        } else if (id == R.id.endtime_search) {
            this.showEndTimePickerDialog();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
        String selected = parent.getItemAtPosition(position).toString();
        int j;

        final Object tag = parent.getTag();
        if ("college".equals(tag) && this.mViews != null) {
            // A blank, "None" or "All" college leaves the campus spinner empty, so getValue finds
            // no selected item and sends nothing for campus.
            if (Utils.isTrimmedStringNullOrEmpty(selected) || selected.equalsIgnoreCase(noSelection) || selected.equalsIgnoreCase(AllSelection)) {
                for (j = 0; j < mViews.length; j++) {
                    if (this.mViews[j] != null) {
                        ScopingFieldsHolder holder = (ScopingFieldsHolder) this.mViews[j].getTag();
                        if ("campus".equals(holder.fields.key)) {
                            holder.adapter.clear();
                            break;
                        }
                    }
                }
            } else {
                // Refills the campus list from the chosen college. For example, a college with
                // campuses North and South gives All, North, South, while a college with one
                // campus gives just that campus. If the college is not in the map, the list stays
                // empty.
                for (j = 0; j < mViews.length; j++) {
                    if (this.mViews[j] != null) {
                        ScopingFieldsHolder holder = (ScopingFieldsHolder) this.mViews[j].getTag();
                        if ("campus".equals(holder.fields.key)) {
                            holder.adapter.clear();
                            Map<String, List<Campuses>> collegeMap = this.getCollegeDescrMap();
                            if (!collegeMap.isEmpty()) {
                                List<Campuses> campusList = collegeMap.get(selected);

                                if (campusList != null) {
                                    if (campusList.size() > 1) {
                                        holder.adapter.add(AllSelection);
                                    }

                                    for (Campuses campus : campusList) {
                                        holder.adapter.add(campus.CampusDescr);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (tag != null && tag.toString().equals("termNo") && this.mViews != null
                && !Utils.isTrimmedStringNullOrEmpty(selected)) {
            // The label is a term description, so it is mapped to a TermNo first and then to the
            // Terms object from enrollmentData, matching ignoring case.
            String termNo = this.mTermsKeyMap.get(selected);
            if (!Utils.isTrimmedStringNullOrEmpty(termNo)) {
                List<Terms> terms = enrollmentData.getTerms();
                for (int i = 0; i < terms.size(); i++) {
                    Terms term = terms.get(i);
                    if (term.TermNo.equalsIgnoreCase(termNo)) {
                        enrollmentData.selectedTerm = term;
                        break;
                    }
                }
            }

            for (j = 0; j < this.mViews.length; j++) {
                if (this.mViews[j] != null) {
                    ScopingFieldsHolder holder = (ScopingFieldsHolder) this.mViews[j].getTag();
                    // Careers are refilled only once a term is selected. A null career list leaves
                    // the spinner's current entries untouched. More than one career adds All in
                    // front.
                    if ("acadCareer".equals(holder.fields.key) && enrollmentData.selectedTerm != null) {
                        List<AcadCareers> acadList = enrollmentData.getAcadCareers(enrollmentData.selectedTerm.TermNo);

                        if (acadList != null) {
                            holder.adapter.clear();
                            if (acadList.size() > 1) {
                                holder.adapter.add(AllSelection);
                            }

                            for (AcadCareers acadCareer : acadList) {
                                holder.adapter.add(acadCareer.Descr);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void refreshUIRun() {
        if (this.mScopingFields == null) {
            return;
        }

        // Each call appends a new row per scoping field to mContentView through getItem and
        // replaces mViews. The reset path clears mContentView before calling refreshUI.
        List<View> viewList = new ArrayList<>(this.mScopingFields.size());
        for (ScopingFieldsHolder holder : this.mScopingFields) {
            View v = this.getItem(this.inflator, this.mContentView, holder, holder.fields.displayString, holder.type);
            viewList.add(v);
        }

        this.mViews = viewList.toArray(new View[0]);

        // The day toggles and time range are shown only when the configuration enables full
        // time-range search. The search action container is always shown.
        if (enrollmentData.configData.enablefulltimerangesearch) {
            findViewById(R.id.search_days_container).setVisibility(View.VISIBLE);
            findViewById(R.id.search_time_container_id).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.search_action_container_id).setVisibility(View.VISIBLE);
        findViewById(R.id.search_time_container_id).setOnClickListener(null);
        findViewById(R.id.search_action_container_id).setOnClickListener(null);

        if (this.mScrollView != null) {
            this.mScrollView.smoothScrollTo(0, 0);
        }
        List<Terms> termList = enrollmentData.getTerms();

        for (View view : this.mViews) {
            if (view != null) {
                ScopingFieldsHolder holder = (ScopingFieldsHolder) view.getTag();

                if ("termNo".equals(holder.fields.key)) {
                    // Counts terms until the selected one is found. With terms T1, T2, T3 and T2
                    // selected, index is 1. With no selected term, every term is counted, found
                    // stays false and index falls back to 0.
                    int index = 0;
                    boolean found = false;
                    final Iterator<Terms> iter = termList.iterator();
                    while (iter.hasNext()) {
                        String termId = iter.next().TermNo;
                        if (enrollmentData.selectedTerm == null || !enrollmentData.selectedTerm.TermNo.equals(termId)) {
                            index++;
                        } else {
                            found = true;
                            break;
                        }
                    }
                    // fall back to the first entry when the selected term is not listed
                    if (!found) {
                        index = 0;
                    }

                    RadioGroup rg = (RadioGroup) view.findViewById(R.id.search_radio_group);
                    if (rg != null) {
                        // The index is used as a view id inside the radio group. If no child has
                        // that id, the row's spinner is set to the index instead. Neither happens
                        // when the row has no radio group.
                        RadioButton rb = (RadioButton) rg.findViewById(index);
                        if (rb != null) {
                            rb.setChecked(true);
                        } else {
                            Spinner sp = (Spinner) view.findViewById(R.id.search_request_spinner);
                            if (sp != null) {
                                sp.setSelection(index);
                            }
                        }
                        view.invalidate();
                    }
                }

            }
        }

        // While no subjects are loaded, the term map is refilled from enrollmentData's terms.
        // Existing descriptions are simply overwritten with the same TermNo.
        if (this.mSubjectsKeyMap.isEmpty() && !termList.isEmpty()) {
            for (Terms term : termList) {
                final String descr = term.TermDescr;
                this.mTermsKeyMap.put(descr, term.TermNo);
            }
        }

        // Built only if getItem has not already filled it. A value containing "|" is split on
        // pipes, otherwise one containing "~~" is split on that. For example, "A~~B" under
        // "Biology" gives "A - Biology" and "B - Biology". Unlike getItem, this path does not skip
        // duplicates.
        if (this.searchableList.isEmpty() && !this.mSubjectsKeyMap.isEmpty()) {
            String[] split;

            for (String descr : this.mSubjectsKeyMap.keySet()) {
                final String key = this.mSubjectsKeyMap.get(descr);
                if (key == null) {
                    continue;
                }

                if (key.contains("|")) {
                    split = key.split(this.delims);
                    for (String s : split) {
                        this.searchableList.add(s + " - " + descr);
                    }
                } else if (key.contains("~~")) {
                    split = key.split("~~");

                    for (String s : split) {
                        this.searchableList.add(s + " - " + descr);
                    }
                } else {
                    this.searchableList.add(key + " - " + descr);
                }
            }
        }
    }

    /**
     * Collects each row's value into searchParams, skipping blank, "None" and "All". It adds the
     * day flags, the times and classType, stores {"searchparameters": searchParams} as
     * enrollmentData.searchCriteria, and opens ClassesSubPage for the chosen term.
     */
    private void doSearch(View[] fields) {
        String acadCareer = null;
        String termNum = null;
        JSONObject searchParams = new JSONObject();

        // A JSONException stops filling at that point. Whatever was already put into searchParams
        // is still stored and searched.
        try {
            final String mInstitution = enrollmentData.getInstitution();
            if (!Utils.isTrimmedStringNullOrEmpty(mInstitution)) {
                searchParams.put("institution", mInstitution);
            }

            // The selected term's career is a default. It is sent only when no row has key
            // acadCareer.
            if (enrollmentData.selectedTerm != null) {
                acadCareer = enrollmentData.selectedTerm.AcadCareer;
            }

            boolean needsAcad = true;

            int i;
            for (i = 0; i < fields.length; i++) {
                if (fields[i] != null) {
                    ScopingFieldsHolder holder = (ScopingFieldsHolder) fields[i].getTag();
                    String data = getValue(holder, fields[i]);

                    // termNum is captured before the skip test below, so a term value is
                    // remembered even when it is not sent as a parameter.
                    if ("termNo".equals(holder.fields.key)) {
                        termNum = data;
                    }
                    // An acadCareer row suppresses the default even when its value is then
                    // skipped. Choosing "All" therefore sends no acadCareer at all.
                    if ("acadCareer".equals(holder.fields.key)) {
                        needsAcad = false;
                    }

                    // "None" is matched ignoring case but "All" only exactly. A null from getValue
                    // is treated as blank and skipped.
                    if (Utils.isTrimmedStringNullOrEmpty(data) || data.equalsIgnoreCase(noSelection) || data.equals(AllSelection)) {
                        continue;
                    }

                    // Checkbox rows yield "true" or "false", so a boolean field sends "Y" when
                    // checked and "F" otherwise. Because "false" is not blank, an unchecked box is
                    // still sent.
                    if (holder.fields.is_boolean) {
                        if (data.equalsIgnoreCase("true")) {
                            data = "Y";
                        } else {
                            data = "F";
                        }
                    }

                    searchParams.put(holder.fields.key, data);
                }
            }

            if (needsAcad && !Utils.isTrimmedStringNullOrEmpty(acadCareer)) {
                searchParams.put("acadCareer", acadCareer);
            }

            // Each selected day toggle adds its day key with "Y". Unselected days are left out.
            if (findViewById(R.id.search_days_mon).isSelected()) {
                searchParams.put("monday", "Y");
            }
            if (findViewById(R.id.search_days_tue).isSelected()) {
                searchParams.put("tuesday", "Y");
            }
            if (findViewById(R.id.search_days_wed).isSelected()) {
                searchParams.put("wednesday", "Y");
            }
            if (findViewById(R.id.search_days_thu).isSelected()) {
                searchParams.put("thursday", "Y");
            }
            if (findViewById(R.id.search_days_fri).isSelected()) {
                searchParams.put("friday", "Y");
            }
            if (findViewById(R.id.search_days_sat).isSelected()) {
                searchParams.put("saturday", "Y");
            }
            if (findViewById(R.id.search_days_sun).isSelected()) {
                searchParams.put("sunday", "Y");
            }

            // A time is sent only if its button is enabled and shows text. TimePickerFragment
            // writes that text as "hh:mm AM" or "hh:mm PM", for example "09:05 PM", and reset
            // clears it to "".
            Button b = (Button) findViewById(R.id.starttime_search);
            if (b != null && b.isEnabled()) {
                String value = b.getText().toString();
                if (!Utils.isTrimmedStringNullOrEmpty(value)) {
                    searchParams.put("startTime", value.trim());
                }
            }

            b = (Button) findViewById(R.id.endtime_search);
            if (b != null && b.isEnabled()) {
                String value = b.getText().toString();
                if (!Utils.isTrimmedStringNullOrEmpty(value)) {
                    searchParams.put("endTime", value.trim());
                }
            }

            // classType is always sent as "Y", whatever the form holds.
            searchParams.put("classType", "Y");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each search replaces searchCriteria with a new object of the form {"searchparameters":
        // {...}}.
        enrollmentData.searchCriteria = new JSONObject();
        try {
            enrollmentData.searchCriteria.put("searchparameters", searchParams);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        Log.e(" Search Criteria == ", enrollmentData.searchCriteria.toString());

        String mTitle = getString(R.string.enrollment_add_course);

        // A term chosen in the form replaces selectedTerm. Otherwise termNum falls back to the
        // selected term's id.
        if (!Utils.isTrimmedStringNullOrEmpty(termNum)) {
            List<Terms> terms = enrollmentData.getTerms();
            for (Terms term : terms) {
                if (termNum.equals(term.TermNo)) {
                    enrollmentData.selectedTerm = term;
                    break;
                }
            }
        } else {
            if (enrollmentData.selectedTerm != null) {
                termNum = enrollmentData.selectedTerm.TermNo;
            }
        }

        Log.e(" DoSearch -- ", " mTitle = " + mTitle);
        // The results page gets a new intent: "SWS" in swap mode, otherwise "A", with a fixed
        // title and the term number only when one is known.
        Intent i = new Intent();
        i.putExtra("com.readyeducation.class.enroll", this.mSwapAction ? "SWS" : "A");
        i.putExtra("com.readyeducation.banner_title", mTitle);
        if (!Utils.isTrimmedStringNullOrEmpty(termNum)) {
            i.putExtra("com.readyeducation.class.termNo", termNum);
        }

        this.hideKeyboard();
        openPage(new ClassesSubPage(controller.getMainView(), new EnrollmentSubPageParams(i)));
    }

    /**
     * Reads one row's raw value by input type. Type 1 gives the edit text, type 5 gives "true" or
     * "false", and type 3 gives a code from the searchable subject button or a spinner. Any other
     * type gives "". A spinner path may return null.
     */
    private String getValue(ScopingFieldsHolder sfh, View field) {
        String value = "";

        switch (sfh.type) {
            case 1:
                EditText et = (EditText) field.findViewById(R.id.search_request_edittext);
                value = et.getText().toString();
                break;
            case 3:
                if (sfh.fields.searchablefield && "subject".equals(sfh.fields.key)) {
                    String[] split;
                    Button b = (Button) field.findViewById(R.id.searchable_spinner);
                    String text = b.getText().toString();
                    String college = null;
                    // The button text has the form "code - description". For "BIO - Biology",
                    // college becomes "BIO" and text becomes "Biology", which is then looked up in
                    // mSubjectsKeyMap. Text without " - ", such as the initial empty label, is
                    // looked up whole.
                    int index = text.indexOf(" - ");
                    if (index > -1) {
                        college = text.substring(0, index);
                        text = text.substring(index + 3);
                    }
                    value = this.mSubjectsKeyMap.get(text.trim());

                    // "~~" marks a description shared by several subject codes (see
                    // subjectTaskComplete). The code equal to the chosen prefix wins. If no
                    // code matches, the joined string is sent unchanged.
                    if (!Utils.isTrimmedStringNullOrEmpty(value) && value.indexOf("~~") > -1) {
                        if (!Utils.isTrimmedStringNullOrEmpty(college)) {
                            split = value.split("~~");

                            for (int i = 0; i < split.length; i++) {
                                if (college.equals(split[i])) {
                                    value = split[i];
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    Spinner spinner = (Spinner) field.findViewById(R.id.search_request_spinner);
                    if (spinner != null) {
                        // Reserved keys with no configured value translate the selected label
                        // through getSpinnerData; no selected item yields null. Otherwise the
                        // configured value is sent regardless of what the spinner shows.
                        if (isReservedKey(sfh.fields.key) && Utils.isTrimmedStringNullOrEmpty(sfh.fields.value)) {
                            if (spinner.getSelectedItem() != null) {
                                value = getSpinnerData(sfh, spinner.getSelectedItem().toString());
                            } else {
                                value = null;
                            }
                        } else {
                            value = sfh.fields.value;
                        }
                    }
                }
                break;
            case 5:
                CheckBox cb = (CheckBox) field.findViewById(R.id.search_request_checkbox);
                if (cb.isChecked()) {
                    value = "true";
                } else {
                    value = "false";
                }

                break;
            default:
        }

        return value;
    }

    /**
     * Groups campuses by college description (CollegeDescr) and caches the result. Campuses with a
     * blank college are skipped. A null campus list returns an empty map that is not cached, so a
     * later call tries again.
     */
    @NonNull
    private Map<String, List<Campuses>> getCollegeDescrMap() {
        if (this.mCampusesMap != null) {
            return this.mCampusesMap;
        }

        final List<Campuses> campuses = enrollmentData.getCampuses();
        if (campuses == null) {
            return new TreeMap<>();
        }

        // A TreeMap keeps college descriptions sorted, and setSpinnerData lists them in this
        // order.
        this.mCampusesMap = new TreeMap<>();
        for (Campuses campus : campuses) {
            String college = campus.CollegeDescr;
            if (Utils.isTrimmedStringNullOrEmpty(college)) {
                continue;
            }

            if (!this.mCampusesMap.containsKey(college)) {
                this.mCampusesMap.put(college, new ArrayList<>());
            }

            List<Campuses> cl = this.mCampusesMap.get(college);
            cl.add(campus);
        }
        return this.mCampusesMap;
    }

    /**
     * Maps a spinner label back to the code sent in the search. For most reserved keys, "None" and
     * "All" come back unchanged so doSearch can skip them. An unmatched label or an unknown key
     * yields null.
     */
    private String getSpinnerData(ScopingFieldsHolder sfh, String value) {
        String retVal = null;

        if ("subject".equals(sfh.fields.key)) {
            if (value.equalsIgnoreCase(noSelection) || value.equalsIgnoreCase(AllSelection)) {
                return value;
            }

            // A description shared by several codes returns the joined "A~~B" string as is. Only
            // the searchable path in getValue picks a single code.
            retVal = this.mSubjectsKeyMap.get(value);
        } else {
            if ("instructionMode".equals(sfh.fields.key)) {
                if (value.equalsIgnoreCase(noSelection) || value.equalsIgnoreCase(AllSelection)) {
                    return value;
                }

                // The first instruction mode whose Descr equals the label exactly supplies the
                // Mode.
                for (InstructionModes instrMode : this.mInstrModeKeyMap) {
                    if (value.equals(instrMode.Descr)) {
                        retVal = instrMode.Mode;
                        break;
                    }
                }
            } else {
                if ("acadCareer".equals(sfh.fields.key)) {
                    if (value.equalsIgnoreCase(noSelection) || value.equalsIgnoreCase(AllSelection)) {
                        return value;
                    }

                    if (enrollmentData.selectedTerm != null) {
                        List<AcadCareers> acadList = enrollmentData.getAcadCareers(enrollmentData.selectedTerm.TermNo);
                        if (acadList != null) {
                            for (AcadCareers acadCareer : acadList) {
                                if (value.equals(acadCareer.Descr)) {
                                    retVal = acadCareer.Code;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    if ("termNo".equals(sfh.fields.key)) {
                        //key is description, value is termNo
                        return this.mTermsKeyMap.get(value);
                    } else {
                        if ("college".equals(sfh.fields.key)) {
                            if (value.equalsIgnoreCase(noSelection) || value.equalsIgnoreCase(AllSelection)) {
                                return value;
                            }

                            Map<String, List<Campuses>> collegeDescrMap = this.getCollegeDescrMap();
                            if (!collegeDescrMap.isEmpty()) {
                                List<Campuses> campusList = collegeDescrMap.get(value);
                                if (campusList != null) {
                                    // Takes the DistrictCode of the first campus that has a
                                    // non-blank one. If none do, retVal ends up as the last
                                    // campus's value.
                                    for (Campuses campus : campusList) {
                                        final String college = campus.DistrictCode;
                                        retVal = college;
                                        if (!Utils.isTrimmedStringNullOrEmpty(college)) {
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            if ("campus".equals(sfh.fields.key)) {
                                if (value.equalsIgnoreCase(noSelection) || value.equalsIgnoreCase(AllSelection)) {
                                    return value;
                                }

                                // Campus labels resolve through EnrollmentData.buildCampusDescrMap
                                // to the matching campus's Campus code.
                                final Map<String, Campuses> campusDescrMap = EnrollmentData.buildCampusDescrMap();
                                if (!campusDescrMap.isEmpty()) {
                                    final Campuses campus = campusDescrMap.get(value);
                                    if (campus != null) {
                                        retVal = campus.Campus;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * Inflates one form row and shows its label and the single input matching the field type. The
     * row is tagged with its holder and appended to root; other methods cast the tag back to
     * ScopingFieldsHolder.
     */
    private View getItem(LayoutInflater inflater, LinearLayout root, ScopingFieldsHolder sfh, String displayString, int inputType) {
        SpinnerWithTextViewAttributes spinner;
        // Inflated without a parent and then added explicitly at the end of root, so rows appear
        // in scoping-field order.
        View v = inflater.inflate(R.layout.component_enrollment_search_edit, null);
        v.setOnClickListener(null);

        TextView tv = (TextView) v.findViewById(R.id.search_request_text);
        tv.setVisibility(View.VISIBLE);
        tv.setText(Utils.isTrimmedStringNullOrEmpty(displayString) ? "" : displayString);

        switch (inputType) {
            case 1:
                EditText et;
                et = (EditText) v.findViewById(R.id.search_request_edittext);
                et.setVisibility(View.VISIBLE);
                et.setHint("");
                break;
            case 3:
                // The searchable subject field gets a button instead of a spinner. searchableList
                // is rebuilt here with duplicate entries skipped. The button's tag is the field
                // key, which onClick uses to find the selector title.
                if (sfh.fields.searchablefield && "subject".equals(sfh.fields.key)) {

                    this.searchableList.clear();
                    for (String s : this.mSubjectsKeyMap.keySet()) {
                        String key = this.mSubjectsKeyMap.get(s);
                        if (key == null) {
                            continue;
                        }

                        if (key.contains("|")) {
                            String[] split = key.split(this.delims);

                            for (int i = 0; i < split.length; i++) {
                                String searchValue = split[i] + " - " + s;
                                if (!this.searchableList.contains(searchValue)) {
                                    this.searchableList.add(searchValue);
                                }
                            }
                        } else if (key.contains("~~")) {
                            String[] split = key.split("~~");

                            for (int i = 0; i < split.length; i++) {
                                String searchValue = split[i] + " - " + s;
                                if (!this.searchableList.contains(searchValue)) {
                                    this.searchableList.add(searchValue);
                                }
                            }
                        } else {
                            String searchValue = key + " - " + s;
                            if (!this.searchableList.contains(searchValue)) {
                                this.searchableList.add(searchValue);
                            }
                        }
                    }

                    Button b = (Button) v.findViewById(R.id.searchable_spinner);
                    b.setOnClickListener(this);
                    b.setTag(sfh.fields.key);
                    b.setVisibility(View.VISIBLE);
                    v.findViewById(R.id.searchable_spinner_border).setVisibility(View.VISIBLE);
                } else {
                    spinner = (SpinnerWithTextViewAttributes) v.findViewById(R.id.search_request_spinner);
                    spinner.setVisibility(View.VISIBLE);
                    v.findViewById(R.id.search_request_spinner_border).setVisibility(View.VISIBLE);
                    // Reserved keys get data from setSpinnerData, this page as their item
                    // listener, and their key as the spinner tag that onItemSelected tests. Other
                    // keys get an empty adapter, and getValue sends their configured value.
                    if (isReservedKey(sfh.fields.key)) {
                        this.setSpinnerData(sfh, spinner);
                        spinner.setOnItemSelectedListener(this);
                        spinner.setTag(sfh.fields.key);
                    } else {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.parentContext, R.layout.component_enrollment_spinner_item, new String[0]);
                        adapter.setDropDownViewResource(R.layout.component_enrollment_spinner_item_text);

                        spinner.setAdapter(adapter);
                    }
                }
                break;
            case 5:
                CheckBox cb = (CheckBox) v.findViewById(R.id.search_request_checkbox);
                cb.setVisibility(View.VISIBLE);
                // The checkbox is tagged with its key, but getValue finds it by view id and reads
                // only its checked state.
                cb.setTag(sfh.fields.key);
                break;
            default:
        }

        v.setTag(sfh);
        root.addView(v, root.getChildCount());
        return v;
    }

    /**
     * Gives the spinner a new adapter stored on the holder, where onItemSelected later refills it,
     * and fills it by key. currentSelection is used only for term and college, and stays 0 unless
     * a term match is found.
     */
    private void setSpinnerData(ScopingFieldsHolder sfh, Spinner sp) {
        int currentSelection = 0;

        if (sp != null) {
            sfh.adapter = new ArrayAdapter<>(this.parentContext, R.layout.component_enrollment_spinner_item);
            sfh.adapter.setDropDownViewResource(R.layout.component_enrollment_spinner_item_text);

            sp.setAdapter(sfh.adapter);
        }

        // Subjects list "None" first and then every description in sorted order.
        if ("subject".equals(sfh.fields.key)) {
            if (sp != null) {
                sp.setPrompt(getString(R.string.select) + " " + sfh.fields.displayString);
            }
            sfh.adapter.add(noSelection);

            for (String s : this.mSubjectsKeyMap.keySet()) {
                sfh.adapter.add(s);
            }
        } else if ("acadCareer".equals(sfh.fields.key) && enrollmentData.selectedTerm != null) {
            if (sp != null) {
                sp.setPrompt(getString(R.string.select) + " " + sfh.fields.displayString);
            }

            List<AcadCareers> acadList = enrollmentData.getAcadCareers(enrollmentData.selectedTerm.TermNo);
            if (acadList != null) {
                if (acadList.size() > 1) {
                    sfh.adapter.add(AllSelection);
                }

                for (AcadCareers acadCareer : acadList) {
                    sfh.adapter.add(acadCareer.Descr);
                }
            }
        } else if ("instructionMode".equals(sfh.fields.key)) {
            if (sp != null) {
                sp.setPrompt(getString(R.string.select) + " " + sfh.fields.displayString);
            }

            sfh.adapter.add(noSelection);

            for (InstructionModes instrMode : this.mInstrModeKeyMap) {
                sfh.adapter.add(instrMode.Descr);
            }
        } else if ("termNo".equals(sfh.fields.key) && enrollmentData.selectedTerm != null) {
            List<Terms> terms = enrollmentData.getTerms();
            int index = 0;
            for (Terms term : terms) {
                final String termId = term.TermNo;
                if (!Utils.isTrimmedStringNullOrEmpty(termId) && termId.equalsIgnoreCase(enrollmentData.selectedTerm.TermNo)) {
                    currentSelection = index;
                    break;
                }
                index++;
            }

            for (Terms term : terms) {
                sfh.adapter.add(term.TermDescr);
            }

            if (sp == null) {
                return;
            }
            sp.setPrompt(getString(R.string.select) + " " + sfh.fields.displayString);

            sp.setSelection(currentSelection);
        } else if ("college".equals(sfh.fields.key)) {
            if (sp != null) {
                sp.setPrompt(getString(R.string.select) + " " + sfh.fields.displayString);
            }

            Map<String, List<Campuses>> collegeDescrMap = this.getCollegeDescrMap();
            if (collegeDescrMap.isEmpty()) {
                return;
            }

            // "All" is offered only when there is more than one college. Selection 0 then lands on
            // "All" or, with a single college, on that college.
            if (collegeDescrMap.size() > 1) {
                sfh.adapter.add(AllSelection);
            }

            for (String s : collegeDescrMap.keySet()) {
                sfh.adapter.add(s);
            }

            if (sp == null) {
                return;
            }
            sp.setSelection(currentSelection);
        } else if ("campus".equals(sfh.fields.key)) {
            if (sp != null) {
                sp.setPrompt(getString(R.string.select) + " " + sfh.fields.displayString);
            }

            Map<String, List<Campuses>> collegeMap = this.getCollegeDescrMap();
            // With exactly one college, its campuses are listed, preceded by "None" when there is
            // more than one. Otherwise every campus from buildCampusDescrMap is listed, preceded
            // by "All" when there is more than one.
            if (!collegeMap.isEmpty() && collegeMap.size() == 1) {
                for (List<Campuses> campusList : collegeMap.values()) {
                    if (campusList.size() > 1) {
                        sfh.adapter.add(noSelection);
                    }

                    for (Campuses campus : campusList) {
                        sfh.adapter.add(campus.CampusDescr);
                    }
                }
            } else {
                final Map<String, Campuses> campusDescrMap = EnrollmentData.buildCampusDescrMap();
                if (campusDescrMap.isEmpty()) {
                    return;
                }

                if (campusDescrMap.size() > 1) {
                    sfh.adapter.add(AllSelection);
                }

                for (Campuses campus : campusDescrMap.values()) {
                    sfh.adapter.add(campus.CampusDescr);
                }
            }
        }
    }

    /**
     * Calls the toggle only on selected day buttons, so every day ends unselected and restyled to
     * the unselected look.
     */
    private void resetDayButtons() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.search_days_container);
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = layout.getChildAt(i);
            if (v instanceof OLLButton && v.isSelected()) {
                toggleDayButtonSelected((OLLButton) v);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton rb = (RadioButton) group.findViewById(checkedId);
        String descr = null;
        if (rb.getText() != null) {
            descr = rb.getText().toString();
        }

        if (!Utils.isTrimmedStringNullOrEmpty(descr)) {
            String termNo = this.mTermsKeyMap.get(descr.trim());
            if (!Utils.isTrimmedStringNullOrEmpty(termNo)) {
                List<Terms> terms = enrollmentData.getTerms();
                for (Terms term : terms) {
                    if (termNo.equals(term.TermNo)) {
                        enrollmentData.selectedTerm = term;
                        break;
                    }
                }
            }
        }
    }

    /**
     * The target button id goes into the fragment's arguments so the picker knows where to write.
     * commitAllowingStateLoss lets the commit go through even after the activity state has been
     * saved.
     */
    private void showStartTimePickerDialog() {
        FragmentTransaction ft = this.controller.getMainActivity().getSupportFragmentManager().beginTransaction();

        //Create and show the dialog.
        DialogFragment newFragment = TimePickerFragment.newInstance(R.id.starttime_search);
        ft.add(newFragment, "StartTimePicker");
        ft.commitAllowingStateLoss();
    }

    private void showEndTimePickerDialog() {
        FragmentTransaction ft = this.controller.getMainActivity().getSupportFragmentManager().beginTransaction();

        //Create and show the dialog.
        DialogFragment newFragment = TimePickerFragment.newInstance(R.id.endtime_search);
        ft.add(newFragment, "EndTimePicker");
        ft.commitAllowingStateLoss();
    }

    /**
     * Static nested DialogFragment so the framework can recreate it without an outer instance. Its
     * target button id travels in the arguments bundle.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        /**
         * Per-fragment times keyed by target view id. A new fragment is made for every picker, so
         * this starts empty and the picker opens at the current time.
         */
        private final SparseArray<Calendar> mSearchTimes = new SparseArray<>(2);
        private int mViewId;

        static TimePickerFragment newInstance(int viewId) {
            TimePickerFragment f = new TimePickerFragment();

            // Supply the target view id as an argument.
            Bundle args = new Bundle();
            args.putInt("viewId", viewId);
            f.setArguments(args);

            return f;
        }

        /**
         * Zero-pads to two digits, so 5 gives "05" and 12 gives "12".
         */
        private String pad(int c) {
            if (c >= 10) {
                return String.valueOf(c);
            } else {
                return "0" + c;
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Bundle args = this.getArguments();
            Calendar c = Calendar.getInstance();
            if (args != null) {
                mViewId = args.getInt("viewId");
                c = this.mSearchTimes.get(mViewId);
                if (c == null) {
                    c = Calendar.getInstance();
                    this.mSearchTimes.put(mViewId, c);
                }
            }
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);


            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(this.getActivity(), this, hour, minute,
                    RETimeFormatter.is24HourFormat(this.getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            view.setCurrentHour(hourOfDay);
            view.setCurrentMinute(minute);

            Calendar mSearchTime = this.mSearchTimes.get(mViewId);
            if (mSearchTime != null) {
                mSearchTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mSearchTime.set(Calendar.MINUTE, minute);
                final String amPmStr = mSearchTime.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
                // Calendar.HOUR is 0 for both midnight and noon, so 0 is shown as 12. The string
                // is parsed back to an int only so that pad can apply.
                final String hourStr = mSearchTime.get(Calendar.HOUR) == 0 ? "12" : mSearchTime.get(Calendar.HOUR) + "";

                if (this.getActivity() != null) {
                    // The button is looked up in the hosting activity by the stored id. doSearch
                    // later reads this text as startTime or endTime.
                    Button b = (Button) this.getActivity().findViewById(mViewId);
                    if (b != null) {
                        b.setText(String.format("%s:%s %s", this.pad(Integer.parseInt(hourStr)), this.pad(mSearchTime.get(Calendar.MINUTE)), amPmStr));
                    }
                }
            }
        }
    }
}
