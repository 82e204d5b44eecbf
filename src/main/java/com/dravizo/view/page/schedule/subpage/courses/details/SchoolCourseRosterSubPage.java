/*
 * Shows a course roster, handed in by the caller, as a list of names under faculty and student
 * headings that does not respond to taps. initComponents lets the parent set up the page and then
 * fills the list once from createListAdapterContent; the roster is not fetched again here.
 */
package com.dravizo.view.page.schedule.subpage.courses.details;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CourseRosterItem;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.AbstractSimpleListAndCloseSubPage;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.dravizo.view.uicomponents.uiblock.UIBListItemWithImage;
import com.dravizo.view.uicomponents.uiblock.UIBListSectionTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Course roster subpage
 * Shows the faculty and students of the course
 */
public class SchoolCourseRosterSubPage extends AbstractSimpleListAndCloseSubPage<AbstractUIBParams> {
	
	/**
	 * The reference from the caller is stored, not copied; the home page creates this page only
	 * with a non-empty roster.
	 */
	@NonNull
	private final List<CourseRosterItem> rosterItems;
	
	/**
	 * Constructor
	 * @param _mainView
	 * @param _rosterItems
	 */
	SchoolCourseRosterSubPage(MainView _mainView, @NonNull List<CourseRosterItem> _rosterItems) {
		super(_mainView);
		
		this.rosterItems = _rosterItems;
				
	}
	
	//Commons
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
	    return OLLAAppContext.COURSE_ROSTER;
	}

	@Override
	protected boolean hasListDivider() {
		return false;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.course_roster;
	}
	
	//List ui creation and init
	
	@Override
    @NonNull
	protected OLLArrayAdapter<AbstractUIBParams> createMainListViewAdapter() {
        return new OLLUIBlockArrayAdapter(this.controller.getMainActivity(), UIBListSectionTitle.Params.class) {
            @Override
            protected boolean ollIsEnabled(int _position) {
                // Returns false for every position, so no roster row is enabled for taps.
                return false;
            }
        };
    }
    
    @Override
	protected void initComponents(View _contentView) {
    	// The parent's setup runs first, because the list content is set right after it.
    	super.initComponents(_contentView);
    	
    	final List<AbstractUIBParams> listAdapterContent = this.createListAdapterContent();
    	this.setListAdapterContent(listAdapterContent);
    	
    }
    
    /**
     * Creates the list adapter content
     * @return
     */
    private List<AbstractUIBParams> createListAdapterContent() {
    	
    	
    	final List<AbstractUIBParams> listContent = new ArrayList<>();
    	
    	// Each heading is added once, just before the first item of its kind, and items keep their
    	// given order: faculty, student, faculty yields faculty title, faculty, students title,
    	// student, faculty.
    	boolean facultyAdded = false;
    	boolean studentAdded = false;

    	for (final CourseRosterItem rosterItem : this.rosterItems) {
    		
    		if (rosterItem.is_faculty && facultyAdded == false) {
    			listContent.add(new UIBListSectionTitle.Params(this.controller.getMainActivity()).setTitleTextResId(Integer.valueOf(R.string.roster_section_title_faculty)));
    			facultyAdded = true;
    		}
    		
    		if (rosterItem.is_faculty == false && studentAdded == false) {
    			listContent.add(new UIBListSectionTitle.Params(this.controller.getMainActivity()).setTitleTextResId(Integer.valueOf(R.string.roster_section_title_students)));
    			studentAdded = true;
    		}
    		
    		// Every row uses the same person drawable and shows first and last name joined by a
    		// single space.
    		listContent.add(new UIBListItemWithImage.Params(this.controller.getMainActivity())
    				.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_person_solid))
    				.setTitleText(rosterItem.first_name + " " + rosterItem.last_name));
    	}
    	    	
    	// An empty roster gives an empty list with no headings.
    	return listContent;
    	
    	
    }
	
	
}
