package app.core.controller.chat.event;

import androidx.annotation.Nullable;

/**
 * Something that happened in a one-to-one chat, as reported by the chat connection.
 */
public abstract class ChatEvent {

    /**
     * The chat address (JID) of the other user; may carry a resource after a '/'.
     */
    @Nullable
    public final String jid;

    protected ChatEvent(@Nullable String jid) {
        this.jid = jid;
    }
}
