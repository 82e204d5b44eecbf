/*
 * Shows one term's curricula, advisors and courses in a single pull-to-refresh list, with a header
 * row before each group, and lets the user switch terms from the page title. The adapter's
 * refreshQuery runs three lookups in a row: getItemList fetches curricula, getItemListAdvisors
 * fetches advisors, and getItemListCourses fetches courses and merges everything into one list. A
 * null from any step ends the chain with a null result. The shared field currentSemester picks the
 * term for every query. The title dropdown changes it and calls refreshUI, which clears and
 * reloads the list.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusdirectory.AdvisorsSubPage;
import com.dravizo.view.page.categories.CategorySelectionSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.SchoolCourseHomeSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.AbstractSchoolCourseListSubPage;
import com.dravizo.view.page.userprofile.userpage.CurriculumDetailsSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class TermSubPage extends AbstractSubPage {
	
	/**
	 * The terms offered in the title dropdown, in the order they are listed there.
	 */
	@NonNull
	private final List<UserCalendar> semestersList;
	/**
	 * The term whose items are listed. It is replaced when a term is chosen in the dropdown, and
	 * is read again by each refreshQuery and by refreshUIRun.
	 */
	@NonNull
	private UserCalendar currentSemester;
	
	private AbstractFeedArrayAdapter<Object> listAdapter;

	public TermSubPage(MainView _mainView, @NonNull UserCalendar _selectedSemester, @NonNull List<UserCalendar> _semestersList) {
		super(_mainView);
		
		this.currentSemester = _selectedSemester;
		this.semestersList = _semestersList;
	}
	
	
	/**
	 * Builds the adapter's row id from the item's type. Header strings reach the last line, and
	 * String.hashCode depends only on the text, so two headers with the same text get the same id.
	 */
	private int getItemId(@NonNull Object _object){
		if(_object instanceof UserCurriculum){
			UserCurriculum _uc = (UserCurriculum) _object;
			// A curriculum has no single id here, so its fields are joined and hashed. A null
			// field joins as the text "null", so this does not throw.
			String s = _uc.calendar_id +
					_uc.name +
					_uc.program_id +
					_uc.faculty_name +
					_uc.program_name +
					_uc.degree_name +
					_uc.academic_status +
					_uc.year_of_study +
					_uc.curriculum_type;
			return s.hashCode();
		}
		else if(_object instanceof Advisor){
			return ((Advisor)_object).id;
		}
		else if(_object instanceof SchoolCourse){
			// Advisors and courses are numbered apart, so a course's id is set apart from an
			// advisor's of the same number.
			return ("course" + ((SchoolCourse)_object).id).hashCode();
		}
		return _object.hashCode();
	}
	
	
	/**
	 * First step of the chain. On success it passes the paging range, the first-page flag and the
	 * curricula on to the advisor step.
	 */
	private void getItemList(final int _start, final int _end, final boolean _firstPage, final int _calendarId, final Callback<List<Object>> _callback){
		controller.getWebserviceAPISubController().getUserCurriculum(_start, _end, _calendarId, new GetRequestCallBack<ResourcesListResource<UserCurriculum>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserCurriculum> _userCurriculumListResult) {
				if(_userCurriculumListResult == null){
					_callback.result(null);
					return;
				}
				getItemListAdvisors(_start, _end, _firstPage, _calendarId, _userCurriculumListResult, _callback);
			}
		});
	}
	
	private void getItemListAdvisors(final int _start, final int _end, final boolean _firstPage, final int _calendarId, @NonNull final ResourcesListResource<UserCurriculum> _userCurriculumListResult, final Callback<List<Object>> _callback){
		controller.getWebserviceAPISubController().getAdvisors(_start, _end, _calendarId, new GetRequestCallBack<ResourcesListResource<Advisor>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<Advisor> _advisorListResult) {
				if(_advisorListResult == null){
					_callback.result(null);
					return;
				}
				// Only the course step is unpaged; start and end are not passed on, and the full
				// course list is filtered by calendar below and goes with the first page.
				getItemListCourses(_firstPage, _calendarId, _userCurriculumListResult, _advisorListResult, _callback);
			}
		});
	}
	
	/**
	 * Last step. The result holds a header and then the curricula, a header and then the advisors,
	 * and on the first page only, a header and then this term's courses.
	 */
	private void getItemListCourses(final boolean _firstPage, final int _calendarId, @NonNull final ResourcesListResource<UserCurriculum> _userCurriculumListResult, @NonNull final ResourcesListResource<Advisor> _advisorListResult, final Callback<List<Object>> _callback){
		controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override
			public void result(@Nullable List<SchoolCourseInfo> _schoolCourseInfo) {
				if(_schoolCourseInfo == null){
					_callback.result(null);
					return;
				}
				
				// merging all the resources in one list
				List<Object> _resultsList = new ArrayList<>();
				
				// A header is added only when its group has items, so an empty group leaves no
				// lone title row.
				if(!_userCurriculumListResult.resourcesList.isEmpty()){
					_resultsList.add(controller.getMainActivity().getString(R.string.curricula));
					_resultsList.addAll(_userCurriculumListResult.resourcesList);
				}
				
				if(!_advisorListResult.resourcesList.isEmpty()){
					_resultsList.add(controller.getMainActivity().getString(R.string.advisors));
					_resultsList.addAll(_advisorListResult.resourcesList);
				}

				List<SchoolCourse> _filteredCourses = new ArrayList<>();
				for(SchoolCourseInfo _course : _schoolCourseInfo){
					// Courses missing their course or calendar cannot be matched to a term and are
					// skipped.
					if(_course.course == null || _course.calendar == null){
						continue;
					}
					if(_course.calendar.id == _calendarId){
						_filteredCourses.add(_course.course);
					}
				}
				
				if(_firstPage && !_filteredCourses.isEmpty()){
					_resultsList.add(controller.getMainActivity().getString(R.string.courses));
					_resultsList.addAll(_filteredCourses);
				}

				_callback.result(_resultsList);
			}
		});
	}
	
	/**
	 * Headers are plain strings, so the fallback toString returns the header text.
	 */
	private String getItemTitle(@NonNull Object _object){
		if(_object instanceof UserCurriculum){
			return ((UserCurriculum) _object).degree_name;
		}
		else if(_object instanceof Advisor){
			return ((Advisor)_object).name;
		}
		else if(_object instanceof SchoolCourse){
			return ((SchoolCourse)_object).course_code;
		}
		return _object.toString();
	}
	
	/**
	 * An advisor row is enabled only when both phone and email are non-empty. Headers and any
	 * other object are disabled.
	 */
	private boolean isItemClickable(Object _object){
		if(_object instanceof UserCurriculum){
			return true;
		}
		else if(_object instanceof Advisor){
			Advisor _advisor = (Advisor)_object;
			return !Utils.isStringNullOrEmpty(_advisor.phone) && !Utils.isStringNullOrEmpty(_advisor.email);
		}
		else if(_object instanceof SchoolCourse){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Any item that is not one of the three resource types is treated as a header row.
	 */
	private boolean isItemTitleOnly(Object _object){
		return !(_object instanceof UserCurriculum) && !(_object instanceof Advisor) && !(_object instanceof SchoolCourse);
	}
	
	
	

	

	private void onItemClickImpl(Object _object, OLLAUIActionListenerCallback _callback) {
		// goto the content corresponding to the clicked item
		if(_object instanceof UserCurriculum){
			UserCurriculum _userCurriculum = (UserCurriculum)_object;
			// A curriculum reports completion without an id, unlike advisors and courses below.
			openPage(new CurriculumDetailsSubPage(mainView, _userCurriculum));
			_callback.onUIActionCompleted();
			return;
		}
		
		int _resourceId;
		if(_object instanceof Advisor){
			Advisor _advisor = (Advisor)_object;
			AdvisorsSubPage.advisorClickedAction(controller, _advisor);
			_resourceId = _advisor.id;
		}
		else if(_object instanceof SchoolCourse){
			SchoolCourse _course = (SchoolCourse)_object;
			openPage(new SchoolCourseHomeSubPage(mainView, _course.id));
			_resourceId = _course.id;
		}
		else{
			// Headers open nothing.
			return;
		}
		
		// the clicked resource id is reported for analytics
		_callback.onUIActionCompleted(Integer.valueOf(_resourceId));
	}




	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		// All actions on this page are reported under the curriculum context.
		return OLLAAppContext.CURRICULUM;
	}



	@Override
	protected int getLayoutID() {
		return R.layout.subpage_term;
	}

	@Override
	protected void initComponents(View _mainView) {
		// The list container is kept final because the click listener below reads items from it.
		final PullToRefreshListViewContainer _listView = (PullToRefreshListViewContainer) _mainView.findViewById(R.id.subpage_term_listview);
        listAdapter = new AbstractFeedArrayAdapter<Object>(controller.getMainActivity(), _listView) {
            
            // Type 0 is a header and type 1 is a resource row. These values must stay below
            // getViewTypeCount, which is 2.
            private int getItemViewType(Object _object){
            	return isItemTitleOnly(_object) ? 0 : 1;
            }
            
            // Sub classes must implement this to return a 
            // view to display for the given object/position. 
            protected View createView(int _position, Object _dataObject, android.view.ViewGroup _parent, View _dataObjectView){
                Object _item = getItem(_position);
                
                String _title = getItemTitle(_item);
                // Headers use the title-header view. A recycled view passed in is expected to
                // match, since recycling goes by view type.
                if(getItemViewType(_item) == 0){
                	//this is only a header view
                	return SimpleListElementDisplay.createTitleHeaderViewWithTextButtonView((new SimpleListElementDisplay.TitleHeaderViewHolder.Params(controller.getMainActivity())).setTitleText(_title), _dataObjectView, _parent);
                }
                
                
                SimpleListElementDisplay.SLEDParams.Builder _builder = new SimpleListElementDisplay.SLEDParams.Builder();
                // Courses fill their row with the shared course-list parameters. Curricula and
                // advisors get a big round row showing only their title.
                if(_item instanceof SchoolCourse){
                	AbstractSchoolCourseListSubPage.setParamsWithSchoolCourse(_builder, (SchoolCourse)_item);
                }
                else{
                	_builder.setLayout(SimpleListElementDisplay.RowLayout.VERY_BIG_ROW_ROUND).setTitle(_title);
                }
                return OLLListElementDisplay.getViewForListAdapter(controller, _dataObjectView, _parent, _builder);
            }
            
            @Override
            public int getItemViewType(int position){
            	return getItemViewType(this.getItem(position));
            }
            
            protected int getObjectId(Object _dataObject) {
                return TermSubPage.this.getItemId(_dataObject);
            }
            
            @Override
            public int getViewTypeCount() {
            	// Two types: headers and resource rows.
            	return 2;
            }
            
            @Override
            protected boolean ollIsEnabled(int position) {
            	// The list consults this for each row, so headers and advisors without full
            	// contact details cannot be selected.
            	return isItemClickable(this.getItem(position));
            }
            
            @Override
            protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
            	// Curricula and advisors are paged side by side, so a later page asks each for the
            	// items after the most of either listed, not after every row of the list.
            	int _curricula = 0, _advisors = 0;
            	// getCount includes header rows and courses, so only the two paged types are
            	// counted. Example: 3 curricula and 10 advisors listed, with _start 16 and _end
            	// 30, gives _from 11. Both lookups are then asked for 11 to 25.
            	for(int i = 0; i < getCount(); i++){
            		_curricula += getItem(i) instanceof UserCurriculum ? 1 : 0;
            		_advisors += getItem(i) instanceof Advisor ? 1 : 0;
            	}
            	final int _from = _start == 1 ? 1 : 1 + Math.max(_curricula, _advisors);
            	// Only a query starting at 1 counts as the first page, which is the only one that
            	// adds courses.
            	TermSubPage.this.getItemList(_from, _from + _end - _start, _start == 1, currentSemester.id, new Callback<List<Object>>() {
					@Override
					public void result(@Nullable List<Object> _results) {
						queryResult(_start, _end, _preRunnable, _postRunnable, _results);
					}
				});
            }
            
        };
        
        _listView.setAdapter(listAdapter);
        _listView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION){
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				Object _item = _listView.getListView().getItemAtPosition(_position);
				// Positions with no item are ignored.
				if(_item == null){
					return;
				}
				TermSubPage.this.onItemClickImpl(_item, _callback);
			}
		});
        
        CategorySelectionSubPage.setTitleDropDownClickListener(mainView, this, new OLLAOnClickListener(OLLAAppAction.PAGE_TITLE_CATEGORY_DROPDOWN){
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
				// Builds one choice per known term. Picking a term switches currentSemester and
				// rebuilds the page for it.
				AndroidUtils.OLLMultiChoiceDialogParams _params = new AndroidUtils.OLLMultiChoiceDialogParams(controller.getMainActivity(), 0);
				_params.setTitle(R.string.select_term);
				for(final UserCalendar uc : semestersList){
					_params.addChoice(OLLAAppAction.ROW_SELECTION).setName(uc.name).setRunnable(new Runnable() {
						public void run() {
							currentSemester = uc;
							refreshUI();
						}
					});
				}
				AndroidUtils.showMultiChoiceDialog(_params);
			}
		});
        
        // Loads the first page for the initial term once the adapter and listeners are in place.
        refreshUI();
	}



	@Override
	protected void refreshUIRun() {
		// The page title always shows the current term's name. That is what the dropdown changes.
		setTitleComponentText(currentSemester.name);
		
		// Empties the list and notifies the view before asking the adapter to refresh, so no rows
		// from the previous term stay on screen.
		listAdapter.clear();
        listAdapter.notifyDataSetChanged();
        listAdapter.refreshMostRecent();
	}
	

}
