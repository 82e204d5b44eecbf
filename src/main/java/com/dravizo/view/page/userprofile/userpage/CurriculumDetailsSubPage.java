/*
 * Shows a read-only list of a user curriculum's details, with one titled row per fact.
 * initComponents builds an adapter whose rows each show a (title, value) pair at full height with
 * no line limit. It then adds rows in a fixed order: faculty, degree, program, the department,
 * major and minor groups, then type, status and year of study. Text rows are skipped when null or
 * empty, groups are skipped when their list is empty, and the year row is skipped when the year is
 * 0, while the type and status rows are always added. The lookup helpers turn status and type
 * codes into localized text, and addToAdapter with toString joins each sub-curriculum group into
 * one multi-line value.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.subresource.SubCurriculum;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.List;

public class CurriculumDetailsSubPage extends AbstractSubPage {

	/**
	 * must not be null
	 */
	@NonNull
	private final UserCurriculum curriculum;
	
	
	public CurriculumDetailsSubPage(MainView mainView, @NonNull UserCurriculum curriculum) {
		super(mainView);
		this.curriculum = curriculum;
	}
	
	/**
	 * Joins the elements into one value with one element per line and adds it under the resolved
	 * title. For two items rendered "A" and "B" the value is "A\nB". An empty list would add a row
	 * with an empty value, so callers check isEmpty first.
	 */
	private static void addToAdapter(OLLArrayAdapter<Tuple2NN<String, String>> arrayAdapter, int titleStringResId, @NonNull List<SubCurriculum> elements) {
		StringBuilder sb = new StringBuilder();
		// Stays true until the first element is written, so only the elements after the first get
		// a leading newline.
		boolean seenFirst = true;
		for (SubCurriculum item : elements) {
			if (seenFirst) {
				seenFirst = false;
			}
			else {
				sb.append("\n");
			}
			sb.append(toString(item));
		}
		arrayAdapter.add(new Tuple2NN<>(arrayAdapter.getContext().getString(titleStringResId), sb.toString()));
	}
	
	/**
	 * Maps the academic status code "U", "G" or "P" to its localized label. Any other code,
	 * including null, gives an empty string, and the caller still shows the row.
	 */
	private String getCurriculumStatusString(String s) {
		if ("U".equals(s)) {
			return controller.getMainActivity().getString(R.string.curriculum_status_undergraduate);
		}
		if ("G".equals(s)) {
			return controller.getMainActivity().getString(R.string.curriculum_status_graduate);
		}
		if ("P".equals(s)) {
			return controller.getMainActivity().getString(R.string.curriculum_status_postgraduate);
		}
		return "";
	}
	/**
	 * Maps curriculum type 1 to the primary label and 2 to the secondary label; any other value
	 * gives an empty string.
	 */
	private String getCurriculumTypeString(int i) {
		if (i == 1) {
			return controller.getMainActivity().getString(R.string.curriculum_type_primary);
		}
		if (i == 2) {
			return controller.getMainActivity().getString(R.string.curriculum_type_secondary);
		}
		return "";
	}
	
	
	/**
	 * Renders a sub-curriculum as its name followed directly by its concentrations in parentheses.
	 * With no concentrations only the name is returned.
	 */
	private static String toString(SubCurriculum curriculum) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(curriculum.name);
		if (!curriculum.concentrations.isEmpty()) {
			sb.append("(").append(Utils.objectCollectionToString(curriculum.concentrations)).append(")");
		}
		
		return sb.toString();
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CURRICULUM_DETAILS;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_curriculum_details;
	}

	@Override
	protected String getTitleString() {
		// The degree name is also listed as a row when it is non-empty.
		return curriculum.degree_name;
	}

	@Override
	protected void initComponents(View view) {
		ListView listView = (ListView) view.findViewById(R.id.subpage_curriculum_details_textview);
		
		// Each row is a (title, value) pair: get1 is the row title and get2 is the value, which
		// may span several lines.
		OLLArrayAdapter<Tuple2NN<String, String>> arrayAdapter = new OLLArrayAdapter<Tuple2NN<String, String>>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Tuple2NN<String, String> item = getItem(position);
				SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
						.setTitle(item.get1())
						.setLongDescription(item.get2())
				;
				
				SimpleListElementDisplay.SimpleListElementViewHolder viewHolder = OLLListElementDisplay.getViewHolderForListAdapter(CurriculumDetailsSubPage.this.controller, convertView, parent, params);
				// Lifts the line limit so multi-line group values built by addToAdapter are shown
				// in full.
				viewHolder.longDescriptionTextView.setMaxLines(Integer.MAX_VALUE);
				
				//override padding
				int padding = (int) AndroidUtils.dipToPixels(CurriculumDetailsSubPage.this.controller.getMainActivity(), 8.0f);
				// Only the top and bottom padding change, to 8dp converted to pixels; left and
				// right keep the view holder's own values.
				viewHolder.rootView.setPadding(viewHolder.rootView.getPaddingLeft(), padding, viewHolder.rootView.getPaddingRight(), padding);
				
				//override fixed height
				ViewGroup.LayoutParams lp = viewHolder.rootView.getLayoutParams();
				// Lets the row grow to fit all its lines.
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				viewHolder.rootView.setLayoutParams(lp);
				
				return viewHolder.rootView;
			}
			
			@Override
			protected boolean ollIsEnabled(int position) {
				// No position is enabled; the list only displays details.
				return false;
			}
			
		};
		
		if (!Utils.isStringNullOrEmpty(this.curriculum.faculty_name)) {
			arrayAdapter.add(new Tuple2NN<>(this.controller.getMainActivity().getString(R.string.curriculum_faculty), this.curriculum.faculty_name));
		}
		if (!Utils.isStringNullOrEmpty(this.curriculum.degree_name)) {
			arrayAdapter.add(new Tuple2NN<>(this.controller.getMainActivity().getString(R.string.curriculum_degree), this.curriculum.degree_name));
		}
		if (!Utils.isStringNullOrEmpty(this.curriculum.program_name)) {
			arrayAdapter.add(new Tuple2NN<>(this.controller.getMainActivity().getString(R.string.curriculum_program), this.curriculum.program_name));
		}
		// extra_info may be null, in which case no department, major or minor rows are added.
		if (this.curriculum.extra_info != null) {
			
			if (!this.curriculum.extra_info.departments.isEmpty()) {
				addToAdapter(arrayAdapter, R.string.curriculum_departments, this.curriculum.extra_info.departments);
			}
			if (!this.curriculum.extra_info.majors.isEmpty()) {
				addToAdapter(arrayAdapter, R.string.curriculum_majors, this.curriculum.extra_info.majors);
			}
			if (!this.curriculum.extra_info.minors.isEmpty()) {
				addToAdapter(arrayAdapter, R.string.curriculum_minors, this.curriculum.extra_info.minors);
			}
		}
		// The type and status rows are added unconditionally, so an unknown code shows the title
		// with an empty value.
		arrayAdapter.add(new Tuple2NN<>(this.controller.getMainActivity().getString(R.string.curriculum_type), this.getCurriculumTypeString(this.curriculum.curriculum_type)));
		
		arrayAdapter.add(new Tuple2NN<>(this.controller.getMainActivity().getString(R.string.curriculum_status), this.getCurriculumStatusString(this.curriculum.academic_status)));
		
		// A year of 0 means none is set, so the year row is left out.
		if (this.curriculum.year_of_study != 0) {
			arrayAdapter.add(new Tuple2NN<>(this.controller.getMainActivity().getString(R.string.curriculum_year_of_study), Integer.toString(this.curriculum.year_of_study)));
		}
		
		// The adapter is attached after all adds and shows the rows in insertion order.
		listView.setAdapter(arrayAdapter);
	}

}
