package app.core.controller.chat.event;

import androidx.annotation.Nullable;

/**
 * The other user's device received the messages; time is in seconds since the epoch.
 */
public class ReceivedEvent extends ChatEvent {

    public final long time;

    public ReceivedEvent(@Nullable String jid, long time) {
        super(jid);
        this.time = time;
    }
}
