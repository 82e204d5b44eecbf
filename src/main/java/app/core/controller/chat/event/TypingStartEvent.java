package app.core.controller.chat.event;

import androidx.annotation.Nullable;

/**
 * The other user started typing.
 */
public class TypingStartEvent extends ChatEvent {

    public TypingStartEvent(@Nullable String jid) {
        super(jid);
    }
}
