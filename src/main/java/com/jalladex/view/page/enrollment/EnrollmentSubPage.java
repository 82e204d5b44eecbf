/*
 * Serves as a base for enrollment screens, holding the page arguments, a refresh indicator, the
 * shared EnrollmentData singleton and the activity context. All of these are set in setupViews,
 * which the final initComponents calls, so subclasses extend setupViews. Enroll, drop and search
 * actions get a Future from MWAPIEnrollment and wrap it in SingleResourceTask or ResourceListTask.
 * Each task waits on a pool thread and reports to a ResultCallback on the UI thread, with onStart
 * first and null on failure. Static helpers read a class's seat and waitlist counts from strings,
 * and other helpers clear radio selections in lists and close stacked enrollment pages.
 */
package com.jalladex.view.page.enrollment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.view.page.enrollment.EnrollmentData;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.AbstractMWResource;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.Terms;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.Utils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.subpage.SubPage;

import app.core.ui.ViewUtils;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONObject;

abstract class EnrollmentSubPage <T extends EnrollmentSubPage.PageArgs> extends SubPage {

	/**
	 * Supplies the intent returned by getIntent.
	 */
	final private T args;
	
    /**
     * Created in setupViews; it stays null until that runs.
     */
    RefreshIndicator progress;

    
    /**
     * The EnrollmentData singleton, set in setupViews; its url is sent as the session key with
     * each enrollment call.
     */
    EnrollmentData sharedState;

    private View rootView;
    /**
     * The main activity, assigned in setupViews.
     */
    Context context;

    EnrollmentSubPage(MainViewManager controller, T args) {
        super(controller);
        this.args = args;
    }

    static boolean isWaitListOnly(@Nullable EnrollmentClass enrollmentClass) {
    	if(enrollmentClass == null) return false;
    	
        String waitListAvail = enrollmentClass.waitListAvail;
        String enrollmentAvail = enrollmentClass.enrollmentAvail;
        String enrollmentStatus = enrollmentClass.enrollmentStatus;
        
        // Enrolled only when the status is exactly "E"; empty counts read as 0, and a non-numeric
        // count throws NumberFormatException.
        boolean enrolledFlag = !Utils.isStringNullOrEmpty(enrollmentStatus) ? (enrollmentStatus.equals("E")) : false;
        int waitListNumber =  !Utils.isStringNullOrEmpty(waitListAvail) ? Integer.parseInt(waitListAvail) : 0;
        int enrollmentNumber =  !Utils.isStringNullOrEmpty(enrollmentAvail) ? Integer.parseInt(enrollmentAvail) : 0;
        
        // True when the user is held on the wait list (status "W"), with or without waitlist seats
        // left; or when waitlist seats remain, no enrollment seats remain and the user is not
        // already enrolled, e.g. waitListAvail "3", enrollmentAvail "0" gives true.
        return "W".equals(enrollmentStatus) || (waitListNumber > 0 && enrollmentNumber <= 0 && !enrolledFlag);
    }

    /**
     * Needs a non-null class; empty counts read as 0, so a class with no counts at all gives false
     * because 0 < 0 fails, e.g. total 30 of cap 30 with waitlist 2 of cap 0 also gives false.
     */
    static boolean isFullWithWaitListRoom(EnrollmentClass enrollmentClass) {
         String enrollmentTotal = enrollmentClass.enrollmentTotal;
         String enrollmentCap = enrollmentClass.enrollmentCap;
         String waitListTotal = enrollmentClass.waitListTotal;
         String waitListCap = enrollmentClass.waitListCap;
         
         int enrolTotal =  !Utils.isStringNullOrEmpty(enrollmentTotal) ? Integer.parseInt(enrollmentTotal) : 0;
         int enrolCap = !Utils.isStringNullOrEmpty(enrollmentCap) ? Integer.parseInt(enrollmentCap) : 0;
         int waitTotal =  !Utils.isStringNullOrEmpty(waitListTotal) ? Integer.parseInt(waitListTotal) : 0;
         int waitCap = !Utils.isStringNullOrEmpty(waitListCap) ? Integer.parseInt(waitListCap) : 0;
         
         return enrolTotal >= enrolCap && waitTotal < waitCap;
    }

