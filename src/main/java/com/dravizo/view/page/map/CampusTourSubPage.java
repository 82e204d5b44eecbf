package com.dravizo.view.page.map;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.MapsUtils;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A map page for one campus tour: its stops are numbered and colored in order and joined by a
 * path.
 */
public class CampusTourSubPage extends AbstractMapSubPage {

    private final CampusTour initialCampusTour;

    public CampusTourSubPage(MainView mainView, @NonNull CampusTour campusTour) {
        super(mainView, campusTour.id);
        this.initialCampusTour = campusTour;
    }

    /**
     * Builds the colored locations of the given buildings, requests the path between them to draw on the map, and fires the given callback
     * @param buildings the buildings that needs to be added to the map
     * @param colorsCallback the callback that will be fired with the given buildings
     */
    private void drawBuildingsPathAndReturnCampusPOIs(List<CampusPOI> buildings, Callback<List<CampusPOI>> colorsCallback){

        //build the list of locations
        List<Tuple2NN<LatLng, Integer>> result = new ArrayList<Tuple2NN<LatLng, Integer>>();
        // The color depends on the building's position and the total count, so it must match the
        // colors of the markers set in setMarkerIconForCampusPOI.
        int index = 0;
        for(CampusPOI poi : buildings){
            result.add( new Tuple2NN<LatLng, Integer>(new LatLng(poi.latitude, poi.longitude), MapsUtils.getColorForBuilding(this.controller.getMainActivity(), index, buildings.size())) );
            ++index;
        }

        controller.getMainActivity().getService().getMapManager().getPolyLinePathForMap(new Callback<List<PolylineOptions>>(){
            public void result(@Nullable final List<PolylineOptions> polylines) {
               // A null or empty path draws nothing and is not treated as an error.
               if(polylines != null && !polylines.isEmpty()){
                    //case has to draw polylines onto map
                    uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {

                        public void run(@Nullable View mapView, @NonNull GoogleMap map) {
                            //add all polylines to map
                            for(PolylineOptions polyline : polylines){
                                // Map calls are posted through uiMapInfo, so they run once the map
                                // is ready.
                                map.addPolyline(polyline);
                            }
                        }
                    });
               }
            }
        }, result);

        colorsCallback.result(buildings);
    }


    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_TOUR_DETAILS;
    }

    @Override
    protected String getTitleString() {
        return this.initialCampusTour.name;
    }

    @Override
    protected void performGetPOIListRequest(@NonNull AppConfiguration appConfiguration, final Callback<List<CampusPOI>> poiCallback) {
        controller.getWebserviceAPISubController().getCampusTour(this.initialCampusTour.id, new GetRequestCallBack<CampusTour>(){
            protected void requestResult(CampusTour tour) {
                // A null tour ends the request with a null list, and the camera is not moved.
                if(tour == null){
                    //stop here
                    poiCallback.result(null);
                }
                else{
                    ArrayList<ICampusPOI> campusPOIs = new ArrayList<ICampusPOI>(tour.school_locations);

                    //move the camera to display all given campus POI.
                    moveCameraToDisplayAllPOIs(campusPOIs);

                    drawBuildingsPathAndReturnCampusPOIs(tour.school_locations, poiCallback);
                }
            }
        });
    }

    @Override
    protected void setMarkerIconForCampusPOI(MarkerOptions markerOptions, int index, int totalCount) {
        // Marker labels start at 1, while the index starts at 0.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AndroidUtils.createBitmapCircleWithNumber(controller.getMainActivity(), index + 1, MapsUtils.getColorForBuilding(this.controller.getMainActivity(), index, totalCount))));
    }

    @Override
    protected void sortBuildingsList(List<? extends ICampusPOI> buildings) {
        Collections.sort(buildings, new Comparator<ICampusPOI>() {
            public int compare(ICampusPOI lhs, ICampusPOI rhs) {
                // A null or rank-less entry on the right makes the left one count as greater, and
                // two entries that both lack data count as equal.
                if(rhs == null || rhs.getTourData() == null){
                    return (lhs == null || lhs.getTourData() == null) ? 0 : 1;
                }
                if(lhs == null || lhs.getTourData() == null){
                    return -1;
                }
                // The ranks are subtracted, which is correct only while the difference fits in an
                // int.
                return lhs.getTourData().rank - rhs.getTourData().rank;
            }
        });
    }
}
