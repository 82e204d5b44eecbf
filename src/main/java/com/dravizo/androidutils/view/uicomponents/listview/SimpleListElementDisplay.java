/*
 * Builds and binds list views from static helpers: title headers with an icon button or a text
 * button, full-width separators, and generic rows with an icon, a hint and up to three texts. The
 * generic row path takes an SLEDParams.Builder, picks a RowLayout, inflates that layout only when
 * the recycled convertView is missing or holds another layout, and keeps a
 * SimpleListElementViewHolder in the view's tag so later calls can rebind it without looking up
 * its children again. The header path with a text button reuses a passed view the same way,
 * through a TitleHeaderViewHolder stored as its tag. Each binding step resets hidden or absent
 * parts, because a recycled view still carries whatever the previous row set.
 */
package com.dravizo.androidutils.view.uicomponents.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.uicomponents.AbstractViewHolder;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.utils.Utils;

/**
 * Utility class for generating SimpleListElements (Titles and rows with icon + texts)
 *
 */
public class SimpleListElementDisplay{


	/**
	 * @param context
	 * @param titleTextStringResId
	 * @param actionButtonIconResId
	 * @param onClickListener
	 * @return
	 */
	public static View createTitleHeaderViewWithIconButton(@NonNull Context context, @StringRes int titleTextStringResId, @DrawableRes int actionButtonIconResId, OLLAOnClickListener onClickListener){
		// Resolves the string resource here and hands the text to the String overload, so both
		// overloads build the same view.
		return createTitleHeaderViewWithIconButton(context, context.getString(titleTextStringResId), actionButtonIconResId, onClickListener);
	}
	/**
	 * @param context
	 * @param titleText
	 * @param actionButtonIconResId
	 * @param onClickListener
	 * @return create a View displaying a title text and an icon
	 */
	public static View createTitleHeaderViewWithIconButton(@NonNull Context context, String titleText, @DrawableRes int actionButtonIconResId, OLLAOnClickListener onClickListener){
		// we build the view
		View containerView = AndroidUtils.getLayoutInflaterFromContext(context).inflate(R.layout.component_drawer_header_title_display, null);
		// This holder is never stored as a tag, so each call inflates a new view; the result is
		// not meant to be recycled through this method.
		TitleHeaderWithIconButtonViewHolder holder = new TitleHeaderWithIconButtonViewHolder(containerView);

		//set the title text
		holder.titleTextView.setText(titleText);

		//set the action button icon
		AndroidImageLoaderUtils.loadImageIntoImageView(context, holder.actionButton.getIconImageView(), actionButtonIconResId);
		// The icon image and the click listener are set once at build time; changing them later
		// means calling through the returned view's children directly.
		holder.actionButton.setOnClickListener(onClickListener);

		//return our built view
		return containerView;
	}


