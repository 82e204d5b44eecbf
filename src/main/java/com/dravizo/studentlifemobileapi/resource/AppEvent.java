package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

/**
 * An app event (analytics): the user did an action in a context, maybe leading to another context
 */
public class AppEvent extends AbstractResource {

	public final int current_context_id;
	public final int action_id;
	@Nullable
	public final Integer next_context_id;
	public final long time;
	@Nullable
	public final Integer extra_int;

	public AppEvent(int current_context_id, int action_id, @Nullable Integer next_context_id, long time, @Nullable Integer extra_int) {
		this.current_context_id = current_context_id;
		this.action_id = action_id;
		this.next_context_id = next_context_id;
		this.time = time;
		this.extra_int = extra_int;
	}
}
