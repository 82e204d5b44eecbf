/*
 * Base for full-screen enrollment sub pages: it holds shared intent-extra keys and record-type
 * strings, per-page params carrying an Intent, and helpers that subclasses build on.
 * initComponents is final and delegates to initComponentsImpl, which binds the activity context,
 * content view, dialogs and the EnrollmentData singleton, and builds the shared term spinner
 * adapter only if that singleton has none yet. Search, enroll and drop requests go to
 * MWAPIEnrollment; their Future results are awaited off the UI thread by HandleListAsync or
 * HandleResourceAsync and delivered to an IAsyncCallback via onBegin and then onComplete, with
 * null standing for failure. Static helpers classify classes and enrollments as waitlist cases
 * from their numeric string fields.
 */
package com.dravizo.view.page.enrollment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalladex.middlewareapi.resource.AbstractMWResource;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.enrollment.widgets.EnrollmentIDialogs;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * T lets each subclass receive its own params type while the base still reads the Intent through
 * getIntent.
 */
abstract class AbstractEnrollmentSubPage<T extends AbstractEnrollmentSubPage.EnrollmentSubPageParams> extends AbstractSubPage {

    //region constants
    final static String EXTRA_URL = "com.readyeducation.web_url";
    /**
     * Keys for values passed between enrollment pages in the params Intent.
     */
    final static String EXTRA_SEARCHABLE_LIST = "com.readyeducation.searchablelist";
    final static String EXTRA_BANNER_TITLE = "com.readyeducation.banner_title";
    final static String EXTRA_BANNER_SECOND_TITLE = "com.readyeducation.banner_secondtitle";
    final static String EXTRA_BANNER_THIRD_TITLE = "com.readyeducation.banner_thirdtitle";

    final static String EXTRA_SELECTED_VALUE = "com.readyeducation.selectedvalue";

    final static String EXTRA_HTML_TEXT = "com.readyeducation.html_text";

    final static String EXTRA_CLASS_OBJECT = "com.readyeducation.class.object";
    final static String EXTRA_CLASS_ACADCAREER = "com.readyeducation.class.acadCareer";
    final static String EXTRA_CLASS_TERM = "com.readyeducation.class.termNo";
    final static String EXTRA_CLASS_ENROLL = "com.readyeducation.class.enroll";

    /**
     * Record type strings shared by the subclasses.
     */
    final static String RECORDTYPE_RELATED = "RELATED";
    final static String RECORDTYPE_CLASS = "CLASS";
    final static String RECORDTYPE_COURSE = "COURSE";
    final static String RECORDTYPE_AUTO = "AUTO";
    //endregion

    final private T mParams;

    /**
     * Set in initComponentsImpl; null until then, so hideKeyboard and the term adapter depend on
     * that call having run.
     */
    Context parentContext;
    private View mContentView;

    EnrollmentIDialogs enrollmentDialogs;
    /**
     * Singleton shared by all enrollment pages, so state written here is visible to the next page
     * opened.
     */
    EnrollmentData enrollmentData;

