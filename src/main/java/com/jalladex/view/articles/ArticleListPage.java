/*
 * Lists a store's articles. It turns the list's position range into a paged request for that store
 * and hands the web service's result to the callback unchanged.
 */
package com.jalladex.view.articles;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.ArticleResource;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewManager;

/**
 * The articles (resources) of a store.
 */
public class ArticleListPage extends ArticleListSubPage {
	
	private final int storeId;
	
	public ArticleListPage(@NonNull MainViewManager mainView, int storeId) {
		super(mainView);
		this.storeId = storeId;
	}
	
	/**
	 * The adapter asks for one-based positions; the web service for a page number and a page size.
	 */
	@Override
	protected void requestArticles(int start, int end, @NonNull String searchKeywords, @NonNull final ResultCallback2<SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<ArticleResource>>> callback) {
		// Positions are inclusive: 21..40 gives a page size of 20 and page (20 / 20) + 1 = 2. The
		// mapping is exact only when start - 1 is a multiple of the range size, and end must be at
		// least start, since a size of zero makes the division below throw.
		int perPage = end - start + 1;
		// An empty search string is sent as null rather than as an empty filter.
		controller.getAccountController().getArticleResourcesForStore(storeId, (start - 1) / perPage + 1, perPage, searchKeywords.isEmpty() ? null : searchKeywords,
				new GetRequestCallBack<ResourcesListResource<ArticleResource>>() {
					@Override protected void requestResult(@NonNull SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<ArticleResource>> result) {
						callback.result(result);
					}
				});
	}
}
