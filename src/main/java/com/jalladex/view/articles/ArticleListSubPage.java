/*
 * Base for paged article lists: it maps each ArticleResource to a list row (title, excerpt, cover
 * image and id) and opens a detail page when a row is clicked. Paging goes through loadItems,
 * which forwards skip, count and search words to requestArticles, the one abstract step subclasses
 * supply, and hands the result's resource straight to the load callback. The constructor is
 * package-private, so subclasses must live in this package.
 */
package com.jalladex.view.articles;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.ArticleResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.list.PagedListPage;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;

public abstract class ArticleListSubPage extends PagedListPage<ArticleResource> {
	
	ArticleListSubPage(@NonNull MainViewManager mainView) {
		super(mainView);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.RESOURCE_LISTING;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.resources;
	}
	
	@Override
	public void initComponents(final View rootView) {
		super.initComponents(rootView);
		
		setItemListener(new ItemClickListener<AbstractUIBParams>() {
			@Override
			public void onItemClick(@Nullable AbstractUIBParams aUIBParams, @NonNull ClickCallback asyncCallback) {
				// The clicked row's params carry the article; when none is associated, the click
				// is dropped and asyncCallback is not completed.
				ArticleResource curArticle = (ArticleResource) AbstractUIBParams.getAssociatedObject(aUIBParams);
				if (curArticle == null) return;
				
				// The same article id opens the detail page and is reported through
				// completeWithId.
				openPage(new ArticleDetailSubPage(mainView, curArticle.id));
				asyncCallback.completeWithId(curArticle.id);
			}
		});
	}
	
	@Override
	protected void loadItems(int skip, int count, @NonNull final String searchKeywords, @NonNull final ItemLoadCallback<ArticleResource> callback) {
		requestArticles(skip, count, searchKeywords, new ResultCallback2<SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<ArticleResource>>>() {
			@Override
			public void result(@NonNull SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<ArticleResource>> result) {
				// result.resource is passed through without any null check or status inspection,
				// so whatever the request produced reaches the paging callback as is.
				callback.onItemsLoaded(result.resource);
			}
		});
	}

	/**
	 * Subclasses pick the source for the page of articles; loadItems only reports items through
	 * this callback, so each call must invoke it once with its result for the list to receive that
	 * page.
	 */
	protected abstract void requestArticles(int skip, int count, @NonNull String searchKeywords, @NonNull ResultCallback2<SLMAPIWebServiceCaller.SLMAPIRequestResult<ResourcesListResource<ArticleResource>>> callback);
	
	@Override
	protected String getItemDescription(@NonNull ArticleResource article) {
		return article.content_excerpt;
	}

	@Override
	protected int getItemId(@NonNull ArticleResource article) {
		// The article id doubles as the row id, the same id the click handler passes to
		// completeWithId.
		return article.id;
	}

	@Override
	protected OLLLoadableImage getItemImage(@NonNull ArticleResource resourceItem) {
		return new OLLLoadableImage(resourceItem.cover_image_url);
	}

	@Override
	protected String getItemTitle(@NonNull ArticleResource article) {
		return article.title;
	}
}