    //region life cycle
    AbstractEnrollmentSubPage(MainView mainView, T params) {
        super(mainView);
        mParams = params;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected final void initComponents(View view) {
        // Final so every subclass goes through initComponentsImpl; overrides of that method need
        // to call it to get parentContext, mContentView, enrollmentDialogs and enrollmentData set.
        initComponentsImpl(view);
    }

    void initComponentsImpl(View view) {
        parentContext = controller.getMainActivity();
        mContentView = view;
        enrollmentDialogs = new EnrollmentIDialogs(mContentView);
        enrollmentData = EnrollmentData.getInstance();

        // The term adapter lives on the singleton, so only the first page to initialise creates it
        // and later pages reuse it, along with the context it was built with.
        if (enrollmentData.termAdapter != null){
            return;
        }

        enrollmentData.termAdapter = new OLLArrayAdapter<Terms>(parentContext, R.layout.component_enrollment_spinner_item) {
            @Override
            @NonNull
            public View ollGetView(int position, View convertView, ViewGroup parent) {

                // The cast needs the root of component_enrollment_spinner_item to be a TextView;
                // the text is replaced with the term's TermDescr.
                TextView text = (TextView) super.ollGetView(position, convertView, parent);

                Terms term = getItem(position);

                if (term != null) {
                    text.setText(term.TermDescr);
                }

                return text;
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // The dropdown rows also show TermDescr, using the layout set by
                // setDropDownViewResource below, whose root must likewise be a TextView.
                TextView text = (TextView)super.getDropDownView(position, convertView, parent);

                Terms term = getItem(position);

                if (term != null) {
                    text.setText(term.TermDescr);
                }
                return text;
            }
        };
        enrollmentData.termAdapter.setDropDownViewResource(R.layout.component_enrollment_spinner_item_text);
    }
    //endregion

    //region on click
    void doStandardHeader(String headerTitle, View.OnClickListener clickListener) {
        // Needs a layout that contains both header_title_id and action_header_navigation_id, or
        // the lookups return null and the calls below throw.
        final TextView title = (TextView) findViewById(R.id.header_title_id);
        title.setText(headerTitle);

        final View navigation = findViewById(R.id.action_header_navigation_id);
        navigation.setOnClickListener(clickListener);
    }
    //endregion

    //region helper methods
    @Override
    public boolean interceptBackButtonAction() {
        // Returning true marks the back press as consumed after this sub page is closed.
        closeSubPage();
        return true;
    }

    final Intent getIntent() {
        // May be null when the params were built with a null Intent; the no-argument params
        // constructor supplies an empty one instead.
        return mParams.getIntent();
    }

    final LayoutInflater getLayoutInflater() {
        return controller.getMainActivity().getLayoutInflater();
    }

    final Resources getResources() {
        return controller.getMainActivity().getResources();
    }

    final String getString(@StringRes int resId) {
        return controller.getMainActivity().getString(resId);
    }

    void hideKeyboard() {
        AndroidUtils.hideSoftKeyboard(parentContext, mContentView);
    }

    // closes enrollment sub pages until the given page type or a non-enrollment page is reached
    void viewParentSubPage(@NonNull Class<? extends AbstractEnrollmentSubPage> pageType) {
        // The pages are copied into an array first, so the loop is not affected if closing a page
        // changes the live list.
        final List<AbstractPage> pages = controller.getMainView().getPagesContainer().getPagesList();
        final AbstractPage[] array = pages.toArray(new AbstractPage[]{});

        for (AbstractPage page : array) {
            // Matches the exact class only, so a subclass of pageType does not stop the loop; the
            // first non-enrollment page also ends it.
            if (pageType.equals(page.getClass())) {
                return;
            } else if (AbstractEnrollmentSubPage.class.isAssignableFrom(page.getClass())) {
                page.closeSubPageWithoutAnimation();
            } else {
                return;
            }
        }
    }
    //endregion

    //region class helpers
    @Nullable
    EnrollmentClass getRelatedClass(@NonNull List<EnrollmentClass> list, @NonNull EnrollmentClass xClass) {

        // Returns the first class in the list whose classNo equals xClass.relatedClassNo, or null
        // when there is no related number or no match.
        if (xClass.relatedClassNo == null) {
            return null;
        }

        for (EnrollmentClass related : list) {
            if (xClass.relatedClassNo.equals(related.classNo)) {
                return related;
            }
        }

        return null;
    }

    @Nullable
    EnrollmentClass getRelatedEnrollmentClass(@NonNull Terms term, @NonNull EnrollmentClass xClass) {

        if (xClass.relatedClassNo == null) {
            return null;
        }

        // Searches only the enrollments EnrollmentData holds for the given term.
        return getRelatedClass(enrollmentData.getEnrollments(term), xClass);
    }

    //clear checked radio buttons
    void unselect(@Nullable OLLAListView list) {
        if (list == null) {
            return;
        }

        // getChildAt indexes the visible child views, so positions past them give null and are
        // skipped; only checked radio buttons that carry an EnrollmentClass tag are cleared.
        final int count = list.getCount();
        for (int i = 0; i < count; i++) {

            final View listViewItem = list.getChildAt(i);
            if (listViewItem == null) {
                continue;
            }

            final RadioButton radioButton = (RadioButton) listViewItem.findViewById(R.id.enrollment_list_item_radio_button);
            if (radioButton == null) {
                continue;
            }

            if (radioButton.isChecked()) {
                final EnrollmentClass item = (EnrollmentClass) radioButton.getTag(R.id.enrollment_list_item_radio_button);
                if ( item != null) {
                    radioButton.setChecked(false);
                }
            }
        }
    }

    /**
     * Clears at most one button: the first checked one whose tagged class has classNo equal to
     * courseUuid; a null list or courseUuid does nothing.
     */
    void unselect(@Nullable OLLAListView list, @Nullable String courseUuid) {
        if (list == null || courseUuid == null) {
            return;
        }

        final int count = list.getCount();
        for (int i = 0; i < count; i++) {

            final View listViewItem = list.getChildAt(i);
            if (listViewItem == null) {
                continue;
            }

            final RadioButton radioButton = (RadioButton) listViewItem.findViewById(R.id.enrollment_list_item_radio_button);
            if (radioButton == null) {
                continue;
            }

            if (radioButton.isChecked()) {
                final EnrollmentClass course = (EnrollmentClass) radioButton.getTag(R.id.enrollment_list_item_radio_button);
                if ( course != null && courseUuid.equals(course.classNo)) {
                    radioButton.setChecked(false);
                    break;
                }
            }
        }
    }
    //endregion

    //region package methods
    void doSearch(@NonNull final JSONObject criteria, @Nullable IAsyncCallback<List<EnrollmentClass>> callback) {

        // Results come in a Tuple2 whose first element is the class list.
        final Future<Tuple2<List<EnrollmentClass>, Integer>> future = MWAPIEnrollment.callSearch(enrollmentData.url, criteria, 1);

        // The inner Callable waits on the search Future and keeps only the list, turning both a
        // null response and any exception into null; HandleListAsync then waits on that second
        // Future and passes the list, or null, to the callback.
        HandleListAsync<EnrollmentClass> asyncHandler = new HandleListAsync<EnrollmentClass>(new ThreadPool<List<EnrollmentClass>>().schedule(new Callable<List<EnrollmentClass>>() {
            @Override
            public List<EnrollmentClass> call() {
                try {
                    Tuple2<List<EnrollmentClass>, Integer> response = future.get();
                    return response == null ? null : response.get1();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }), callback);

        // Runs on the executor from ThreadPool.getExecutor() instead of AsyncTask's default serial one.
        asyncHandler.executeOnExecutor(ThreadPool.getExecutor());
    }

    void doSearch(@Nullable IAsyncCallback<List<EnrollmentClass>> callback) {
        // Reuses the criteria stored on the shared EnrollmentData.
        doSearch(enrollmentData.searchCriteria, callback);
    }

    void doDrop(@NonNull EnrollmentClass enrollment, @Nullable EnrollmentClass related, @Nullable IAsyncCallback<EnrollStatus> callback) {
        // The enrollment's own classNo is passed as the action string.
        doDrop(enrollment, enrollment.classNo, related, callback);
    }

    void doDrop(@NonNull EnrollmentClass enrollment, @NonNull String action, @Nullable EnrollmentClass related, @Nullable IAsyncCallback<EnrollStatus> callback) {

        // The related class is sent by its classNo, or null when no related class is given.
        Future<EnrollStatus> future = MWAPIEnrollment.callDrop(
                enrollmentData.url,
                enrollment.institution,
                enrollment.termNo,
                action,
                related == null ? null : related.classNo);

        (new HandleResourceAsync<EnrollStatus>(future, callback)).executeOnExecutor(ThreadPool.getExecutor());
    }

    void doEnroll(@NonNull EnrollmentClass enrollment, boolean swap, @Nullable EnrollmentClass related, @Nullable IAsyncCallback<EnrollStatus> callback) {
        doEnroll(enrollment, enrollment.classNo, swap, related, callback);
    }

    void doEnroll(@NonNull EnrollmentClass enrollment, @NonNull String action, boolean swap, @Nullable EnrollmentClass related, @Nullable IAsyncCallback<EnrollStatus> callback) {

        // With no URL the callback gets onComplete(null) right away, on the calling thread and
        // without onBegin, and no request is made.
        String url = enrollmentData.url;
        if (url == null) {
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }

        Future<EnrollStatus> future = MWAPIEnrollment.callEnroll(
                url,
                enrollment.institution,
                enrollment.termNo,
                action,
                swap,
                related == null ? null : related.classNo);

        HandleResourceAsync<EnrollStatus> asyncHandler = new HandleResourceAsync<EnrollStatus>(future, callback);
        asyncHandler.executeOnExecutor(ThreadPool.getExecutor());
    }

    void doEnroll(@NonNull EnrollmentClass enrollment, boolean swap, @Nullable IAsyncCallback<EnrollStatus> callback) {
        // Enrolls without a related class.
        doEnroll(enrollment, swap, null, callback);
    }
    //endregion

    //region general async methods
    static class HandleListAsync<T extends AbstractMWResource> extends AsyncTask<Void, Void, List<T>> {

        private final Future<List<T>> mFuture;
        private final IAsyncCallback<List<T>> mCallback;

        HandleListAsync(@NonNull Future<List<T>> future, @Nullable IAsyncCallback<List<T>> callback) {
            mFuture = future;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background wait, so the callback can show progress.
            if (mCallback != null) {
                mCallback.onBegin();
            }
        }

        @Override
        protected List<T> doInBackground(Void ... args) {

            try {
                // Blocks a background thread until the Future finishes; an exception or
                // cancellation is printed and turned into null.
                return mFuture.get();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<T> data) {
            if (mCallback != null) {
                // Runs on the UI thread; data is null on failure, so callbacks must handle null.
                mCallback.onComplete(data);
            }
        }
    }

    /**
     * Same flow as HandleListAsync, but for a single resource such as an EnrollStatus.
     */
    static class HandleResourceAsync<T extends AbstractMWResource> extends AsyncTask<Void, Void, T> {

        private final Future<T> mFuture;
        private final IAsyncCallback<T> mCallback;

        HandleResourceAsync(@NonNull Future<T> resource, @Nullable IAsyncCallback<T> callback) {
            mFuture = resource;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            if (mCallback != null) {
                mCallback.onBegin();
            }
        }

        @Override
        protected T doInBackground(Void ... args) {

            try {
                return mFuture.get();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(T data) {
            if (mCallback != null) {
                mCallback.onComplete(data);
            }
        }
    }
    //endregion

    //region sub page params
    public static class EnrollmentSubPageParams {

        @Nullable
        final Intent mIntent;

        /**
         * Supplies an empty Intent so getIntent is non-null by default.
         */
        EnrollmentSubPageParams() {
            this(new Intent());
        }

        EnrollmentSubPageParams(@Nullable Intent intent) {
            mIntent = intent;
        }

        @Nullable
        Intent getIntent() {
            return mIntent;
        }
    }
    //endregion

    //region static methods
    static boolean isWaitlistClass(@Nullable EnrollmentClass xClass) {

        if (xClass == null) {
            return false;
        }

        final String enrolledStr = xClass.enrollmentTotal;
        final String enrollCapStr = xClass.enrollmentCap;
        final String waitlistStr = xClass.waitListTotal;
        final String waitlistCapStr = xClass.waitListCap;


        // Blank or null fields count as 0; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        final int enrolledNum = Utils.isTrimmedStringNullOrEmpty(enrolledStr) ? 0 : Integer.parseInt(enrolledStr);
        final int enrollCapNum = Utils.isTrimmedStringNullOrEmpty(enrollCapStr) ? 0 : Integer.parseInt(enrollCapStr);
        final int waitlistNum = Utils.isTrimmedStringNullOrEmpty(waitlistStr) ? 0 : Integer.parseInt(waitlistStr);
        final int waitlistCapNum = Utils.isTrimmedStringNullOrEmpty(waitlistCapStr) ? 0 : Integer.parseInt(waitlistCapStr);

        // A waitlist class is full with waitlist space left: 30/30 enrolled with 2/5 waitlisted
        // gives true, 20/30 enrolled (seats free) gives false.
        return enrolledNum >= enrollCapNum && waitlistNum < waitlistCapNum;
    }

    static boolean isWaitListEnrollment(@Nullable EnrollmentClass enrollment) {

        if (enrollment == null) {
            return false;
        }

        final String counterStr = enrollment.waitListAvail;
        final String capacityStr = enrollment.enrollmentAvail;
        final String enrollStr = enrollment.enrollmentStatus;

        // Enrolled only when the status string equals "E".
        final boolean enrolled = Utils.isTrimmedStringNullOrEmpty(enrollStr) ? false : enrollStr.equals("E");
        final int counterNum = Utils.isTrimmedStringNullOrEmpty(counterStr) ? 0 : Integer.parseInt(counterStr);
        final int capacityNum = Utils.isTrimmedStringNullOrEmpty(capacityStr) ? 0 : Integer.parseInt(capacityStr);

        // Waitlisted means held on the wait list (status "W"), with or without places left on it;
        // or a positive counter, no capacity left and not enrolled: counter 3, capacity 0 gives true.
        return "W".equals(enrollStr) || (counterNum > 0 && capacityNum <= 0 && !enrolled);
    }

    /**
     * Same full-with-waitlist-space test as isWaitlistClass, but with no null check, so xClass
     * must be non-null. With all four fields blank everything is 0, and 0 >= 0 holds but 0 < 0
     * fails, so the result is false.
     */
    static boolean isWaitingListClassFull(EnrollmentClass xClass) {

        final String enrolledStr = xClass.enrollmentTotal;
        final String enrollCapStr = xClass.enrollmentCap;
        final String waitlistStr = xClass.waitListTotal;
        final String waitlistCapStr = xClass.waitListCap;

        final int enrolledNum = Utils.isTrimmedStringNullOrEmpty(enrolledStr) ? 0 : Integer.parseInt(enrolledStr);
        final int enrollCapNum = Utils.isTrimmedStringNullOrEmpty(enrollCapStr) ? 0 : Integer.parseInt(enrollCapStr);
        final int waitlistNum = Utils.isTrimmedStringNullOrEmpty(waitlistStr) ? 0 : Integer.parseInt(waitlistStr);
        final int waitlistCapNum = Utils.isTrimmedStringNullOrEmpty(waitlistCapStr) ? 0 : Integer.parseInt(waitlistCapStr);

        return enrolledNum >= enrollCapNum && waitlistNum < waitlistCapNum;
    }
    //endregion
}
