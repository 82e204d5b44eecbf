/*
 * Builds and keeps current the right-hand drawer of the schedule page. It is a ListView whose
 * header holds the week/list display switch and up to two integration rows. Its body lists app
 * calendars grouped by type, then linked device calendars, then a row that opens system-sync
 * configuration. The constructor wires the header controls and registers schedule, settings and
 * model listeners, each of which calls refreshUI or updateIntegrationUIRun. refreshUI merges
 * overlapping requests through a lock and flags, loads calendars from the local database, filters
 * the linked device calendars and hands both lists to refreshRun on the UI thread. refreshRun
 * builds ScheduleDrawerListEntry rows and installs a fresh adapter, and checkbox toggles write the
 * unchecked-calendar-id set in settings and invalidate the schedule cache.
 */
package com.dravizo.view.page.schedule;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.systemcalendars.SystemCalendarInfo;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLDrawerLayout;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.integration.IntegrationConfigSubPage;
import com.dravizo.view.page.schedule.subpage.NewOrEditSemesterSubPage;
import com.dravizo.view.page.schedule.subpage.SemesterContentSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarsListSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SelectCalendarsToSyncWithSystemSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Drawer for the schedule page
 */
class SchedulePageDrawer {

	private final OLLController controller;
	private final MainView mainView;

	/**
	 * The drawer slides in from the right; every open, close and open-state check in this class
	 * uses Gravity.RIGHT.
	 */
	private final OLLDrawerLayout feedPageDrawer;
	private final ListView drawerListView;

	/**
	 * Shown only while at least one of the two integration containers below is visible;
	 * updateIntegrationUIRun sets all three together.
	 */
	private final View integrationTitleView;
	private final View courseIntegrationContainer;
	private final View eventIntegrationContainer;

	/**
	 * Lock for the refresh flags; refreshUI and its database callback both take it before reading
	 * or changing refreshing and needOneMoreRefresh.
	 */
	private final Object refreshQueriesMutex = new Object ();
	/**
	 * True from the moment refreshUI starts a database query until its callback runs; while true,
	 * further refreshUI calls only set needOneMoreRefresh.
	 */
	private boolean refreshing = false;
	/**
	 * Merges any number of refresh requests made while a query runs into one extra refresh,
	 * started from that query's callback.
	 */
	private boolean needOneMoreRefresh = false;
	/**
	 * Set when a refresh is skipped because the syncing status is 2, so that syncingStatusChanged
	 * can rebuild the list once the status moves on.
	 */
	private boolean waitingForSyncEnd = false;

