package com.jalladex.view.social.group;

import androidx.annotation.Nullable;

/**
 * A page holding a wall: the wall asks it for the id it was opened with (the post, group or
 * channel to show first), null for none.
 */
public interface ChannelWallCallback {
    @Nullable Integer getExtraId();
}
