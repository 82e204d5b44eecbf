/*
 * Renders one favorite tile, which is either a campus link the user saved or one of two
 * placeholder tiles marked by sentinel ids: one to add a favorite and one to get started.
 * setParams fetches the app controller and, when it is present, passes the controller's main view
 * and the favorite to setUserFavorite. setUserFavorite derives elevation, circle colour, image
 * size, image URL, title and click listener from the favorite before applying them to the views.
 * Clicks are routed to an overlay button and report an analytics action before opening the
 * favorites edit page or the campus link.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.campuslinks.CampusLinksSubPage;
import com.dravizo.view.page.home.favorites.UserFavoritesEditSubPage;

public class UIBUserFavorite extends AbstractUIB<UIBUserFavorite.Params> {
	
	/**
	 * Sentinel obj_id values for the two placeholder tiles. Every per-type helper below checks for
	 * these before treating the favorite as a campus link.
	 */
	static final int FAVORITE_ID_GET_STARTED = -1;
	static final int FAVORITE_ID_ADD_FAVORITE = -2;
	
	private CardView cardViewContainer;
	
	private ViewWithFlatScaledBackground colorizedCircle;
	private WebRoundImageView imageView;
	private TextView textView;
	private View overlayButton;
	
	
	UIBUserFavorite(@NonNull Context context) {
		super(context);
	}

	
	/**
	 * Both placeholder tiles open the same favorites edit page and return early. Any other
	 * favorite opens only if it converts to a campus link; if getObjAsCampusLink returns null, the
	 * click does nothing.
	 */
	private static void executeFavoriteClickAction(@NonNull MainView mainView, @NonNull UserFavorite uf) {
		if(uf.obj_id == UIBUserFavorite.FAVORITE_ID_ADD_FAVORITE){
			//the add favorite plus button is clicked, open the Edit Favorite Page
			UserFavoritesEditSubPage userFavoritesPage = new UserFavoritesEditSubPage(mainView);
			mainView.openPage(userFavoritesPage);
			return;
		}
		if(uf.obj_id == UIBUserFavorite.FAVORITE_ID_GET_STARTED) {
			//the get started icon is clicked
			UserFavoritesEditSubPage userFavoritesPage = new UserFavoritesEditSubPage(mainView);
			mainView.openPage(userFavoritesPage);
			return;
		}

		final CampusLink cl = uf.getObjAsCampusLink();
		if(cl != null){
			CampusLinksSubPage.openCampusLink(mainView, cl);
		}
	}
	
	
	//################################################ Methods that get the favorite UI parameters depending on the favorite type ########################
	
	@Nullable
	public static String getFavoriteImageURL(@Nullable UserFavorite uf) {
		// The placeholder tiles get in-app drawables wrapped as URLs, so the web image view loads
		// them the same way as campus link images. A null favorite, or one that is not a campus
		// link, yields null.
		if(uf == null){
			return null;
		}
		if(uf.obj_id == UIBUserFavorite.FAVORITE_ID_ADD_FAVORITE){
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.ic_favorites_add);
		}
		if(uf.obj_id == UIBUserFavorite.FAVORITE_ID_GET_STARTED){
			return AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.ic_favorites);
		}
		
		final CampusLink cl = uf.getObjAsCampusLink();
		if(cl != null){
			return cl.img_url;
		}
		return null;
	}
	
	/**
	 * This overload takes an explicit Context so it can be called without a tile instance; the
	 * private overload below forwards this.context.
	 */
	@Nullable
	public static String getFavoriteTitleText(@NonNull Context context, @Nullable UserFavorite uf) {
		if(uf == null){
			return null;
		}
		if(uf.obj_id == UIBUserFavorite.FAVORITE_ID_ADD_FAVORITE){
			return context.getString(R.string.add_favorite);
		}
		if(uf.obj_id == UIBUserFavorite.FAVORITE_ID_GET_STARTED){
			return context.getString(R.string.get_started);
		}
		
		final CampusLink cl = uf.getObjAsCampusLink();
		if(cl != null){
			return cl.name;
		}
		return null;
	}
	
	@Nullable
	private String getFavoriteTitleText(@Nullable UserFavorite uf) {
		return getFavoriteTitleText(this.context, uf);
	}
	
	@Nullable
	private Integer getFavoriteBGColor(@Nullable UserFavorite uf) {
		// Returns null for the add tile, which makes setUserFavorite hide the coloured circle. The
		// get started tile gets orange, and every other favorite, including one that is not a
		// campus link, gets white.
		if(uf == null){
			return null;
		}
		if(uf.obj_id == UIBUserFavorite.FAVORITE_ID_ADD_FAVORITE){
			return null;
		}
		if(uf.obj_id == UIBUserFavorite.FAVORITE_ID_GET_STARTED){
			return AndroidUtils.getColor(this.context, R.color.color_palette_orange);
		}
		
		//campus link
		return AndroidUtils.getColor(this.context, R.color.white);
	}
	
	/**
	 * The add tile sits flat with zero elevation. Every other tile, and a null favorite, gets a
	 * 2dp shadow converted to pixels.
	 */
	private float getCardViewElevation(@Nullable UserFavorite uf) {
		//the add favorite button has no elevation
		if((uf != null) && (uf.obj_id == UIBUserFavorite.FAVORITE_ID_ADD_FAVORITE)){
			return 0.0f;
		}
		return AndroidUtils.dipToPixels(this.context, 2.0f);
	}
	
	/**
	 * For example, a campus link favorite gives 52dp, while either placeholder or a null favorite
	 * keeps the default 24dp. The returned value is in pixels.
	 */
	private float getFavoriteImageSize(@Nullable UserFavorite uf) {
		int dipSize = 24;
		
		if((uf != null) && (uf.obj_id != UIBUserFavorite.FAVORITE_ID_ADD_FAVORITE) && (uf.obj_id != UIBUserFavorite.FAVORITE_ID_GET_STARTED)){
			dipSize = 52;
		}
		return AndroidUtils.dipToPixels(this.context, dipSize);
	}
	
	/**
	 * Chooses the analytics action the click listener reports: add, get started, or the generic
	 * favorite click for every other favorite.
	 */
	private static IAnalyticsAppAction getFavoriteClickAnalyticsAction(@NonNull UserFavorite uf) {
		if(uf.obj_id == UIBUserFavorite.FAVORITE_ID_ADD_FAVORITE){
			return OLLAAppAction.HOME_FAVORITE_ADD;
		}
		if(uf.obj_id == UIBUserFavorite.FAVORITE_ID_GET_STARTED){
			return OLLAAppAction.HOME_FAVORITE_GET_STARTED;
		}
		
		return OLLAAppAction.HOME_FAVORITE_CLICK;
	}
	
	@Nullable
	private static View.OnClickListener getFavoriteOnClickListener(@NonNull MainView _mainView, @Nullable UserFavorite _userFavorite) {
		// A null favorite gets no listener. setUserFavorite then installs that null on the overlay
		// button, which replaces any listener from an earlier binding.
		if(_userFavorite == null) {
			return null;
		}
		
		return new OLLAOnClickListener(getFavoriteClickAnalyticsAction(_userFavorite)) {
			
			@Override
			public void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback callback) {
				// callback.onUIActionCompleted is called right after the click action returns,
				// whichever page or link it opened.
				UIBUserFavorite.executeFavoriteClickAction(_mainView, _userFavorite);
				callback.onUIActionCompleted();
			}
		};
	}
	
	//#####################################################################################################
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_user_favorite_d;
	}

	@Override
	protected void initView(View view) {
		// All five views are looked up here without calling super.initView. Each id must exist in
		// the layout from getLayoutResId, or the casts and later calls on these fields fail.
		this.cardViewContainer = (CardView) view.findViewById(R.id.component_ui_block_user_favorite_cardview_container);
		this.colorizedCircle = (ViewWithFlatScaledBackground) view.findViewById(R.id.component_ui_block_user_favorite_bg_colorized_circle);
		this.imageView = (WebRoundImageView) view.findViewById(R.id.component_ui_block_user_favorite_image_view);
		this.textView = (TextView) view.findViewById(R.id.component_ui_block_user_favorite_textview);
		this.overlayButton = view.findViewById(R.id.component_ui_block_user_favorite_overlay_button);
	}

	/**
	 * Clicks go to the tile's frame, which holds the card and its name.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		this.overlayButton.setOnClickListener(listener);
	}
	
	private void setUserFavorite(@NonNull MainView mainView, @Nullable UserFavorite userFavorite) {
		// Every value is derived before any view is touched, so the helpers above are the place to
		// change how a favorite type looks or behaves.
		final float cardElevation = this.getCardViewElevation(userFavorite);
		final Integer bgColor = this.getFavoriteBGColor(userFavorite);
		final float favoriteImageSize = this.getFavoriteImageSize(userFavorite);
		final String favoriteImageURL = getFavoriteImageURL(userFavorite);
		final String favoriteTitleText = this.getFavoriteTitleText(userFavorite);
		final View.OnClickListener ocl = getFavoriteOnClickListener(mainView, userFavorite);

		
		//Use the parameters to set the UI
		this.cardViewContainer.setCardElevation(cardElevation);
		// A null colour means the add tile, whose circle is hidden rather than painted.
		if(bgColor == null) {
			this.colorizedCircle.setVisibility(View.GONE);
		}
		else {
			this.colorizedCircle.setVisibility(View.VISIBLE);
			this.colorizedCircle.setPaintColor(bgColor);
			// The pressed colour is set to the normal colour, so pressing does not change the
			// circle's colour.
			this.colorizedCircle.setPaintPressedColor(bgColor);
		}
		ViewGroup.LayoutParams layoutParams = this.imageView.getLayoutParams();
		// The float pixel size is truncated to an int and used for both sides, which keeps the
		// image square. setLayoutParams is needed for the changed size to take effect.
		layoutParams.height = layoutParams.width = (int) favoriteImageSize;
		this.imageView.setLayoutParams(layoutParams);
		this.imageView.setBitmapUrl(favoriteImageURL);

		this.textView.setText(favoriteTitleText);
		
		// This goes through the overridden setOnClickListener, so the listener lands on the
		// overlay button rather than the block's root view.
		this.setOnClickListener(ocl);

	}
	
	@Override
	public void setParams(@NonNull UIBUserFavorite.Params params) {
		OLLController controller = OLLController.getController(this.context);
		// Without a controller there is no main view to open pages from, so binding is skipped and
		// the tile keeps whatever it showed before.
		if(controller == null) {
			return;
		}

		this.setUserFavorite(controller.getMainView(), params.userFavorite);
	}
	

	public static final class Params extends AbstractUIBParams<UIBUserFavorite> {

		/**
		 * Marked non-null, though every helper reached from setParams also accepts null and falls
		 * back to empty or default values.
		 */
		@NonNull
		private final UserFavorite userFavorite;
		
		public Params(@NonNull Context context, @NonNull UserFavorite userFavorite) {
			super(context);
			this.userFavorite = userFavorite;
			
		}
	}
	
}
