package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.view.uicomponents.uiblock.AbstractUIBView;

/**
 * Lets the UIBYoutubePlayer block be declared in an XML layout; it only binds the view to UIBYoutubePlayer.
 */
public class UIBVYoutubePlayer extends AbstractUIBView<UIBYoutubePlayer.Params, UIBYoutubePlayer> {

	public UIBVYoutubePlayer(Context context) {
		super(context);
	}

	public UIBVYoutubePlayer(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public UIBVYoutubePlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	@NonNull
	protected Class<UIBYoutubePlayer> getUIBClass() {
		return UIBYoutubePlayer.class;
	}

	/**
	 * Hands the system back button to the player: a full screen player leaves the full screen
	 */
	public void onSystemBackButtonClicked() {
		UIBYoutubePlayer player = this.getUIBlock();
		if (player != null) {
			player.performFullScreenExit();
		}
	}
}