	/**
	 *
	 * @param params
	 * @param userTitleHeaderView
	 * @return a view that looks like a title row, pass null to build a new view
	 */
	public static View createTitleHeaderViewWithTextButtonView(@NonNull TitleHeaderViewHolder.Params params, View userTitleHeaderView, ViewGroup parent){
		// The holder comes either from the new inflation or from the tag of the passed view.
		TitleHeaderViewHolder holder;
		if(userTitleHeaderView == null){
			// Inflating with the parent but without attaching gives the root its layout params
			// from the parent type while leaving adding the view to the list.
			userTitleHeaderView = AndroidUtils.getLayoutInflaterFromContext(params.context).inflate(R.layout.component_simple_list_title_display, parent, false);
			holder = new TitleHeaderViewHolder(userTitleHeaderView);

			// The background is set only on first inflation; a reused view keeps the one it got
			// then.
			holder.rootView.setBackgroundColor(AndroidUtils.getColor(params.context, R.color.very_light_gray));

			//associate the view with the holder
			userTitleHeaderView.setTag(holder);
		}
		else{
			// Precondition: a passed view must be one returned earlier by this method, or the tag
			// cast fails or gives null.
			holder = (TitleHeaderViewHolder)userTitleHeaderView.getTag();
		}


		//set the title text
		if(Utils.isStringNullOrEmpty(params.titleText) == false){
			// A non-empty titleText wins over titleTextResId; an empty string falls through to the
			// resource, and with neither the text is cleared so a reused header does not keep an
			// old title.
			holder.titleTextView.setText(params.titleText);
		}
		else if(params.titleTextResId != null){
			holder.titleTextView.setText(params.titleTextResId);
		}
		else{
			holder.titleTextView.setText("");
		}
		holder.titleTextView.setAllCaps(params.titleAllCaps);


		// Without an action the button is hidden; its old listener and text stay on it but cannot
		// be reached while it is GONE.
		if(params.actionButtonAction == null){
			holder.actionButton.setVisibility(View.GONE);
		}
		else{
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setOnClickListener(params.actionButtonAction);

			if(params.actionButtonTextResId == null){
				// With no text resource the text is cleared to an empty string, again so a reused
				// button does not show the text of an earlier header.
				holder.actionButton.setText("");
			}
			else{
				holder.actionButton.setText(params.actionButtonTextResId);
			}
			holder.actionButton.setAllCaps(params.actionButtonAllCaps);

		}

		//return converted view
		return userTitleHeaderView;
	}

	/**
	 *
	 * @param convertView
	 * @param parent
	 * @return a full item separator view
	 */
	public static View getSeparatorViewForListAdapter(Context context, View convertView, ViewGroup parent){
		// The separator carries no data, so null is passed as its content and the layout comes
		// from SeparatorViewHolder.getLayoutResId.
		return AbstractViewHolder.getViewHolderRootView(SeparatorViewHolder.class, context, parent, convertView, null);
	}


	public static final int ICON_SIZE_48 = 48;
	public static final int ICON_SIZE_40 = 40;
	public static final int ICON_SIZE_32 = 32;
	public static final int ICON_SIZE_24 = 24;



