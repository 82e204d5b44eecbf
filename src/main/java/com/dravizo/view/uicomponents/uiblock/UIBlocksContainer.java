/*
 * A LinearLayout that inflates either a scrollable or a fixed inner layout holding a main
 * container and a bottom-docked container, and adds UI blocks to them at full width. Blocks are
 * built by reflection: the block class is resolved from the params class through
 * Utils.getClassGenericTypeParameter, a one-argument constructor that accepts the activity is made
 * accessible and called, and the params are then applied. The static getAsViewHolder methods
 * support adapter-style convertView recycling by storing the block in the view's tag. clearContent
 * empties both containers.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.utils.Utils;

import java.lang.reflect.Constructor;

/**
 * a container for ui blocks
 *
 */
public class UIBlocksContainer extends LinearLayout {

	private LinearLayout mainContainer;
	private LinearLayout bottomDockedContainer;


	/**
	 * Initialize the component
	 */
	public UIBlocksContainer(Context context) {
		super(context);
		this.init(null);
	}

	/**
	 * Initialize the component
	 */
	public UIBlocksContainer(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.init(attrs);
	}

	/**
	 * Initialize the component
	 */
	public UIBlocksContainer(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(attrs);
	}

	/**
	 * Initialize the component
	 */
	private void init(@Nullable AttributeSet attrs) {

		// With the single-argument constructor, attrs is null and index 0 falls back to its
		// default of true, which gives the scrollable layout.
		TypedArray a = getContext().getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.UIBlocksContainer,
				0, 0
				);

		boolean scrollable;
		try {
			scrollable = a.getBoolean(0, true);
		}
		finally {
			// Recycling happens in finally, so the TypedArray is returned even if reading it
			// throws.
			a.recycle();
		}

		int containerLayoutId;
		if (scrollable) {
			containerLayoutId = R.layout.component_ui_block_scrollable;
		}
		else {
			containerLayoutId = R.layout.component_ui_block;
		}

		AndroidUtils.getLayoutInflaterFromContext(getContext()).inflate(containerLayoutId, this, true);

