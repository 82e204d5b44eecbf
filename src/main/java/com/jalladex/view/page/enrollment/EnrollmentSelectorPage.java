/*
 * Shows a single-choice list with a search box for other enrollment pages. setupViews reads a JSON
 * array of strings and the current value from the intent and fills the list. A tap writes the
 * row's text back into the page's intent as "newSelection" and closes the page. The inner adapter
 * rebuilds its filtered array on every notifyDataSetChanged from filterText, and it marks the row
 * matching selectedValue with a check image.
 */
package com.jalladex.view.page.enrollment;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import app.core.ui.ViewUtils;
import com.dravizo.view.page.enrollment.widgets.ThresholdEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

class EnrollmentSelectorPage extends EnrollmentSubPage implements AdapterView.OnItemClickListener
{
  private ListView listView;
  private String selectedValue;

  private SearchableListAdapter selectorAdapter;

  private ThresholdEditText searchInput;
  private String filterText;

  EnrollmentSelectorPage(MainViewManager viewManager, PageArgs args)
  {
    super(viewManager, args);
  }

  @Override
  @NonNull
  public OLLAAppContext getAnalyticsCurrentContext()
  {
    return OLLAAppContext.ENROLLMENT_SELECTOR;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The tag is the row's text set in getView, so this includes the localized "all" entry.
    selectedValue = (String) view.getTag();

    if (listView.getAdapter() != null)
      selectorAdapter.notifyDataSetChanged();

    // The result goes back only through this intent extra; the caller reads "newSelection" after
    // this page closes.
    getIntent().putExtra("newSelection", selectedValue);
    ViewUtils.hideKeyboard(controller.getActivity(), view);
    
    closeSubPage();
  }

  @Override
  protected int getLayoutID()
  {
    return R.layout.subpage_enrollment_selector;
  }

  @Override
  protected void setupViews(View rootView)
  {
    super.setupViews(rootView);

    final Intent intent = getIntent();

    final String searchableListJson = intent.getStringExtra("com.readyeducation.searchablelist");

    List<String> searchableList;

    // A missing extra gives an empty list. Malformed JSON makes the JSONArray constructor throw
    // before any item is added, so that case also gives an empty list.
    if (searchableListJson == null)
    {
      searchableList = new ArrayList<>();
    }
    else
    {
      searchableList = new ArrayList<>();

      try
      {
        JSONArray jsonArray = new JSONArray(searchableListJson);
        for (int i = 0; i < jsonArray.length(); ++i)
        {
          final String value = jsonArray.optString(i);
          if (value != null)
            searchableList.add(value);
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }

    final String banner = intent.getStringExtra("com.readyeducation.banner_title");
    selectedValue = intent.getStringExtra("com.readyeducation.selectedvalue");

    setHeader(banner, new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON)
    {
      @Override
      public void onClickImpl(View v, @NonNull ClickCallback callback)
      {
        closeSubPage();
        callback.complete();
      }
    });

    listView = (ListView) findViewById(android.R.id.list);
    listView.setEmptyView(findViewById(R.id.importantnos_empty));
    listView.setOnItemClickListener(this);
    
    findViewById(R.id.importantnos_empty).setVisibility(View.GONE);

    searchInput = (ThresholdEditText) findViewById(R.id.importantnos_search_id);
    searchInput.setThresholdMillis(500);
    searchInput.setOnThresholdTextChanged(new ThresholdEditText.TextChanged() {
      @Override
      public void onThersholdTextChanged(Editable s)
      {
        String searchText = s.toString();
        if (listView.getAdapter() != null)
        {
          // The filter is stored lowercased with the default locale, and only when an adapter
          // exists; with an empty source list, typing has no effect.
          filterText = searchText.toLowerCase(Locale.getDefault());
          ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
      }
    });

    findViewById(R.id.impnos_cancel_search_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        Editable editable = searchInput.getText();
        if (editable != null)
          editable.clear();
      }
    });

    // With no items, no adapter is set, so the search box and row clicks do nothing.
    if (!searchableList.isEmpty())
    {
      final String[] list = searchableList.toArray(new String[0]);
      selectorAdapter = new SearchableListAdapter(list);
      listView.setAdapter(selectorAdapter);
      // This first call builds filteredItems; before it, getCount is 0.
      selectorAdapter.notifyDataSetChanged();
    }
  }

  private class SearchableListAdapter extends BaseAdapter
  {
    private final String[] allItems;
    private String[] filteredItems;

    SearchableListAdapter(String[] items)
    {
      allItems = items;
    }

    @Override
    public int getCount()
    {
      // filteredItems stays null until the first notifyDataSetChanged, so the list reports 0 rows
      // until then.
      return filteredItems == null ? 0 : filteredItems.length;
    }

    @Override
    public Object getItem(int position)
    {
      return filteredItems == null ? null : filteredItems[position];
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View view = convertView;

      if (view == null)
        view = getLayoutInflater().inflate(R.layout.component_enrollment_toggle_item, null);

      ImageView checkbox = (ImageView) view.findViewById(R.id.list_item_check_img_id);
      // The check mark follows selectedValue ignoring case, so it moves after a tap because
      // onItemClick redraws the list.
      checkbox.setVisibility(!Utils.isStringNullOrEmpty(selectedValue) && selectedValue.equalsIgnoreCase(filteredItems[position]) ? View.VISIBLE : View.INVISIBLE);

      TextView textView = (TextView) view.findViewById(R.id.list_item_text1_id);
      DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
      // Example: on a 1080-pixel-wide screen the text width is 975 at high density and 995
      // otherwise.
      textView.setWidth(metrics.widthPixels - (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH ? 105 : 85));
      textView.setTextSize(15);
      textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
      textView.setText(filteredItems[position]);

      view.setTag(filteredItems[position]);

      return view;
    }

    /**
     * Rebuilds filteredItems from allItems before notifying the list, so every refresh reapplies
     * the current filter.
     */
    @Override
    public void notifyDataSetChanged()
    {
      if (allItems != null)
      {
        List<String> filteredItemsList = new ArrayList<>();

        if (!Utils.isStringNullOrEmpty(filterText))
        {
          // the typed text is matched literally, not as a regular expression
          String matchPattern = "(?i).*" + Pattern.quote(filterText.toLowerCase(Locale.getDefault())) + ".*";

          for (String value : allItems)
          {
            // Null and empty items are dropped only while filtering; the unfiltered branch keeps
            // them.
            if (!Utils.isStringNullOrEmpty(value) && value.toLowerCase(Locale.getDefault()).matches(matchPattern))
            {
              filteredItemsList.add(value);
            }
          }
          if (!filteredItemsList.isEmpty())
          {
            Collections.sort(filteredItemsList);
          }
          
          filteredItems = filteredItemsList.toArray(new String[0]);
        }
        else
        {
          // With no filter, all items are sorted in natural String order, which is case-sensitive,
          // and the localized "all" entry goes first. Example: ["b", "A"] becomes [all, "A", "b"].
          filteredItemsList.addAll(Arrays.asList(allItems));
          Collections.sort(filteredItemsList);
          filteredItemsList.add(0, getLocalizedString(R.string.all));
          filteredItems = filteredItemsList.toArray(new String[0]);
        }
      }
      super.notifyDataSetChanged();
    }
  }
}