	/**
	 *
	 * @param context
	 * @param convertView
	 * @param parent
	 * @param rowParams
	 * @return a generic list row
	 */
	public static View getViewForListAdapter(@NonNull Context context, View convertView, ViewGroup parent, SLEDParams.Builder rowParams){


		//create the view and attach view holder if needed
		RowLayout rowLayout = (rowParams == null) ? RowLayout.VERY_BIG_ROW : rowParams.layout;
		// With null rowParams the convertView is reused whatever its layout; otherwise its tag
		// must be a SimpleListElementViewHolder from this method, and a layout mismatch (say a
		// recycled BIG_ROW asked for as MEDIUM_ROW) forces a new inflation.
		if(convertView == null || (rowParams != null && ((SimpleListElementViewHolder)convertView.getTag()).rowLayout != rowLayout)){
			// The layout is chosen when inflating; a recycled convertView of another layout is
			// replaced by a new row.
			convertView = AndroidUtils.getLayoutInflaterFromContext(context).inflate(rowLayout.layoutResId, parent, false);
			//associate the view with the holder
			SimpleListElementViewHolder newHolder = new SimpleListElementViewHolder(convertView);
			// The holder constructor does not know its layout, so it is recorded here for the
			// mismatch check on later calls.
			newHolder.rowLayout = rowLayout;
			convertView.setTag(newHolder);
		}

		if(rowParams == null){
			// A null builder gives an unbound row: either fresh layout content or whatever the
			// recycled view last showed, left for the caller to fill.
			return convertView;
		}

		SimpleListElementViewHolder holder = (SimpleListElementViewHolder)convertView.getTag();
		// Left text padding in dip depends on the icon: 16 without an icon, 4 beside one; the
		// right side is always 16.
		int padding = 16;

		//set the icon
		if(rowParams.icon == null){
			holder.imageContainer.setVisibility(View.GONE);
			// Clearing the drawable keeps a recycled row from holding the previous row's icon
			// while its container is hidden.
			holder.imageView.setImageDrawable(null);
			padding = 16;
		}
		else{
			// Builder defaults iconBackgroundOutline to true, so rows get the gray border unless
			// the caller turns it off.
			if(rowParams.iconBackgroundOutline){
				holder.imageViewBackground.setBackgroundResource(R.drawable.transparent_background_with_gray_border);
			}
			else{
				holder.imageViewBackground.setBackgroundColor(Color.TRANSPARENT);
			}
			padding = 4;
			holder.imageContainer.setVisibility(View.VISIBLE);
			// Without iconSizeDip the layout's own size is restored, as a recycled row may hold a
			// size set earlier; e.g. 40 dip becomes 80 px at density 2.
			if(rowParams.iconSizeDip != null){
				final ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
				if(layoutParams != null){
					// The dip value is converted with the context density and truncated to int; at
					// density 1.5 a size of 32 dip becomes 48 px, used for both width and height.
					final int sizeInPx = (int)AndroidUtils.dipToPixels(context, rowParams.iconSizeDip.intValue());
					layoutParams.width = sizeInPx;
					layoutParams.height = sizeInPx;
					holder.imageView.setLayoutParams(layoutParams);
				}
			}
			else{
				final ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
				// imageWidth and imageHeight were read from the layout when the holder was built,
				// so this undoes any size a previous row set.
				layoutParams.width = holder.imageWidth;
				layoutParams.height = holder.imageHeight;
				holder.imageView.setLayoutParams(layoutParams);
			}

			holder.imageView.setImage(rowParams.icon);
		}
		// Padding is converted from dip each call; at density 2 and with an icon this gives 8 px
		// left and 32 px right.
		holder.textContainer.setPadding((int)AndroidUtils.dipToPixels(context, padding), 0, (int)AndroidUtils.dipToPixels(context, 16), 0);


		//set the image hint (overlay image on icon)
		if(rowParams.hintIcon == null){
			holder.imageHintBackgroundView.setVisibility(View.GONE);
		}
		else{
			holder.imageHintBackgroundView.setVisibility(View.VISIBLE);
		}
		// The hint image is loaded even when hintIcon is null, after the view has been hidden.
		AndroidImageLoaderUtils.loadImageIntoImageView(context, holder.imageHintBackgroundView, rowParams.hintIcon);

		//set the text hint
		if(rowParams.hintText == null){
			holder.imageHintTextView.setVisibility(View.GONE);
		}
		else{
			holder.imageHintTextView.setVisibility(View.VISIBLE);
			holder.imageHintTextView.setText(rowParams.hintText);
		}


		//set the title text
		if(rowParams.title == null){
			// Each text view is hidden only for null; an empty string keeps it visible with no
			// text.
			holder.titleTextView.setVisibility(View.GONE);
		}
		else{
			holder.titleTextView.setVisibility(View.VISIBLE);
			holder.titleTextView.setText(rowParams.title);
		}


		//set the short description
		if(rowParams.shortDescription == null){
			holder.shortDescriptionTextView.setVisibility(View.GONE);
		}
		else{
			holder.shortDescriptionTextView.setVisibility(View.VISIBLE);
			holder.shortDescriptionTextView.setText(rowParams.shortDescription);
		}


		//set the long description
		if(rowParams.longDescription == null){
			holder.longDescriptionTextView.setVisibility(View.GONE);
		}
		else{
			holder.longDescriptionTextView.setVisibility(View.VISIBLE);
			holder.longDescriptionTextView.setText(rowParams.longDescription);
		}


		//return the view to be used by our list adapter
		return convertView;
	}

