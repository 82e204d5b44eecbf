package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.decoration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Decoration of a recycler view listing items of type T
 */
public abstract class RecyclerDecoration<T> extends RecyclerView.ItemDecoration {
}
