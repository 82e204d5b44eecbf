/*
 * Shows a bus route's stops and, for the chosen stop, its departure times for each day of the
 * week. The route's sub-POIs with poi_type 2 fill two pickers: the header list and a
 * category-selection page built by a fetcher. A choice from either one goes to
 * executeSelectBusStopAction, which stores the id, renames the title and refreshes the UI.
 * refreshUIRun then rebuilds a full-size list laid over mainContainer. For each day it adds a
 * day-name row, followed by that day's times or a single null placeholder. initComponents calls
 * super.initComponents before it uses the inherited tourHeader, poiListView and mainContainer.
 */
package com.dravizo.view.page.map;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.utils.Callback;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.view.MainView;
import com.dravizo.view.page.categories.CategorySelectionSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CampusPOIBusScheduleSubPage extends CampusPOISubPage{

    /**
     * Null means no stop is chosen. In that case the title shows the route name and the schedule
     * list is hidden.
     */
    @Nullable
    private Integer selectedBusStopId;

    @NonNull
    private final CampusPOI busRoute;

    /**
     * Created in initComponents. Its adapter holds mixed items: String day names, Integer times
     * and null for days with no buses.
     */
    private OLLAListView busRouteListView;
    private OLLArrayAdapter<Object> busRouteListViewAdapter;

    /**
     * The initial id may be null or may match no bus stop. In both cases getSelectedBusStop
     * returns null and the page starts with nothing selected.
     */
    CampusPOIBusScheduleSubPage(MainView mainView, @NonNull CampusPOI busRoute, @Nullable Integer initialSelectedBusStopId) {
        super(mainView, busRoute, null);
        this.busRoute = busRoute;
        this.selectedBusStopId = initialSelectedBusStopId;
    }

    /**
     * Both selection paths end here: a click in the header list and a choice on the category page.
     */
    private void executeSelectBusStopAction(Integer busStopId){
        this.selectedBusStopId = busStopId;
        this.updateTitleWithSelectedBusStop();
        this.refreshUI();
    }

    @Nullable
    private CampusPOISubPOI getSelectedBusStop(){
        // Scans the route in order and returns the first bus stop whose id matches. A sub-POI of
        // another type with the same id is never returned.
        if(this.selectedBusStopId == null){
            return null;
        }
        for(CampusPOISubPOI sub_poi : this.busRoute.sub_pois){
            // poi_type 2: bus stop
            if(sub_poi.poi_type == 2 && this.selectedBusStopId.intValue() == sub_poi.id){
                return sub_poi;
            }
        }
        return null;
    }

    /**
     * runOnUiThread runs the setup at once when called on the UI thread; otherwise it posts it to
     * the UI thread to run later.
     */
    private void initBaseStopsListView(){
        //must run on UI Thread
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                initBaseStopsListViewRun();
            }
        });
    }
    private void initBaseStopsListViewRun(){
        // Relabels the header's list title, which otherwise names floors, as the bus stop list.
        this.tourHeader.getFloorsListTitleTextView().setText(R.string.bus_stops);

        // Reuses the category adapter. Each stop becomes a SelectableCategory whose categoryId
        // holds the stop id.
        OLLArrayAdapter<CategorySelectionSubPage.SelectableCategory> listViewAdapter = CategorySelectionSubPage.createCategoriesArrayAdapter(this.controller.getMainActivity(), null);

        //build bus stops list
        for(CampusPOISubPOI sub_poi : this.busRoute.sub_pois){
            if(sub_poi.poi_type == 2){
                listViewAdapter.add(new CategorySelectionSubPage.SelectableCategory(sub_poi.id, sub_poi.name));
            }
        }

        //set list view adapter
        this.poiListView.setAdapter(listViewAdapter);

        this.poiListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback uiActionCallback) {
                // The instanceof check ignores any row at this position that is not a stop.
                Object item = poiListView.getItemAtPosition(position);
                if(item instanceof CategorySelectionSubPage.SelectableCategory){
                    //select category id
                    executeSelectBusStopAction(((CategorySelectionSubPage.SelectableCategory) item).categoryId);
                }
            }
        });
    }

    /**
     * The fetcher builds its stop list synchronously with the same poi_type 2 filter as the header
     * list. Its selection page is titled bus_information and forwards the chosen id to
     * executeSelectBusStopAction.
     */
    private void initCategoriesFetcher() {
        // get Categories fetchers
        CategorySelectionSubPage.SelectableCategoriesFetcher fetcher =
            new CategorySelectionSubPage.SelectableCategoriesFetcher(this.mainView, this, this.busRoute.name ) {
            protected CategorySelectionSubPage createCategorySelectionSubPage() {
                return new CategorySelectionSubPage(CampusPOIBusScheduleSubPage.this.mainView, this) {
                    protected void categorySelected(Integer categoryId) {
                        //select category id
                        executeSelectBusStopAction(categoryId);
                    }
                    @Override
                    protected int getTitleStringResId() {
                        return R.string.bus_information;
                    }
                };
            }
            @Override
            protected void startFetchingCategoriesRun() {
                ArrayList<CategorySelectionSubPage.SelectableCategory> result = new ArrayList<>();
                for(CampusPOISubPOI sub_poi : busRoute.sub_pois){
                    if(sub_poi.poi_type == 2){
                        result.add(new CategorySelectionSubPage.SelectableCategory(sub_poi.id, sub_poi.name));
                    }
                }
                this.categoriesFetchResult(result);
            }
        };
        fetcher.startFetchingCategories();
        //initialize title
        this.updateTitleWithSelectedBusStop();
    }

    private void updateTitleWithSelectedBusStop(){
        CampusPOISubPOI busStop = this.getSelectedBusStop();
        // Falls back to the route name when nothing matches, for example when the initial id is
        // null.
        this.setTitleComponentText(busStop == null ? this.busRoute.name : busStop.name);
    }


    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.BUS_SCHEDULE;
    }

    @Override
    protected void getFullCampusPOIObject(Callback<CampusPOI> poiCallback) {
        // The full route is already held, so the callback fires synchronously with the same
        // object.
        poiCallback.result(this.busRoute);
    }

    @Override
    public void initComponents(View rootView) {
        super.initComponents(rootView);

        this.initBaseStopsListView();
        this.initCategoriesFetcher();

        this.busRouteListView = new OLLAListView(controller.getMainActivity());
        this.busRouteListView.setBackgroundColor(Color.WHITE);
        // A transparent selector, together with ollIsEnabled returning false, keeps rows from
        // showing any press highlight.
        this.busRouteListView.setSelector(new ColorDrawable(0));
        // The list fills the container and covers what lies beneath it; refreshUIRun sets it to
        // GONE when there is no schedule to show.
        this.mainContainer.addView(this.busRouteListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        busRouteListViewAdapter = new OLLArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {

        	@Override
        	public int getItemViewType (int position){
        		Object item = getItem(position);
        		// Type 0 is for null and Integer rows and type 1 for day titles, so a recycled
        		// convertView is only reused for a row of the same kind. getViewTypeCount must
        		// stay at 2 to match.
        		return item == null || (item instanceof Integer) ? 0 : 1;
        	}

        	@Override
        	public int getViewTypeCount(){
        		return 2;
        	}

            @NonNull
            @Override
            public View ollGetView(int position, View convertView, ViewGroup parent) {
                // Day of the week
                Object item = this.getItem(position);
                if(item == null || item instanceof Integer){
                	//empty line or integer time, use simple list item display
                	String textToDisplay;
                	// A null item means the day had an empty time list. An Integer is passed to
                	// REDate.fromDaySeconds and formatted as a time of day.
                	if(item == null){
                		//no buses that day
                		textToDisplay = CampusPOIBusScheduleSubPage.this.controller.getMainActivity().getString(R.string.no_buses_that_day);
                	}
                	else{
                		//integer time
                		textToDisplay = RETimeFormatter.timeOfDayToString(CampusPOIBusScheduleSubPage.this.controller.getMainActivity(), RETimeFormatter.REDate.fromDaySeconds((Integer) item));
                	}
                    SimpleListElementDisplay.SLEDParams.Builder paramsBuilder = new SimpleListElementDisplay.SLEDParams.Builder()
                            .setTitle(textToDisplay)
                            .setLayout(SimpleListElementDisplay.RowLayout.SMALL_ROW);

                    return OLLListElementDisplay.getViewForListAdapter(CampusPOIBusScheduleSubPage.this.controller, convertView, parent, paramsBuilder);
                }
                else{
                	//else, this is a day string
                    return SlidingTitleListViewAdapter.getDefaultTitleView(CampusPOIBusScheduleSubPage.this.controller.getMainActivity(), convertView, parent, item.toString());
                }
            }

            @Override
            public boolean ollIsEnabled(int position) {
                // Every row is disabled, so the schedule is for display only.
                return false;
            }
        };
        this.busRouteListView.setAdapter(busRouteListViewAdapter);

        this.refreshUI();
    }

    @Override
    protected void refreshUIRun() {
        super.refreshUIRun();

        // Clears first, so rows from a previously selected stop disappear even when the list is
        // about to be hidden.
        this.busRouteListViewAdapter.clear();
        CampusPOISubPOI busStop = this.getSelectedBusStop();
        if(busStop == null || busStop.extra_info.schedule == null){
            this.busRouteListView.setVisibility(View.GONE);
        }
        else{
            this.busRouteListView.setVisibility(View.VISIBLE);

            // Indexed as [day][departure][field]. Only field 0 of each departure is shown as its
            // time.
            int[][][] schedule = busStop.extra_info.schedule;
            for(int day_index = 0; day_index < schedule.length; ++day_index){
                //one week day
                GregorianCalendar gc = new GregorianCalendar();
                // The calendar starts at the current time and only DAY_OF_WEEK is changed, so it
                // serves only to produce the day name. Day index 0 becomes day code 1 before
                // conversion.
                gc.set(Calendar.DAY_OF_WEEK, UserEvent.getGregorianCodeFromDayCode(day_index + 1));
                this.busRouteListViewAdapter.add(RETimeFormatter.getDayFullName(this.controller.getMainActivity(), RETimeFormatter.REDate.fromGC(gc)));

                int[][] dayTimes = schedule[day_index];

                // An empty day adds one null item, which ollGetView renders with the
                // no_buses_that_day string.
                if(dayTimes.length == 0){
                	//no buses that day
                	this.busRouteListViewAdapter.add(null);
                }
                else{

	                //add each time
	                for(int[] dayTime : dayTimes){
	                	// The int is autoboxed to Integer, so getItemViewType treats the row as a
	                	// time row.
	                	this.busRouteListViewAdapter.add(dayTime[0]);
	                }
                }
            }
        }
        // Notifies once after all the adds, so the list redraws a single time.
        this.busRouteListViewAdapter.notifyDataSetChanged();
    }
}