	/**
	 *
	 * @param activity
	 * @param convertView
	 * @param parent
	 * @return a generic SimpleListElementViewHolder
	 */
	public static SimpleListElementViewHolder getViewHolderForListAdapter(Activity activity, View convertView, ViewGroup parent){
		// Passes null params, so the returned holder belongs to an unbound row the caller fills
		// through its public fields.
		return getViewHolderForListAdapter(activity, convertView, parent, null);
	}
	/**
	 *
	 * @param activity
	 * @param convertView
	 * @param parent
	 * @param rowParams
	 * @return a generic SimpleListElementViewHolder
	 */
	public static SimpleListElementViewHolder getViewHolderForListAdapter(Activity activity, View convertView, ViewGroup parent, SLEDParams.Builder rowParams){
		// The view returned always carries a SimpleListElementViewHolder in its tag, set either
		// now or on an earlier call.
		View view = getViewForListAdapter(activity, convertView, parent, rowParams);
		//return the associated viewholder
		return (SimpleListElementViewHolder)view.getTag();
	}

	/**
	 * Represents the layout of the a simple list element
	 *
	 */
	public enum RowLayout{
		/**
		 * Each constant maps to one row layout resource; the constant, not the resource id, is
		 * what getViewForListAdapter compares to decide on reinflation.
		 */
		VERY_BIG_ROW(R.layout.component_simple_list_element_display_very_big_d),
		VERY_BIG_ROW_ROUND(R.layout.component_simple_list_element_display_very_big_round_d),

		BIG_ROW(R.layout.component_simple_list_element_display_big_d),
		BIG_ROW_ROUND(R.layout.component_simple_list_element_display_big_round_d),

		/**
		 * with the hint on the side
		 */
		BIG_ROW_SIDE_HINT(R.layout.component_simple_list_element_display_big_side_hint),
		BIG_ROW_ROUND_SIDE_HINT(R.layout.component_simple_list_element_display_big_round_side_hint),

		MEDIUM_ROW(R.layout.component_simple_list_element_display_medium_d),
		MEDIUM_ROW_SIDE_HINT(R.layout.component_simple_list_element_display_medium_side_hint),

		SMALL_ROW(R.layout.component_simple_list_element_display_small),
		;

		/**
		 * Resource id inflated by getViewForListAdapter when this layout is chosen.
		 */
		public final int layoutResId;
		private RowLayout(int layoutResId){
			this.layoutResId = layoutResId;
		}
	}

	/**
	 * viewholder class for all simple list elements
	 *
	 */
	public static final class SimpleListElementViewHolder{

		/**
		 * Children are looked up once per inflated row; every layout in RowLayout must provide all
		 * these ids, as the binding code calls methods on each of them.
		 */
		public final View rootView;
		public final View imageContainer;
		final View imageViewBackground;
		public final AbstractWebImageView imageView;
		final ViewWithFlatScaledBackground imageHintBackgroundView;
		public final TextView imageHintTextView;
		final View textContainer;
		public final TextView titleTextView;
		public final TextView shortDescriptionTextView;
		public final TextView longDescriptionTextView;
		/**
		 * Captured from the image view's layout params at construction, before any iconSizeDip
		 * change, so they hold the layout's own size.
		 */
		final int imageWidth;
		final int imageHeight;
		/**
		 * Left mutable and assigned after construction by getViewForListAdapter, which compares it
		 * with the requested layout.
		 */
		RowLayout rowLayout;

		public SimpleListElementViewHolder(View convertView){
			this.rootView = convertView;
			this.imageContainer = convertView.findViewById(R.id.component_simple_list_element_image_container);
			this.imageViewBackground = convertView.findViewById(R.id.component_simple_list_element_imageview_background);
			this.imageView = convertView.findViewById(R.id.component_simple_list_element_imageview);
			this.imageHintBackgroundView = convertView.findViewById(R.id.component_simple_list_element_image_hint_background_view);
			this.imageHintTextView = convertView.findViewById(R.id.component_simple_list_element_image_hint_textview);
			this.textContainer = convertView.findViewById(R.id.component_simple_list_element_text_container);
			this.titleTextView = convertView.findViewById(R.id.component_simple_list_element_title_textview);
			this.shortDescriptionTextView = convertView.findViewById(R.id.component_simple_list_element_short_description_textview);
			this.longDescriptionTextView = convertView.findViewById(R.id.component_simple_list_element_long_description_textview);
			this.imageWidth = this.imageView.getLayoutParams().width;
			this.imageHeight = this.imageView.getLayoutParams().height;
		}
	}

