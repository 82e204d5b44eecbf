/*
 * Fills in the type-specific parts of the shared search page for global Search results: the hint
 * text, the web query, each result's labels and image, a filter, and what a tap opens.
 * performSearch asks the webservice sub-controller for matches and hands the list, or null, to the
 * caller's callback. A result's obj_type string drives three separate dispatches, for the short
 * label, the placeholder image and the page opened on tap, so a new type needs a case in each. On
 * tap, some types open their page straight from the result id, while the others first fetch the
 * full resource and open a page only when that fetch returns non-null.
 */
package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.campusdirectory.CampusServiceSubPage;
import com.dravizo.view.page.campuslinks.CampusLinksSubPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.joblisting.JobListingDetailsSubPage;
import com.dravizo.view.page.locations.LocationsHomeSubPage;
import com.dravizo.view.page.search.AbstractSearchSubPage;
import com.dravizo.view.page.store.StoreHomeSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.page.wall.comments.FeedCommentsSubPage;
import com.dravizo.view.page.wall.comments.SocialGroupThreadCommentsSubPage;

import java.util.List;

public class GlobalSearchSubPage extends AbstractSearchSubPage<Search> {

    public GlobalSearchSubPage(MainView mainView) {
        super(mainView);
    }

    @Override
    @Nullable
    protected String getNoResultsPlaceHolderText() {
        return controller.getMainActivity().getString(R.string.no_search_results);
    }

    @Override
    protected int getSearchResultId(@NonNull Search searchResult) {
        return searchResult.id;
    }

    @Override
    @NonNull
    protected String getSearchHintText() {
        // Before school info is loaded there is no short name to insert, so an empty hint is
        // returned instead of formatting with a null name.
        final School school = controller.getModel().getSchoolInfo().getSchool();
        if(school == null){
            return "";
        }
        return controller.getMainActivity().getString(R.string.search_in_x, school.short_name);
    }

    @Override
    protected void performSearch(String searchString, final Callback<List<Search>> callback) {
        controller.getWebserviceAPISubController().getSearch(searchString, new GetRequestCallBack<ResourcesListResource<Search>>(){
            @Override
            protected void requestResult(ResourcesListResource<Search> result) {
                // A null response is passed on as null rather than turned into an empty list,
                // leaving the shared search page to decide how to treat a failed request.
                if(result == null){
                    callback.result(null);
                }else{
                    callback.result(result.resourcesList);
                }
            }
        });
    }

    @Override
    protected String getSearchResultTitle(@NonNull Search searchResult) {
        return searchResult.name;
    }

    @Override
    protected String getSearchResultShortDescription(@NonNull Search searchResult) {
        // -1 is a sentinel for no matching type; it survives every branch only for an unknown
        // obj_type, which then gets an empty label.
        int resourceId = -1;

        if(searchResult.obj_type.equals("campus_service")){
            resourceId = R.string.search_result_type_campus_service;
        }
        else if(searchResult.obj_type.equals("event")){
            resourceId = R.string.search_result_type_event;
        }
        else if(searchResult.obj_type.equals("job_listing")){
            resourceId = R.string.search_result_type_job_opportunity;
        }
        else if(searchResult.obj_type.equals("campus_link")){
            resourceId = R.string.search_result_type_link;
        }
        else if(searchResult.obj_type.equals("store")){
            // For stores the numeric category picks the label: -1 gives campus club, 16 gives
            // athletics club, any other value gives store. For example, a store result with
            // category 16 is labelled as an athletics club.
            if(searchResult.category == -1){
                resourceId = R.string.search_result_type_campus_club;
            }else if(searchResult.category == 16){
                resourceId = R.string.search_result_type_athletics_club;
            }else{
                resourceId = R.string.search_result_type_store;
            }
        }
        else if(searchResult.obj_type.equals("campus_poi")){
            // Category 3 labels a point of interest as a bus route; every other category falls
            // back to the location label.
            if(searchResult.category == 3){
                resourceId = R.string.search_result_type_bus_route;
            }
            else{
                resourceId = R.string.search_result_type_location;
            }
        }
        else if(searchResult.obj_type.equals("user")){
            resourceId = R.string.search_result_type_profile;
        }
        else if(searchResult.obj_type.equals("campus_thread")){
            resourceId = R.string.search_result_type_wall_post;
        }
        else if(searchResult.obj_type.equals("campus_comment")){
            resourceId = R.string.search_result_type_wall_post_comment;
        }
        else if(searchResult.obj_type.equals("group_thread")){
            resourceId = R.string.search_result_type_wall_post;
        }
        else if(searchResult.obj_type.equals("group_comment")){
            resourceId = R.string.search_result_type_wall_post_comment;
        }


        if(resourceId == -1){
            return "";
        }

        return controller.getMainActivity().getString(resourceId);
    }

