package com.dravizo.androidutils.view.uicomponents.vdrawer;

/**
 * Listener for the drawer being opened or closed
 */
public interface VDrawerListener {

	/**
	 * Called after the drawer becomes open.
	 */
	void drawerOpened();
	/**
	 * Called after it becomes closed.
	 */
	void drawerClosed();
}
