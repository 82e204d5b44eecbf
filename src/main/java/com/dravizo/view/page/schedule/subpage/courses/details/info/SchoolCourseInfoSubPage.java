package com.dravizo.view.page.schedule.subpage.courses.details.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.OLLAndroidUtils;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.courses.browse.CoursesListingDisplay;
import com.dravizo.view.uidatainfo.UICourseTimeChangesInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@SuppressLint("InflateParams")
public class SchoolCourseInfoSubPage extends AbstractSubPage{
	
	/**
	 * UI Data element: courses info
	 */
	private final CourseData courseData = new CourseData();
	
	/**
	 * UI Element
	 */
	private CourseTimesListDisplay courseTimesListDisplay;
	
	/**
	 * Refresh status
	 */
	private boolean refreshPending = false;
	private boolean refreshingLocalClassTimes = false;
	private boolean refreshingRemoteSectionsTimes = false;
	private boolean addingCourseTime = false;
	
	/**
	 * Original school course info, used as a fallback when the remote
	 * course can't be retrieved
	 */
	private String originalSchoolCourseCode = null;
	private String originalSchoolCourseName = null;
	private final String originalSchoolCourseDescription = null;
	
	
	/**
	 * Constructor
	 */
	public SchoolCourseInfoSubPage(MainView _mainView, int _schoolCourseLocalId){
		super(_mainView);
		
		this.courseData.schoolCourseLocalId = _schoolCourseLocalId;
		this.courseData.schoolCourseId = _schoolCourseLocalId;
	}
	
	@Override
	protected int getTitleStringResId(){
		return R.string.course_info;
	}
	
