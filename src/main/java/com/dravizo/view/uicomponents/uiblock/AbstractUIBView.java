/*
 * Wraps a UI block in a FrameLayout so it can be placed in a layout file or built from code. Each
 * constructor calls initUIB, which creates the block through a container and adds the block's
 * inflated view as this frame's only child. The subclass chooses the block class by implementing
 * getUIBClass. If no controller is found, the block stays null: getUIBlock then returns null and
 * setParams does nothing.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravizo.controller.OLLController;

/**
 * {@link FrameLayout} containing an {@link AbstractUIB}
 *
 */
public abstract class AbstractUIBView<P extends AbstractUIBParams<T>, T extends AbstractUIB<P>> extends FrameLayout {
	
	@Nullable
	private T uiBlock;

	public AbstractUIBView(Context _context) {
		super(_context);
		
		this.initUIB();
	}

	public AbstractUIBView(Context _context, @Nullable AttributeSet _attrs) {
		super(_context, _attrs);
		
		this.initUIB();
	}

	public AbstractUIBView(Context _context, @Nullable AttributeSet _attrs, int _defStyleAttr) {
		super(_context, _attrs, _defStyleAttr);
		
		this.initUIB();
	}
	
	
	private void initUIB() {
		
		// J's activity (J's UIBV* views) builds the block through J's container
		if (this.getContext() instanceof com.jalladex.controller.mainactivity.MainActivity) {
			// When the hosting context is the MainActivity of the other package, that package's
			// own container builds the block. The controller lookup below is used for every other
			// context.
			this.uiBlock = com.jalladex.view.uicomponents.uiblock.UIBlocksContainer.createUIBlock((com.jalladex.controller.mainactivity.MainActivity) this.getContext(), this.getUIBClass());
		}
		else {
		OLLController controller = OLLController.getController(this.getContext());
		if (controller == null) {
			// Returning here also skips addView, so the frame stays empty instead of dereferencing
			// a missing block.
			return;
		}
		
		this.uiBlock = UIBlocksContainer.createUIBlock(controller.getMainActivity(), this.getUIBClass());
		}
		
		// The block fills the frame's width, and its height follows its own content.
		this.addView(
				this.uiBlock.getInflatedView(),
				new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * This is called from the constructors, before any subclass field initializers have run, so an
	 * implementation must return a constant class and must not read its own fields.
	 */
	@NonNull
	protected abstract Class<T> getUIBClass();
	
	/**
	 * @return the block shown, null if no controller was found
	 */
	@Nullable
	public T getUIBlock() {
		return this.uiBlock;
	}
	
	public void setParams(@NonNull P _params) {
		// In case controller was null
		if (this.uiBlock == null) {
			return;
		}
		
		this.uiBlock.setParams(_params);
	}
}
