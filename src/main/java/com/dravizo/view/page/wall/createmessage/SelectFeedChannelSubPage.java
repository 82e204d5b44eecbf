/*
 * Lists the school's feed categories that allow posting, so the user can pick one for a new post,
 * and opens the post composer for the chosen category. Each category is matched by id to a
 * WallCategoryCTA entry. That entry supplies the row's selection text and a writing hint. Null
 * entries in the list content act as separator rows. The adapter draws them as thin lines and
 * clicks on them are ignored. When the composer reports a successful send, this selection page
 * closes as well.
 */
package com.dravizo.view.page.wall.createmessage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.AbstractSimpleListAndCloseSubPage;
import com.dravizo.view.page.wall.AbstractFeedSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class SelectFeedChannelSubPage extends AbstractSimpleListAndCloseSubPage<SocialPostCategory> {

	/**
	 * Will be null by default
	 */
	@Nullable
	private static Integer getSocialPostCategoryTextStringResId (@NonNull SocialPostCategory socialPostCategory) {
		// Goes through getSocialPostCategoryCTA, so the result is null both for categories whose
		// matching entry has no selection text and for ids that match no entry (these fall back to
		// DEFAULT_CTA, whose text is null).
		return getSocialPostCategoryCTA (socialPostCategory).selectionStringResId;
	}
	
	@NonNull
	static WallCategoryCTA getSocialPostCategoryCTA (@Nullable SocialPostCategory c) {
		// Null input gets the default entry, which lets updateListAdapter's separator loop call
		// this safely.
		if (c == null) {
			return WallCategoryCTA.DEFAULT_CTA;
		}
		
		// Linear scan in declaration order; the first entry whose channelId equals the category id
		// wins. Example: id 4 gives BUY_AND_SELL; id 3 matches nothing and returns DEFAULT_CTA.
		for (WallCategoryCTA wcta : WallCategoryCTA.values()) {
			if (wcta.channelId == c.id) {
				return wcta;
			}
		}
		return WallCategoryCTA.DEFAULT_CTA;
	}
	
	/**
	 * Maps category ids to the selection title shown in this list and to the hint used while
	 * writing a post.
	 */
	public static enum WallCategoryCTA {
		
		DEFAULT_CTA	 	(-1	, null								, R.string.whats_on_your_mind_question), 
		STUDENT_FEED 	(1	, R.string.share_something			, R.string.whats_on_your_mind_question), 
		BUY_AND_SELL 	(4	, R.string.sell_something			, R.string.describe_the_item), 
		LOST_AND_FOUND 	(5	, null								, R.string.describe_the_item), 
		HOUSING 		(6	, null								, R.string.whats_on_your_mind_question), 
		NEWS 			(7	, null								, R.string.whats_new), 
		RIDE_SHARING 	(8	, null								, R.string.going_somewhere_question);
		
		final int channelId;
		/**
		 * Null means the row shows only the category name, with no description, and the row sorts
		 * below the separator.
		 */
		@Nullable
		final Integer selectionStringResId;
		/**
		 * The only public field, so code outside this package can read the writing hint.
		 */
		public final int postWritingHintStringResId;
		
		private WallCategoryCTA (int channelId, @Nullable Integer selectionStringResId, int postWritingHintStringResId) {
			this.channelId = channelId;
			this.selectionStringResId = selectionStringResId;
			this.postWritingHintStringResId = postWritingHintStringResId;
		}
		
	}

	/**
	 * Constructor
	 */
	public SelectFeedChannelSubPage (@NonNull MainView _mainView) {
		super (_mainView);
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.WRITE_POST_CATEGORY_SELECTION;
	}

	@Override
	protected boolean hasListDivider () {
		return false;
	}
	
	@Override
	protected int getTitleStringResId () {
		return R.string.new_post;
	}
	
	@Override
	protected void initComponents (View rootView) {
		
		// The superclass builds the list components first, so the adapter exists before content is
		// set.
		super.initComponents (rootView);
		
		//register model listener
		this.addModelListener (new OLLModelAdapter () {
			@Override
			public void campusFeedPostCategoriesChanged () {
				updateListAdapter ();
			}
		});
		
		// Fills the list right away with whatever categories the model already holds.
		this.updateListAdapter ();
		
	}
	
	
	private void updateListAdapter () {
		//TODO show loading
		List<SocialPostCategory> categories = this.controller.getModel ().getSchoolInfo ().getCampusFeedPostCategories ();
		List<SocialPostCategory> postableCategories = new ArrayList<SocialPostCategory> (categories.size ());
		for (SocialPostCategory s : categories) {
			// Categories that are not postable are dropped.
			if (s.is_postable) {
				postableCategories.add (s);
			}
		}
		
		//Insert a separator before the first category without a selection text
		for (int i = 0; i < postableCategories.size (); i++) {
			if (getSocialPostCategoryTextStringResId (postableCategories.get (i)) == null) {//no selection text
				postableCategories.add (i, null);//add separator
				break;
			}
		}
		this.setListAdapterContent (postableCategories);
	}
	
	
	@Override
	@NonNull
	protected OLLArrayAdapter<SocialPostCategory> createMainListViewAdapter () {
		return new OLLArrayAdapter<SocialPostCategory> (this.controller.getMainActivity (), android.R.layout.simple_list_item_1) {
			@Override
			public int getItemViewType (int position) {
				// Type 0 is the separator and type 1 is a category row, so the ListView recycles
				// each kind only into its own kind.
				if (this.getItem (position) == null) {
					return 0;
				}
				return 1;
			}
			
			@Override
			public int getViewTypeCount () {
				return 2;
			}
			
			@Override
			@NonNull
			public View ollGetView (int position, View convertView, ViewGroup parent) {
				SocialPostCategory category = this.getItem (position);
				
				if (category == null) {//Separator view
					// A recycled separator is returned unchanged, since it has no per-row data.
					if (convertView == null) {
						return SelectFeedChannelSubPage.this.controller.getMainActivity ().getLayoutInflater ().inflate(R.layout.component_simple_line_separator_full_1_dp_embedded, null);
					}
					return convertView;
				}
				
				AndroidImageLoaderUtils.OLLLoadableImage categorySelectedIcon = AbstractFeedSubPage.getSocialPostCategoryIcon (category);
				SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder ()
						.setLayout (SimpleListElementDisplay.RowLayout.BIG_ROW)
						.setIconSizeDip (24)
						.setIconBackgroundOutline (false)
						.setIcon (categorySelectedIcon);
				
				// First value is the title; second is the description, which may be null.
				Tuple2<String, String> tuple = getSocialPostCategoryTexts (category);
				builder.setTitle (tuple.get1 ());
				builder.setLongDescription (tuple.get2 ());
				
				SimpleListElementDisplay.SimpleListElementViewHolder viewHolder = OLLListElementDisplay.getViewHolderForListAdapter (SelectFeedChannelSubPage.this.controller, convertView, parent, builder);
				
				//set categories titles to 2 lines
				viewHolder.titleTextView.setSingleLine (false);
				viewHolder.titleTextView.setMaxLines (2);
				viewHolder.titleTextView.setEllipsize (TextUtils.TruncateAt.END);
				
				//Changes fonts
				viewHolder.titleTextView.setTypeface (Fonts.getRegularTF (SelectFeedChannelSubPage.this.controller.getMainActivity ()));
				viewHolder.longDescriptionTextView.setTypeface (Fonts.getRegularTF (SelectFeedChannelSubPage.this.controller.getMainActivity ()));
				viewHolder.longDescriptionTextView.setTextColor (AndroidUtils.getColor (SelectFeedChannelSubPage.this.controller.getMainActivity (), R.color.gray));
				
				viewHolder.imageHintTextView.setTextColor (AndroidUtils.getColor (SelectFeedChannelSubPage.this.controller.getMainActivity (), R.color.gray));
				
				return viewHolder.rootView;
			}
		};
	}
	
	/**
	 * With selection text, the title is the entry's string and the description is in_channel_x
	 * formatted with the category name. Example: BUY_AND_SELL gives sell_something plus that
	 * channel line. Without selection text, the name is the title and the description is null.
	 */
	private Tuple2<String, String> getSocialPostCategoryTexts (@NonNull SocialPostCategory socialPostCategory) {
		Integer stringResId = getSocialPostCategoryTextStringResId (socialPostCategory);
		if (stringResId == null) {
			return new Tuple2<String, String> (socialPostCategory.name, null);
		}
		return new Tuple2<String, String> (this.controller.getMainActivity ().getString (stringResId.intValue ()), this.controller.getMainActivity ().getString (R.string.in_channel_x, socialPostCategory.name));
	}
	

	@Override
	protected void handleListItemClicked (@Nullable SocialPostCategory item) {
		// Null items are the separator rows.
		if (item == null) {
			return;
		}
		
		// The composer gets the chosen category. On a successful send it also closes this
		// selection page, so the user does not come back to it.
		this.mainView.openPage (new CreateCWTSubPage (this.mainView, item) {
			@Override
			protected void sendingSuccessfull () {
				SelectFeedChannelSubPage.this.closeSubPage ();
			}
		});
	}
	
	
}
