package com.dravizo.view.page.wall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractSubPage;

/**
 * A sub page showing a feed of posts or comments, possibly opened for a notified post
 */
public abstract class AbstractFeedSubPage extends AbstractSubPage implements IFeedPage {

	//the post the page was opened for by a notification, null if none
	@Nullable
	protected final Integer notifiedPostId;

	protected AbstractFeedSubPage(@NonNull MainView mainView, @Nullable PageFactory.AbstractPageParams pageParams, @Nullable Integer notifiedPostId) {
		super(mainView, pageParams);
		this.notifiedPostId = notifiedPostId;
	}

	@Override
	@Nullable
	public Integer getNotifiedPostId() {
		return this.notifiedPostId;
	}

	/**
	 * @return the icon of a post category: its icon url, the generic icon when it has none, the
	 * "all" icon for no category
	 */
	@NonNull
	public static AndroidImageLoaderUtils.OLLLoadableImage getSocialPostCategoryIcon(@Nullable SocialPostCategory category) {
		if (category == null) {
			return new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_all);
		}
		if (Utils.isStringNullOrEmpty(category.icon_url)) {
			return new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_generalcategory);
		}
		return new AndroidImageLoaderUtils.OLLLoadableImage(category.icon_url);
	}
}
