/*
 * Builds list-view adapters for campus points of interest and colors the numbered icons.
 * createAdapter returns an OLLArrayAdapter whose rows reuse a CampusPoiViewHolder stored as the
 * row view's tag. Each row shows either a numbered icon tinted by blendColor or a drawable chosen
 * by the item's class and poi_type. An info button is shown, and wired to the caller's callback,
 * only when a callback is supplied.
 */
package com.jalladex.controller.service.campuspoi;

import app.action.MainController;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.jalladex.utils.ResultCallback;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;

import java.util.List;

public class CampusPoiAdapters {
    
    /**
     * The adapter displays pois, but numbered icons take their number and color from each item's
     * position in allPOIs. A null infoButtonClickCallback hides the info button on every row.
     */
    public static OLLArrayAdapter<ICampusPOI> createAdapter(
            final MainController controller, final List<ICampusPOI> pois, final List<ICampusPOI> allPOIs,
            final boolean numberedIcon, final ResultCallback<ICampusPOI> infoButtonClickCallback) {
        return new OLLArrayAdapter<ICampusPOI>(controller.getActivity(), android.R.layout.simple_list_item_1, pois) {
            
            @Override
            public @NonNull View ollGetView(int position, View convertView, ViewGroup parent) {
                final ICampusPOI poi = getItem(position);
                
                // Only a newly inflated row gets a holder, so every later row bind finds its
                // holder through getTag and skips the findViewById lookups.
                if (convertView == null) {
                    convertView = controller.getActivity().getLayoutInflater().inflate(R.layout.component_campus_poi_list_element_display, parent, false);
                    convertView.setTag(new CampusPoiViewHolder(convertView));
                }
                
                CampusPoiViewHolder holder = (CampusPoiViewHolder) convertView.getTag();
                
                if (numberedIcon) {
                    // Position comes from allPOIs rather than from the row position, so an item's
                    // number and color follow that list even when pois holds fewer or reordered
                    // entries.
                    int index = allPOIs.indexOf(poi);
                    int color = blendColor(controller.getActivity(), index, allPOIs.size());
                    // The label is one-based: the item at index 0 of allPOIs is drawn as 1.
                    holder.icon.setImageDrawable(ViewUtils.createNumberedIcon(controller.getActivity(), index + 1, color));
                }else {
                    // Sub-POIs with poi_type 2 get the bus-stop drawable and any other sub-POI
                    // gets the bus drawable; every other ICampusPOI gets the building drawable.
                    if (poi instanceof CampusPOISubPOI) {
                        if(((CampusPOISubPOI) poi).poi_type == 2) {
                            AndroidImageLoaderUtils.loadImageIntoImageView(controller.getActivity(), holder.icon, R.drawable.ic_bus_stop);
                        }else {
                            AndroidImageLoaderUtils.loadImageIntoImageView(controller.getActivity(), holder.icon, R.drawable.ic_bus);
                        }
                    }else {
                        AndroidImageLoaderUtils.loadImageIntoImageView(controller.getActivity(), holder.icon, R.drawable.ic_building);
                    }
                }
                holder.name.setText(poi.getName());

                // Both branches set visibility and clickability because a recycled row may still
                // carry the state from its previous item.
                if (infoButtonClickCallback == null) {
                    holder.infoButton.setVisibility(View.GONE);
                    holder.infoButton.setClickable(false);
                }else {
                    holder.infoButton.setVisibility(View.VISIBLE);
                    holder.infoButton.setClickable(true);
                    // A new listener is attached on every bind so it captures this row's poi
                    // rather than whichever item the recycled view showed before.
                    holder.infoButton.setOnClickListener(new ActionClickListener(OLLAAppAction.CAMPUS_MAP_BUILDING_INFO_BUTTON) {
                        @Override
                        public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
                            infoButtonClickCallback.result(poi);
                            clickCallback.completeWithId(poi.getId());
                        }
                    });
                }
                
                return convertView;
            }
        };
    }
    
    // Blend the colors for each POI based on their index in the list of all POIs.
    // This is used to generate a different color for each POI.
    public static int blendColor(Context context, int index, int max) {
        int color1 = ViewUtils.getColor(context, R.color.blue);
        int color2 = ViewUtils.getColor(context, R.color.purple);
        int red1 = Color.red(color1);
        int green1 = Color.green(color1);
        int blue1 = Color.blue(color1);
        int red2 = Color.red(color2);
        int green2 = Color.green(color2);
        int blue2 = Color.blue(color2);
        // The ratio weights color1 and its complement weights color2. For example, index 0 of 4
        // gives ratio 0, which is pure purple, and index 2 of 4 gives 0.5, the channel midpoint.
        // An index below max never reaches pure blue.
        double ratio = (double) index / (double) max;
        return Color.rgb((int) (red1 * ratio + red2 * (1 - ratio)), 
                                (int) (green1 * ratio + green2 * (1 - ratio)), 
                                (int) (blue1 * ratio + blue2 * (1 - ratio)));
    }
    
    /**
     * Caches the three child views of one inflated row so that rebinding only sets their content.
     */
    static final class CampusPoiViewHolder {
        final ImageView  icon;
        final TextView   name;
        final View       infoButton;
        
        CampusPoiViewHolder(View mainView) {
            this.icon       = mainView.findViewById(R.id.component_campus_poi_left_imageview);
            this.name       = mainView.findViewById(R.id.component_campus_poi_name_textview);
            this.infoButton = mainView.findViewById(R.id.component_campus_poi_info_button);
        }
    }
    
}