	/**
	 * viewholder class to represent a row of a title with a button next to it
	 *
	 */

	private static final class TitleHeaderWithIconButtonViewHolder{
		/**
		 * Only used inside createTitleHeaderViewWithIconButton while building the view.
		 */
		public final TextView titleTextView;
		public final OLLIconButton actionButton;

		TitleHeaderWithIconButtonViewHolder(View convertView){
			this.titleTextView = convertView.findViewById(R.id.component_simple_list_element_title_textview);
			this.actionButton = convertView.findViewById(R.id.component_simple_list_element_title_action_button);
		}
	}

	/**
	 * viewholder class to represent a row of a title with a button next to it
	 *
	 */
	public static final class TitleHeaderViewHolder{
		/**
		 * Kept as the header view's tag so createTitleHeaderViewWithTextButtonView can rebind a
		 * reused header.
		 */
		public final View rootView;
		public final TextView titleTextView;
		public final TextView actionButton;

		TitleHeaderViewHolder(View rootView){
			this.rootView = rootView;
			this.titleTextView = rootView.findViewById(R.id.component_simple_list_element_title_textview);
			this.actionButton = rootView.findViewById(R.id.component_simple_list_element_title_action_button);
		}

		/**
		 * Builder class
		 */
		public static final class Params{
			/**
			 * Context used to inflate the header, read its background color and resolve strings.
			 */
			@NonNull
			public final Context context;

			@Nullable
			String titleText;

			@Nullable
			@StringRes
			Integer titleTextResId;

			@Nullable
			OLLAOnClickListener actionButtonAction;

			@Nullable
			@StringRes
			Integer actionButtonTextResId;

			/**
			 * Both caps flags default to false and are applied on every bind, so a reused header
			 * follows the current Params.
			 */
			boolean titleAllCaps;
			boolean actionButtonAllCaps;

			public Params(@NonNull Context context){
				this.context = context;
			}

			public Params setActionButtonAction(@Nullable OLLAOnClickListener actionButtonAction){
				this.actionButtonAction = actionButtonAction;
				return this;
			}
			public Params setActionButtonAllCaps(boolean actionButtonAllCaps){
				this.actionButtonAllCaps = actionButtonAllCaps;
				return this;
			}
			/**
			 * Takes a plain int, so once set the text resource cannot be cleared back to null
			 * through this setter.
			 */
			public Params setActionButtonText(@StringRes int actionButtonTextResId){
				this.actionButtonTextResId = actionButtonTextResId;
				return this;
			}
			public Params setTitleAllCaps(boolean titleAllCaps){
				this.titleAllCaps = titleAllCaps;
				return this;
			}
			public Params setTitleText(@Nullable String titleText){
				this.titleText = titleText;
				return this;
			}
			/**
			 * Only read when titleText is null or empty.
			 */
			public Params setTitleTextResId(@Nullable Integer titleTextResId){
				this.titleTextResId = titleTextResId;
				return this;
			}
		}
	}


	/**
	 * Simple inner ViewHolder class to display separators
	 *
	 */
	public static final class SeparatorViewHolder extends AbstractViewHolder<Context, Void>{

		/**
		 * Data type is Void, so the holder has nothing to bind and setViewHolderContent does
		 * nothing.
		 */
		public SeparatorViewHolder(Context context, ViewGroup baseViewHolderParent){
			super(context, baseViewHolderParent);
		}

		@Override
		protected void setViewHolderContent(Void data){
			//Nothing to set
		}

		@Override
		protected int getLayoutResId(){
			return R.layout.component_simple_thick_line_separator_full;
		}

		@Override
		protected @NonNull View inflateView(Context context, ViewGroup baseViewHolderParent){
			// Inflates into the parent without attaching it, as the list adds the returned view
			// itself.
			return AndroidUtils.getLayoutInflaterFromContext(context).inflate(this.getLayoutResId(), baseViewHolderParent, false);
		}
	}

