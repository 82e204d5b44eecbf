package app.core.controller.chat.event;

import androidx.annotation.Nullable;

/**
 * A message was refused because one user blocked the other; the reason comes from the server.
 */
public class BlockedEvent extends ChatEvent {

    @Nullable
    public final String reason;

    public BlockedEvent(@Nullable String jid, @Nullable String reason) {
        super(jid);
        this.reason = reason;
    }
}
