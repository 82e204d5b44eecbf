/*
 * Shows one course's roster as a list of name rows, split under faculty and student section
 * titles, or an empty-state placeholder when the roster has no entries. initComponents must run
 * before any refresh, because it creates the adapter that showRoster fills. viewAdded then starts
 * a refresh, which fetches the roster for courseId and rebuilds the adapter from the result on the
 * UI thread. A failed fetch closes the page with the returned HTTP error code.
 */
package com.jalladex.view.course.examtimes;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CourseRosterItem;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.UIBlockAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;

import java.util.ArrayList;
import java.util.List;

public class CourseRosterPage extends SubPage {

	private final int courseId;
	/**
	 * Created in initComponents and refilled wholesale on each showRoster call.
	 */
	private UIBlockAdapter rosterAdapter;

 	CourseRosterPage(MainViewManager mainView, int courseId) {
		super(mainView);
		this.courseId = courseId;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.course_roster;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_course_roster;
	}
	
	@Override
	protected void initComponents(View layout) {
		final RecyclerView listView = (RecyclerView) layout.findViewById(R.id.subpage_course_roster_listview);
		
		// The adapter is given up front the three block parameter types it may hold: section
		// titles, the empty-state footer and image rows, matching what buildRosterItems can
		// produce.
		rosterAdapter = new UIBlockAdapter(controller.getMainActivity(), UIBListSectionTitle.Params.class,
				UIBEmptyStateListFooter.Params.class, UIBImageRowItem.Params.class);
		
		listView.setAdapter(rosterAdapter);
	}

	@Override
	protected void refreshUIImpl(@NonNull final Runnable onComplete) {
		setWaitViewVisible(true);
		controller.getAccountController().getSchoolCourseRoster(courseId, new GetRequestCallBack<ResourcesListResource<CourseRosterItem>>() {
			@Override
			protected void requestResult(@Nullable final ResourcesListResource<CourseRosterItem> result, int httpErrorCode, String technicalErrorMessage) {
				// A null result means the request failed, so the page closes instead of showing a
				// roster, and onComplete is not run on this path.
				if (result == null) {
					closeSubPageWithHttpErrorCode(httpErrorCode);
					return;
				}
				
				// The callback is not assumed to be on the UI thread, so adapter changes are
				// posted there; onComplete and hiding the wait view run right after posting.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showRoster(result.resourcesList);
					}
				});
				
				onComplete.run();
				setWaitViewVisible(false);
			}
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		refreshUI();
	}

	@UiThread
	private void showRoster(@NonNull final List<CourseRosterItem> roster) {
		
		// Clearing first makes each refresh replace the previous rows rather than append to them.
		rosterAdapter.clear();
		
		final List<AbstractUIBParams> params = buildRosterItems(roster);
		for (final AbstractUIBParams uibParam : params) {
			rosterAdapter.addItem(uibParam);
		}
		
		rosterAdapter.notifyDataSetChanged();
	}
	
	private List<AbstractUIBParams> buildRosterItems(@NonNull final List<CourseRosterItem> roster) {
		final List<AbstractUIBParams> rosterItems = new ArrayList<>();
		// An empty roster yields a single placeholder block and no section titles.
		if (roster.isEmpty()) {
			rosterItems.add(new UIBEmptyStateListFooter.Params(controller.getMainActivity())
					.setHintTitleText(R.string.roster_empty_placeholder_text_title)
					.setHintBodyText(R.string.roster_empty_placeholder_text_body)
					.setIconImageResId(R.drawable.empty_roster));
			return rosterItems;
		}
		
		// Each flag lets its section title be added once, just before the first member of that
		// kind. Titles follow input order without regrouping: faculty A, student B, faculty C
		// gives the Faculty title, A, the Students title, B, C.
		boolean hasTitle = false;
		boolean hasStudentsTitle = false;
		for (final CourseRosterItem rosterItem : roster) {
			if (rosterItem.is_faculty && !hasTitle) {
				rosterItems.add(new UIBListSectionTitle.Params(controller.getMainActivity())
						.setTitleTextResId(R.string.roster_section_title_faculty));
				hasTitle = true;
			}
			
			if (!rosterItem.is_faculty && !hasStudentsTitle) {
				rosterItems.add(new UIBListSectionTitle.Params(controller.getMainActivity())
						.setTitleTextResId(R.string.roster_section_title_students));
				hasStudentsTitle = true;
			}
			
			// Every member gets the same person icon and a title made of first name, a space and
			// last name.
			rosterItems.add(new UIBImageRowItem.Params(controller.getMainActivity())
					.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_person_solid))
					.setTitle(rosterItem.first_name + " " + rosterItem.last_name));
		}
		
		return rosterItems;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.COURSE_ROSTER;
	}
}
