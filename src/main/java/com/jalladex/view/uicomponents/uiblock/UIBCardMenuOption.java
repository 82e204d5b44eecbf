/*
 * Shows a grid-style menu option card made of text, an image and a clickable button, built on the
 * shared grid-menu-option block. Params adds an optional drawable resource. initView finds the
 * image and button views, and applyParams then shows the drawable or clears the image. Clicks are
 * attached to the button rather than the whole card.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBGridMenuOption;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBText;

public class UIBCardMenuOption extends AbstractUIBGridMenuOption {

  static public final class Params extends AbstractUIBGridMenuOption.Params<UIBCardMenuOption> {

    /**
     * Optional image; null clears the image view instead of leaving the previous picture.
     */
    @Nullable @DrawableRes Integer drawableResId;

    public Params(@NonNull Context context) {
      super(context);
    }

    public Params setDrawableResId(@Nullable @DrawableRes Integer drawableResId) {
      this.drawableResId = drawableResId;
      return this;
    }

  }

  private WebImageView imageView;
  private View button;

  UIBCardMenuOption(@NonNull Activity activity) {
    super(activity);
  }

  @Override
  protected void applyParams(@NonNull AbstractUIBText.Params paramsObj) {
    // The base class applies the text first; the image step runs only for this class's own Params
    // type.
    super.applyParams(paramsObj);

    if (!(paramsObj instanceof Params)) {
      return;
    }

    Params params = (Params) paramsObj;

    if (params.drawableResId == null) {
      imageView.setBitmapUrl(null);
    } else {
      imageView.setImageResource(params.drawableResId);
    }

  }

  @Override
  protected int getContentTextViewId() {
    return R.id.component_ui_block_card_menu_option_textview;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.component_ui_block_card_menu_option;
  }

  @Override
  @NonNull
  protected View getOnClickListenerTargetView() {
    // Click listeners attach to the button view found in initView, not to the card root.
    return button;
  }

  @Override
  protected void initView(View v) {
    // The base class is set up first, then this layout's image and button views are looked up by
    // id.
    super.initView(v);
    imageView = (WebImageView) v.findViewById(R.id.component_ui_block_card_menu_option_imageview);
    button = v.findViewById(R.id.component_ui_block_card_menu_option_button);
  }
}
