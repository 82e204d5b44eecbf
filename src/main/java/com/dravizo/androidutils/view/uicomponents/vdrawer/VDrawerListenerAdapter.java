/*
 * Implements both drawer callbacks as no-ops, so a subclass overrides only the one it needs.
 */
package com.dravizo.androidutils.view.uicomponents.vdrawer;

/**
 * Empty implementation of VDrawerListener
 */
public class VDrawerListenerAdapter implements VDrawerListener{

	@Override
	public void drawerOpened() {}

	@Override
	public void drawerClosed() {}

}