    static boolean isWaitListJoinable(@Nullable EnrollmentClass enrollmentClass) {
    	if(enrollmentClass == null) return false;
    	
        String enrollmentTotal = enrollmentClass.enrollmentTotal;
        String enrollmentCap = enrollmentClass.enrollmentCap;
        String waitListTotal = enrollmentClass.waitListTotal;
        String waitListCap = enrollmentClass.waitListCap;
        // Null or empty strings count as 0, and a non-numeric one throws NumberFormatException.
        int enrolTotal =  !Utils.isStringNullOrEmpty(enrollmentTotal) ? Integer.parseInt(enrollmentTotal) : 0;
        int enrolCap =  !Utils.isStringNullOrEmpty(enrollmentCap) ? Integer.parseInt(enrollmentCap) : 0;
        int waitTotal =  !Utils.isStringNullOrEmpty(waitListTotal) ? Integer.parseInt(waitListTotal) : 0;
        int waitCap =  !Utils.isStringNullOrEmpty(waitListCap) ? Integer.parseInt(waitListCap) : 0;
        
        // Full with waitlist room, as isFullWithWaitListRoom, e.g. total 40 of 40, waitlist 4 of 5
        // gives true; a free seat or a full waitlist gives false.
        return enrolTotal >= enrolCap && waitTotal < waitCap;
    }


    /**
     * Drops the class under its own class number.
     */
    void dropEnrollment(@NonNull EnrollmentClass enrollmentClass, @Nullable EnrollmentClass relatedClass,
                        @Nullable ResultCallback<EnrollStatus> listener) {
        dropClassByNo(enrollmentClass, enrollmentClass.classNo, relatedClass, listener);
    }

    void dropClassByNo(@NonNull EnrollmentClass enrollmentClass, @NonNull String classNo,
                        @Nullable EnrollmentClass relatedClass, @Nullable ResultCallback<EnrollStatus> listener) {
        // The related class, if any, is sent by its class number alongside the main one; the task
        // delivers the resulting EnrollStatus, or null if waiting failed.
        Future<EnrollStatus> future = MWAPIEnrollment.callDrop(sharedState.url, enrollmentClass.institution, enrollmentClass.termNo, classNo,
                (relatedClass == null ? null : relatedClass.classNo));
        new SingleResourceTask<>(future, listener).executeOnExecutor(ThreadPool.getExecutor());
    }

    
    @Override
    public boolean canBeClosedWithBackButton() {
    	return true;
    }
    
    @Override
    public boolean isFullScreen() {
        return true;
    }

    final Intent getIntent() {
        return args.getIntent();
    }

    void enrollClassByNo(@NonNull EnrollmentClass enrollmentClass, @NonNull String classNo, boolean overEnroll,
                        @Nullable EnrollmentClass relatedClass, @Nullable ResultCallback<EnrollStatus> listener) {
    	String sessionKey = sharedState.url;
    	// Without a session key no request is made, and the listener gets onResult(null) without a
    	// prior onStart.
    	if(sessionKey == null) {
    		if(listener != null) listener.onResult(null);
    		return;
    	}
    	Future<EnrollStatus> future = MWAPIEnrollment.callEnroll(sessionKey, enrollmentClass.institution,
                enrollmentClass.termNo, classNo, overEnroll, (relatedClass != null) ? relatedClass.classNo : null);
        new SingleResourceTask<>(future, listener).executeOnExecutor(ThreadPool.getExecutor());
    }
    
    void enrollClass(@NonNull EnrollmentClass enrollmentClass, boolean overEnroll,
                        @Nullable EnrollmentClass relatedClass, @Nullable ResultCallback<EnrollStatus> listener) {
    	enrollClassByNo(enrollmentClass, enrollmentClass.classNo, overEnroll, relatedClass, listener);
    }

    /**
     * Enrolls with no related class attached.
     */
    void enrollWithoutRelated(@NonNull EnrollmentClass enrollmentClass, boolean overEnroll, @Nullable ResultCallback<EnrollStatus> listener) {
    	enrollClass(enrollmentClass, overEnroll, null, listener);
    }

    /**
     * Runs the search with the criteria already stored in the shared state.
     */
    void searchDefaultClasses(@Nullable ResultCallback<List<EnrollmentClass>> listener) {
        searchClasses(sharedState.searchCriteria, listener);
    }