    @Override
    protected String getSearchResultLongDescription(@NonNull Search searchResult) {
        return searchResult.description;
    }

    @Override
    protected String getSearchResultImgUrl(@NonNull Search searchResult) {
        // A server image URL is used when it is not blank after trimming; otherwise a URL for a
        // local drawable is built, so the image loader is given a URL in both cases.
        if(!Utils.isTrimmedStringNullOrEmpty(searchResult.img_url)){
            return searchResult.img_url;
        }

        return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(getSearchResultPlaceHolderImageResId(searchResult));
    }

    /**
     * Mirrors the label dispatch with drawables, using constant-first equals, so a null result or
     * a null or unknown obj_type gets the generic placeholder. campus_poi has no case here, so
     * both locations and bus routes get the generic image; a store with category -1 gets the
     * campus club image.
     */
    private static int getSearchResultPlaceHolderImageResId(Search searchResult){
        if(searchResult == null){
            return R.drawable.ic_search_result_placeholder;
        }

        if("campus_service".equals(searchResult.obj_type)){
            return R.drawable.ic_search_result_placeholder_hint_service;
        }

        if("event".equals(searchResult.obj_type)){
            return R.drawable.ic_search_result_placeholder_hint_event;
        }

        if("job_listing".equals(searchResult.obj_type)){
            return R.drawable.ic_search_result_placeholder_hint_job;
        }

        if("campus_link".equals(searchResult.obj_type)){
            return R.drawable.ic_search_result_placeholder_hint_link;
        }

        if("store".equals(searchResult.obj_type)){
            if(searchResult.category == -1){
                return R.drawable.ic_search_result_placeholder_hint_campus_club;
            }
            if(searchResult.category == 16){
                return R.drawable.ic_search_result_placeholder_hint_athletics_club;
            }

            return R.drawable.ic_search_result_placeholder_hint_store;
        }

        if("user".equals(searchResult.obj_type)){
            return R.drawable.ic_search_result_placeholder_hint_user;
        }

        if("campus_thread".equals(searchResult.obj_type)
                || "campus_comment".equals(searchResult.obj_type)
                || "group_thread".equals(searchResult.obj_type)
                || "group_comment".equals(searchResult.obj_type)){
            return R.drawable.ic_search_result_placeholder_hint_post;
        }

        return R.drawable.ic_search_result_placeholder;
    }

    @Override
    protected boolean passesFilter(int userID, Search searchResult) {
        if(searchResult == null){
            return false;
        }

        if("user".equals(searchResult.obj_type)){
            return searchResult.id != userID;
        }

        return true;
    }

