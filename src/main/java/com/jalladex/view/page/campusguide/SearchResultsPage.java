/*
 * Lists global search results as rows and opens the matching page when one is tapped. The
 * overridden hooks build each row from one Search: name, then a type label, then description, and
 * an icon that falls back to a bundled placeholder. loadItems runs the query through the account
 * controller and hands back its list. onItemSelected dispatches on obj_type. Some types open a
 * page straight from the result id. Others first fetch the full record and open the page only if
 * the fetch returns one, otherwise showing an API error.
 */
package com.jalladex.view.page.campusguide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.page.community.wall.comments.CampusWallCommentsPage;
import com.jalladex.view.page.community.wall.comments.ChannelPostCommentsPage;
import com.jalladex.view.page.community.wall.comments.ChannelPostHolder;
import com.jalladex.view.page.community.wall.comments.SocialGroupCommentsPage;
import com.jalladex.view.listpages.CampusServicePage;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.events.EventDetailPage;
import com.jalladex.view.joblisting.JobDetailsPage;
import com.jalladex.view.campuslinks.CampusLinkListPage;
import com.jalladex.view.campusmap.MapPage;
import com.jalladex.view.campusmap.PoiCategoryHelper;
import com.jalladex.view.articles.ArticleDetailSubPage;
import com.jalladex.view.list.SearchOverlaySubPage;
import com.jalladex.view.store.StoreHomePage;

import java.util.List;

public class SearchResultsPage extends SearchOverlaySubPage<Search> {
	
	protected SearchResultsPage(MainViewManager mainView) {
		super(mainView);
	}
	
	/**
	 * Picks a bundled placeholder drawable from obj_type, and for stores also from category.
	 * Constant-first equals lets a null obj_type through, and like a null result, campus_poi or
	 * any unknown type, it gets the generic placeholder. Example: a store with category 16 gets
	 * the athletics-club hint, and one with category 5 gets the plain store hint.
	 */
	private static int getPlaceholderIconResId(Search searchResult) {
		
		int defaultValue = R.drawable.ic_search_result_placeholder;
		
		if (searchResult == null) {
			return defaultValue;
		}
		
		if ("campus_service".equals(searchResult.obj_type)) {
			return R.drawable.ic_search_result_placeholder_hint_service;
			
		} else if ("event".equals(searchResult.obj_type)) {
			return R.drawable.ic_search_result_placeholder_hint_event;
			
		} else if ("job_listing".equals(searchResult.obj_type)) {
			return R.drawable.ic_search_result_placeholder_hint_job;
			
		} else if ("campus_link".equals(searchResult.obj_type)) {
			return R.drawable.ic_search_result_placeholder_hint_link;
			
		} else if ("store".equals(searchResult.obj_type)) {
			// Stores branch again on category: -1 takes the campus-club hint and 16 the
			// athletics-club hint. getSecondaryText splits its labels the same way.
			if (searchResult.category == -1) {
				return R.drawable.ic_search_result_placeholder_hint_campus_club;
			} else if (searchResult.category == 16) {
				return R.drawable.ic_search_result_placeholder_hint_athletics_club;
			} else {
				return R.drawable.ic_search_result_placeholder_hint_store;
			}
			
		} else if ("user".equals(searchResult.obj_type)) {
			return R.drawable.ic_search_result_placeholder_hint_user;
			
		} else if ("campus_thread".equals(searchResult.obj_type) ||
				   "campus_comment".equals(searchResult.obj_type) ||
				   "group_thread".equals(searchResult.obj_type) ||
				   "group_comment".equals(searchResult.obj_type) ||
				   "channel_top_level_post".equals(searchResult.obj_type) ||
				   "channel_sub_level_post".equals(searchResult.obj_type)) {
			
			return R.drawable.ic_search_result_placeholder_hint_post;
			
		} else if ("resource".equals(searchResult.obj_type)) {
			return R.drawable.ic_search_result_placeholder_hint_link;
			
		}
		
		return defaultValue;
	}
	
