/*
 * Builds the list adapter for campus points of interest and the color scale used for numbered
 * buildings. Each row is inflated once, given a CampusPOIViewHolder as its tag, and rebound on
 * reuse. The left image shows either a colored numbered circle based on the POI's position in the
 * full list, or an icon chosen by POI kind. The row then shows the name and an optional info
 * button wired to the caller's callback.
 */
package com.dravizo.controller.service.map;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.utils.Callback;

import java.util.List;

public class MapsUtils {

    /**
     * Caches a row's three child views so a recycled row is rebound without looking them up again;
     * one instance is stored as each inflated row's tag.
     */
    static final class CampusPOIViewHolder {

        final ImageView leftImageView;
        final TextView nameTextView;
        final View viewInfoButton;

        CampusPOIViewHolder(View _parentView) {
            this.leftImageView = _parentView.findViewById(R.id.component_campus_poi_left_imageview);
            this.nameTextView = _parentView.findViewById(R.id.component_campus_poi_name_textview);
            this.viewInfoButton = _parentView.findViewById(R.id.component_campus_poi_info_button);
        }
    }

    /**
     * Rows come from _campusPoisWithCurrentAddedFirst, but building numbers and colors come from
     * each POI's index in _fullCampusPOIList, so a POI keeps its number wherever it sits in the
     * displayed list. A null _buildingArrowButtonClickedCallback hides the info button on every
     * row.
     */
    public static OLLArrayAdapter<ICampusPOI> createCampusPOIArrayAdapter(final OLLController _controller, List<ICampusPOI> _campusPoisWithCurrentAddedFirst, final List<ICampusPOI> _fullCampusPOIList, final boolean _showBuildingNumbers, final Callback<ICampusPOI> _buildingArrowButtonClickedCallback) {
        // The built-in layout given to the superclass is not used for rows, because ollGetView
        // inflates its own layout.
        return new OLLArrayAdapter<ICampusPOI>(_controller.getMainActivity(), android.R.layout.simple_list_item_1, _campusPoisWithCurrentAddedFirst) {



            @Override
            @NonNull
            public View ollGetView(int position, View convertView, ViewGroup parent) {
                final ICampusPOI campusPOI = this.getItem(position);
                // Only fresh rows are inflated and given a holder; a recycled convertView already
                // carries one in its tag.
                if (convertView == null) {

                    convertView = _controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_campus_poi_list_element_display, parent, false);

                    convertView.setTag(new CampusPOIViewHolder(convertView));

                }

                CampusPOIViewHolder holder = (CampusPOIViewHolder)convertView.getTag();

                if (_showBuildingNumbers) {
                    // indexOf finds the POI by equality in the full list. The circle shows that
                    // index plus one, so the first building is numbered 1, while the color uses
                    // the zero-based index.
                    int buildingNumber = _fullCampusPOIList.indexOf(campusPOI);

                    holder.leftImageView.setImageDrawable(AndroidUtils.createDrawableCircleWithNumber(_controller.getMainActivity(), buildingNumber + 1, getColorForBuilding(_controller.getMainActivity(), buildingNumber, _fullCampusPOIList.size())));
                }
                else {

                    if (campusPOI instanceof CampusPOISubPOI) {
                        CampusPOISubPOI busStopPOI = (CampusPOISubPOI)campusPOI;
                        // poi_type 2 is a bus stop
                        if (busStopPOI.poi_type == 2) {
                            AndroidImageLoaderUtils.loadImageIntoImageView(_controller.getMainActivity(), holder.leftImageView, R.drawable.ic_bus_stop);
                        }
                        else {
                            AndroidImageLoaderUtils.loadImageIntoImageView(_controller.getMainActivity(), holder.leftImageView, R.drawable.ic_bus);
                        }
                    }
                    else {
                        AndroidImageLoaderUtils.loadImageIntoImageView(_controller.getMainActivity(), holder.leftImageView, R.drawable.ic_building);
                    }

                }

                holder.nameTextView.setText(campusPOI.getName());

                // Both branches set visibility and clickability because a recycled row may still
                // carry the other state from its previous bind.
                if (_buildingArrowButtonClickedCallback == null) {
                    holder.viewInfoButton.setVisibility(View.GONE);
                    holder.viewInfoButton.setClickable(false);
                }
                else {
                    holder.viewInfoButton.setVisibility(View.VISIBLE);
                    holder.viewInfoButton.setClickable(true);
                    // A new listener is set on each bind so that it captures this row's campusPOI
                    // rather than the one the row showed before.
                    holder.viewInfoButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_MAP_BUILDING_INFO_BUTTON) {
                        @Override
                        public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
                            _buildingArrowButtonClickedCallback.result(campusPOI);
                            // After the caller's callback runs, the POI id is passed to the UI
                            // action callback for the CAMPUS_MAP_BUILDING_INFO_BUTTON action.
                            _callback.onUIActionCompleted(campusPOI.getId());
                        }
                    });
                }

                return convertView;
            }
        };
    }


    /**
     * Mixes the blue and purple color resources channel by channel, weighting blue by
     * current/total and purple by the remainder. For 4 buildings, index 0 gives pure purple and
     * index 2 gives half of each. Fractional channel values are truncated by the int casts.
     */
    public static int getColorForBuilding(Context _context, int _currentBuildingNumber, int _totalNumberOfBuildings) {
        int blue = AndroidUtils.getColor(_context, R.color.blue);
        int purple = AndroidUtils.getColor(_context, R.color.purple);

        // interpolate between blue and purple for different buildings
        int startRed = Color.red(blue);
        int startGreen = Color.green(blue);
        int startBlue = Color.blue(blue);
        int endRed = Color.red(purple);
        int endGreen = Color.green(purple);
        int endBlue = Color.blue(purple);

        // The cast to double avoids integer division, which would give zero for every index below
        // the total.
        double normalizedCurrentNumber = _currentBuildingNumber / (double)_totalNumberOfBuildings;
        double normalizedRemaining = (1 - normalizedCurrentNumber);
        return Color.rgb(
                (int)(startRed * normalizedCurrentNumber + endRed * normalizedRemaining),
                (int)(startGreen * normalizedCurrentNumber + endGreen * normalizedRemaining),
                (int)(startBlue * normalizedCurrentNumber + endBlue * normalizedRemaining));
    }
}
