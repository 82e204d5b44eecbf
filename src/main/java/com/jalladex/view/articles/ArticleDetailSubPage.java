/*
 * Shows one article's rich-text content on its own sub-page, keyed by the article id given at
 * construction. When the view is added it refreshes, and refreshUIImpl shows the wait view and a
 * loading title, then asks the account controller for the article. If no article comes back, the
 * page closes with the HTTP code; otherwise rendering is posted to the UI thread, followed by the
 * completion callback.
 */
package com.jalladex.view.articles;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.ArticleResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.richtext.RERichTextView;

public class ArticleDetailSubPage extends SubPage {

	/**
	 * Fixed for the page's life; it keys the fetch, the link-click and page-view analytics extras,
	 * and the unique page id.
	 */
	private final int articleId;
	
	private RERichTextView richTextView;
	
	public ArticleDetailSubPage(@NonNull MainViewManager mainView, int articleId) {
		super(mainView);
		
		this.articleId = articleId;
	}
	
	/**
	 * Must run on the UI thread; it restores the details title and hides the wait view only after
	 * the content is set, undoing what refreshUIImpl showed.
	 */
	@UiThread
	private void showArticle(@NonNull final ArticleResource article) {
		
		richTextView.setLinkClickAnalyticsExtraInt(articleId);
		richTextView.setContent(article.content);
		setTitleComponentText(R.string.resource_details);
		setWaitViewVisible(false);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.RESOURCE_DETAILS;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_article_resource;
	}
	
	@Override
	@Nullable
	protected Integer getLogEventPageViewedExtraId() {
		return articleId;
	}

	@Override
	public String getPageUniqueID() {
		// Appending the id keeps detail pages apart, e.g. article 42's page id differs from
		// article 43's instead of both sharing the base id.
		return super.getPageUniqueID() + articleId;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.resource_details;
	}
	
	@Override
	protected void initComponents(View view) {
		richTextView = view.findViewById(R.id.subpage_article_resource_rich_text_view);
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable onComplete) {
		
		setWaitViewVisible(true);
		setTitleComponentText(R.string.loading);
		
		controller.getAccountController().getArticleResource(articleId, new GetRequestCallBack<ArticleResource>() {
			@Override
			protected void requestResult(@NonNull SLMAPIWebServiceCaller.SLMAPIRequestResult<ArticleResource> result) {
				final ArticleResource article = result.resource;
				// A null resource counts as failure; the page closes with the response code and
				// returns before onComplete or showArticle is reached.
				if (article == null) {closeSubPageWithHttpErrorCode(result.getHttpResponseCode()); return;}
				
				// showArticle is marked @UiThread, so rendering is posted to the main activity's
				// UI thread, and onComplete runs only after the content is shown.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showArticle(article);
						onComplete.run();
					}
				});
			}
		});
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Each time the view is added a fresh request is made, so the article is never rendered
		// from a cached copy held by this page.
		refreshUI();
	}
}
