/*
 * Shows a read-only list of label and value rows that describe one user curriculum, titled with
 * its degree name. initComponents fills an adapter in a fixed order: faculty, degree and program
 * when non-empty, then department, major and minor sections when extra_info has entries, then type
 * and status rows, then year of study when non-zero. Each section value joins its sub-curricula
 * one per line through addCurriculumSection and describeCurriculum. The adapter draws every row as
 * a wrapping, non-selectable cell.
 */
package com.jalladex.view.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListCell;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.subresource.SubCurriculum;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.ListRowViews;

import java.util.List;

public class CurriculumDetailsPage extends SubPage
{
  /**
   * Only read by the title and by initComponents; it is set once in the constructor.
   */
  @NonNull private final UserCurriculum curriculum;
  
  public CurriculumDetailsPage(MainViewManager viewManager, @NonNull UserCurriculum curriculum)
  {
    super(viewManager);
    
    this.curriculum = curriculum;
  }
  
  /**
   * Adds one row whose description has one line per sub-curriculum, with no trailing newline, e.g.
   * two entries "Math" and "Physics" give "Math\nPhysics". An empty list would give an empty
   * value, so callers only call it for non-empty lists.
   */
  private static void addCurriculumSection(OLLArrayAdapter<Tuple2<String, String>> adapter, int titleResId, @NonNull List<SubCurriculum> curriculums)
  {
    boolean first = true;
    StringBuilder sb = new StringBuilder();
    for (SubCurriculum curriculum : curriculums)
    {
      // The flag puts a separator before every entry except the first.
      if (first) {
        first = false;
      } else {
        sb.append("\n");
      }
      sb.append(describeCurriculum(curriculum));
    }
    adapter.add(new Tuple2(adapter.getContext().getString(titleResId), sb.toString()));
  }
  
  /**
   * Maps the status codes "U", "G" and "P" to localized labels; any other value, including null,
   * gives an empty string, and the status row is still shown.
   */
  private String getStatusLabel(String status)
  {
    if ("U".equals(status)) {
      return controller.getActivity().getString(R.string.curriculum_status_undergraduate);
    }
    if ("G".equals(status)) {
      return controller.getActivity().getString(R.string.curriculum_status_graduate);
    }
    if ("P".equals(status)) {
      return controller.getActivity().getString(R.string.curriculum_status_postgraduate);
    }
    return "";
  }
  
  /**
   * Only types 1 and 2 have labels; any other number gives an empty string rather than hiding the
   * row.
   */
  private String getTypeLabel(int curriculumType)
  {
    if (curriculumType == 1)
    {
      return controller.getActivity().getString(R.string.curriculum_type_primary);
    }
    if (curriculumType == 2) {
      return controller.getActivity().getString(R.string.curriculum_type_secondary);
    }
    return "";
  }
  
  /**
   * Appends the concentrations in parentheses directly after the name with no space, e.g. name
   * "Biology" with one concentration gives "Biology(" plus that concentration plus ")"; with no
   * concentrations only the name is returned.
   */
  private static String describeCurriculum(SubCurriculum curriculum)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(curriculum.name);
    if (!curriculum.concentrations.isEmpty())
    {
      sb.append("(");
      sb.append(Utils.objectCollectionToString(curriculum.concentrations));
      sb.append(")");
    }
    return sb.toString();
  }
  
  @Override
  @NonNull
  public OLLAAppContext getAnalyticsCurrentContext()
  {
    return OLLAAppContext.CURRICULUM_DETAILS;
  }
  
  @Override
  protected int getLayoutID()
  {
    return R.layout.subpage_curriculum_details;
  }
  
  @Override
  protected String getTitleString()
  {
    return this.curriculum.degree_name;
  }
  
  @Override
  protected void initComponents(View parentView)
  {
    ListView listView = (ListView)parentView.findViewById(R.id.subpage_curriculum_details_textview);
    OLLArrayAdapter<Tuple2<String, String>> adapter = new OLLArrayAdapter<Tuple2<String, String>>(this.controller.getActivity(), android.R.layout.simple_list_item_1)
    {
      @Override
      @NonNull
      public View ollGetView(int position, View recyclableView, ViewGroup parent)
      {
        // Items are always two-string tuples added by this method, so the raw cast holds.
        Tuple2<String, String> item = (Tuple2)getItem(position);
        ListCell cell = new ListCell().setTitle(item.get1()).setDescription(item.get2());
        
        ListCellViews.Holder cellViews = ListRowViews.create(CurriculumDetailsPage.this.controller, recyclableView, parent, cell);
        
        // Values may span several lines (one per sub-curriculum)
        cellViews.descriptionTextView.setMaxLines(Integer.MAX_VALUE);
        
        // Keeps the cell's left and right padding but sets 8 dp above and below.
        int vPadding = ViewUtils.dpToPx(CurriculumDetailsPage.this.controller.getActivity(), 8.0F);
        cellViews.root.setPadding(cellViews.root.getPaddingLeft(), vPadding, cellViews.root.getPaddingRight(), vPadding);
        
        ViewGroup.LayoutParams layoutParams = cellViews.root.getLayoutParams();
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so a row grows with its line count instead of
        // keeping a fixed height.
        layoutParams.height = -2;
        cellViews.root.setLayoutParams(layoutParams);
        
        return cellViews.root;
      }
      
      @Override
      protected boolean ollIsEnabled(int position)
      {
        // Every row is informational, so none responds to taps.
        return false;
      }
    };
    // Null or empty text fields produce no row at all.
    if (!Utils.isStringNullOrEmpty(this.curriculum.faculty_name)) {
      adapter.add(new Tuple2(this.controller.getActivity().getString(R.string.curriculum_faculty), this.curriculum.faculty_name));
    }
    if (!Utils.isStringNullOrEmpty(this.curriculum.degree_name)) {
      adapter.add(new Tuple2(this.controller.getActivity().getString(R.string.curriculum_degree), this.curriculum.degree_name));
    }
    if (!Utils.isStringNullOrEmpty(this.curriculum.program_name)) {
      adapter.add(new Tuple2(this.controller.getActivity().getString(R.string.curriculum_program), this.curriculum.program_name));
    }
    // Sections are skipped entirely when extra_info is absent.
    if (this.curriculum.extra_info != null)
    {
      if (!this.curriculum.extra_info.departments.isEmpty()) {
        addCurriculumSection(adapter, R.string.curriculum_departments, this.curriculum.extra_info.departments);
      }
      if (!this.curriculum.extra_info.majors.isEmpty()) {
        addCurriculumSection(adapter, R.string.curriculum_majors, this.curriculum.extra_info.majors);
      }
      if (!this.curriculum.extra_info.minors.isEmpty()) {
        addCurriculumSection(adapter, R.string.curriculum_minors, this.curriculum.extra_info.minors);
      }
    }
    // Type and status rows are always added, even when their label resolves to an empty string.
    adapter.add(new Tuple2(this.controller.getActivity().getString(R.string.curriculum_type), getTypeLabel(this.curriculum.curriculum_type)));
    adapter.add(new Tuple2(this.controller.getActivity().getString(R.string.curriculum_status), getStatusLabel(this.curriculum.academic_status)));
    // A year of zero is treated as not set and produces no row.
    if (this.curriculum.year_of_study != 0) {
      adapter.add(new Tuple2(this.controller.getActivity().getString(R.string.curriculum_year_of_study), Integer.toString(this.curriculum.year_of_study)));
    }
    listView.setAdapter(adapter);
  }
}
