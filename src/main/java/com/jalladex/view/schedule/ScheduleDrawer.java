/*
 * Builds and runs the right-hand drawer of the schedule page: a header with week/list radio
 * buttons, then a list of the user's term and school calendars and linked device calendars, each
 * with a check box that adds or removes its id from the unchecked set in the app settings. The
 * constructor wires the header button, the mode buttons and the listeners, and calls refresh
 * whenever calendars, the schedule loader's state or the calendar sync settings change. refresh
 * reads the calendars on the calling thread, collects linked device calendars, then hands
 * buildEntries to the UI thread, which replaces the adapter wholesale. The lock and the loading,
 * reloadQueued and reloadDeferred flags are the state that refresh and the loading listener share
 * to skip or repeat rebuilds.
 */
package com.jalladex.view.schedule;

import app.action.MainController;
import app.core.ui.ViewUtils;
import app.permission.PermissionRequester;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.systemcalendars.SystemCalendarInfo;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import androidx.drawerlayout.widget.DrawerLayout;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.userevent.SemesterContentPage;
import com.jalladex.view.subpage.userevent.SemesterEditPage;
import com.jalladex.view.calendar.CalendarsListPage;
import com.jalladex.view.calendar.SyncCalendarsPage;
import com.jalladex.view.calendar.SchoolCalendarDetailsPage;
import com.jalladex.view.uicomponents.legacyvh.DrawerElementViewHolder;
import com.jalladex.view.uicomponents.legacyvh.ScheduleDrawerListEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

@SuppressWarnings("deprecation")
class ScheduleDrawer {
	/**
	 * refresh checks and sets loading and reloadQueued only while holding this lock.
	 */
	private final Object lock = new Object();
	
	private final MainController context;
	private final MainViewManager host;
	
	private final DrawerLayout drawerLayout;
	private final ListView listView;
	
	/**
	 * True while refresh is reading user calendars; a refresh arriving meanwhile sets reloadQueued
	 * instead of reading again, and the first call then reruns once.
	 */
	private boolean loading = false;
	private boolean reloadQueued = false;
	
	/**
	 * Set when a refresh was skipped because the schedule loader was busy; the loading-state
	 * listener clears it and refreshes once the loader is no longer loading.
	 */
	private boolean reloadDeferred = false;
	