		// Both inflated layouts must contain these two ids. Otherwise the fields are null and
		// later add or clear calls throw.
		this.mainContainer = (LinearLayout) this.findViewById(R.id.component_ui_block_main_container);
		this.bottomDockedContainer = (LinearLayout) this.findViewById(R.id.component_ui_block_bottom_docked_container);
	}

	public <T extends AbstractUIB> T addUIBlockItem(@NonNull MainActivity context, @NonNull AbstractUIBParams<T> params) {

		@SuppressWarnings("unchecked")
		Class<T> uiBlockClass = (Class<T>) Utils.getClassGenericTypeParameter((Class<AbstractUIBParams<T>>)params.getClass());
		T uiBlock = UIBlocksContainer.createUIBlock(context, uiBlockClass);
		params.applyToUIBlock(uiBlock);
		// Blocks built from params always go into the main container, never the docked one.
		return this.addUIBlockItem(uiBlock, false);
	}

	@NonNull
	public <T extends AbstractUIB> T addUIBlockItem(@NonNull MainActivity context,
	        Class<T> uiBlockClass) {

		// The bottom container is opt-in only; this overload always targets the main container.
		return this.addUIBlockItem(context, uiBlockClass, false);
	}

	public <T extends AbstractUIB> T addUIBlockItem(@NonNull MainActivity context,
	        Class<T> uiBlockClass, boolean allowOnBottom) {

		T uiBlock = UIBlocksContainer.createUIBlock(context, uiBlockClass);
		return this.addUIBlockItem(uiBlock, allowOnBottom);
	}

	private <T extends AbstractUIB> T addUIBlockItem(T uiBlock, boolean allowOnBottom) {

		View inflatedView = uiBlock.getInflatedView();

		LinearLayout container;
		// Passing true docks the block in the bottom container instead of the main one.
		if (allowOnBottom) {
			container = this.bottomDockedContainer;
		}
		else {
			container = this.mainContainer;
		}

		this.addViewAsUIBlock(container, inflatedView);
		return uiBlock;
	}

	public void addViewAsUIBlock(View inflatedView) {
		this.addViewAsUIBlock(this.mainContainer, inflatedView);
	}

	private void addViewAsUIBlock(LinearLayout container, View inflatedView) {
		// LayoutParams here is the inherited LinearLayout.LayoutParams: full width and content
		// height.
		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// addView throws IllegalStateException if the view is still attached to another parent.
		container.addView(inflatedView, layoutParams);

	}

	@NonNull
	public static <T extends AbstractUIB> T createUIBlock(@NonNull MainActivity context,
	        @NonNull AbstractUIBParams<T> params) {

		@SuppressWarnings("unchecked")
		Class<AbstractUIBParams<T>> uiBlockParamClass = (Class<AbstractUIBParams<T>>)params.getClass();
		Class<T> uiBlockClass = (Class<T>) Utils.getClassGenericTypeParameter(uiBlockParamClass);

		T uiBlock = createUIBlock(context, uiBlockClass);
		params.applyToUIBlock(uiBlock);
		return uiBlock;
	}

	@NonNull
	public static <T extends AbstractUIB> T createUIBlock(@NonNull MainActivity context,
	        @NonNull Class<T> uiBlockClass) {

		try {
			Constructor<?> uiBlockConstructor = null;

			Constructor<?>[] constructors = uiBlockClass
			        .getDeclaredConstructors();

			// find the single-argument constructor accepting the activity
			for (Constructor<?> con : constructors) {
				if (con != null) {

					Class<?>[] cons_param_classes = con.getParameterTypes();
					if (cons_param_classes.length == 1 &&
					        cons_param_classes[0].isAssignableFrom(context.getClass())) {

						uiBlockConstructor = con;
						if (!uiBlockConstructor.isAccessible()) {
							uiBlockConstructor.setAccessible(true);
						}
						break;
					}
				}
			}

			return (T)uiBlockConstructor.newInstance(context);
		}
		catch (Throwable t) {
			// Any failure, including no matching constructor (a null constructor at newInstance),
			// a reflection error or an exception thrown by the constructor, is printed and turned
			// into a null result.
			t.printStackTrace();
			return null;
		}
	}

	@NonNull
	@SuppressWarnings("unchecked")
	public static <T extends AbstractUIB> T getAsViewHolder(@NonNull MainActivity context,
	        @NonNull AbstractUIBParams<T> params,
	        @Nullable	View convertView) {

		AbstractUIB uiBlock;

		// A new block is created and stored in its view's tag, so the same view passed back later
		// as convertView gives the block back.
		if (convertView == null) {
			uiBlock = createUIBlock(context, params);
			convertView = uiBlock.getInflatedView();
			convertView.setTag(uiBlock);
		}
		else {
			// The tag must hold a block created by this method, and the new params are reapplied
			// so the reused row shows the new data.
			uiBlock = (AbstractUIB) (convertView.getTag());
			params.applyToUIBlock(uiBlock);
		}

		return (T)uiBlock;
	}

	@NonNull
	@SuppressWarnings("unchecked")
	public static <T extends AbstractUIB> T getAsViewHolder(@NonNull MainActivity context,
	        @NonNull Class<T> uiBlockClass,
	        @Nullable	View convertView) {

		AbstractUIB uiBlock;

		if (convertView == null) {
			uiBlock = createUIBlock(context, uiBlockClass);
			convertView = uiBlock.getInflatedView();
			convertView.setTag(uiBlock);
		}
		else {
			// Unlike the params overload, this one applies no data, so the caller must set up the
			// reused block.
			uiBlock = (AbstractUIB) (convertView.getTag());
		}

		return (T)uiBlock;
	}

	public void clearContent(){
		// Removed block views no longer have a parent, which makes them eligible for reuse by
		// UIBlockRecycler.
		this.mainContainer.removeAllViews();

		this.bottomDockedContainer.removeAllViews();
	}
}
