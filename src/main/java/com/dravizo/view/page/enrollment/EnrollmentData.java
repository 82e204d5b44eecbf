/*
 * Holds enrollment state shared across pages in one lazily created singleton: the service url, the
 * config, the current selections, and cached request futures for the institution, terms, campuses
 * and per-term careers and enrollments. initInstance should run first, since the requests read
 * configData and url. Because futures are cached, those lookups are requested once and later calls
 * reuse the same future. Class details and the shopping cart are requested fresh on each call. The
 * pull methods wait on a future through HandleListAsync on the thread pool and report to an
 * optional callback, while the get methods block on the calling thread. resetEnrollments drops one
 * term's enrollments so the next pull refetches them, and reset discards the whole instance.
 */
package com.dravizo.view.page.enrollment;

import com.jalladex.middlewareapi.MWAPIEnrollment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;

import com.jalladex.middlewareapi.resource.AcadCareers;
import com.jalladex.middlewareapi.resource.Campuses;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.Institutions;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.middlewareapi.ThreadPool;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * The context holder for all operations and data in the enrollment options.
 */
public class EnrollmentData
{
    /**
     * Created on demand by getInstance and cleared by reset.
     */
    private static EnrollmentData INSTANCE;
    
    /* The URL for all transactions */
    public String url;
    /**
     * Set by initInstance. Most requests take their url from here, while getInstitution uses the
     * url field instead.
     */
    public IntegrationConfigData configData;
    
    public JSONObject searchCriteria;
    public EnrollmentClass selectedClass;
    /* Swap Class */
    public EnrollmentClass selectedSwapFromClass;
    public EnrollmentClass selectedSwapToClass;
    
    /* All Enrollments */
    public ArrayAdapter<Terms>    termAdapter;
    public Terms selectedTerm;
    
    /**
     * Set to true by resetEnrollments. Nothing in this class clears it.
     */
    public boolean isEnrollmentsUIRefreshRequired;
    
    
    /* Cached requests */
    private Future<Institutions> futureInstitutions;
    private Future<List<Terms>> futureTerms;
    private Future<List<Campuses>> futureCampuses;
    
    /**
     * Keyed by term number. An entry is created on first use by getAcadCareers or
     * prefetchAcadCareers.
     */
    private Map<String, Future<List<AcadCareers>>> futureTermAcadcareers;
    /**
     * Keyed by term number and filled only by pullEnrollments. resetEnrollments removes entries.
     */
    private Map<String, Future<List<EnrollmentClass>>> futureTermEnrollments;
    
    /* Singleton */
    private EnrollmentData() { }
    
    /**
     * Blocks on the campuses request and keys each campus by its description. Blank descriptions
     * are skipped, and for duplicates the first campus wins: two campuses described "Main" map to
     * the earlier one.
     */
    @NonNull
    public static Map<String, Campuses> buildCampusDescrMap()
    {
        final List<Campuses> campuses = EnrollmentData.getInstance().getCampuses();
        if (campuses == null)
        {
            return new HashMap<>();
        }
        else
        {
            final Map<String, Campuses> campusesMap = new HashMap<>();
            for (final Campuses campus : campuses)
            {
                final String descr = campus.CampusDescr;
                if (!Utils.isTrimmedStringNullOrEmpty(descr) && !campusesMap.containsKey(descr))
                {
                    campusesMap.put(descr, campus);
                }
            }
            return campusesMap;
        }
    }
    