    void searchClasses(@NonNull JSONObject requestBody, @Nullable ResultCallback<List<EnrollmentClass>> listener) {
        final Future<Tuple2<List<EnrollmentClass>, Integer>> future = MWAPIEnrollment.callSearch(sharedState.url, requestBody, 1);
        // A second callable waits on the search Future and unwraps the class list from the tuple,
        // returning null on failure or a null tuple; ResourceListTask then waits on that
        // callable's Future.
        new ResourceListTask<>(new ThreadPool<List<EnrollmentClass>>().schedule(new Callable<List<EnrollmentClass>>() {
            public List<EnrollmentClass> call() {
                try {
                    Tuple2<List<EnrollmentClass>, Integer> result = future.get();
                    if (result != null) {
                        return result.get1();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }), listener).executeOnExecutor(ThreadPool.getExecutor());
    }

    void setHeader(String headerText, View.OnClickListener listener) {
        ((TextView) findViewById(R.id.header_title_id)).setText(headerText);
        findViewById(R.id.action_header_navigation_id).setOnClickListener(listener);
    }

    
    @Override
    protected final void initComponents(View view) {
        setupViews(view);
    }

    final LayoutInflater getLayoutInflater() { return controller.getMainActivity().getLayoutInflater(); }

    @Nullable
    EnrollmentClass findRelatedClass(@NonNull List<EnrollmentClass> classes, @NonNull EnrollmentClass enrollmentClass) {
        if (enrollmentClass.relatedClassNo == null) return null;
        for (EnrollmentClass relatedClass : classes) {
            if (enrollmentClass.relatedClassNo.equals(relatedClass.classNo)) return relatedClass;
        }
        return null;
    }
    @Nullable
    EnrollmentClass findRelatedClassForTerm(@NonNull Terms term, @NonNull EnrollmentClass enrollmentClass) {
        if (enrollmentClass.relatedClassNo == null) return null;
        List<EnrollmentClass> termClasses = sharedState.getEnrollments(term);
        return findRelatedClass(termClasses, enrollmentClass);
    }

    final Resources getPageResources() { return controller.getMainActivity().getResources(); }

    final String getLocalizedString(@StringRes int msgId) { return controller.getMainActivity().getString(msgId); }
    
    void showTooltip() { ViewUtils.showTooltip(context, rootView); }

    /**
     * Subclasses calling super get context, rootView, progress and sharedState filled in; the term
     * adapter is built only once and kept on the singleton, so later pages reuse it with the
     * context of the page that first created it.
     */
    void setupViews(View view) {
        context = controller.getMainActivity();
        rootView = view;

        progress = new RefreshIndicator(view);
        sharedState = EnrollmentData.getInstance();

        if (sharedState.termAdapter == null) {
            sharedState.termAdapter = new OLLArrayAdapter<Terms>(context, R.layout.component_enrollment_spinner_item) {
                @NonNull
                @Override
                public View ollGetView(int position, View convertView, ViewGroup parent) {
                    // Shows each term by its TermDescr instead of the item's default text.
                    TextView view = (TextView) super.ollGetView(position, convertView, parent);
                    Terms item = getItem(position);
                    if (item != null) {
                        view.setText(item.TermDescr);
                    }
                    return view;
                }

                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View view = convertView;
                    // Reuses convertView only when it is already a TextView; otherwise super
                    // supplies the drop-down view.
                    if (!(view instanceof TextView)) {
                        view = super.getDropDownView(position, view, parent);
                    }
                    TextView dropdownView = (TextView) view;
                    Terms item = getItem(position);
                    if (item != null) {
                        dropdownView.setText(item.TermDescr);
                    }
                    return dropdownView;
                }
            };
            sharedState.termAdapter.setDropDownViewResource(R.layout.component_enrollment_spinner_item_text);
        }
    }

    Dialog createProgressDialog(Context context, String title, String msg) {
        // Builds a non-cancelable dialog; when no inflater service is available, it comes back
        // without the title and message view.
        AlertDialog alert = new AlertDialog.Builder(context, androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert)
                .setCancelable(false)
                .create();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View el = inflater.inflate(R.layout.dialog_progress, null);
            ((TextView)el.findViewById(R.id.dialog_title_id)).setText(title);
            ((TextView)el.findViewById(R.id.dialog_message_id)).setText(msg);

            alert.setView(el, 0, 0, 0, 0);
        }
        return alert;
    }

    /**
     * onStart runs on the UI thread before doInBackground blocks on the Future; any exception is
     * logged and delivered as a null list.
     */
    static class ResourceListTask<T extends AbstractMWResource> extends AsyncTask<Void, Void, List<T>> {
        private final Future<List<T>> future;
        private final ResultCallback<List<T>> listener;

        ResourceListTask(@NonNull Future<List<T>> future, @Nullable ResultCallback<List<T>> listener) {
            this.future = future;
            this.listener = listener;
        }
        protected List<T> doInBackground(Void... voids) {
            try {
                return future.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<T> result) {
            if (listener != null) {
                listener.onResult(result);
            }
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    /**
     * Same flow as ResourceListTask, but for a single resource.
     */
    static class SingleResourceTask<T extends AbstractMWResource> extends AsyncTask<Void, Void, T> {
        private final Future<T> future;
        private final ResultCallback<T> listener;

        SingleResourceTask(@NonNull Future<T> future, @Nullable ResultCallback<T> listener) {
            this.future = future;
            this.listener = listener;
        }
        protected T doInBackground(Void... voids) {
            try {
                return future.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(T result) {
            if (listener != null) {
                listener.onResult(result);
            }
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    void clearSelection(@Nullable OLLAListView classListView) {
        if (classListView == null) return;

        // getChildAt returns only attached children and gives null past them, so only rows
        // currently on screen are visited; every checked button whose tag holds a class is
        // unchecked.
        for (int i = 0; i < classListView.getCount(); i++) {
            View listElement = classListView.getChildAt(i);
            if (listElement == null) continue;

            RadioButton radioButton = listElement.findViewById(R.id.enrollment_list_item_radio_button);
            if (radioButton == null) continue;

            if (!radioButton.isChecked()) continue;

            EnrollmentClass enrollmentClass = (EnrollmentClass) radioButton.getTag(R.id.enrollment_list_item_radio_button);
            if (enrollmentClass != null) radioButton.setChecked(false);
        }
    }

    void clearSelectionByClassNo(@Nullable OLLAListView classListView, @Nullable String classNoToDeselect) {
        if (classListView == null || classNoToDeselect == null) return;

        for (int i = 0; i < classListView.getCount(); i++) {
            View listElement = classListView.getChildAt(i);
            if (listElement == null) continue;

            RadioButton radioButton = listElement.findViewById(R.id.enrollment_list_item_radio_button);
            if (radioButton == null) continue;

            if (!radioButton.isChecked()) continue;

            EnrollmentClass enrollmentClass = (EnrollmentClass) radioButton.getTag(R.id.enrollment_list_item_radio_button);
            if (enrollmentClass == null) continue;

            // Stops after unchecking the first matching row.
            if (classNoToDeselect.equals(enrollmentClass.classNo)) {
                radioButton.setChecked(false);
                return;
            }
        }
    }

    void closePagesUntil(@NonNull Class<? extends EnrollmentSubPage> parentPage) {
        // Walks a copy of the page list from its start, so the loop is unaffected if closing
        // changes the list, and closes each enrollment page without animation; it stops at the
        // first page of parentPage's exact class or at the first page outside enrollment.
        List<BasePage> openedPages = controller.getMainView().getPagesContainer().getPagesList();
        BasePage[] pagesToKill = openedPages.toArray(new BasePage[]{});
        for (BasePage page : pagesToKill) {
            if (parentPage.equals(page.getClass())) {
                break;
            } else if (EnrollmentSubPage.class.isAssignableFrom(page.getClass())) {
                page.closeSubPageWithoutAnimation();
            } else {
                break;
            }
        }
    }
    
    /**
     * The no-argument constructor supplies an empty Intent, while the other constructor may store
     * null.
     */
    public static class PageArgs {
        @Nullable
        final Intent intent;

        PageArgs() { this(new Intent()); }

        PageArgs(@Nullable Intent intent) { this.intent = intent; }

        @Nullable
        Intent getIntent() { return intent; }
    }
}
