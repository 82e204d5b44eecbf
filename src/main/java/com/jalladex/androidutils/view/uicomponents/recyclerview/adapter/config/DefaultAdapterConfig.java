package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.config;

/**
 * The configuration a recycler adapter has unless given another: the settings of
 * {@link com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.BaseRecyclerAdapter} as they are.
 * It is the only configuration in the program.
 */
public class DefaultAdapterConfig {
}