	/**
	 * Needs presenter.page to contain the header drawer button, the drawer layout and the drawer
	 * list view; the header is inflated without a parent and handed to addHeaderView.
	 */
	@SuppressLint("InflateParams")
	ScheduleDrawer(MainViewManager host, SchedulePagePresenter presenter) {
		this.context = host.getHost();
		this.host = host;
		
		final OLLIconButton drawerButton = presenter.page.findViewById(R.id.header_drawer_button);
		drawerLayout = presenter.page.findViewById(R.id.page_schedule_drawer);
		
		drawerButton.setOnClickListener(new ActionClickListener(OLLAAppAction.HEADER_DRAWER) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
				// The drawer is anchored at Gravity.RIGHT, so every open, close and isDrawerOpen
				// check in this class uses that same gravity.
				if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
					drawerLayout.closeDrawer(Gravity.RIGHT);
				else
					drawerLayout.openDrawer(Gravity.RIGHT);
			}
		});
		
		listView = presenter.page.findViewById(R.id.page_schedule_drawer_listview);
		
		final View headerView = ViewUtils.getLayoutInflater(context.getActivity()).inflate(R.layout.page_schedule_drawer_header, null);
		// Adding the header shifts every list position by one; the item click listener installed
		// in buildEntries resolves rows with getItemAtPosition, which accounts for that.
		listView.addHeaderView(headerView);
		
		final RadioButton weekViewButton = headerView.findViewById(R.id.page_schedule_drawer_header_weekview_rb);
		final RadioButton listViewButton = headerView.findViewById(R.id.page_schedule_drawer_header_list_view_rb);
		
		// Both buttons are set before their listeners are attached, so restoring the saved mode
		// writes no setting and applies no mode.
		weekViewButton.setChecked(context.getAppSettings().isWeekViewMode());
		listViewButton.setChecked(!context.getAppSettings().isWeekViewMode());
		
		final CheckedChangeListener viewModeListener = new CheckedChangeListener(OLLAAppAction.UNDEFINED) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton checkBox, boolean checkedState, ClickCallback clickCallback) {
				// checkedState is true for week view and false for list view, as passed by the two
				// button listeners below; the presenter is then told to apply it.
				context.getAppSettings().setWeekViewMode(checkedState);
				
				presenter.applyViewMode();
				
				clickCallback.completeWithEvent(checkedState ? OLLAAppAction.WEEK_VIEW_BUTTON: OLLAAppAction.LIST_VIEW_BUTTON);
			}
		};
		
		weekViewButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A mode switch unchecks one button and checks the other; only the newly checked
				// one forwards, so each switch writes the setting and logs once, not twice.
				if(!isChecked) return;
				
				viewModeListener.onCheckedChanged(buttonView, true);
			}
		});
		listViewButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked) return;
				
				viewModeListener.onCheckedChanged(buttonView, false);
			}
		});
		
		
		// Starts with an empty adapter; buildEntries later replaces it with a new one holding the
		// built rows.
		listView.setAdapter(new OLLArrayAdapter<ScheduleDrawerListEntry>(context.getActivity(), android.R.layout.simple_list_item_1));
		
		refresh();
		
		presenter.page.addScheduleListener(new ScheduleListener() {
			
			@Override
			public void onCalendarsChanged() {
				refresh();
			}
			
			@Override
			public void onScheduleLoadingStateChanged() {
				// While the loader is busy a refresh would be skipped anyway, so the listener only
				// marks one as owed and runs it once the loader reports it is no longer loading.
				if(context.getWallController().getScheduleLoader().isLoading()) {
					reloadDeferred = true;
				}
				else if(reloadDeferred) {
					reloadDeferred = false;
					refresh();
				}
			}
		});
		
		presenter.page.addSettingsListener(new OLLSettingsAdapter() {
			
			@Override
			public void systemCalendarsSyncSettingsChanged() {
				refresh();
			}
		});
		
		refresh();
	}
	
	/**
	 * Returns true only when the drawer was open and a close was requested, so callers can tell
	 * whether anything happened.
	 */
	public boolean closeDrawerIfOpen() {
		boolean hasDoneSomething= drawerLayout.isDrawerOpen(Gravity.RIGHT);
		
		if(hasDoneSomething) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		}
		
		return hasDoneSomething;
	}
	
	/**
	 * Asks for calendar permission, lets the user pick a device calendar not yet linked, and adds
	 * its id to the saved set of linked calendar ids; a null result is ignored.
	 */
	private void addLinkedCalendar()  {
		loadSystemCalendars(context, context.getAppSettings().getSourceSystemCalendarIds(), new ResultCallback<SystemCalendarInfo>() {
			
			@Override
			public void result(@Nullable SystemCalendarInfo selectedCalendar) {
				if(selectedCalendar == null) return;
				
				final Set<Long> existingLinkedCalendarIdentifiers = context.getAppSettings().getSourceSystemCalendarIds();
				// The set read from settings is changed and then written back with
				// setSourceSystemCalendarIds; adding an id already present leaves it the same.
				existingLinkedCalendarIdentifiers.add(selectedCalendar.calendarId);
				context.getAppSettings().setSourceSystemCalendarIds(existingLinkedCalendarIdentifiers);
			}
		});
		
	}
	
	/**
	 * Appends one checkable row for a school calendar; its check state is keyed by the decimal id
	 * string, so id 42 is stored as "42" in the unchecked set, and tapping the row opens the
	 * calendar's details page.
	 */
	private void addCalendarEntry(ArrayList<ScheduleDrawerListEntry> entries, final UserCalendar calendar, @Nullable String subtitle) {
		final boolean checked = !context.getAppSettings().getUncheckedCalendarIds().contains(Integer.toString(calendar.id));
		entries.add(ScheduleDrawerListEntry.createCheckableEntry(
				new CheckedChangeListener(OLLAAppAction.SCHEDULE_CALENDAR_CHECK) {
					@Override
					protected void onCheckedChangedImpl(CompoundButton checkBox, boolean checkedState, ClickCallback clickCallback) {
						final SettingsManager syncSettings = context.getAppSettings();
						// Checked means shown: checking removes the id from the unchecked set,
						// unchecking adds it.
						if (checkedState) {
							syncSettings.removeUncheckedCalendarId(Integer.toString(calendar.id));
						} else {
							syncSettings.addUncheckedCalendarId(Integer.toString(calendar.id));
						}
						
						clickCallback.complete();
					}
				}
				, checked, calendar.name, subtitle, new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
					@Override
					protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback clickCallback) {
						host.showPage(new SchoolCalendarDetailsPage(host, calendar.id));
						clickCallback.complete();
					}
				}, null, null));
	}
	
	@NonNull
	private static OLLArrayAdapter<ScheduleDrawerListEntry> createEntryAdapter(final MainController context, ArrayList<ScheduleDrawerListEntry> entries) {
		return new OLLArrayAdapter<ScheduleDrawerListEntry>(context.getActivity(), android.R.layout.simple_list_item_1, entries) {
			@SuppressWarnings("unchecked")
			@Override
			public @NonNull View ollGetView(int position, View convertView, ViewGroup parent) {
				final View rowView;
				final ScheduleDrawerListEntry entry = getItem(position);
				
				// A null onItemClickListener is what marks a title row here, in ollIsEnabled and
				// in getItemViewType; the three must agree or a recycled view of one kind would be
				// handed to the other.
				if (entry.onItemClickListener == null) {
					final ListCellViews.TitleCell vh = new ListCellViews.TitleCell(context.getActivity());
					vh.setTitle(entry.title);
					
					if (entry.addButtonOnClickListener != null) {
						vh.setButtonText(R.string.add);
						vh.setButtonClickListener(entry.addButtonOnClickListener);
					}
					rowView = ListCellViews.getTitleCellView(vh, convertView, parent);
				}
				else {
					rowView = DrawerElementViewHolder.getViewHolder(context.getPageNavigator(), parent, convertView, entry);
				}
				return rowView;
			}
			
			@Override
			public boolean ollIsEnabled(int position) {
				final ScheduleDrawerListEntry entry = getItem(position);
				// Title rows report disabled, so the list does not treat them as selectable.
				return entry.onItemClickListener != null;
			}
			
			@Override
			public int getViewTypeCount() {return 2;}
			
			@Override
			public int getItemViewType(int position) {
				final ScheduleDrawerListEntry entry = getItem(position);
				// Type 0 is a title row and type 1 every other row, matching getViewTypeCount of 2
				// so convertView is only reused for the same kind.
				return entry.onItemClickListener == null ? 0 : 1;
			}
		};
	}
	
	/**
	 * Turns the user calendars and linked device calendars into drawer rows and installs a new
	 * adapter and click listener; it touches views, so refresh runs it through runOnUiThread. The
	 * calendars list is emptied as a side effect, so it must be mutable.
	 */
	private void buildEntries(List<UserCalendar> calendars, List<SystemCalendarInfo> linkedCalendars) {
		Collections.sort(calendars, new Comparator<UserCalendar>() {
			@Override
			public int compare(UserCalendar o1, UserCalendar o2) {
				if (o1 == o2) {return 0;}
				if (o1 == null) {return -1;}
				if (o2 == null) {return 1;}
				
				// Null calendars sort first; the rest sort by active-from time, so the backward
				// walk below meets the latest first.
				return Long.compare(o1.getActiveFromValueMillis(), o2.getActiveFromValueMillis());
			}
		});
		
		final ArrayList<ScheduleDrawerListEntry> entries = new ArrayList<>();
		
		List<UserCalendar> terms = new ArrayList<>();
		List<UserCalendar> academicCalendars = new ArrayList<>();
		List<UserCalendar> orientationCalendars = new ArrayList<>();
		List<UserCalendar> otherCalendars = new ArrayList<>();
		
		// Walk backwards so each calendar can be removed from the source list while sorting it into its group
		for (int index = calendars.size() - 1; index >= 0; --index) {
			final UserCalendar calendar = calendars.get(index);
			// Types 1 and 10 go under the terms title and types 6, 5 and 11 into the other three
			// lists; a calendar of any other type is removed but added to no list, so it is not
			// shown.
			if (calendar.type == 1 || calendar.type == 10) {
				terms.add(calendar);
			}
			else if (calendar.type == 6) {
				orientationCalendars.add(calendar);
			}
			else if (calendar.type == 5) {
				academicCalendars.add(calendar);
			}
			else if(calendar.type == 11) {
				otherCalendars.add(calendar);
			}
			
			calendars.remove(index);
		}
		// The backward walk added each group in reverse of the first sort, so each group is sorted
		// again before rows are made.
		Collections.sort(terms, UserCalendar.ASCENDING_START_COMPARATOR);
		Collections.sort(orientationCalendars, UserCalendar.ASCENDING_START_COMPARATOR);
		Collections.sort(academicCalendars, UserCalendar.ASCENDING_START_COMPARATOR);
		Collections.sort(otherCalendars, UserCalendar.ASCENDING_START_COMPARATOR);
		
		// The terms title and its rows appear only when at least one term exists; the add button
		// on that title is offered only when isUserSignedOut() returns true, otherwise the title
		// gets a null listener and the adapter shows no button.
		if(!terms.isEmpty()) {
			final ActionClickListener addButtonListener = context.isUserSignedOut() ? new ActionClickListener(OLLAAppAction.ADD_BUTTON) {
				@Override
				public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
					host.showPage(new SemesterEditPage(host, null));
					clickCallback.complete();
				}
			} : null;
			
			entries.add(ScheduleDrawerListEntry.createTitleListEntry(context.getActivity().getString(R.string.my_terms), addButtonListener));
			
			for(final UserCalendar term : terms) {
				// A term's check box uses the same unchecked-id scheme as addCalendarEntry, but
				// its row opens the term's content page and its extra button opens the edit page
				// for that term.
				final boolean checked = !context.getAppSettings().getUncheckedCalendarIds().contains(Integer.toString(term.id));
				
				entries.add(ScheduleDrawerListEntry.createCheckableEntry(new CheckedChangeListener(OLLAAppAction.SCHEDULE_CALENDAR_CHECK) {
					@Override
					protected void onCheckedChangedImpl(CompoundButton checkBox, boolean checkedState, ClickCallback clickCallback) {
						final SettingsManager syncSettings = context.getAppSettings();
						if (checkedState) {
							syncSettings.removeUncheckedCalendarId(Integer.toString(term.id));
						} else {
							syncSettings.addUncheckedCalendarId(Integer.toString(term.id));
							
						}
						
						clickCallback.complete();
					}
				}, checked, term.name, null, new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
					@Override
					protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback clickCallback) {
						host.showPage(new SemesterContentPage(host, term));
					}
				}, null, new ActionClickListener(OLLAAppAction.SETTINGS_BUTTON) {
					@Override
					public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
						host.showPage(new SemesterEditPage(host, term));
					}
				}));
			}
		}
		// The school calendars title is always added, even with no school calendars; its add
		// button shows a choice dialog that opens a calendar list page for academic or orientation
		// calendars.
		entries.add(ScheduleDrawerListEntry.createTitleListEntry(context.getActivity().getString(R.string.school_calendars), new ActionClickListener(OLLAAppAction.ADD_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
				final ViewUtils.ChoiceDialogBuilder dialog = new ViewUtils.ChoiceDialogBuilder(ScheduleDrawer.this.context.getActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
				dialog.setTitle(R.string.add_a_calendar);
				dialog.addOption(OLLAAppAction.ROW_SELECTION).setText(R.string.academic_calendar).setAction(new Runnable() {
					@Override
					public void run() {
						host.showPage(new CalendarsListPage(host, UserCalendar.CALENDAR_TYPE_SCHOOL_ACADEMIC_CALENDAR, 1));
					}
				});
				
				dialog.addOption(OLLAAppAction.ROW_SELECTION).setText(R.string.orientation_calendar).setAction(new Runnable() {
					@Override
					public void run() {
						host.showPage(new CalendarsListPage(host, UserCalendar.CALENDAR_TYPE_ORIENTATION_TRACK, 1));
					}
				});
				
				
				ViewUtils.showChoiceDialog(dialog);
				
				clickCallback.complete();
			}
		}));
		
		// Academic rows come first, then orientation, then the rest, each group keeping its
		// start-time order; only the last group gets no subtitle.
		if(!academicCalendars.isEmpty() || !orientationCalendars.isEmpty() || !otherCalendars.isEmpty()) {
			for (UserCalendar calendar : academicCalendars) {
				addCalendarEntry(entries, calendar, context.getActivity().getString(R.string.academic_calendar));
			}
			for (UserCalendar calendar : orientationCalendars) {
				addCalendarEntry(entries, calendar, context.getActivity().getString(R.string.orientation_calendar));
					
			}
			for (UserCalendar calendar : otherCalendars) {
				addCalendarEntry(entries, calendar, null);
					
			}
		}
		
		// The linked calendars title is always shown; its add button starts the device-calendar
		// picker flow in addLinkedCalendar.
		entries.add(ScheduleDrawerListEntry.createTitleListEntry(context.getActivity().getString(R.string.linked_calendars), new ActionClickListener(OLLAAppAction.ADD_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
				addLinkedCalendar();
			}
		}));
		
		if (!linkedCalendars.isEmpty()) {
			for (final SystemCalendarInfo systemCalendar : linkedCalendars) {
				// Device calendar ids share the unchecked set with school calendars, so they are
				// prefixed: calendarId 42 becomes "SYSTEM-42", distinct from a school calendar
				// stored as "42".
				final String systemId = "SYSTEM-" + systemCalendar.calendarId;
				boolean isChecked = !context.getAppSettings().getUncheckedCalendarIds().contains(systemId);
				
				entries.add(ScheduleDrawerListEntry.createCheckableEntry(
						new CheckedChangeListener(OLLAAppAction.SCHEDULE_CALENDAR_CHECK) {
							@Override
							protected void onCheckedChangedImpl(CompoundButton checkBox, boolean checkedState, ClickCallback clickCallback) {
								final SettingsManager syncSettings = context.getAppSettings();
								if (checkedState) {
									syncSettings.removeUncheckedCalendarId(systemId);
								} else {
									syncSettings.addUncheckedCalendarId(systemId);
								}
								
								clickCallback.complete();
							}
						}, isChecked, systemCalendar.displayName, context.getActivity().getString(R.string.device_system_calendar),
						
						new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
							@Override
							protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback clickCallback) {
								// Tapping a linked calendar row opens no page; it asks whether to
								// unlink that calendar.
								unlinkSystemCalendar(systemCalendar);
								clickCallback.complete();
							}
						}, null, null));
			}
		}
		// The last row always leads to the page for syncing app calendars with the device
		// calendars.
		entries.add(ScheduleDrawerListEntry.createCheckableEntry(context.getActivity().getString(R.string.link_app_calendars_to_system), context.getActivity().getString(R.string.configure), new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback clickCallback) {
				host.showPage(new SyncCalendarsPage(host));
				clickCallback.complete();
			}
		}));
		
		final OLLArrayAdapter<ScheduleDrawerListEntry> adapter = createEntryAdapter(context, entries);
		// A fresh adapter is set on every rebuild rather than updating the old one, so rows built
		// by an earlier refresh are dropped.
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
			@SuppressWarnings("unchecked")
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback clickCallback) {
				// getItemAtPosition includes the header, so position 0 yields the header's null
				// data and the instanceof check skips it; title entries have no listener and are
				// skipped too.
				final Object obj = listView.getItemAtPosition(position);
				if (!(obj instanceof ScheduleDrawerListEntry)) {return;}
				
				final RowSelectionListener l = ((ScheduleDrawerListEntry) obj).onItemClickListener;
				if (l != null) {
					l.onItemClick(parent, view, position, id);
				}
			}
		});
	}
	
	boolean isWeekViewEnabled() {
		return context.getAppSettings().isWeekViewMode();
	}
	
	/**
	 * Reloads the drawer unless the schedule loader is busy, in which case it is deferred until
	 * the loading listener sees loading end; otherwise reads user calendars, collects linked
	 * device calendars and hands both lists to buildEntries.
	 */
	private void refresh() {
		synchronized (lock) {
			if (context.getWallController().getScheduleLoader().isLoading()) {
				reloadDeferred = true;
				return;
			}
			if (loading) {
				reloadQueued = true;
				return;
			}
			
			loading = true;
		}
		
		// Read outside the lock, so a second refresh during this read only sets reloadQueued and
		// returns.
		final List<UserCalendar> calendars = context.getWallController().getScheduleModel().getUserCalendars();
		
		synchronized (lock) {
			loading = false;
			
			if (reloadQueued) {
				reloadQueued = false;
				
				// The rerun happens inside the lock; the lock is reentrant, and this call then
				// stops so only the rerun's newer calendars are built.
				refresh();
				return;
			}
		}
		
		// Only ids saved as linked are looked up; when none are saved the device calendar query is
		// skipped and the linked list stays empty.
		final Set<Long> systemCalendarIds = context.getAppSettings().getSourceSystemCalendarIds();
		
		final List<SystemCalendarInfo> linkedCalendars = new ArrayList<>();
		
		try {
			if (!systemCalendarIds.isEmpty()) {
				final List<SystemCalendarInfo> systemCalendars = AndroidUtils.getSystemCalendarsList(context.getActivity(), false);
				for (SystemCalendarInfo systemCalendar : systemCalendars) {
					if (systemCalendarIds.contains(systemCalendar.calendarId)) {
						linkedCalendars.add(systemCalendar);
					}
				}
			}
		}
		catch(Throwable t) {
			// A failure while querying device calendars is printed and the drawer is still built,
			// with whatever linked calendars were found before it.
			t.printStackTrace();
		}
		
		// buildEntries touches views, so it is handed to the activity's runOnUiThread rather than
		// run on the calling thread.
		context.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buildEntries(calendars, linkedCalendars);
			}
		});
		
		
	}
	/**
	 * Requests the calendar permission through the activity's permission helper and, from the
	 * runnable it passes, lists device calendars not in linkedIds for the user to pick; a failure
	 * there is printed and no result is delivered.
	 */
	private static void loadSystemCalendars(@NonNull final MainController context, @NonNull final Set<Long> linkedIds, @NonNull final ResultCallback<SystemCalendarInfo> callback) {
		context.getActivity().getPermissionHelper().requestPermission(PermissionRequester.CALENDAR, true, context.isVisitorMode(), new Runnable() {
			@Override
			public void run() {
				try {
					fetchUnlinkedCalendars(context, linkedIds, callback);
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Shows one option per calendar, labelled with its display name; choosing one passes that
	 * calendar to resultCallback.
	 */
	private static void showSystemCalendarPicker(@NonNull final MainController context, @NonNull final List<SystemCalendarInfo> calendars, @NonNull final ResultCallback<SystemCalendarInfo> resultCallback) {
		
		final ViewUtils.ChoiceDialogBuilder dialog = new ViewUtils.ChoiceDialogBuilder(context.getActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
		dialog.setTitle(R.string.select_system_calendar);
		
		for (final SystemCalendarInfo calendar : calendars) {
			dialog.addOption(OLLAAppAction.ROW_SELECTION).setText(calendar.displayName).setAction(new Runnable() {
				@Override
				public void run() {
					resultCallback.result(calendar);
				}
			});
		}
		
		ViewUtils.showChoiceDialog(dialog);
	}
	
	/**
	 * Walks backwards so removals don't shift unvisited indices. For device ids 3, 7 and 9 with 7
	 * already linked, the picker offers 3 and 9; if every device calendar is linked, or there are
	 * none, a toast is shown and the callback is never called.
	 */
	private static void fetchUnlinkedCalendars(@NonNull final MainController context, @NonNull final Set<Long> linkedIds, @NonNull final ResultCallback<SystemCalendarInfo> resultCallback) {
		final List<SystemCalendarInfo> systemCalendars = AndroidUtils.getSystemCalendarsList(context.getActivity(), false);
		for (int i = systemCalendars.size() - 1; i >= 0; --i) {
			if (linkedIds.contains(systemCalendars.get(i).calendarId)) {
				systemCalendars.remove(i);
			}
		}
		if (systemCalendars.isEmpty()) {
			ViewUtils.showToast(context.getActivity(), R.string.no_system_calendar_to_select);
			return;
		}
		
		showSystemCalendarPicker(context, systemCalendars, resultCallback);
	}
	
	/**
	 * After the user confirms, removes the calendar's id from the saved linked set and writes the
	 * set back; declining changes nothing.
	 */
	private void unlinkSystemCalendar(@NonNull final SystemCalendarInfo systemCalendar) {
		confirmUnlink(new Runnable() {
			@Override
			public void run() {
				final Set<Long> existingLinkedCalendarIdentifiers = context.getAppSettings().getSourceSystemCalendarIds();
				existingLinkedCalendarIdentifiers.remove(systemCalendar.calendarId);
				
				context.getAppSettings().setSourceSystemCalendarIds(existingLinkedCalendarIdentifiers);
			}
		});
	}
	
	/**
	 * Shows a yes/no dialog and runs confirmCallback only from the positive button's action.
	 */
	private void confirmUnlink(@NonNull final Runnable confirmCallback) {
		ViewUtils.showDialog(new ViewUtils.DialogBuilder(context.getActivity()).setTitle(R.string.unlink_calendar)
		.setMessage(R.string.unlink_calendar_question).setPositiveButton(R.string.yes)
		.setNegativeButton(R.string.no).setPositiveAction(new Runnable() {
			@Override
			public void run() {
				confirmCallback.run();
			}
		}));
	}
}
