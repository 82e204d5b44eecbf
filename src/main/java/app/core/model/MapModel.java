/*
 * Keeps the campus map's point of interest categories as last set, replacing the whole list under
 * this object's lock and then telling listeners through onDataChanged.
 */
package app.core.model;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;

import java.util.ArrayList;
import java.util.List;

import app.core.components.AppComponents;

/**
 * The campus map's point of interest categories (those that have points), as last loaded.
 */
public class MapModel {

    @NonNull
    private final AppComponents components;
    private final List<CampusPOICategory> poiCategories = new ArrayList<>();

    MapModel(@NonNull AppComponents components) {
        this.components = components;
    }

    public void setPoiCategories(@NonNull List<CampusPOICategory> categories) {
        synchronized (this) {
            // Replaced, not merged: categories missing from the new list are dropped.
            poiCategories.clear();
            poiCategories.addAll(categories);
        }
        components.onDataChanged();
    }
}
