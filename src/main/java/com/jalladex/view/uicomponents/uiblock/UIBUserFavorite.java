/*
 * Renders one favorite tile: a card with an optional coloured circle behind a square image, a
 * title, and a transparent overlay button that takes the clicks. applyParams looks up the
 * MainController from the context and passes its page navigator and the UserFavorite to
 * setUserFavorite. setUserFavorite derives the elevation, circle colour, image size, image URL,
 * title and click listener from the favorite's obj_id, then applies them to the views found in
 * initView. Two negative obj_id values mark placeholder tiles that open the favorites editor, and
 * any other id is read as a campus link whose image and name are shown and which is opened on
 * click. The view fields must be filled by initView before applyParams runs.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import app.action.MainController;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.campuslinks.CampusLinkListPage;
import com.jalladex.view.favorites.EditFavoritesSubPage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBUserFavorite extends AbstractUIB<UIBUserFavorite.Params> {
	
	/**
	 * Holds the single favorite the tile shows; it is fixed at construction and has no setters.
	 */
	public static final class Params extends AbstractUIBParams<UIBUserFavorite> {
		
		@NonNull private final UserFavorite userFavorite;
		
		public Params(final @NonNull Context context, final @NonNull UserFavorite userFavorite) {
			super(context);
			this.userFavorite = userFavorite;
		}
		
	}
	
	/**
	 * Sentinel obj_id values for the two placeholder tiles; they are package-visible so
	 * UIBUserFavorites can build those placeholders when it splits favorites into pages.
	 */
	static final int FAVORITE_ID_GET_STARTED = -1;
	static final int FAVORITE_ID_ADD_FAVORITE = -2;
	
	private CardView cardViewContainer;
	
	private ViewWithFlatScaledBackground colorizedCircle;
	
	private WebRoundImageView imageView;
	private TextView textView;
	/**
	 * Clicks and the accessibility description go to this overlay rather than to the card or the
	 * image.
	 */
	private View overlayButton;
	
	UIBUserFavorite(final @NonNull Context context) {
		super(context);
	}
	
	@Override protected int getLayoutResId() {return R.layout.component_ui_block_user_favorite;}
	
	@Override
	protected void initView(final View view) {
		cardViewContainer	= view.findViewById(R.id.component_ui_block_user_favorite_cardview_container);
		colorizedCircle 	= view.findViewById(R.id.component_ui_block_user_favorite_bg_colorized_circle);
		imageView 			= view.findViewById(R.id.component_ui_block_user_favorite_image_view);
		textView 			= view.findViewById(R.id.component_ui_block_user_favorite_textview);
		overlayButton 		= view.findViewById(R.id.component_ui_block_user_favorite_overlay_button);
	}
	
	@Override
	public void setOnClickListener(final View.OnClickListener _clickListener) {
		// Routes clicks to the overlay; a null listener, as built for a null favorite, removes the
		// previous one.
		overlayButton.setOnClickListener(_clickListener);
	}
	
	//configuration
	
	@Override
	protected void applyParams(final @NonNull Params params) {
		final MainController _controller = MainController.fromContext(context);
		// With no controller there is no navigator for click handling, so the views keep whatever
		// they showed before.
		if (_controller == null) {return;}
		
		setUserFavorite(_controller.getPageNavigator(), params.userFavorite);
	}
	
	/**
	 * Each getter also accepts null: a null favorite gets 2dp elevation, a hidden circle, a 24dp
	 * image, a null URL and title, and no click listener.
	 */
	private void setUserFavorite(final @NonNull MainViewManager _mainView, final @Nullable UserFavorite _userFavorite) {
		final float cardViewElvation	= getCardViewElevation(_userFavorite);
		final Integer colorizedCircleBGColor = getFavoriteBGColor(_userFavorite);
		final float imageSizePX			= getFavoriteImageSize(_userFavorite);
		final String imageURL			= getFavoriteImageURL(_userFavorite);
		final String txt				= getFavoriteTitleText(_userFavorite);
		final View.OnClickListener l	= getFavoriteOnClickListener(_mainView, _userFavorite);
		
		cardViewContainer.setCardElevation(cardViewElvation);
		
		// A null colour (the add-favorite tile or a null favorite) hides the circle entirely;
		// otherwise the same colour is used for the pressed state so the circle does not change
		// when touched.
		if (colorizedCircleBGColor == null) {
			colorizedCircle.setVisibility(View.GONE);
		}
		else {
			colorizedCircle.setVisibility(View.VISIBLE);
			colorizedCircle.setPaintColor(colorizedCircleBGColor);
			colorizedCircle.setPaintPressedColor(colorizedCircleBGColor);
		}
		
		final ViewGroup.LayoutParams imageViewLP = imageView.getLayoutParams();
		// Width and height get the same value, so the image is always square.
		imageViewLP.width = imageViewLP.height = (int)imageSizePX;
		imageView.setLayoutParams(imageViewLP);
		
		imageView.setBitmapUrl(imageURL);
		textView.setText(txt);
		
		// The title is reused as the content description on the overlay, since that is the view
		// screen readers focus when it is clicked.
		AccessibilityUtils.setContentDescription(overlayButton, txt);
		
		setOnClickListener(l);
	}
	
	/**
	 * Picks the analytics action that the ActionClickListener is built with, from the same
	 * sentinel checks used for the tile's look.
	 */
	private static OLLAAppAction getFavoriteClickAnalyticsAction(final @NonNull UserFavorite _userFavorite) {
		final int favoriteId = _userFavorite.obj_id;
		
		if (favoriteId == FAVORITE_ID_ADD_FAVORITE) {
			return OLLAAppAction.HOME_FAVORITE_ADD;
		}
		else if (favoriteId == FAVORITE_ID_GET_STARTED) {
			return OLLAAppAction.HOME_FAVORITE_GET_STARTED;
		}
		else {
			return OLLAAppAction.HOME_FAVORITE_CLICK;
		}
	}
	
	private float getCardViewElevation(final @Nullable UserFavorite _userFavorite) {
		// Only the add-favorite tile lies flat at 0 elevation; every other case, null included,
		// gets 2dp.
		return _userFavorite != null && _userFavorite.obj_id == FAVORITE_ID_ADD_FAVORITE ? 0 : ViewUtils.dpToPx(context, 2);
	}
	
	private @Nullable Integer getFavoriteBGColor(final @Nullable UserFavorite _userFavorite) {
		if (_userFavorite == null) {return null;}
		
		final int favoriteId = _userFavorite.obj_id;
		
		if (favoriteId == FAVORITE_ID_ADD_FAVORITE) {
			return null;
		}
		else if (favoriteId == FAVORITE_ID_GET_STARTED) {
			return ViewUtils.getColor(context, R.color.color_palette_orange);
		}
		else {
			return ViewUtils.getColor(context, R.color.white);
		}
	}
	
	private float getFavoriteImageSize(final @Nullable UserFavorite _userFavorite) {
		// Only a real favorite gets the 52dp image; both placeholders and a null favorite get the
		// 24dp icon size.
		return _userFavorite != null && _userFavorite.obj_id != FAVORITE_ID_ADD_FAVORITE && _userFavorite.obj_id != FAVORITE_ID_GET_STARTED ? ViewUtils.dpToPx(context, 52) : ViewUtils.dpToPx(context, 24);
	}
	
	/**
	 * Placeholders point at bundled drawables through a URL built by AndroidImageLoaderUtils, so
	 * the same setBitmapUrl path loads both icons and web images.
	 */
	public static @Nullable String getFavoriteImageURL(final @Nullable UserFavorite _userFavorite) {
		if (_userFavorite == null) {return null;}
		
		final int favoriteId = _userFavorite.obj_id;
		
		if (favoriteId == FAVORITE_ID_ADD_FAVORITE) {
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.ic_favorites_add);
		}
		else if (favoriteId == FAVORITE_ID_GET_STARTED) {
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.ic_favorites);
		}
		else {
			// If the favorite's object is not a campus link this is null and the method falls
			// through to return null.
			final CampusLink _favoriteCampusLink = _userFavorite.getObjAsCampusLink();
			if (_favoriteCampusLink != null) {
				return _favoriteCampusLink.img_url;
			}
		}
		return null;
	}
	
	private @Nullable String getFavoriteTitleText(final @Nullable UserFavorite _userFavorite){
		return getFavoriteTitleText(context, _userFavorite);
	}
	
	/**
	 * Uses the same three branches as getFavoriteImageURL: string resources for the placeholders,
	 * the campus link name otherwise, and null when there is no campus link.
	 */
	public static @Nullable String getFavoriteTitleText(final @NonNull Context _context, final @Nullable UserFavorite _userFavorite) {
		if (_userFavorite == null) {return null;}
		
		final int favoriteId = _userFavorite.obj_id;
		
		if (favoriteId == FAVORITE_ID_ADD_FAVORITE) {
			return _context.getString(R.string.add_favorite);
		}
		else if (favoriteId == FAVORITE_ID_GET_STARTED) {
			return _context.getString(R.string.get_started);
		}
		else {
			final CampusLink _favoriteCampusLink = _userFavorite.getObjAsCampusLink();
			
			if (_favoriteCampusLink != null) {
				return _favoriteCampusLink.name;
			}
		}
		
		return null;
	}
	
	/**
	 * A null favorite yields a null listener, which leaves the tile without click handling.
	 */
	private static View.OnClickListener getFavoriteOnClickListener(final @NonNull MainViewManager _mainView, final @Nullable UserFavorite _userFavorite) {
		if (_userFavorite == null) {return null;}
		
		// The analytics action is fixed when the listener is built, not looked up again on each
		// click.
		return new ActionClickListener(getFavoriteClickAnalyticsAction(_userFavorite)) {
			@Override
			public void onClickImpl(final View v, final @NonNull ClickCallback _callback) {
				executeFavoriteClickAction(_mainView, _userFavorite);
				// The callback is completed with the favorite's id, not its obj_id, after the
				// navigation call returns.
				_callback.completeWithId(_userFavorite.id);
			}
		};
	}
	
	/**
	 * Both placeholders open the favorites editor page; a real favorite opens its campus link, and
	 * nothing happens if its object is not a campus link.
	 */
	private static void executeFavoriteClickAction(final @NonNull MainViewManager _mainView, final @NonNull UserFavorite _userFavorite) {
		final int favoriteId = _userFavorite.obj_id;
		
		if (favoriteId == FAVORITE_ID_ADD_FAVORITE || favoriteId == FAVORITE_ID_GET_STARTED) {
			_mainView.showPage(new EditFavoritesSubPage(_mainView));
		}
		else {
			final CampusLink _favoriteCampusLink = _userFavorite.getObjAsCampusLink();
			
			if (_favoriteCampusLink != null) {
				CampusLinkListPage.openLink(_mainView, _favoriteCampusLink);
			}
		}
	}
	
}
