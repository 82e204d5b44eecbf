package com.dravizo.view.page.enrollment;

import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;

import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.dravizo.studentlifemobileapi.resource.subresource.ScopingFields;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a visible scoping field with how it is presented: a populated choice, a checkbox or free
 * text.
 */
public class ScopingFieldsHolder {

    /**
     * Constants for the three kinds of field.
     */
    static final int
            EDIT = 1,
            POPULATE = 3,
            CHECK = 5;

    public int type;

    public ScopingFields fields;
    public ArrayAdapter<CharSequence> adapter;

    /**
     * Wraps the visible scoping fields of the config.
     *
     * @param config IntegrationConfigData
     * @return list of holders for the visible ScopingFields, or null if there is no config or no scoping fields
     */
    @Nullable
    public static List<ScopingFieldsHolder> get(@Nullable IntegrationConfigData config) {

        // Null is returned only when there is no config or no fields at all. If every field is
        // hidden, the result is an empty list instead.
        if(config == null || config.scopingFields.isEmpty()) {
            return null;
        }

        ArrayList<ScopingFieldsHolder> holders = new ArrayList<>();
        for(ScopingFields scopingField : config.scopingFields) {

            if(!scopingField.visible) {
                continue;
            }

            ScopingFieldsHolder holder = new ScopingFieldsHolder();

            // populated takes precedence over is_boolean. A field that is both populated and
            // boolean is treated as POPULATE.
            holder.type = scopingField.populated ? POPULATE : (scopingField.is_boolean ? CHECK : EDIT );
            holder.fields = scopingField;

            holders.add(holder);
        }

        return holders;
    }
}
