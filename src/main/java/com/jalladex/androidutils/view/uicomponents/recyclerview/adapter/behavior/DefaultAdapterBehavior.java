package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.behavior;

/**
 * The behaviour a recycler adapter has unless given another: rows built, bound and clicked as
 * {@link com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.BaseRecyclerAdapter} does.
 * It is the only behaviour in the program.
 */
public class DefaultAdapterBehavior {
}