    @Override
    protected void actionClickOnSearchResult(@NonNull final Search searchResult) {
        if(searchResult.obj_type.equals("campus_service")){
            openPage(new CampusServiceSubPage(mainView, searchResult.id));
        }
        else if(searchResult.obj_type.equals("event")){
            // The event is fetched only as an existence check: on null no page opens, and on
            // success the details page is built from the search result id, not from the fetched
            // event.
            GetRequestCallBack<Event> req = new GetRequestCallBack<Event>(){

                @Override
                protected void requestResult(Event event) {
                    if(event == null){
                        return;
                    }
                    openPage(new EventDetailsSubPage(mainView, searchResult.id));
                }
            };
            controller.getWebserviceAPISubController().getEvent(searchResult.id, req);
            req.waitForRequestCompletion();
        }
        else if(searchResult.obj_type.equals("job_listing")){
            GetRequestCallBack<JobListing> req = new GetRequestCallBack<JobListing>(){

                @Override
                protected void requestResult(JobListing jobListing) {
                    if(jobListing == null){
                        return;
                    }
                    // Unlike the event branch, the job listing page is given the fetched object
                    // itself.
                    openPage(new JobListingDetailsSubPage(mainView, jobListing));
                }
            };
            controller.getWebserviceAPISubController().getCampusJobListing(searchResult.id, req);
            req.waitForRequestCompletion();
        }
        else if(searchResult.obj_type.equals("campus_link")){
            GetRequestCallBack<CampusLink> req = new GetRequestCallBack<CampusLink>(){

                @Override
                protected void requestResult(CampusLink link) {
                    if(link == null){
                        return;
                    }
                    // A campus link is opened through the links page's static helper instead of a
                    // new sub-page.
                    CampusLinksSubPage.openCampusLink(mainView, link);
                }
            };
            controller.getWebserviceAPISubController().getCampusLink(searchResult.id, req);
            req.waitForRequestCompletion();
        }
        else if(searchResult.obj_type.equals("store")){
            // Stores, locations and user profiles open directly from the result id with no fetch
            // first.
            mainView.openPage(new StoreHomeSubPage(mainView, searchResult.id));
        }
        else if(searchResult.obj_type.equals("campus_poi")){
            mainView.openPage(new LocationsHomeSubPage(mainView, Integer.valueOf(searchResult.id)));
        }
        else if(searchResult.obj_type.equals("user")){
            OtherUserSubPage.openOtherUserSubPage(mainView, searchResult.id);
        }
        else if(searchResult.obj_type.equals("campus_thread")){
            GetRequestCallBack<CampusWallThread> req = new GetRequestCallBack<CampusWallThread>(){

                @Override
                protected void requestResult(CampusWallThread thread) {
                    if(thread == null){
                        return;
                    }
                    // The comments page is opened with the fetched thread's id.
                    openPage(new FeedCommentsSubPage(mainView, thread.id));
                }
            };
            controller.getWebserviceAPISubController().getCampusWallThread(searchResult.id, req);
            req.waitForRequestCompletion();
        }
        else if(searchResult.obj_type.equals("campus_comment")){
            GetRequestCallBack<CampusWallComment> req = new GetRequestCallBack<CampusWallComment>(){

                @Override
                protected void requestResult(CampusWallComment comment) {
                    if(comment == null){
                        return;
                    }
                    // A comment opens its parent thread, with the comment's own id passed as the
                    // one to highlight. For example, comment 42 in thread 7 opens thread 7 with
                    // comment 42 highlighted.
                    int threadID = comment.campus_thread_id;
                    int highlightCommentID = comment.id;
                    openPage(new FeedCommentsSubPage(mainView, threadID, Integer.valueOf(highlightCommentID)));
                }
            };
            controller.getWebserviceAPISubController().getCampusWallComment(searchResult.id, req);
            req.waitForRequestCompletion();
        }
        else if(searchResult.obj_type.equals("group_thread")){
            GetRequestCallBack<SocialGroupThread> req = new GetRequestCallBack<SocialGroupThread>(){

                @Override
                protected void requestResult(SocialGroupThread thread) {
                    if(thread == null){
                        return;
                    }
                    openPage(new SocialGroupThreadCommentsSubPage(mainView, thread.id));
                }
            };
            controller.getWebserviceAPISubController().getSocialGroupThread(searchResult.id, req);
            req.waitForRequestCompletion();
        }
        else if(searchResult.obj_type.equals("group_comment")){
            GetRequestCallBack<SocialGroupComment> req = new GetRequestCallBack<SocialGroupComment>(){

                @Override
                protected void requestResult(SocialGroupComment comment) {
                    if(comment == null){
                        return;
                    }
                    // Same as the campus comment case, but the parent comes from group_thread_id
                    // and opens the social group thread page.
                    int threadID = comment.group_thread_id;
                    int highlightCommentID = comment.id;
                    openPage(new SocialGroupThreadCommentsSubPage(mainView, threadID, Integer.valueOf(highlightCommentID)));
                }
            };
            controller.getWebserviceAPISubController().getSocialGroupThreadComment(searchResult.id, req);
            req.waitForRequestCompletion();
        }
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.GLOBAL_SEARCH;
    }
}
