package com.dravizo.androidutils.view.uicomponents;

/**
 * Told when a ResizeListenableFrameLayout changes size
 */
public interface ResizeListenableFrameLayoutListener {

	void sizeChanged(int width, int height, int oldWidth, int oldHeight);
}