	/**
	 * params for how the row should be displayed
	 *
	 */
	public static final class SLEDParams{
		/**
		 * Immutable snapshot of a Builder; layout is never null when built through Builder.
		 */
		@NonNull
		public final RowLayout layout;

		@Nullable
		final Integer iconSize;
		final boolean iconBackgroundOutline;
		@Nullable
		public final AndroidImageLoaderUtils.OLLLoadableImage icon;
		@Nullable
		final AndroidImageLoaderUtils.OLLLoadableImage hintIcon;
		@Nullable
		final String hintText;
		@Nullable
		public final String title;
		@Nullable
		final String shortDescription;
		@Nullable
		final CharSequence longDescription;

		/**
		 * Private, so instances come only from Builder.build.
		 */
		private SLEDParams(@NonNull RowLayout layout, @Nullable Integer iconSize, boolean iconBackgroundOutline,
		                   @Nullable AndroidImageLoaderUtils.OLLLoadableImage icon, @Nullable AndroidImageLoaderUtils.OLLLoadableImage hintIcon, @Nullable String hintText,
		                   @Nullable String title, @Nullable String shortDescription, @Nullable CharSequence longDescription){

			this.layout = layout;
			this.iconSize = iconSize;
			this.iconBackgroundOutline = iconBackgroundOutline;
			this.icon = icon;
			this.hintIcon = hintIcon;
			this.hintText = hintText;
			this.title = title;
			this.shortDescription = shortDescription;
			this.longDescription = longDescription;
		}

		/**
		 * getViewForListAdapter reads these fields directly from the Builder instead of a built
		 * SLEDParams; defaults are VERY_BIG_ROW, no icon size override and an outlined icon
		 * background.
		 */
		public static final class Builder{
			@NonNull
			public RowLayout layout = RowLayout.VERY_BIG_ROW;

			@Nullable
			Integer iconSizeDip = null;
			boolean iconBackgroundOutline = true;

			@Nullable
			public AndroidImageLoaderUtils.OLLLoadableImage icon;
			@Nullable
			AndroidImageLoaderUtils.OLLLoadableImage hintIcon;
			@Nullable
			String hintText;
			@Nullable
			String title;
			@Nullable
			String shortDescription;
			@Nullable
			CharSequence longDescription;

			public SLEDParams build(){
				// Copies the current fields, so changing the Builder afterwards does not alter an
				// SLEDParams already built.
				return new SLEDParams(this.layout, this.iconSizeDip, this.iconBackgroundOutline,
						this.icon, this.hintIcon, this.hintText, this.title, this.shortDescription, this.longDescription);
			}

			public Builder setHintIcon(@Nullable AndroidImageLoaderUtils.OLLLoadableImage hintIcon){
				this.hintIcon = hintIcon;
				return this;
			}

			public Builder setHintText(@Nullable String hintText){
				this.hintText = hintText;
				return this;
			}

			public Builder setIcon(@Nullable AndroidImageLoaderUtils.OLLLoadableImage icon){
				this.icon = icon;
				return this;
			}

			public Builder setIconBackgroundOutline(boolean iconBackgroundOutline){
				this.iconBackgroundOutline = iconBackgroundOutline;
				return this;
			}

			/**
			 * Passing null restores the layout's own icon size on the next bind.
			 */
			public Builder setIconSizeDip(@Nullable Integer iconSizeDip){
				this.iconSizeDip = iconSizeDip;
				return this;
			}

			public Builder setLayout(@NonNull RowLayout layout){
				this.layout = layout;
				return this;
			}

			public Builder setLongDescription(@Nullable CharSequence longDescription){
				this.longDescription = longDescription;
				return this;
			}

			public Builder setShortDescription(@Nullable String shortDescription){
				this.shortDescription = shortDescription;
				return this;
			}

			public Builder setTitle(@Nullable String title){
				this.title = title;
				return this;
			}
		}
	}

}