	/**
	 * Unlike the icon and label code, this calls equals on obj_type, so it expects obj_type to be
	 * set. A type with no branch does nothing on tap.
	 */
	@Override
	protected void onItemSelected(@NonNull final Search searchResult) {
		
		if (searchResult.obj_type.equals("campus_service")){
			openPage(new CampusServicePage(mainView, searchResult.id));
			
		} else if (searchResult.obj_type.equals("event")) {
			
			// The event is fetched only to confirm it exists. On success the detail page is still
			// built from the result id, not from the fetched Event.
			GetRequestCallBack<Event> callBack = new GetRequestCallBack<Event>() {
				@Override
				protected void requestResult(@Nullable Event event, int errorType, String errorMsg) {
					if (event == null) {
						controller.showApiError(errorType);
						return;
					}
					
					openPage(new EventDetailPage(mainView, searchResult.id));
				}
				
			};
			// The request is started with the callback and then waited on, so the page is opened
			// or the error shown from inside requestResult.
			controller.getAccountController().getEvent(searchResult.id, callBack);
			callBack.waitForRequestCompletion();
			
		} else if (searchResult.obj_type.equals("job_listing")) {
			
			GetRequestCallBack<JobListing> callBack = new GetRequestCallBack<JobListing>() {
				@Override
				protected void requestResult(@Nullable JobListing job, int errorType, String errorMsg) {
					if (job == null) {
						controller.showApiError(errorType);
						return;
					}
					
					// Unlike events, the job page receives the fetched JobListing object itself.
					openPage(new JobDetailsPage(mainView, job));
				}
				
			};
			controller.getAccountController().getJobListing(searchResult.id, callBack);
			callBack.waitForRequestCompletion();
			
		} else if (searchResult.obj_type.equals("campus_link")) {
			
			GetRequestCallBack<CampusLink> callBack = new GetRequestCallBack<CampusLink>() {
				@Override
				protected void requestResult(@Nullable CampusLink link, int errorType, String errorMsg) {
					if (link == null) {
						controller.showApiError(errorType);
						return;
					}
					
					// A found link is handed to CampusLinkListPage.openLink instead of a page
					// pushed through openPage.
					CampusLinkListPage.openLink(mainView, link);
				}
				
			};
			controller.getAccountController().getCampusLink(searchResult.id, callBack);
			callBack.waitForRequestCompletion();
			
		} else if (searchResult.obj_type.equals("store")) {
			// Stores and points of interest go through mainView.showPage with no fetch. The map
			// page gets a category from PoiCategoryHelper built from the POI id.
			mainView.showPage(new StoreHomePage(mainView, searchResult.id));
			
		} else if (searchResult.obj_type.equals("campus_poi")) {
			mainView.showPage(new MapPage(mainView, new PoiCategoryHelper().forPoiId(searchResult.id)));
			
		} else if (searchResult.obj_type.equals("user")) {
			CommunityPermissions.openUserProfile(mainView, searchResult.id);
			
		} else if (searchResult.obj_type.equals("campus_thread")) {
			
			GetRequestCallBack<CampusWallThread> callBack = new GetRequestCallBack<CampusWallThread>() {
				@Override
				protected void requestResult(@Nullable CampusWallThread thread, int errorType, String errorMsg) {
					if (thread == null) {
						controller.showApiError(errorType);
						return;
					}
					
					openPage(new CampusWallCommentsPage(mainView, thread.id));
				}
			};
			controller.getAccountController().getCampusWallThread(searchResult.id, callBack);
			callBack.waitForRequestCompletion();
			
		} else if (searchResult.obj_type.equals("campus_comment")) {
			
			// A comment result carries only the comment's id. The comment is fetched to learn its
			// parent thread, so the thread page can open with that comment passed as the second
			// argument.
			GetRequestCallBack<CampusWallComment> callBack = new GetRequestCallBack<CampusWallComment>() {
				@Override
				protected void requestResult(@Nullable CampusWallComment comment, int errorType, String errorMsg) {
					if (comment == null) {
						controller.showApiError(errorType);
						return;
					}
					
					int thread_id = comment.campus_thread_id;
					int comment_id = comment.id;
					// Example: comment 88 on wall thread 12 opens CampusWallCommentsPage(mainView,
					// 12, 88).
					openPage(new CampusWallCommentsPage(mainView, thread_id, Integer.valueOf(comment_id)));
				}
			};
			controller.getAccountController().getCampusWallComment(searchResult.id, callBack);
			callBack.waitForRequestCompletion();
			
		} else if (searchResult.obj_type.equals("group_thread")) {
			
			GetRequestCallBack<SocialGroupThread> callBack = new GetRequestCallBack<SocialGroupThread>() {
				@Override
				protected void requestResult(@Nullable SocialGroupThread thread, int errorType, String errorMsg) {
					if (thread == null) {
						controller.showApiError(errorType);
						return;
					}
					
					openPage(new SocialGroupCommentsPage(mainView, thread.id));
				}
			};
			controller.getAccountController().getSocialGroupThread(searchResult.id, callBack);
			callBack.waitForRequestCompletion();
			
		} else if (searchResult.obj_type.equals("group_comment")) {
			
			// Group comments follow the same route as wall comments, using group_thread_id as the
			// thread.
			GetRequestCallBack<SocialGroupComment> callBack = new GetRequestCallBack<SocialGroupComment>() {
				@Override
				protected void requestResult(@Nullable SocialGroupComment comment, int errorType, String errorMsg) {
					if (comment == null) {
						controller.showApiError(errorType);
						return;
					}
					
					int thread_id = comment.group_thread_id;
					int comment_id = comment.id;
					openPage(new SocialGroupCommentsPage(mainView, thread_id, Integer.valueOf(comment_id)));
				}
			};
			controller.getAccountController().getSocialGroupThreadComment(searchResult.id, callBack);
			callBack.waitForRequestCompletion();
			
		} else if (searchResult.obj_type.equals("channel_top_level_post")) {
			openPage(new ChannelPostCommentsPage(mainView, ChannelPostHolder.forTopLevelPost(searchResult.id)));
			
		} else if (searchResult.obj_type.equals("channel_sub_level_post")) {
			int commentId = searchResult.id;
			openPage(new ChannelPostCommentsPage(mainView, ChannelPostHolder.forSubLevelPost(commentId, commentId)));
			
		} else if (searchResult.obj_type.equals("resource")) {
			openPage(new ArticleDetailSubPage(mainView, searchResult.id));
		}
		
	}
	
