/*
 * Both scroll callbacks are empty here, so a subclass overrides only the one it needs.
 */
package com.dravizo.androidutils.view.uicomponents;

/**
 * Adapter from {@link OLLListOnScrollDiffListener}
 */
public class OLLListOnScrollDiffAdapter extends OLLListOnScrollDiffListener {

    @Override
    public void onScrollChangedBy(int dy) {}

    @Override
    public void onScrollFromTopChanged(int y) {}
}