	@Override
	public int getLayoutID(){
		return R.layout.subpage_school_course_info;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext(){
		return OLLAAppContext.COURSE_INFO;
	}
	
	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> _containedNotificationTags){
		// The viewed notification is tied to the local course ID captured when the page was built.
		_containedNotificationTags.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.APP_REMINDER_COURSE, this.courseData.schoolCourseLocalId));
	}
	
	@Override
	public void initComponents(View _view){
		
		// The add button is shown only when no courses academic account info is present.
		this.setAddButtonVisible(this.controller.getAcademicAccountManager().getCoursesAcademicAccountInfo() == null);
		
		this.courseTimesListDisplay = new CourseTimesListDisplay(this.mainView, this, _view, this.courseData);
		
		this.addScheduleListener(new OLLScheduleAdapter(){
			
			@Override
			public void schoolCoursesChanged(){
				SchoolCourseInfoSubPage.this.refreshUI();
			}
			
			@Override
			public void userCalendarAdded(UserCalendar _calendar){
				SchoolCourseInfoSubPage.this.refreshUI();
			}
			
			@Override
			public void userCalendarChanged(@NonNull UserCalendar _calendar){
				SchoolCourseInfoSubPage.this.refreshUI();
			}
			
			@Override
			public void userCalendarRemoved(int _idCalendar){
				SchoolCourseInfoSubPage.this.refreshUI();
			}
			
		});
		
		this.refreshUI();
	}
	
	@Override
	protected void actionAddButton(final OLLAUIActionListenerCallback _callback){
		actionAddClassTimesButton(this.mainView, this, this.courseData, _callback);
	}
	
	/**
	 * Handles the action that will be performed when the add class time button is pressed
	 * when the remote API is used for courses and sections.
	 * 
	 * @param _parentPage the parent page
	 * @param _courseData the course data
	 * @param _callback the callback to call once the UI action has been completed
	 */
	public static void actionAddClassTimesButton(@NonNull final MainView _mainView, @Nullable final SchoolCourseInfoSubPage _parentPage, @NonNull final CourseData _courseData, final OLLAUIActionListenerCallback _callback){
		// Multi-choice params
		final AndroidUtils.OLLMultiChoiceDialogParams params = new AndroidUtils.OLLMultiChoiceDialogParams(_mainView.getController().getMainActivity(), 2);
		params.setTitle(R.string.add_class_time);
		
		// Semesters that already exist open the custom picker on that calendar. Remote term codes
		// that have no semester with the same name open the section flow instead, so each name
		// appears only once in the dialog.
		if(!_courseData.semestersList.isEmpty() || !_courseData.courseTimeCodeSet.isEmpty()){
			/**
			 * There are existing course time calendars for this course. Add them as options to the dialog.
			 */
			Set<String> termNamesToIgnore = new TreeSet<>();
			
			for(final UserCalendar sem : _courseData.semestersList){
				termNamesToIgnore.add(sem.name);
				
				params.addChoice(OLLAAppAction.DIALOG_OPTION_ADD_CLASS_TO_EXISTING_SEMESTER).setName(sem.name).setRunnable(new Runnable(){
					
					@Override
					public void run(){
						actionEditClassTimeButtonCustom(_mainView, _courseData, sem.local_id, new ArrayList<SchoolCourseTime>());
					}
					
				});
			}
			
			for(final String termName : _courseData.courseTimeCodeSet){
				if(!termNamesToIgnore.contains(termName)){
					params.addChoice(OLLAAppAction.DIALOG_OPTION_ADD_CLASS_TO_EXISTING_SEMESTER).setName(termName).setRunnable(new Runnable(){
						
						@Override
						public void run(){
							actionEditClassTimeButton(_mainView, _parentPage, _courseData, null, termName, new ArrayList<SchoolCourseTime>());
						}
						
					});
				}
			}
		}
		
		// Always add the new term option
		params.addChoice(OLLAAppAction.DIALOG_OPTION_ADD_CLASS_TO_NEW_SEMESTER).setName(R.string.new_term).setRunnable(new Runnable(){
			
			@Override
			public void run(){
				actionEditClassTimeButtonCustom(_mainView, _courseData, null, new ArrayList<SchoolCourseTime>());
			}
			
		});
		
		AndroidUtils.showMultiChoiceDialog(params);
		
		// The callback fires as soon as the dialog is shown, not when the user picks an option.
		_callback.onUIActionCompleted();
	}
	
	/**
	 * Handles the action that will be performed when the edit class time button is pressed
	 * when the remote API is used for courses and sections.
	 * 
	 * @param _parentPage the parent page
	 * @param _courseData the course data
	 * @param _localCalendarId the calendar local ID
	 * @param _termName the term name, can be null for new term
	 * @param _currentClassTimes the current class times that are attached to the given calendar for the given course
	 */
	static void actionEditClassTimeButton(/* NOT NULL */@NonNull final MainView _mainView, @Nullable final SchoolCourseInfoSubPage _parentPage, /* NOT NULL */@NonNull final CourseData _courseData, @Nullable final Integer _localCalendarId, final String _termName, final List<SchoolCourseTime> _currentClassTimes){
		// The section picker is offered only for a known remote term with no times yet attached;
		// any other case goes to the custom time picker.
		final boolean isExistingTerm = (_termName != null) && _courseData.courseTimeCodeSet.contains(_termName);
		final boolean hasNoCourseTimes = _currentClassTimes.isEmpty();
		
		if(isExistingTerm && hasNoCourseTimes){
			/**
			 * Show the section picker
			 */
			actionEditClassTimeButtonSections(_mainView, _parentPage, _courseData, _termName);
		}else{
			/**
			 * Show the custom course time picker
			 */
			actionEditClassTimeButtonCustom(_mainView, _courseData, _localCalendarId, _currentClassTimes);
		}
	}
	
	/**
	 * Handles the action that will be performed when the edit class time button is pressed
	 * and should show the list of sections for the given course from the given term.
	 * 
	 * @param _parentPage the parent page
	 * @param _courseData the course data
	 * @param _termName the name of the term to show the sections for
	 */
	private static void actionEditClassTimeButtonSections(@NonNull final MainView _mainView, @Nullable final SchoolCourseInfoSubPage _parentPage, @NonNull final CourseData _courseData, final String _termName){
		_mainView.openPage(new SelectCourseSectionTimeSubPage(_mainView, _parentPage, _courseData, _termName, _courseData.currentSchoolCourseTimeIdSet, _courseData.sectionsList));
	}
	
	/**
	 * Handles the action that will be performed when the edit class time button is pressed
	 * when the remote API is used for courses and sections and the course should have a course time
	 * explicitly selected by the user.
	 * 
	 * @param _mainView the main view
	 * @param _courseData the course data
	 * @param _localCalendarId the calendar local ID
	 * @param _currentClassTimes the current class times that are attached to the given calendar for the given course
	 */
	private static void actionEditClassTimeButtonCustom(@NonNull final MainView _mainView, @NonNull final CourseData _courseData, @Nullable final Integer _localCalendarId, final List<SchoolCourseTime> _currentClassTimes){
		_mainView.openPage(new SelectCourseTimeSubPage(_mainView, _localCalendarId, _courseData.schoolCourseLocalId, _currentClassTimes){
			
			@Override
			protected void schoolCourseTimeChangeListChanged(final UserCalendar _targetCalendar, final List<SchoolCourseTime> _schoolCourseTimesToAdd, final List<SchoolCourseTime> _schoolCourseTimesToRemove){
				// Only handle when there is some change
				if(!_schoolCourseTimesToAdd.isEmpty() || !_schoolCourseTimesToRemove.isEmpty()){
					
					final Runnable taskRunnable = new Runnable(){
						
						@Override
						public void run(){
							// Task
							ArrayList<SchoolCourseTime> toAdd = new ArrayList<>(_schoolCourseTimesToAdd);
							
							TreeSet<Integer> toRemove = new TreeSet<>();
							for(SchoolCourseTime t : _schoolCourseTimesToRemove){
								toRemove.add(t.local_id);
							}
							
							// Apply change
							controller.getScheduleManager().applySchoolCourseModify(_courseData.schoolCourseLocalId, toAdd, toRemove, -1L);
							
							// Refresh UI
							refreshUI();
						}
						
					};
					
					// A null calendar ID means a new term. The calendar is created first, and the
					// times to add are then pointed at its local_id before the modify call runs.
					// If creation returns null, the page is only refreshed.
					if(_localCalendarId == null){
						
						if(_targetCalendar != null){
							// active_from and active_until are scaled by 1000, from seconds to
							// milliseconds; for example 1600000000 becomes 1600000000000.
							controller.getScheduleManager().applySemesterCalendarCreate(Integer.valueOf(OLLAndroidUtils.getUserCalendarColor(controller.getMainActivity(), _targetCalendar)), _targetCalendar.name, Long.valueOf(_targetCalendar.active_from * 1000L), Long.valueOf(_targetCalendar.active_until * 1000L), 1, new Callback<UserCalendar>(){
								
								@Override
								public void result(@Nullable final UserCalendar _calendar){
									if(_calendar == null){
										refreshUI();
									}else{
										for(SchoolCourseTime t : _schoolCourseTimesToAdd){
											t.calendar_id = _calendar.local_id;
										}
										
										taskRunnable.run();
									}
								}
								
							});
						}
						
					}else{
						taskRunnable.run();
					}
					
				}
			}
			
		});
	}
	
	/**
	 * Adds the section times to the given calendar, on the UI thread.
	 * 
	 * @param _mainView the main view
	 * @param _courseData the course data
	 * @param _page the parent page to refresh after the action has been handled
	 * @param _targetCalendar the section calendar
	 * @param _sctList the list of SchoolCourseTime
	 */
	private static void actionAddSection(final MainView _mainView, final CourseData _courseData, @Nullable final SchoolCourseInfoSubPage _page, final UserCalendar _targetCalendar, final List<SchoolCourseTime> _sctList){
		
		// Calendar callbacks may arrive off the main thread, so the work is posted to the UI
		// thread, where the page flags are read and written.
		_mainView.getController().getMainActivity().runOnUiThread(new Runnable(){
			
			@Override
			public void run(){
				actionAddSectionRun(_mainView, _courseData, _page, _targetCalendar, _sctList);
			}
			
		});
	}
	
	/**
	 * Asks the user to confirm adding the given section, then adds it and closes the section sub page.
	 * 
	 * @param _mainView the main view
	 * @param _courseData the course data
	 * @param _page the parent page to refresh after the action has been handled
	 * @param _termName the term name
	 * @param _sectionName the section name
	 */
	static void actionAddSection(final MainView _mainView, final CourseData _courseData, @Nullable final SchoolCourseInfoSubPage _page, final String _termName, final String _sectionName){
		
		// A null or empty term or section name ends the action silently, as does a section that
		// matches no times.
		if((_termName == null) || "".equals(_termName)){
			return;
		}
		if((_sectionName == null) || "".equals(_sectionName)){
			return;
		}
		
		final List<SchoolCourseTime> sct = new ArrayList<>();
		// Each sections entry is one group of times that share term and section, so checking its
		// first element is enough to match the whole group.
		for(List<SchoolCourseTime> list : _courseData.sectionsList){
			if(!list.isEmpty()){
				SchoolCourseTime t = list.get(0);
				
				if(_termName.equals(t.course_time_code) && _sectionName.equals(t.section_name)){
					sct.addAll(list);
				}
			}
		}
		
		if(sct.isEmpty()){
			return;
		}
		
		Activity activity = _mainView.getController().getMainActivity();
		
		// If any time of the section is already attached to the course, the user only sees a
		// notice and nothing is added.
		boolean sectionAlreadyAdded = false;
		for(SchoolCourseTime t : sct){
			if(_courseData.currentSchoolCourseTimeIdSet.contains(t.local_id)){
				sectionAlreadyAdded = true;
				break;
			}
		}
		
		AndroidUtils.OLLDialogParams params;
		if(sectionAlreadyAdded){
			params = new AndroidUtils.OLLDialogParams(activity).setMessage(R.string.section_already_added);
		}else{
			Runnable yesRunnable = new Runnable(){
				
				@Override
				public void run(){
					// Close select section page
					AbstractPage page = _mainView.getPagesContainer().getTopPage();
					// The section picker is closed only if it is still the top page, so another
					// page opened in the meantime is not closed by mistake.
					if(page instanceof SelectCourseSectionTimeSubPage){
						page.closeSubPage();
					}
					
					actionAddSectionRun(_mainView, _courseData, _page, _termName, sct);
				}
				
			};
			
			params = new AndroidUtils.OLLDialogParams(activity).setMessage(activity.getString(R.string.add_section_to_classes_question, _mainView.getController().getMainActivity().getString(R.string.section) + " " + _sectionName)).setYesOptionText(activity.getString(R.string.yes)).setNoOptionText(activity.getString(R.string.no)).setYesActionRunnable(yesRunnable);
		}
		
		AndroidUtils.showOLLDialog(params);
	}
	
	/**
	 * Assigns the section times to the given calendar and applies them to the course.
	 * 
	 * @param _mainView the main view
	 * @param _courseData the course data
	 * @param _page the parent page to refresh after the action has been handled
	 * @param _targetCalendar the section calendar
	 * @param _sctList the list of SchoolCourseTime
	 */
	private static void actionAddSectionRun(MainView _mainView, CourseData _courseData, @Nullable SchoolCourseInfoSubPage _page, UserCalendar _targetCalendar, List<SchoolCourseTime> _sctList){
		// Clears the flag set in the term-name overload. Without this, requestEndedRun would never
		// hide the wait view or replay a pending refresh.
		if(_page != null){
			_page.addingCourseTime = false;
		}
		
		// A null calendar means lookup or creation failed. The wait state is released and the user
		// is asked to retry; the times are left untouched.
		if(_targetCalendar == null){
			if(_page != null){
				_page.requestEndedRun();
			}
			
			AndroidUtils.showShortToastMessage(_mainView.getController().getMainActivity(), R.string.sync_problem_please_retry);
		}else{
			// The times are rebound to the target calendar before being applied, since the modify
			// call adds them as given.
			for(SchoolCourseTime t : _sctList){
				t.calendar_id = _targetCalendar.local_id;
			}
			
			_mainView.getController().getScheduleManager().applySchoolCourseModify(_courseData.schoolCourseLocalId, _sctList, new TreeSet<Integer>(), -1L);
		}
	}
	
	/**
	 * Finds or creates the section calendar for the given term, then adds the section times to it.
	 * 
	 * @param _mainView the main view
	 * @param _courseData the course data
	 * @param _page the parent page to refresh after the action has been handled
	 * @param _termName the term name
	 * @param _sctList the list of SchoolCourseTime
	 */
	private static void actionAddSectionRun(final MainView _mainView, final CourseData _courseData, @Nullable final SchoolCourseInfoSubPage _page, final String _termName, final List<SchoolCourseTime> _sctList){
		// Set wait view visible
		if(_page != null){
			// The wait view and addingCourseTime stay set from here until actionAddSectionRun with
			// the calendar clears them on the UI thread, which also holds back any refresh that
			// arrives in the meantime.
			_page.setWaitViewVisible(true);
			_page.addingCourseTime = true;
		}
		
		_mainView.getController().getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>(){
			
			@Override
			public void result(@NonNull List<UserCalendar> _allCalendarsList){
				UserCalendar targetCalendar = getMatchingSectionCalendarFromList(_termName, _allCalendarsList);
				
				if(targetCalendar == null){
					// No matching calendar exists, so one is created with type 2. The result,
					// possibly null, goes through the UI-thread overload.
					_mainView.getController().getScheduleManager().applySemesterCalendarCreate(null, _termName, null, null, 2, new Callback<UserCalendar>(){
						
						@Override
						public void result(@Nullable final UserCalendar _calendar){
							actionAddSection(_mainView, _courseData, _page, _calendar, _sctList);
						}
						
					});
				}else{
					actionAddSection(_mainView, _courseData, _page, targetCalendar, _sctList);
				}
			}
			
		});
		
	}
	
	/**
	 * Gets the existing user calendar whose name equals the given _termName and whose type is 1.
	 * 
	 * If there are multiple such entries, an on-going one is preferred; otherwise the last match is returned.
	 * 
	 * @param _termName the term name
	 * @return the calendar or null if none match all required parameters
	 */
	private static UserCalendar getMatchingSectionCalendarFromList(String _termName, List<UserCalendar> _allCalendarsList){
		// Matches on exact name and type 1. The first ongoing match wins; otherwise the last match
		// in list order is returned. A null list gives null.
		UserCalendar result = null;
		
		if(_allCalendarsList != null){
			for(UserCalendar calendar : _allCalendarsList){
				if(_termName.equals(calendar.name) && (calendar.type == 1)){
					// This is a good calendar
					if(calendar.isOnGoing()){
						// Return immediately (prefer ongoing sections)
						result = calendar;
						break;
					}else{
						result = calendar; // prefer the last
					}
				}
			}
		}
		
		// Return result
		return result;
	}
	
	/**
	 * Called on main thread only.
	 */
	private void refreshListAdapterRun(){
		this.courseTimesListDisplay.refreshListAdapterCoursesRun();
	}
	
	/**
	 * Called on main thread only.
	 */
	@Override
	protected void refreshUIRun(){
		super.refreshUIRun();
		
		// Three flags gate a refresh: two for the parallel local and remote loads and one for a
		// section add in progress. While any is set, a new request only sets refreshPending, so at
		// most one refresh runs and the latest request is replayed once by requestEndedRun.
		if(this.refreshingLocalClassTimes || this.refreshingRemoteSectionsTimes || this.addingCourseTime){
			// Already refreshing, wait for current refresh to finish before refreshing again
			this.refreshPending = true;
		}else{
			// Both flags are raised before either load starts, so whichever finishes first cannot
			// hide the wait view while the other is still running.
			this.refreshingLocalClassTimes = true;
			this.refreshingRemoteSectionsTimes = true;
			this.refreshPending = false;
			
			this.setWaitViewVisible(true);
			
			// First refresh the course IDs
			this.controller.getScheduleManager().getSchoolCourseInfo(this.courseData.schoolCourseLocalId, new Callback<SchoolCourseInfo>(){
				
				@Override
				public void result(@Nullable SchoolCourseInfo _result){
					if((_result != null) && (_result.course != null)){
						// The remote and local IDs are re-read before the time loads, because
						// refreshUIRun2 relies on schoolCourseId to decide whether a remote
						// request is possible at all.
						SchoolCourseInfoSubPage.this.courseData.schoolCourseId = _result.course.id;
						SchoolCourseInfoSubPage.this.courseData.schoolCourseLocalId = _result.course.local_id;
					}
					
					// Then refresh course times itself
					refreshUIRun2();
				}
				
			});
		}
	}
	
	/**
	 * Called on main thread only.
	 */
	private void refreshUIRun2(){
		/**
		 * Semester list and course info are retrieved from the local DB.
		 */
		this.controller.getScheduleManager().getSemestersList(new CallbackNN<List<UserCalendar>>(){
			
			@Override
			public void result(@NonNull final List<UserCalendar> _semestersList){
				SchoolCourseInfoSubPage.this.controller.getScheduleManager().getSchoolCourseInfo(SchoolCourseInfoSubPage.this.courseData.schoolCourseLocalId, new Callback<SchoolCourseInfo>(){
					
					@Override
					public void result(@Nullable final SchoolCourseInfo _schoolCourseInfo){
						SchoolCourseInfoSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable(){
							
							@Override
							public void run(){
								SchoolCourseInfoSubPage.this.updateLocalCourseTimesRun(_semestersList, _schoolCourseInfo);
								SchoolCourseInfoSubPage.this.refreshingLocalClassTimes = false;
								SchoolCourseInfoSubPage.this.requestEndedRun();
							}
							
						});
					}
					
				});
			}
			
		});
		
		/**
		 * Section course times are retrieved from the remote API
		 */
		GetRequestCallBack<SchoolCourse> requestCallback = new GetRequestCallBack<SchoolCourse>(){
			
			@Override
			public void requestResult(@Nullable final SchoolCourse _resource){
				// Filter, keep only section times
				if(_resource != null){
					// Walks backwards so that removing an entry does not shift the indexes still
					// to be visited. Only times with added_user_id 0 remain, which are the section
					// times.
					for(int i = _resource.time_info.size() - 1; i >= 0; i--){
						if(_resource.time_info.get(i).added_user_id != 0){
							_resource.time_info.remove(i);
						}
					}
				}
				
				SchoolCourseInfoSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable(){
					
					@Override
					public void run(){
						final String courseCode;
						final String courseName;
						final String courseDescription;
						// With no remote course, the code and name last read from the local
						// database are used, so a failed request does not blank the header.
						if(_resource == null){
							courseCode = SchoolCourseInfoSubPage.this.originalSchoolCourseCode;
							courseName = SchoolCourseInfoSubPage.this.originalSchoolCourseName;
							courseDescription = SchoolCourseInfoSubPage.this.originalSchoolCourseDescription;
						}else{
							courseCode = _resource.course_code;
							courseName = _resource.course_name;
							courseDescription = _resource.course_description;
						}
						
						SchoolCourseInfoSubPage.this.courseData.courseCode = courseCode;
						SchoolCourseInfoSubPage.this.courseData.courseName = courseName;
						SchoolCourseInfoSubPage.this.courseData.courseDescription = courseDescription;
						
						SchoolCourseInfoSubPage.this.updateRemoteSectionCourseTimesRun(_resource);
						SchoolCourseInfoSubPage.this.refreshingRemoteSectionsTimes = false;
						SchoolCourseInfoSubPage.this.requestEndedRun();
					}
					
				});
			}
			
		};
		
		// A non-positive ID means the course has no remote counterpart, so no request is sent.
		if(this.courseData.schoolCourseId > 0){
			this.controller.getWebserviceAPISubController().getSchoolCourseById(this.courseData.schoolCourseId, requestCallback);
		}else{
			// Skip request as there is no remote course ID
			requestCallback.requestCompleted(null, 404, "");
		}
	}
	
	/**
	 * Called on main thread only.
	 */
	private void requestEndedRun(){
		// Acts only when all three flags are clear. A pending refresh restarts the cycle and keeps
		// the wait view up; otherwise the wait view is hidden.
		if(!this.refreshingLocalClassTimes && !this.refreshingRemoteSectionsTimes && !this.addingCourseTime){
			if(this.refreshPending){
				// There is a refresh pending, refresh
				this.refreshUIRun();
			}else{
				// No pending refresh, hide wait view
				this.setWaitViewVisible(false);
			}
		}
	}
	
	/**
	 * Refreshes local course time info. Called on main thread only.
	 * 
	 * @param _filteredSemesterList The filtered semester list for this school course.
	 * @param _schoolCourseInfo the new school course info
	 */
	private void updateLocalCourseTimesRun(List<UserCalendar> _filteredSemesterList, SchoolCourseInfo _schoolCourseInfo){
		// The list is replaced rather than merged and is kept in ascending start order, which the
		// add dialog uses for its option order.
		this.courseData.semestersList.clear();
		this.courseData.semestersList.addAll(_filteredSemesterList);
		Collections.sort(this.courseData.semestersList, CoursesListingDisplay.USER_CALENDAR_ASCENDING_START_COMPARATOR);
		
		// Update the school course info
		this.courseData.schoolCourseInfo = _schoolCourseInfo;
		// The local name and code are kept as the fallback that the remote branch uses when its
		// request yields nothing.
		if((_schoolCourseInfo != null) && (_schoolCourseInfo.course != null)){
			final String courseCode = _schoolCourseInfo.course.course_code;
			final String courseName = _schoolCourseInfo.course.course_name;
			
			this.originalSchoolCourseCode = courseCode;
			this.originalSchoolCourseName = courseName;
			
			this.courseData.courseCode = courseCode;
			this.courseData.courseName = courseName;
		}
		
		// Refresh list adapter
		this.refreshListAdapterRun();
	}
	
	/**
	 * Refreshes remote course times. Called on main thread only.
	 * 
	 * @param _resource the result of the request, can be null if an error occurred
	 */
	private void updateRemoteSectionCourseTimesRun(SchoolCourse _resource){
		// Both collections are rebuilt from scratch, so a failed or empty response leaves no
		// sections and no term codes.
		this.courseData.sectionsList.clear();
		this.courseData.courseTimeCodeSet.clear();
		
		if((_resource != null) && (!_resource.time_info.isEmpty())){
			/**
			 * Add time info group by group into the sections list
			 */
			final Map<UICourseTimeChangesInfo.SchoolCourseTimeGroup, List<SchoolCourseTime>> groupedTimes = new HashMap<>();
			
			for(SchoolCourseTime t : _resource.time_info){
				if(t.added_user_id == 0){ // Filter: skip times added by users
					// Times are bucketed by group, and the groups are sorted, so sections appear
					// in a stable order regardless of the order in which the API returns them.
					final UICourseTimeChangesInfo.SchoolCourseTimeGroup group = new UICourseTimeChangesInfo.SchoolCourseTimeGroup(t);
					
					List<SchoolCourseTime> groupTimes = groupedTimes.get(group);
					if(groupTimes == null){
						groupTimes = new ArrayList<>();
						groupedTimes.put(group, groupTimes);
					}
					groupTimes.add(t);
				}
			}
			
			// Add groups to section list
			final List<UICourseTimeChangesInfo.SchoolCourseTimeGroup> groups = new ArrayList<>(groupedTimes.keySet());
			Collections.sort(groups);
			
			for(UICourseTimeChangesInfo.SchoolCourseTimeGroup group : groups){
				List<SchoolCourseTime> sectionTimes = groupedTimes.get(group);
				this.courseData.sectionsList.add(sectionTimes);
				this.courseData.courseTimeCodeSet.add(group.courseTimeCode);
			}
		}
		
		// Refresh list adapter
		this.refreshListAdapterRun();
	}
	
}
