/*
 * Immutable header row in the favorites list. It holds a name, an optional hint, and an optional
 * action label with its click listener. The shorter constructors leave the action parts null, so
 * the adapter shows no button for them.
 */
package com.dravizo.view.page.home.favorites;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;

class DisplayedFavoriteSection {
    
    @NonNull
    public final String name;
    
    @Nullable
    public final String hintText;
    
    @Nullable
    public final String actionText;

    @Nullable
    public final OLLAOnClickListener actionListener;
    
    
    public DisplayedFavoriteSection(@NonNull String name) {
        this(name, null, null, null);
    }
    
    /**
     * The hint is not null here, but the adapter still hides it when it is empty.
     */
    public DisplayedFavoriteSection(@NonNull String name, @NonNull String hintText) {
        this(name, hintText, null, null);
    }
    
    public DisplayedFavoriteSection(@NonNull String name, @Nullable String hintText, @Nullable String actionText, @Nullable OLLAOnClickListener actionListener) {
        
        this.name = name;
        this.hintText = hintText;
        this.actionText = actionText;
        this.actionListener = actionListener;
    }
    
    
    
}