    /**
     * Only reads a future that pullEnrollments stored and never starts a request. A missing entry,
     * a failure or a null result all give an empty list.
     */
    @NonNull
    private List<EnrollmentClass> getEnrollments(@NonNull final String term)
    {
        if (this.futureTermEnrollments == null)
        {
            return new ArrayList<>();
        }
        else if (this.futureTermEnrollments.get(term) == null)
        {
            return new ArrayList<>();
        }
        else
        {
            try
            {
                // Blocks until the request for this term completes.
                final List<EnrollmentClass> enrollments = this.futureTermEnrollments.get(term).get();
                return enrollments == null ? new ArrayList<>() : enrollments;
            }
            catch (final Exception e)
            {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }
    }
    
    @NonNull
    public static EnrollmentData getInstance()
    {
        if (EnrollmentData.INSTANCE == null)
        {
            synchronized (EnrollmentData.class)
            {
                if (EnrollmentData.INSTANCE == null)
                {
                    EnrollmentData.INSTANCE = new EnrollmentData();
                }
            }
        }
        return EnrollmentData.INSTANCE;
    }
    
    /**
     * The url field is only overwritten when the new config has a url, so otherwise an earlier url
     * stays in place.
     */
    public static void initInstance(@Nullable final IntegrationConfigData configData)
    {
        final EnrollmentData data = EnrollmentData.getInstance();
        data.configData = configData;
        if (data.configData != null && data.configData.url != null)
        {
            data.url = data.configData.url;
        }
    }
    
    /**
     * Starts the request for this term if none is cached, then blocks for the result. Returns null
     * when there is no url or when the request fails.
     */
    @Nullable
    public List<AcadCareers> getAcadCareers(@NonNull final String term)
    {
        if (this.futureTermAcadcareers == null)
        {
            this.futureTermAcadcareers = new HashMap<>();
        }
        
        if (this.futureTermAcadcareers.get(term) == null)
        {
            final String url = this.configData == null ? null : this.configData.url;
            if (url == null)
            {
                return null;
            }
            this.futureTermAcadcareers.put(term, MWAPIEnrollment.callAcadCareers(url, term));
        }
        
        try
        {
            return this.futureTermAcadcareers.get(term).get();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * The first call may block twice, first on the institution and then on the campuses. If either
     * the institution or the url is missing, no future is stored, so a later call tries again.
     */
    @Nullable
    public List<Campuses> getCampuses()
    {
        if (this.futureCampuses == null)
        {
            final String institution = this.getInstitution();
            final String url = this.configData == null ? null : this.configData.url;
            
            if (institution == null || url == null)
            {
                return null;
            }
            this.futureCampuses = MWAPIEnrollment.callCampuses(url, institution);
        }
        
        try
        {
            return this.futureCampuses.get();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    @NonNull
    public List<EnrollmentClass> getEnrollments()
    {
        if (this.selectedTerm == null)
        {
            return new ArrayList<>();
        }
        return this.getEnrollments(this.selectedTerm);
    }
    
    @NonNull
    public List<EnrollmentClass> getEnrollments(@Nullable final Terms term)
    {
        if (term == null)
        {
            return new ArrayList<>();
        }
        return this.getEnrollments(term.TermNo);
    }
    
    /**
     * Builds its request from the url field, not configData.url. A failed or null result stays
     * cached in the future, so later calls return null without a new request.
     */
    @Nullable
    public String getInstitution()
    {
        if (this.futureInstitutions == null)
        {
            this.futureInstitutions = MWAPIEnrollment.callInstitutions(this.url);
        }
        
        try
        {
            final Institutions institution = this.futureInstitutions.get();
            if (institution != null)
            {
                return institution.Institution;
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns an empty list until pullTerms has stored a future. After that it blocks on the
     * future.
     */
    @NonNull
    public List<Terms> getTerms()
    {
        if (this.futureTerms == null)
        {
            return new ArrayList<>();
        }
        try
        {
            final List<Terms> terms = this.futureTerms.get();
            return terms == null ? new ArrayList<>() : terms;
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
    
    /**
     * Starts the careers request and resolves it on the thread pool with no callback. This warms
     * the cache so that a later getAcadCareers finds the future already in place.
     */
    public void prefetchAcadCareers(@NonNull final String term)
    {
        if (this.futureTermAcadcareers == null)
        {
            this.futureTermAcadcareers = new HashMap<>();
        }
        
        if (this.futureTermAcadcareers.get(term) == null)
        {
            final String url = this.configData.url;
            if (url == null)
            {
                return;
            }
            this.futureTermAcadcareers.put(term, MWAPIEnrollment.callAcadCareers(url, term));
        }
        
        final AbstractEnrollmentSubPage.HandleListAsync<AcadCareers> task = new AbstractEnrollmentSubPage.HandleListAsync<>(this.futureTermAcadcareers.get(term), null);
        task.executeOnExecutor(ThreadPool.getExecutor());
    }
    
    public void pullClassDetail(@NonNull final EnrollmentClass enrollment, @Nullable final IAsyncCallback<List<EnrollmentClass>> callback)
    {
        this.pullClassDetail(enrollment, null, callback);
    }
    
    public void pullClassDetail(@NonNull final EnrollmentClass enrollment, @Nullable final String masterKey, @Nullable final IAsyncCallback<List<EnrollmentClass>> callback)
    {
        final String url = this.configData.url;
        if (url == null)
        {
            if (callback != null)
            {
                callback.onComplete(null);
            }
        }
        else
        {
            // An explicit masterKey takes the place of the enrollment's own classNo as the header id.
            final String headerId = masterKey == null ? enrollment.classNo : masterKey;
            // This future is not cached, so each call issues a new class-detail request.
            final Future task = MWAPIEnrollment.callClassDetails(url, enrollment.institution, enrollment.termNo, headerId, enrollment.acadCareer);
            final AbstractEnrollmentSubPage.HandleListAsync<EnrollmentClass> handle = new AbstractEnrollmentSubPage.HandleListAsync<>(task, callback);
            handle.executeOnExecutor(ThreadPool.getExecutor());
        }
    }
    
    /**
     * Fetches, processes and notifies data for Enrollments
     * @param term
     *         Term to fetch enrollments for, filter cache
     * @param callback
     *         The delegate function, can be null if nothing todo after the operation
     */
    public void pullEnrollments(@NonNull final String term, @Nullable final IAsyncCallback<List<EnrollmentClass>> callback)
    {
        if (this.futureTermEnrollments == null)
        {
            this.futureTermEnrollments = new HashMap<>();
        }
        
        if (this.futureTermEnrollments.get(term) == null)
        {
            final String url = this.configData.url;
            if (url == null)
            {
                if (callback != null)
                {
                    callback.onComplete(null);
                }
                return;
            }
            this.futureTermEnrollments.put(term, MWAPIEnrollment.callEnrollments(url, term));
        }
        
        final AbstractEnrollmentSubPage.HandleListAsync<EnrollmentClass> task = new AbstractEnrollmentSubPage.HandleListAsync<>(this.futureTermEnrollments.get(term), callback);
        task.executeOnExecutor(ThreadPool.getExecutor());
    }
    
    /**
     * Not cached: every call requests the cart again for the given term.
     */
    public void pullShoppingCart(@NonNull final String term, @Nullable final IAsyncCallback<List<EnrollmentClass>> callback)
    {
        final String url = this.configData.url;
        if (url == null)
        {
            if (callback != null)
            {
                callback.onComplete(null);
            }
        }
        else
        {
            final Future task = MWAPIEnrollment.callShoppingCartList(url, term);
            final AbstractEnrollmentSubPage.HandleListAsync<EnrollmentClass> handle = new AbstractEnrollmentSubPage.HandleListAsync<>(task, callback);
            handle.executeOnExecutor(ThreadPool.getExecutor());
        }
    }
    
    /**
     * Requests terms only once. Later calls reuse the stored future and still report to the new
     * callback.
     */
    public void pullTerms(@Nullable final IAsyncCallback<List<Terms>> callback)
    {
        if (this.futureTerms == null)
        {
            final String url = this.configData.url;
            if (url == null)
            {
                if (callback != null)
                {
                    callback.onComplete(null);
                }
                return;
            }
            this.futureTerms = MWAPIEnrollment.callTerms(url, false);
        }
        final AbstractEnrollmentSubPage.HandleListAsync<Terms> task = new AbstractEnrollmentSubPage.HandleListAsync<>(this.futureTerms, callback);
        task.executeOnExecutor(ThreadPool.getExecutor());
    }
    
    /**
     * Only the static reference is cleared. Callers that still hold the old object keep its state,
     * while the next getInstance returns a fresh, unconfigured instance.
     */
    public void reset()
    {
        EnrollmentData.INSTANCE = null;
    }
    
    public void resetEnrollments()
    {
        if (this.selectedTerm == null)
        {
            return;
        }
        this.resetEnrollments(this.selectedTerm.TermNo);
    }
    
    public void resetEnrollments(@NonNull final String term)
    {
        if (this.futureTermEnrollments == null)
        {
            return;
        }
        // Once the future is removed, getEnrollments returns an empty list for this term until
        // pullEnrollments issues a fresh request.
        this.futureTermEnrollments.remove(term);
        this.isEnrollmentsUIRefreshRequired = true;
    }
    
    
}
