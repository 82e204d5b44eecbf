/*
 * A location block made of a map and a text row, each hidden when it has nothing to show.
 * applyParams does nothing; the content is set through setLocationInfo instead, which needs
 * initView to have run because it uses the views found there. The map view is initialised with the
 * activity in initView and released in kill, and the static kill helper accepts null.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.FragmentActivity;

import com.oohlalamobiledsu.R;
import com.dravizo.utils.Utils;
import com.jalladex.view.uicomponents.MapLocationDisplayView;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBLocation extends AbstractUIB<UIBLocation.Params> {

    private View locationContainer;
    private MapLocationDisplayView mapView;
    private View locationTextContainer;
    private UIBVLocationString locationTextRow;

// ================================================================================
// Constructor
// ================================================================================

    UIBLocation(@NonNull FragmentActivity context) {
        // Takes a FragmentActivity because initView casts the context to one to initialise the
        // map.
        super(context);
    }

// ================================================================================
// Utils
// ================================================================================

    public static void kill(@Nullable UIBLocation uiBlock) {
        // Lets callers kill a block that may never have been created, without a null check of
        // their own.
        if (uiBlock == null) {return;}
        uiBlock.kill();
    }

// ================================================================================
// Lifecycle - UI
// ================================================================================

    @Override
    protected void applyParams(@NonNull Params params) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_location;
    }

    @Override
    protected void initView(View view) {
        locationContainer = view.findViewById(R.id.component_ui_block_location_container);
        
        mapView = view.findViewById(R.id.component_ui_block_location_map_view);
        mapView.init((FragmentActivity) context);

        locationTextContainer = view.findViewById(R.id.component_ui_block_location_text_container);
        locationTextRow = view.findViewById(R.id.component_ui_block_location_text_row);
    }

    @Override
    public void kill() {
        // The base class is killed first. The map is then released only if initView ever set it.
        super.kill();
        if (mapView == null) {return;}
        mapView.release();
    }

    @UiThread
    public void setLocationInfo(@NonNull MainController mct, @Nullable String locationString, @Nullable Double latitude, @Nullable Double longitude) {
        // The map shows when either coordinate is present and non-zero. Latitude 0 with longitude
        // null hides it; latitude 0 with longitude 12.5 shows it. The map then receives both
        // values as given, nulls included.
        if ((latitude != null && latitude != 0) || ((longitude != null && longitude != 0))) {
            locationContainer.setVisibility(View.VISIBLE);
            mapView.setLocation(mct, null, latitude, longitude);
        } else {
            locationContainer.setVisibility(View.GONE);
        }

        // Null and empty strings both hide the text row. Any other string gives the row new
        // UIBLocationString.Params.
        if (Utils.isStringNullOrEmpty(locationString)) {
            locationTextContainer.setVisibility(View.GONE);
        } else {
            locationTextContainer.setVisibility(View.VISIBLE);
            locationTextRow.setParams(new UIBLocationString.Params(context).setLocationString(locationString));
        }
    }

// ================================================================================
// Params
// ================================================================================

    public static final class Params extends AbstractUIBParams<UIBLocation> {
        public Params(@NonNull Context context) {
            super(context);
        }
    }
}