	@Override
	protected int getItemId(@NonNull Search searchResult) {
		return searchResult.id;
	}
	
	@Override
	protected String getItemIconUrl(@NonNull Search searchResult) {
		if (Utils.isStringNullOrEmpty(searchResult.img_url)) {
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(getPlaceholderIconResId(searchResult));
		} else {
			return searchResult.img_url;
		}
	}
	
	@Override
	protected String getTertiaryText(@NonNull Search searchResult) {
		return searchResult.description;
	}
	
	/**
	 * Maps obj_type to a string resource id, using -1 as "no label". Wall, group and channel
	 * threads share the wall-post label, and their comments share the wall-post-comment label. A
	 * POI with category 3 reads as a bus route, and any other POI as a location.
	 */
	@Override
	protected String getSecondaryText(@NonNull Search searchResult) {
		
		int stringId;
		
		if (searchResult.obj_type.equals("campus_service")) {
			stringId = R.string.search_result_type_campus_service;
			
		} else if (searchResult.obj_type.equals("event")) {
			stringId = R.string.search_result_type_event;
			
		} else if (searchResult.obj_type.equals("job_listing")) {
			stringId = R.string.search_result_type_job_opportunity;
			
		} else if (searchResult.obj_type.equals("campus_link")) {
			stringId = R.string.search_result_type_link;
			
		} else if (searchResult.obj_type.equals("store")) {
			if (searchResult.category == -1) {
				stringId = R.string.search_result_type_campus_club;
			} else if (searchResult.category == 16) {
				stringId = R.string.search_result_type_athletics_club;
			} else {
				stringId = R.string.search_result_type_store;
			}
			
		} else if (searchResult.obj_type.equals("campus_poi")) {
			if (searchResult.category == 3) {
				stringId = R.string.search_result_type_bus_route;
			} else {
				stringId = R.string.search_result_type_location;
			}
			
		} else if (searchResult.obj_type.equals("user")) {
			stringId = R.string.search_result_type_profile;
			
		} else if (searchResult.obj_type.equals("campus_thread")) {
			stringId = R.string.search_result_type_wall_post;
			
		} else if (searchResult.obj_type.equals("campus_comment")) {
			stringId = R.string.search_result_type_wall_post_comment;
			
		} else if (searchResult.obj_type.equals("group_thread")) {
			stringId = R.string.search_result_type_wall_post;
			
		} else if (searchResult.obj_type.equals("group_comment")) {
			stringId = R.string.search_result_type_wall_post_comment;
			
		} else if (searchResult.obj_type.equals("channel_top_level_post")) {
			stringId = R.string.search_result_type_wall_post;
			
		} else if (searchResult.obj_type.equals("channel_sub_level_post")) {
			stringId = R.string.search_result_type_wall_post_comment;
			
		} else if (searchResult.obj_type.equals("resource")) {
			stringId = R.string.search_result_type_resource;
			
		} else {
			stringId = -1;
		}
		
		// An unknown type yields an empty string rather than a resource lookup with an invalid id.
		if (stringId == -1) {
			return "";
		}
		
		return controller.getActivity().getString(stringId);
	}
	
	@Override
	protected String getPrimaryText(@NonNull Search searchResult) {
		return searchResult.name;
	}
	
	@Override
	protected boolean matchesFilter(int filter, Search searchResult) {
		if (searchResult == null) {
			return false;
		}
		
		return !"user".equals(searchResult.obj_type) || searchResult.id != filter;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.GLOBAL_SEARCH;
	}
	
	@Nullable
	@Override
	protected String getNoResultsText() {
		return controller.getActivity().getString(R.string.no_search_results);
	}
	
	@NonNull
	@Override
	protected String getHintText() {
		return controller.getActivity().getString(R.string.search);
	}
	
	@Override
	protected void loadItems(String query, final ResultCallback<List<Search>> callback) {
		controller.getAccountController().searchResources(query, new GetRequestCallBack<ResourcesListResource<Search>>() {
			
			@Override
			protected void requestResult(ResourcesListResource<Search> results) {
				if (results == null) {
					callback.result(null);
				} else {
					callback.result(results.resourcesList);
				}
			}
			
		});
	}
	
}