	/**
	 * @param _mainView the main view
	 * @param _pageContent the schedule page content hosting this drawer
	 */
	SchedulePageDrawer (MainView _mainView, SchedulePageContent _pageContent) {
		this.controller = _mainView.getController ();
		this.mainView = _mainView;

		// The toggle button lives in the page header rather than inside the drawer layout, so it
		// is looked up on the parent page.
		OLLIconButton drawerButton = (OLLIconButton) _pageContent.parentPage.findViewById(R.id.header_drawer_button);

		this.feedPageDrawer = (OLLDrawerLayout) _pageContent.parentPage.findViewById (R.id.page_schedule_drawer);
		// The button shows the drawable supplied by the same OLLDrawerLayout it toggles.
		drawerButton.getIconImageView ().setImageDrawable (this.feedPageDrawer.getAssociatedDrawerDrawable ());
		drawerButton.setOnClickListener (new OLLAOnClickListener (OLLAAppAction.HEADER_DRAWER) {

			@Override
			public void onClickImpl (View view, OLLAUIActionListenerCallback _uiActionListenerCallback) {
				// Each click flips the drawer: it closes when open and opens when closed.
				if (SchedulePageDrawer.this.feedPageDrawer.isDrawerOpen (Gravity.RIGHT)) {
					SchedulePageDrawer.this.feedPageDrawer.closeDrawer (Gravity.RIGHT);
				}
				else {
					SchedulePageDrawer.this.feedPageDrawer.openDrawer (Gravity.RIGHT);
				}
			}
		});

		this.drawerListView = (ListView) _pageContent.parentPage.findViewById (R.id.page_schedule_drawer_listview);

		// Create the header view
		View drawerHeaderView = AndroidUtils.getLayoutInflaterFromContext (this.controller.getMainActivity ()).inflate (R.layout.page_schedule_drawer_header_d, null);
		// The header is added before any adapter is set, which ListView on older Android versions
		// requires. It occupies list position 0, so adapter entries start at position 1 in item
		// click callbacks.
		this.drawerListView.addHeaderView (drawerHeaderView);

		this.integrationTitleView = drawerHeaderView.findViewById (R.id.page_schedule_drawer_header_integration_title_header);

		this.courseIntegrationContainer = drawerHeaderView.findViewById (R.id.page_schedule_drawer_header_course_integration_container);
		// The view holder tag lets updateIntegrationUIRun pass this container to
		// getViewForListAdapter as the view to fill in place.
		this.courseIntegrationContainer.setTag (new SimpleListElementDisplay.SimpleListElementViewHolder (this.courseIntegrationContainer));
		this.eventIntegrationContainer = drawerHeaderView.findViewById (R.id.page_schedule_drawer_header_event_integration_container);
		this.eventIntegrationContainer.setTag (new SimpleListElementDisplay.SimpleListElementViewHolder (this.eventIntegrationContainer));

		// Both integration rows go through integrationRowClicked and differ only in which academic
		// account info they pass.
		this.courseIntegrationContainer.setOnClickListener (new OLLAOnClickListener (OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl (View _view, OLLAUIActionListenerCallback _uiActionListenerCallback) {
				SchedulePageDrawer.this.courseIntegrationRowClicked (_uiActionListenerCallback);
			}
		});

		this.eventIntegrationContainer.setOnClickListener (new OLLAOnClickListener (OLLAAppAction.UNDEFINED) {

			@Override
			public void onClickImpl (View _view, OLLAUIActionListenerCallback _uiActionListenerCallback) {
				SchedulePageDrawer.this.eventIntegrationRowClicked (_uiActionListenerCallback);
			}
		});


		RadioButton weekViewRadioButton = (RadioButton) drawerHeaderView.findViewById (R.id.page_schedule_drawer_header_weekview_rb);
		RadioButton listViewRadioButton = (RadioButton) drawerHeaderView.findViewById (R.id.page_schedule_drawer_header_list_view_rb);

		// The initial state is set before the change listeners are attached, so building the
		// drawer neither writes the setting nor relayouts the page.
		weekViewRadioButton.setChecked (this.controller.getSettingsManager ().isWeekViewMode ());
		listViewRadioButton.setChecked (!this.controller.getSettingsManager ().isWeekViewMode ());

		// Shared handler that stores the chosen mode, relayouts the page content and reports the
		// week or list action. It is built with UNDEFINED and names the real action only when it
		// completes.
		final OLLAOnCheckListener checkListener = new OLLAOnCheckListener (OLLAAppAction.UNDEFINED) {

			@Override
			protected void onCheckedChangedImpl (CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback _uiActionListenerCallback) {
				SchedulePageDrawer.this.controller.getSettingsManager ().setWeekViewMode (isChecked);
				_pageContent.updateLayout ();
				_uiActionListenerCallback.onUIActionCompleted (isChecked ? OLLAAppAction.WEEK_VIEW_BUTTON : OLLAAppAction.LIST_VIEW_BUTTON);
			}
		};

		weekViewRadioButton.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {

			@Override
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				// Only a change to checked is forwarded, and always with true for week view; the
				// list button below forwards false, so each button maps to one fixed mode.
				if (!isChecked) {
					return;
				}
				checkListener.onCheckedChanged (buttonView, true);
			}
		});
		listViewRadioButton.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {

			@Override
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					return;
				}
				checkListener.onCheckedChanged (buttonView, false);
			}
		});


		// Set the adapter
		this.drawerListView.setAdapter (new OLLArrayAdapter<ScheduleDrawerListEntry> (this.controller.getMainActivity (), android.R.layout.simple_list_item_1));

		// The adapter set above holds no rows; this first refresh replaces it with one built by
		// refreshRun once the database query returns.
		this.refreshUI ();

		// Every calendar change reported by the schedule listener leads to a full rebuild of the
		// list through refreshUI.
		_pageContent.parentPage.addScheduleListener (new OLLScheduleAdapter () {

			@Override
			public void schoolCoursesChanged () {
				SchedulePageDrawer.this.refreshUI ();
			}

			@Override
			public void syncingStatusChanged () {
				// Any status other than 2 sets the flag, and the check below then clears it and
				// refreshes, so each change to a status other than 2 rebuilds the list. While the
				// status is 2 nothing happens here; refreshUI itself records waitingForSyncEnd.
				if (SchedulePageDrawer.this.controller.getScheduleManager ().getSyncingStatus () != 2) {
					SchedulePageDrawer.this.waitingForSyncEnd = true;
				}

				if (SchedulePageDrawer.this.waitingForSyncEnd && SchedulePageDrawer.this.controller.getScheduleManager ().getSyncingStatus () != 2) {
					// Sync has just finished
					SchedulePageDrawer.this.waitingForSyncEnd = false;
					SchedulePageDrawer.this.refreshUI ();
				}
			}

			@Override
			public void userCalendarAdded (UserCalendar _userCalendar) {
				SchedulePageDrawer.this.refreshUI ();
			}

			@Override
			public void userCalendarChanged (@NonNull UserCalendar _userCalendar) {
				SchedulePageDrawer.this.refreshUI ();
			}

			@Override
			public void userCalendarRemoved (int _userCalendarLocalID) {
				SchedulePageDrawer.this.refreshUI ();
			}
		});

		// The linked device calendar rows come from settings, so a change to system calendar sync
		// settings also rebuilds the list.
		_pageContent.parentPage.addSettingsListener (new OLLSettingsAdapter () {
			@Override
			public void systemCalendarsSyncSettingsChanged () {
				SchedulePageDrawer.this.refreshUI ();
			}
		});

		_pageContent.parentPage.addModelListener(new OLLModelAdapter() {
			@Override
			public void academicAccountChanged() {
				// Model callbacks are posted to the UI thread before any header view is touched.
				SchedulePageDrawer.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SchedulePageDrawer.this.updateIntegrationUIRun();
					}
				});
			}
		});


		// Set integration UI
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SchedulePageDrawer.this.updateIntegrationUIRun();
			}
		});
		// This is the second refresh request. If the query started above is still pending, this
		// call only sets needOneMoreRefresh; if the syncing status is 2, it only sets
		// waitingForSyncEnd.
		this.refreshUI ();
	}

	/**
	 * Called when the individual link phone calendar to app calendar is clicked
	 */
	private void actionLinkPhoneToApp () {
		// Calendars already linked are passed as exclusions, so the picker offers only unlinked
		// ones; a null answer leaves settings unchanged.
		SchedulePageDrawer.selectSystemCalendar (this.controller, this.controller.getSettingsManager ().getSourceSystemCalendarIds (), new Callback <SystemCalendarInfo> () {
			@Override
            public void result (@Nullable SystemCalendarInfo _answer) {
				if (_answer == null) {
					return;
				}

				// The id set is read again when the answer arrives, rather than reusing the set
				// passed as exclusions, then written back with the new id added.
				Set<Long> sourceSystemCalendarIds = SchedulePageDrawer.this.controller.getSettingsManager ().getSourceSystemCalendarIds ();
				sourceSystemCalendarIds.add (_answer.calendarId);
				SchedulePageDrawer.this.controller.getSettingsManager ().setSourceSystemCalendarIds (sourceSystemCalendarIds);
			}
		});
	}

	/**
	 * Utility method to add a school calendar to the calendar list
	 *
	 * @param _drawerListEntries the list to add to
	 * @param _userCalendar the user calendar for the row
	 * @param _calendarTypeDescription the optional description text
	 */
	private void addSchoolCalendarDrawerListElement(ArrayList<ScheduleDrawerListEntry> _drawerListEntries, final UserCalendar _userCalendar, String _calendarTypeDescription) {
		// A calendar starts checked unless its id, as a decimal string, is in the unchecked id
		// set; for example, id 42 is looked up as "42".
		boolean isChecked = !this.controller.getSettingsManager().getUncheckedCalendarIds().contains(Integer.toString(_userCalendar.id));
		_drawerListEntries.add(
				ScheduleDrawerListEntry.createCheckableEntry(new OLLAOnCheckListener(OLLAAppAction.SCHEDULE_CALENDAR_CHECK) {
					@Override
					protected void onCheckedChangedImpl(CompoundButton buttonView, boolean p_isChecked, OLLAUIActionListenerCallback _uiActionListenerCallback) {
						if (p_isChecked) {
							SchedulePageDrawer.this.controller.getSettingsManager().removeUncheckedCalendarId(Integer.toString(_userCalendar.id));
						}
						else {
							SchedulePageDrawer.this.controller.getSettingsManager().addUncheckedCalendarId(Integer.toString(_userCalendar.id));
						}

						// The schedule cache is dropped after each toggle so that the next
						// schedule read uses the new unchecked set.
						SchedulePageDrawer.this.controller.getScheduleManager().invalidateCache();
						_uiActionListenerCallback.onUIActionCompleted();
					}
				}, isChecked, _userCalendar.name, _calendarTypeDescription, new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

					@Override
					protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _uiActionListenerCallback) {
						// The row click opens the details page by local_id, while the checkbox
						// keys on id.
						SchedulePageDrawer.this.mainView.openPage(new SchoolCalendarDetailsSubPage(SchedulePageDrawer.this.mainView, _userCalendar.local_id));
						_uiActionListenerCallback.onUIActionCompleted();
					}
				}, null, null
		)
		);
	}

	/**
	 * Uses the courses account info; eventIntegrationRowClicked is the same except that it uses
	 * the events info.
	 */
	private void courseIntegrationRowClicked(OLLAUIActionListenerCallback _uiActionListenerCallback) {
		this.integrationRowClicked(this.controller.getAcademicAccountManager().getCoursesAcademicAccountInfo(), _uiActionListenerCallback);
	}

	/**
	 * An entry without an item click listener is a title row: view type 0 and disabled. Any other
	 * entry is an element row: view type 1 and enabled. The count of 2 matches the types
	 * getItemViewType returns, so ListView only hands a recycled row to a row of the same kind.
	 */
	@NonNull
	private static OLLArrayAdapter<ScheduleDrawerListEntry> createCalendarsPageListEntryArrayAdapter (
			final OLLController _controller,
			ArrayList<ScheduleDrawerListEntry> _drawerListEntries) {

		return new OLLArrayAdapter<ScheduleDrawerListEntry> (_controller.getMainActivity (), android.R.layout.simple_list_item_1, _drawerListEntries) {

			@Override
			public int getViewTypeCount () {
				return 2; // 2 possible view types: title rows and element rows
			}

			@Override
			public int getItemViewType (int _position) {
				ScheduleDrawerListEntry entry = this.getItem (_position);
				return entry.onItemClickListener == null ? 0 : 1;
			}

			@Override
			public boolean ollIsEnabled (int _position) {
				ScheduleDrawerListEntry entry = this.getItem (_position);
				return entry.onItemClickListener != null;
			}

			@Override
			@NonNull
			public View ollGetView (int _position, View _convertView, @NonNull ViewGroup _parent) {
				ScheduleDrawerListEntry entry = this.getItem (_position);
				if (entry.onItemClickListener == null) {
					// title row
					SimpleListElementDisplay.TitleHeaderViewHolder.Params params = new SimpleListElementDisplay.TitleHeaderViewHolder.Params (_controller.getMainActivity ());
					params.setTitleText (entry.title);
					// Title rows get an add button only when the entry carries an add listener;
					// for the terms title that depends on isCustomCourseTimesEnabled.
					if (entry.addButtonOnClickListener != null) {
						params.setActionButtonText (R.string.add);
						params.setActionButtonAction (entry.addButtonOnClickListener);
					}
					return SimpleListElementDisplay.createTitleHeaderViewWithTextButtonView (params, _convertView, _parent);
				}


				// Element rows reuse _convertView through the holder; view type 1 means it came
				// from another element row.
				return DrawerElementViewHolder.getViewHolder(_controller.getMainView (), _parent, _convertView, entry);
			}
		};
	}

	/**
	 * Creates the row for an integration
	 *
	 * @return the row params
	 */
	private static SimpleListElementDisplay.SLEDParams.Builder createRowForIntegration(Activity _activity, @NonNull AcademicAccountInfo _academicAccountInfo, @NonNull IntegrationData _integrationData) {
		String longDescription;
		// A null academic account selects the connect-prompt text and any account selects the
		// connected-status text; both embed the integration short name.
		if (_academicAccountInfo.getAcademicAccount() == null) {
			longDescription = _activity.getString(R.string.integration_connect_action_text, _integrationData.integration_short_name);
		}
		else {
			longDescription = _activity.getString(R.string.integration_connected_status_text, _integrationData.integration_short_name);
		}

		SimpleListElementDisplay.SLEDParams.Builder rowParams = new SimpleListElementDisplay.SLEDParams.Builder()
				.setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW)
				.setLongDescription(longDescription)
				.setIcon(OLLController.getIntegrationIcon(_integrationData))
				.setIconBackgroundOutline(false)
				.setIconSizeDip(32);

		return rowParams;
	}

	private void eventIntegrationRowClicked(OLLAUIActionListenerCallback _uiActionListenerCallback) {
		this.integrationRowClicked(this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo(), _uiActionListenerCallback);
	}

	private void integrationRowClicked(@Nullable AcademicAccountInfo _academicAccountInfo, @NonNull OLLAUIActionListenerCallback _uiActionListenerCallback) {
		// When either the account info or its integration data is null, no page opens and
		// onUIActionCompleted is not called.
		IntegrationData integrationData = _academicAccountInfo == null ? null : _academicAccountInfo.getIntegrationData();

		if (integrationData == null) {
			return;
		}

		// The config page receives both the account info and the integration data already checked
		// above.
		this.mainView.openPage(new IntegrationConfigSubPage(this.mainView, _academicAccountInfo, integrationData));
		_uiActionListenerCallback.onUIActionCompleted(OLLAAppAction.INTEGRATION_DETAILS);
	}

	/**
	 * Rebuilds the drawer list content
	 *
	 * @param _calendarsList the app calendars, emptied by this method
	 * @param _systemCalendars the linked system calendars
	 */
	private void refreshRun (
			List<UserCalendar> _calendarsList,
			List<SystemCalendarInfo> _systemCalendars) {

		// Sorts by active-from time in ascending order, with null entries first. The reverse walk
		// below then fills each type list newest first: times 100, 200, 300 are added as 300, 200,
		// 100.
		Collections.sort (_calendarsList, new Comparator<UserCalendar> () {
			@Override
            public int compare (UserCalendar _uc1, UserCalendar _uc2) {
				if (_uc1 == _uc2)
					return 0;

				if (_uc1 == null)
					return -1;
				if (_uc2 == null)
					return 1;

				long activeFrom1 = _uc1.getActiveFromValueMillis ();
				long activeFrom2 = _uc2.getActiveFromValueMillis ();
				return activeFrom1 < activeFrom2 ? -1 : (activeFrom1 == activeFrom2 ? 0 : 1);
			}
		});

		ArrayList<ScheduleDrawerListEntry> drawerListEntries = new ArrayList<> ();

		List<UserCalendar> semesterList = new ArrayList<> ();
		List<UserCalendar> academicList = new ArrayList<> ();
		List<UserCalendar> orientationList = new ArrayList<> ();
		List<UserCalendar> miscList = new ArrayList<> ();


		// Move the calendars into per-type lists, emptying the source list
		for (int i = _calendarsList.size () - 1; i >= 0; --i) {
			UserCalendar userCalendar = _calendarsList.get (i);
			// Types 1 and 10 both go to semesterList. A type that matches none of these branches
			// is still removed from the source list but appears nowhere in the drawer.
			if (userCalendar.type == 1 || userCalendar.type == 10) {
				semesterList.add (userCalendar);
			}
			else if (userCalendar.type == 6) {
				orientationList.add (userCalendar);
			}
			else if (userCalendar.type == 5) {
				academicList.add (userCalendar);
			}
			else if (userCalendar.type == 11) {
				miscList.add (userCalendar);
			}

			// Removing by index from the end keeps the earlier indexes valid and leaves the
			// caller's list empty afterwards.
			_calendarsList.remove (i);
		}


		// Create the list content
		if (!semesterList.isEmpty ()) {

			OLLAOnClickListener addButtonOnClickListener = null;
			// With a null listener the terms title row shows no add button, so terms can only be
			// added here while custom course times are enabled.
			if (this.controller.getScheduleManager ().isCustomCourseTimesEnabled ()) {
				addButtonOnClickListener = new OLLAOnClickListener (OLLAAppAction.ADD_BUTTON) {

					@Override
					public void onClickImpl (View view, OLLAUIActionListenerCallback _uiActionListenerCallback) {
						SchedulePageDrawer.this.mainView.openPage (new NewOrEditSemesterSubPage (SchedulePageDrawer.this.mainView, null));
						_uiActionListenerCallback.onUIActionCompleted ();
					}
				};
			}

			drawerListEntries.add (ScheduleDrawerListEntry.createTitleListEntry (this.controller.getMainActivity ().getString (R.string.my_terms), addButtonOnClickListener));

			for (final UserCalendar currentUserCalendar : semesterList) {
				// Uses the same id-string rule as addSchoolCalendarDrawerListElement; term rows
				// also get a settings button that opens the edit page for this term.
				boolean isChecked = !this.controller.getSettingsManager ().getUncheckedCalendarIds ().contains (Integer.toString (currentUserCalendar.id));

				drawerListEntries.add (
						ScheduleDrawerListEntry.createCheckableEntry (new OLLAOnCheckListener (OLLAAppAction.SCHEDULE_CALENDAR_CHECK) {

							@Override
							protected void onCheckedChangedImpl (CompoundButton buttonView, boolean _isChecked, OLLAUIActionListenerCallback _uiActionListenerCallback) {
								if (_isChecked) {
									SchedulePageDrawer.this.controller.getSettingsManager ().removeUncheckedCalendarId (Integer.toString (currentUserCalendar.id));
								}
								else {
									SchedulePageDrawer.this.controller.getSettingsManager ().addUncheckedCalendarId (Integer.toString (currentUserCalendar.id));
								}

								SchedulePageDrawer.this.controller.getScheduleManager ().invalidateCache ();
								_uiActionListenerCallback.onUIActionCompleted ();
							}

						}, isChecked, currentUserCalendar.name, null, new OLLAOnItemClickListener (OLLAAppAction.ROW_SELECTION) {

							@Override
							protected void onItemClickImpl (AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _uiActionListenerCallback) {
								SchedulePageDrawer.this.mainView.openPage (new SemesterContentSubPage (SchedulePageDrawer.this.mainView, currentUserCalendar));
							}
						}, null, new OLLAOnClickListener (OLLAAppAction.SETTINGS_BUTTON) {

							@Override
							public void onClickImpl (View view, OLLAUIActionListenerCallback _uiActionListenerCallback) {
								SchedulePageDrawer.this.mainView.openPage (new NewOrEditSemesterSubPage (SchedulePageDrawer.this.mainView, currentUserCalendar));
							}
						}
								)
						);
			}
		}



		// The school calendars title is added even when there are no school calendars, so its add
		// button stays reachable. Its dialog opens the list page with arguments 5, 1 or 6, 1.
		drawerListEntries.add (ScheduleDrawerListEntry.createTitleListEntry (this.controller.getMainActivity ().getString (R.string.school_calendars), new OLLAOnClickListener (OLLAAppAction.ADD_BUTTON) {

			@Override
			public void onClickImpl (View view, OLLAUIActionListenerCallback _uiActionListenerCallback) {
				AndroidUtils.OLLMultiChoiceDialogParams multiChoiceDialogParams = new AndroidUtils.OLLMultiChoiceDialogParams (SchedulePageDrawer.this.controller.getMainActivity (), 2);
				multiChoiceDialogParams.setTitle (R.string.add_a_calendar);

				multiChoiceDialogParams.addChoice (OLLAAppAction.ROW_SELECTION).setName (R.string.academic_calendar).setRunnable (new Runnable () {
					@Override
					public void run () {
						SchedulePageDrawer.this.mainView.openPage(new SchoolCalendarsListSubPage(SchedulePageDrawer.this.mainView, 5, 1));
					}
				});
				multiChoiceDialogParams.addChoice (OLLAAppAction.ROW_SELECTION).setName (R.string.orientation_calendar).setRunnable (new Runnable () {
					@Override
					public void run () {
						SchedulePageDrawer.this.mainView.openPage(new SchoolCalendarsListSubPage(SchedulePageDrawer.this.mainView, 6, 1));
					}
				});

				AndroidUtils.showMultiChoiceDialog (multiChoiceDialogParams);
				_uiActionListenerCallback.onUIActionCompleted ();
			}
		}));

		// Order within the section is fixed: all academicList rows, then orientationList, then
		// miscList. Misc rows get a null description, so the holder hides their description line.
		if (!academicList.isEmpty () || !orientationList.isEmpty () || !miscList.isEmpty ()) {
			String description;

			for (final UserCalendar uc : academicList) {
				description = this.controller.getMainActivity ().getString (R.string.academic_calendar);
				this.addSchoolCalendarDrawerListElement (drawerListEntries, uc, description);
			}

			for (final UserCalendar uc : orientationList) {
				description = this.controller.getMainActivity ().getString (R.string.orientation_calendar);
				this.addSchoolCalendarDrawerListElement (drawerListEntries, uc, description);
			}

			for (final UserCalendar uc : miscList) {
				description = null;
				this.addSchoolCalendarDrawerListElement (drawerListEntries, uc, description);
			}
		}


		// The linked calendars title is added on every rebuild; its add button starts the
		// device-calendar picker through actionLinkPhoneToApp.
		drawerListEntries.add (ScheduleDrawerListEntry.createTitleListEntry (this.controller.getMainActivity ().getString (R.string.linked_calendars), new OLLAOnClickListener (OLLAAppAction.ADD_BUTTON) {

			@Override
			public void onClickImpl (View view, OLLAUIActionListenerCallback _uiActionListenerCallback) {
				SchedulePageDrawer.this.actionLinkPhoneToApp ();
			}
		}));

		if (!_systemCalendars.isEmpty ()) {

			for (final SystemCalendarInfo sci : _systemCalendars) {
				// Device calendars share the unchecked id set with app calendars, so their ids
				// carry a SYSTEM- prefix. Device calendar 7 is stored as SYSTEM-7 and cannot match
				// app calendar "7".
				final String systemCalendarId = "SYSTEM-" + sci.calendarId;
				boolean isChecked = !this.controller.getSettingsManager ().getUncheckedCalendarIds ().contains (systemCalendarId);

				drawerListEntries.add (
						ScheduleDrawerListEntry.createCheckableEntry (new OLLAOnCheckListener (OLLAAppAction.SCHEDULE_CALENDAR_CHECK) {

							@Override
							protected void onCheckedChangedImpl (CompoundButton buttonView, boolean _isChecked, OLLAUIActionListenerCallback _uiActionListenerCallback) {
								if (_isChecked) {
									SchedulePageDrawer.this.controller.getSettingsManager ().removeUncheckedCalendarId (systemCalendarId);
								}
								else {
									SchedulePageDrawer.this.controller.getSettingsManager ().addUncheckedCalendarId (systemCalendarId);
								}

								SchedulePageDrawer.this.controller.getScheduleManager ().invalidateCache ();
								_uiActionListenerCallback.onUIActionCompleted ();
							}

						}, isChecked, sci.displayName, this.controller.getMainActivity ().getString (R.string.device_system_calendar), new OLLAOnItemClickListener (OLLAAppAction.ROW_SELECTION) {

							@Override
							protected void onItemClickImpl (AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _uiActionListenerCallback) {
								// Clicking a linked device calendar row asks to unlink it rather
								// than opening a page.
								SchedulePageDrawer.this.unlinkSourceSystemCalendarAction (sci);
								_uiActionListenerCallback.onUIActionCompleted ();
							}
						}, null, null
								)
						);
			}
		}

		// Last row of the list: no checkbox, the configure text as description, and a click that
		// opens the sync selection page.
		drawerListEntries.add (
				ScheduleDrawerListEntry.createCheckableEntry (this.controller.getMainActivity ().getString (R.string.link_app_calendars_to_system), this.controller.getMainActivity ().getString (R.string.configure), new OLLAOnItemClickListener (OLLAAppAction.ROW_SELECTION) {

					@Override
					protected void onItemClickImpl (AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _uiActionListenerCallback) {
						SchedulePageDrawer.this.mainView.openPage (new SelectCalendarsToSyncWithSystemSubPage (SchedulePageDrawer.this.mainView));
						_uiActionListenerCallback.onUIActionCompleted ();
					}
				}
						)
				);


		// Each rebuild installs a new adapter over the previous one and sets the item click
		// listener again.
		OLLArrayAdapter<ScheduleDrawerListEntry> adapter = SchedulePageDrawer.createCalendarsPageListEntryArrayAdapter (this.controller, drawerListEntries);
		this.drawerListView.setAdapter (adapter);

		this.drawerListView.setOnItemClickListener (new OLLAOnItemClickListener (OLLAAppAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl (AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _uiActionListenerCallback) {
				// getItemAtPosition counts the header, so _position can be used as given. The
				// header does not yield a ScheduleDrawerListEntry and is dropped by the instanceof
				// check.
				Object objItem = SchedulePageDrawer.this.drawerListView.getItemAtPosition (_position);

				if (!(objItem instanceof ScheduleDrawerListEntry)) {
					return;
				}

				ScheduleDrawerListEntry drawerListEntry = (ScheduleDrawerListEntry)objItem;
				// Title rows have no item listener; their only action is the add button drawn in
				// their own view.
				if (drawerListEntry.onItemClickListener != null) {
					drawerListEntry.onItemClickListener.onItemClick(_parent, _view, _position, _id);

				}
			}
		});

	}

	/**
	 * Refreshes the UI based on the local db
	 */
	private void refreshUI () {
		// Whether to query is decided under the lock; the query itself starts after the lock is
		// released.
		synchronized (this.refreshQueriesMutex) {
			// While the syncing status is 2 no query runs; waitingForSyncEnd lets
			// syncingStatusChanged refresh once the status changes.
			if (this.controller.getScheduleManager ().getSyncingStatus () == 2) {
				this.waitingForSyncEnd = true;
				return;
			}
			if (this.refreshing) {
				this.needOneMoreRefresh = true;
				return;
			}
			this.refreshing = true;
		}

		this.controller.getScheduleManager ().getAllCalendarsListFromLocalDB (new CallbackNN <List <UserCalendar>> () {
			@Override
			public void result (@NonNull final List <UserCalendar> _calendarsList) {
				synchronized (SchedulePageDrawer.this.refreshQueriesMutex) {
					// refreshing is cleared before the extra refresh starts, so the nested
					// refreshUI call passes its check and starts its own query. Java monitors are
					// reentrant, so taking the lock again inside it does not block.
					SchedulePageDrawer.this.refreshing = false;

					if (SchedulePageDrawer.this.needOneMoreRefresh) {
						SchedulePageDrawer.this.needOneMoreRefresh = false;
						SchedulePageDrawer.this.refreshUI ();
					}
				}


				// This result is still rendered even when an extra refresh was just started; that
				// later one sets its own adapter when it arrives.
				final Set<Long> sourceSystemCalendarIds = SchedulePageDrawer.this.controller.getSettingsManager ().getSourceSystemCalendarIds ();

				final List<SystemCalendarInfo> sourceSystemCalendarList = new ArrayList<> ();
				try {
					// With no linked ids the device calendar list is not read at all, and the
					// linked section shows only its title.
					if (!sourceSystemCalendarIds.isEmpty ()) {
						// Any throwable from reading device calendars is printed, and the drawer
						// is built with whatever matches were collected before it, possibly none.
						List<SystemCalendarInfo> infoList = AndroidUtils.getSystemCalendarsList (SchedulePageDrawer.this.controller.getMainActivity (), false);
						for (SystemCalendarInfo sci : infoList) {
							if (sourceSystemCalendarIds.contains (sci.calendarId)) {
								sourceSystemCalendarList.add (sci);
							}
						}
					}
				}
				catch (Throwable _t) {
					_t.printStackTrace ();
				}


				// refreshRun changes views, so it is posted to the UI thread; it also empties
				// _calendarsList.
				SchedulePageDrawer.this.controller.getMainActivity ().runOnUiThread (new Runnable () {

					@Override
					public void run () {
						SchedulePageDrawer.this.refreshRun (_calendarsList, sourceSystemCalendarList);
					}
				});
			}
		});
	}

	/**
	 * Allows the user to select a system calendar
	 *
	 * @param _controller the controller
	 * @param _excludedCalendarIds the calendar ids to exclude
	 * @param _callback the callback to send back the selected calendar to
	 */
	private static void selectSystemCalendar (
			@NonNull final OLLController _controller,
			@NonNull final Set<Long> _excludedCalendarIds,
			@NonNull final Callback <SystemCalendarInfo> _callback) {

		// The picker runs through the permissions manager's runActionWithPermission. Any throwable
		// from it is printed, and the callback is then not called.
		_controller.getMainActivity ().getPermissionsManager ().runActionWithPermission (4, true, new Runnable () {

			@Override
			public void run () {
				try {
					SchedulePageDrawer.selectSystemCalendarRun (_controller, _excludedCalendarIds, _callback);
				}
				catch (Throwable _t) {
					_t.printStackTrace ();
				}
			}
		});
	}

	/**
	 * Runnable called by {@link #selectSystemCalendar(OLLController, Set, Callback)}
	 *
	 * @param _controller the controller
	 * @param _excludedCalendarIds the calendar ids to exclude
	 */
	private static void selectSystemCalendarRun (
			@NonNull OLLController _controller,
			@NonNull Set<Long> _excludedCalendarIds,
			@NonNull Callback <SystemCalendarInfo> _callback) {

		// Excluded ids are removed by index from the end so that the remaining indexes stay valid;
		// this edits the list returned by getSystemCalendarsList.
		List<SystemCalendarInfo> calendarList = AndroidUtils.getSystemCalendarsList (_controller.getMainActivity (), false);

		for (int i = calendarList.size () - 1; i >= 0; --i) {
			if (_excludedCalendarIds.contains (calendarList.get (i).calendarId)) {
				calendarList.remove (i);
			}
		}

		// When every device calendar is excluded, or there are none, a toast is shown in place of
		// the dialog and the callback is not called.
		if (calendarList.isEmpty ()) {
			AndroidUtils.showShortToastMessage (_controller.getMainActivity (), R.string.no_system_calendar_to_select);
		}
		else {
			// Overload resolution picks the List version below, since calendarList is a List, not
			// a Set.
			SchedulePageDrawer.selectSystemCalendarRun (_controller, calendarList, _callback);
		}
	}

	/**
	 * Displays a dialog allowing the user to select a system calendar
	 * Runnable called by {@link #selectSystemCalendarRun(OLLController, Set, Callback)}
	 */
	private static void selectSystemCalendarRun (@NonNull OLLController _controller, @NonNull List<SystemCalendarInfo> _calendarList, @NonNull final Callback <SystemCalendarInfo> _callback) {
		AndroidUtils.OLLMultiChoiceDialogParams multiChoiceDialogParams = new AndroidUtils.OLLMultiChoiceDialogParams (_controller.getMainActivity (), 0);
		multiChoiceDialogParams.setTitle (R.string.select_system_calendar);

		// One dialog choice per calendar, in list order; choosing one passes that calendar to the
		// callback.
		for (final SystemCalendarInfo sci : _calendarList) {
			multiChoiceDialogParams.addChoice (OLLAAppAction.ROW_SELECTION).setName (sci.displayName).setRunnable (new Runnable () {

				@Override
				public void run () {
					_callback.result (sci);
				}
			});
		}

		AndroidUtils.showMultiChoiceDialog (multiChoiceDialogParams);
	}

	/**
	 * Action to automatically perform to remove the sync between a system calendar and an app calendar
	 *
	 * @param _systemCalendarInfo the system calendar info linked to the app calendar to unlink
	 */
	private void unlinkSourceSystemCalendarAction (@NonNull final SystemCalendarInfo _systemCalendarInfo) {
		// The id is removed only after the user confirms; the set is read at that moment and
		// written back without this calendar's id.
		this.unlinkSystemCalendarAction (new Runnable () {
			@Override
			public void run () {
				Set<Long> sourceSystemCalendarIds = SchedulePageDrawer.this.controller.getSettingsManager ().getSourceSystemCalendarIds ();
				sourceSystemCalendarIds.remove (_systemCalendarInfo.calendarId);
				SchedulePageDrawer.this.controller.getSettingsManager ().setSourceSystemCalendarIds (sourceSystemCalendarIds);
			}
		});
	}

	/**
	 * Asks the user to confirm unlinking a calendar
	 * The given action is run after the user says yes to the confirmation dialog
	 *
	 * @param _runnable the runnable to run if the user says yes
	 */
	private void unlinkSystemCalendarAction (@NonNull final Runnable _runnable) {
		// Only the yes option gets a runnable; no action is given for the no option.
		AndroidUtils.OLLDialogParams dialogParams = new AndroidUtils.OLLDialogParams (this.controller.getMainActivity ())
		.setTitle (R.string.unlink_calendar)
		.setMessage (R.string.unlink_calendar_question)
		.setYesOptionText (R.string.yes)
		.setNoOptionText (R.string.no)
		.setYesActionRunnable (new Runnable () {

			@Override
			public void run () {
				_runnable.run ();
			}
		});
		AndroidUtils.showOLLDialog (dialogParams);
	}


	/**
	 * Each header row is shown only when its account info and its integration data are both
	 * non-null, and is refilled in place from createRowForIntegration. The integration title stays
	 * visible while either row is shown.
	 */
	private void updateIntegrationUIRun() {
		// Course integration
		AcademicAccountInfo coursesAcademicAccountInfo = this.controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();
		IntegrationData coursesIntegrationData = coursesAcademicAccountInfo == null ? null : coursesAcademicAccountInfo.getIntegrationData();
		boolean anyIntegrationDataAvailable = false;
		if(coursesIntegrationData == null) {
			this.courseIntegrationContainer.setVisibility(View.GONE);
		} else {
			this.courseIntegrationContainer.setVisibility(View.VISIBLE);
			anyIntegrationDataAvailable = true;

			SimpleListElementDisplay.SLEDParams.Builder builder = SchedulePageDrawer.createRowForIntegration(this.controller.getMainActivity(), coursesAcademicAccountInfo, coursesIntegrationData);
			SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), this.courseIntegrationContainer, null, builder);
		}

		// Events integration
		AcademicAccountInfo eventsAcademicAccountInfo = this.controller.getAcademicAccountManager().getEventsAcademicAccountInfo();
		IntegrationData eventsIntegrationData = eventsAcademicAccountInfo == null ? null : eventsAcademicAccountInfo.getIntegrationData();
		if(eventsIntegrationData == null) {
			this.eventIntegrationContainer.setVisibility(View.GONE);
		} else {
			this.eventIntegrationContainer.setVisibility(View.VISIBLE);
			anyIntegrationDataAvailable = true;

			SimpleListElementDisplay.SLEDParams.Builder builder = SchedulePageDrawer.createRowForIntegration(this.controller.getMainActivity(), eventsAcademicAccountInfo, eventsIntegrationData);
			SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), this.eventIntegrationContainer, null, builder);
		}

		this.integrationTitleView.setVisibility(anyIntegrationDataAvailable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Closes the drawer instead of performing the back action when the drawer is open.
	 *
	 * @return true if back action handled, false otherwise
	 */
	public boolean interceptBackButtonAction() {
		// Returns the state read before closing, so true means this back press was used to close
		// the drawer.
		boolean drawerOpen = this.feedPageDrawer.isDrawerOpen(Gravity.RIGHT);
		if (drawerOpen) {
			this.feedPageDrawer.closeDrawer(Gravity.RIGHT);
		}
		return drawerOpen;
	}

	/**
	 * @return true if an horizontal display (week view) is displayed, false if a vertical one is displayed (list)
	 */
	boolean isHorizontalDisplay() {
		// True means week view, the value the week radio button stores and the list radio button
		// clears.
		return this.controller.getSettingsManager().isWeekViewMode();
	}



	/**
	 * Holder for element rows. Each part is hidden when the entry lacks the matching value, so a
	 * recycled row shows none of the previous entry's checkbox, description or settings button.
	 */
	final static class DrawerElementViewHolder extends AbstractOLLViewHolder <ScheduleDrawerListEntry> {

		private final View checkboxContainer;
		private final CheckBox checkbox;
		private final TextView titleTextView;
		private final TextView descriptionTextView;
		private final View settingsButton;

		/**
		 * @param _context the main view
		 * @param _parent the parent ViewGroup, may be null
		 */
		DrawerElementViewHolder (@NonNull MainView _context, ViewGroup _parent) {
			super (_context, _parent);

			this.checkboxContainer = this.rootView.findViewById (R.id.component_schedule_drawer_list_element_checkbox_container);
			this.checkbox = (CheckBox) this.rootView.findViewById (R.id.component_schedule_drawer_list_element_checkbox);
			this.titleTextView = (TextView) this.rootView.findViewById (R.id.component_schedule_drawer_list_element_title_textview);
			this.descriptionTextView = (TextView) this.rootView.findViewById (R.id.component_schedule_drawer_list_element_description_textview);
			this.settingsButton = this.rootView.findViewById (R.id.component_schedule_drawer_list_element_settings_button);
		}

		/**
		 * Gets a row view for the entry, reusing the given view when possible
		 *
		 * @return the view holder root view
		 */
		static View getViewHolder (MainView _context, ViewGroup _parent, View _recyclableViewHolderToReuse, @Nullable ScheduleDrawerListEntry _entry) {
			// Creation or reuse of the row view is left to AbstractOLLViewHolder, given this
			// class, the parent and the view offered for reuse.
			return AbstractOLLViewHolder.getViewHolderRootView(DrawerElementViewHolder.class, _context, _parent, _recyclableViewHolderToReuse, _entry);
		}

		@Override
		protected int getLayoutResId () {
			return R.layout.component_schedule_drawer_list_element;
		}

		@Override
		protected void setViewHolderContent (ScheduleDrawerListEntry _entry) {

			// The listener is removed in both branches, so a recycled row never keeps a listener
			// bound to the entry it showed before.
			if (_entry.onCheckedChangeListener == null) {
				this.checkboxContainer.setVisibility (View.GONE);

				this.checkbox.setOnCheckedChangeListener (null);
			}
			else {
				this.checkboxContainer.setVisibility (View.VISIBLE);

				// Detaching before setChecked keeps the restored state from firing the previous
				// entry's toggle, which would write settings and invalidate the cache.
				this.checkbox.setOnCheckedChangeListener (null);
				this.checkbox.setChecked (_entry.checkboxChecked);
				this.checkbox.setOnCheckedChangeListener (_entry.onCheckedChangeListener);
			}

			this.titleTextView.setText (_entry.title);

			if (_entry.description == null) {
				this.descriptionTextView.setVisibility (View.GONE);
			}
			else {
				this.descriptionTextView.setVisibility (View.VISIBLE);
				this.descriptionTextView.setText (_entry.description);
			}

			// The settings button is hidden for entries without a settings listener; only term
			// rows pass one.
			if (_entry.settingsButtonOnClickListener == null) {
				this.settingsButton.setVisibility (View.GONE);
			}
			else {
				this.settingsButton.setVisibility (View.VISIBLE);
				this.settingsButton.setOnClickListener(_entry.settingsButtonOnClickListener);
			}
		}
	}

	/**
	 * Small entry class for the calendars page list view
	 */
	final static class ScheduleDrawerListEntry {
		@NonNull
		final String title;
		@Nullable
		final String description;

		@Nullable
		final OLLAOnItemClickListener onItemClickListener;
		@Nullable
		final OLLAOnClickListener addButtonOnClickListener;

		@Nullable
		final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
		/**
		 * Mutable so that the checkbox state survives row recycling: the wrapper listener stores
		 * every change here, and setViewHolderContent restores it.
		 */
		boolean checkboxChecked;
		@Nullable
		final OLLAOnClickListener settingsButtonOnClickListener;

		private ScheduleDrawerListEntry (
				@Nullable OLLAOnCheckListener _onCheckedChangeListener,
				boolean _checkboxChecked,
				@NonNull String _title,
				@Nullable String _description,
				@Nullable OLLAOnItemClickListener _onItemClickListener,
				@Nullable OLLAOnClickListener _addButtonOnClickListener,
				@Nullable OLLAOnClickListener _settingsButtonOnClickListener) {

			if (_onCheckedChangeListener == null) {
				this.onCheckedChangeListener = null;
			}
			else {
				// The wrapper records the new state before delegating, so a later rebind shows
				// what the user last chose rather than the value given at construction.
				this.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener () {

					@Override
					public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
						checkboxChecked = isChecked;
						_onCheckedChangeListener.onCheckedChanged (buttonView, isChecked);
					}
				};
			}
			this.checkboxChecked = _checkboxChecked;

			this.title = _title;
			this.description = _description;
			this.onItemClickListener = _onItemClickListener;
			this.addButtonOnClickListener = _addButtonOnClickListener;
			this.settingsButtonOnClickListener = _settingsButtonOnClickListener;
		}

		/**
		 * Creates a checkable list entry
		 *
		 * @return the list entry
		 */
		@NonNull
		static ScheduleDrawerListEntry createCheckableEntry (@Nullable OLLAOnCheckListener _onCheckedChangeListener, boolean _checkboxChecked, String _title, String _description, @Nullable OLLAOnItemClickListener _onItemClickListener, @Nullable OLLAOnClickListener _addButtonOnClickListener, @Nullable OLLAOnClickListener _settingsButtonOnClickListener) {
			return new ScheduleDrawerListEntry (_onCheckedChangeListener, _checkboxChecked, _title, _description, _onItemClickListener, _addButtonOnClickListener, _settingsButtonOnClickListener);
		}

		/**
		 * Creates a list entry without a checkbox
		 *
		 * @return the list entry
		 */
		@NonNull
		static ScheduleDrawerListEntry createCheckableEntry (String _title, String _description, @Nullable OLLAOnItemClickListener _onItemClickListener) {
			// Passes a null check listener, so setViewHolderContent hides the checkbox container.
			// A null _onItemClickListener would make the adapter draw this entry as a title row
			// instead.
			return ScheduleDrawerListEntry.createCheckableEntry (null, false, _title, _description, _onItemClickListener, null, null);
		}

		/**
		 * Creates a title list entry
		 *
		 * @return the list entry
		 */
		@NonNull
		static ScheduleDrawerListEntry createTitleListEntry (String _title, @Nullable OLLAOnClickListener _addButtonOnClickListener) {
			// With no item listener this entry is always drawn as a title row; only the title and
			// the optional add listener are used there.
			return ScheduleDrawerListEntry.createCheckableEntry (null, false, _title, null, null, _addButtonOnClickListener, null);
		}
	}
}
