/*
 * Passes each drawer open or close event on to every listener from getListeners, by implementing
 * the listener interface itself.
 */
package com.dravizo.androidutils.view.uicomponents.vdrawer;

import com.dravizo.utils.EventFireer;

class VDrawerEventFireer extends EventFireer<VDrawerListener> implements VDrawerListener {
	@Override
	public void drawerClosed() {
		for(VDrawerListener listener : this.getListeners()){
			listener.drawerClosed();
		}
	}
	
	

	@Override
	public void drawerOpened() {
		for(VDrawerListener listener : this.getListeners()){
			listener.drawerOpened();
		}
	}
}
