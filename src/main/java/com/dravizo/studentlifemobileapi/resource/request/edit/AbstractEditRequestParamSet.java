package com.dravizo.studentlifemobileapi.resource.request.edit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Param set of a request sending a json body
 */
public abstract class AbstractEditRequestParamSet<T extends AbstractResource> extends AbstractHTTPRequestParamSet<T> {

    public static RequestBody getRequestBody(@Nullable String queryBodyString) {
        // A null body string gives a null RequestBody, not an empty one.
        if (queryBodyString == null) {
            return null;
        }
        else {
            return RequestBody.create(MEDIA_TYPE_JSON, queryBodyString);
        }
    }

    /** default body printer. Maps all params to their json name */
    public static abstract class SimpleBodyContentPrinter<
            T extends AbstractResource,
            P extends AbstractEditRequestParamSet<T>
            > extends AbstractBodyContentPrinter<T, P> {

        /**
         * @return the list of {@link AbstractHTTPRequestEditParam} ordered
         */
        private List<AbstractHTTPRequestEditParam<?>> getPutParamsList() {
            final List<AbstractHTTPRequestEditParam<?>> paramsList = new ArrayList<>();
            this.fillListWithRequestEditParams(paramsList);
            return paramsList;
        }

        /**
         * Method used to fill the list with the various body params
         * add the params in the right order!
         *
         * @param paramsList : the non null list to add parameters to
         */
        protected abstract void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList);

        @NonNull
        @Override
        public final Object getBodyPrintableObject() {

            JSONObject jBodyObject = new JSONObject();

            // Params whose string form is null are left out of the JSON body entirely, so unset
            // values are omitted rather than sent as null.
            for (AbstractHTTPRequestEditParam<?> param : this.getPutParamsList()) {
                String urlParam = param.paramToString();
                if (urlParam != null) {
                    try {
                        PrimitiveObject primitiveObject = param.getPrimitiveObjectValueForJSON();

                        jBodyObject.put(param.getParamName(), primitiveObject.getValue());
                    }
                    catch (JSONException e) {
                        // A failing param is logged and skipped; the rest of the body is still
                        // built.
                        e.printStackTrace();
                    }
                }
            }

            return jBodyObject;
        }
    }

    public static final class BulkBodyContentPrinter<
            T extends AbstractResource,
            P extends AbstractEditRequestParamSet<T>>
            extends AbstractBodyContentPrinter<T, P> {

        private final List<P> editParamSetList = new ArrayList<>();

        public void addParamSet(@NonNull P editParamSet) {
            this.editParamSetList.add(editParamSet);
        }

        public BulkBodyContentPrinter() {
            super();
        }

        @NonNull
        @Override
        public Object getBodyPrintableObject() {

            JSONArray jBodyArray = new JSONArray();

            for (P paramSet : this.editParamSetList) {
                // Each set in the array is printed by its own printer, so bulk sets may mix single
                // objects and nested output.
                jBodyArray.put(paramSet.toPrintableObject());
            }
            return jBodyArray;
        }
    }

    /**
     * Produces the object printed as the request body
     */
    public static abstract class AbstractBodyContentPrinter<T extends AbstractResource, P extends AbstractEditRequestParamSet<T>> {

        /**
         * @return the object to print (either a {@link JSONObject}, a {@link JSONArray} or a primitive object)
         */
        @NonNull
        public abstract Object getBodyPrintableObject();

    }

    /** The content printer to be used to generate the body string */
    @NonNull
    protected AbstractBodyContentPrinter<T, AbstractEditRequestParamSet<T>> bodyContentPrinter = createBodyContentPrinter();

    /**
     * @return The body content printer to be used by this param set
     */
    @SuppressWarnings("unchecked")
    @NonNull
    protected abstract AbstractBodyContentPrinter<T, AbstractEditRequestParamSet<T>> createBodyContentPrinter();

    /**
     * @return the request body printable object
     */
    @NonNull
    protected Object toPrintableObject() {
        return this.bodyContentPrinter.getBodyPrintableObject();
    }

    /**
     * @return an okhttp request body of the query body string
     */
    public RequestBody getRequestBody() {
        return getRequestBody(this.getQueryBodyString());
    }

    private String getQueryBodyString() {
        return this.toPrintableObject().toString();
    }

    @Override
    public String toString() {
        String jsonBody = "";
        try {
            // Building the body can throw from param code; toString catches it so logging never
            // fails and prints an empty body.
            jsonBody = this.getQueryBodyString();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return super.toString() + "\n| body content :\n" + jsonBody;
    }
}
