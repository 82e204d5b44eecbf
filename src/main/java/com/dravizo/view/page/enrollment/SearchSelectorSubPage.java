/*
 * Shows a searchable, single-choice list of strings and hands the picked one back through this
 * page's intent. initComponentsImpl parses the JSON array passed in the intent, wires the header,
 * search box and cancel button, and attaches MyAdapter only when at least one value was parsed.
 * Typing refilters through the adapter's overridden notifyDataSetChanged, which rebuilds the
 * visible array from the full one using mSearchText. Tapping a row stores its tag under
 * "newSelection" on the intent and closes the page.
 */
package com.dravizo.view.page.enrollment;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.enrollment.widgets.ThresholdEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * mSelectedValue starts as the caller's current choice and drives the check mark in each row;
 * mSearchText is the lower-cased query read by MyAdapter.
 */
class SearchSelectorSubPage extends AbstractEnrollmentSubPage implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String mSelectedValue;
    private ThresholdEditText mEditText;
    private ListView mListView;
    private MyAdapter mAdapter;
    private String mSearchText;

    SearchSelectorSubPage(MainView mainView, EnrollmentSubPageParams params) {
        super(mainView, params);
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.ENROLLMENT_SELECTOR;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_enrollment_selector;
    }

    @Override
    protected void initComponentsImpl(View v) {
        super.initComponentsImpl(v);

        Intent intent = this.getIntent();
        String values = intent.getStringExtra("com.readyeducation.searchablelist");
        List<String> arrayValues;

        // A missing extra and malformed JSON both end with an empty list, so no adapter is
        // attached and searching has no effect.
        if (values == null) {
            arrayValues = new ArrayList<>();
        } else {
            arrayValues = new ArrayList<>();
            try {
                JSONArray collection = new JSONArray(values);
                for (int index = 0; index < collection.length(); index++) {
                    String arrayValue = collection.optString(index);
                    if (arrayValue != null) {
                        arrayValues.add(arrayValue);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String title = intent.getStringExtra("com.readyeducation.banner_title");
        mSelectedValue = intent.getStringExtra("com.readyeducation.selectedvalue");
        this.doStandardHeader(title, this);

        mListView = (ListView) this.findViewById(android.R.id.list);
        mListView.setEmptyView(this.findViewById(R.id.importantnos_empty));
        mListView.setOnItemClickListener(this);
        // The empty view is attached to the list first and then hidden.
        View emptyTextView = this.findViewById(R.id.importantnos_empty);
        emptyTextView.setVisibility(View.GONE);

        mEditText = (ThresholdEditText) this.findViewById(R.id.importantnos_search_id);
        // Filtering runs once the text has settled for 500 ms rather than on every keystroke.
        mEditText.setThresholdMillis(500);
        mEditText.setOnThresholdTextChanged(new ThresholdEditText.TextChanged() {
            @Override
            public void onThersholdTextChanged(Editable editable) {
                String text = editable.toString();
                // mSearchText is only updated while an adapter exists, so with an empty list the
                // query is dropped.
                if (mListView.getAdapter() != null) {
                    mSearchText = text.toLowerCase(Locale.getDefault());
                    ((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
                }
            }
        });

        View cancel = this.findViewById(R.id.impnos_cancel_search_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through the same threshold callback, which restores the
                // unfiltered list.
                mEditText.getText().clear();
            }
        });

        if (!arrayValues.isEmpty()) {
            String[] existingValues = arrayValues.toArray(new String[0]);
            mAdapter = new MyAdapter(existingValues);
            mListView.setAdapter(mAdapter);
            // Required: mFilterItems is null until the overridden notifyDataSetChanged first
            // builds it, so getCount would return 0 and the list would show nothing.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_header_navigation_id) {
            this.closeSubPage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows carry their own text as a tag (set in getView), so the tag is the chosen string.
        // When no search is active this can be the localized "all" entry.
        mSelectedValue = (String) view.getTag();
        // Refreshing moves the check mark before the page closes.
        if (mListView.getAdapter() != null) {
            mAdapter.notifyDataSetChanged();
        }
        Intent intent = this.getIntent();
        intent.putExtra("newSelection", mSelectedValue);
        hideKeyboard();
        this.closeSubPage();
    }

    private class MyAdapter extends BaseAdapter {
        private final String[] mItems;
        /**
         * Holds what is currently shown, filtered and sorted. All position-based lookups index
         * this array, not mItems.
         */
        private String[] mFilterItems;

        MyAdapter(String[] items){
            mItems = items;
        }

        @Override
        public int getCount() {
            return mFilterItems == null ? 0 : mFilterItems.length;
        }

        @Override
        public Object getItem(int i) {
            return mFilterItems == null ? null : mFilterItems[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.component_enrollment_toggle_item, null);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.list_item_check_img_id);
            // The check is visible only when a non-blank selection equals this row ignoring case,
            // e.g. selection "math" checks a "Math" row.
            imageView.setVisibility((Utils.isTrimmedStringNullOrEmpty(mSelectedValue) || !mSelectedValue.equalsIgnoreCase(mFilterItems[i])) ? View.INVISIBLE : View.VISIBLE);
            TextView textview = (TextView) view.findViewById(R.id.list_item_text1_id);
            DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
            // Example: 1080 px wide at densityDpi 240 gives 1080 - 105 = 975 px; any other density
            // gives 1080 - 85 = 995 px.
            textview.setWidth(metrics.widthPixels - (metrics.densityDpi == 240 ? 105 : 85));
            textview.setTextSize(15);
            textview.setTypeface(textview.getTypeface(), Typeface.BOLD);
            textview.setText(mFilterItems[i]);
            view.setTag(mFilterItems[i]);
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            if (mItems != null) {
                List<String> update = new ArrayList<>();

                // A query of only spaces counts as no query.
                if (!Utils.isTrimmedStringNullOrEmpty(mSearchText)) {
                    // Search text is matched literally, as a case-insensitive substring
                    String searchPattern = "(?i).*" + Pattern.quote(mSearchText.toLowerCase(Locale.getDefault())) + ".*";
                    for (String s : mItems) {
                        // Blank items are skipped while searching but kept in the unfiltered list.
                        // Example: query "ma" keeps "Math" and "Drama" and drops "Art".
                        if (!Utils.isTrimmedStringNullOrEmpty(s) && s.toLowerCase(Locale.getDefault()).matches(searchPattern)) {
                            update.add(s);
                        }
                    }
                    if (!update.isEmpty()) {
                        // Sorting uses String natural order, which is case-sensitive, so "Zoo"
                        // sorts before "apple".
                        Collections.sort(update);
                    }
                } else {
                    update.addAll(Arrays.asList(mItems));
                    Collections.sort(update);
                    // The "all" entry is inserted after sorting, so it stays at position 0 and
                    // appears only when no query is active.
                    update.add(0, SearchSelectorSubPage.this.getString(R.string.all));
                }
                mFilterItems = update.toArray(new String[0]);
            }
            super.notifyDataSetChanged();
        }
    }
}
