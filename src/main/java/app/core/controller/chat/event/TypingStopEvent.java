package app.core.controller.chat.event;

import androidx.annotation.Nullable;

/**
 * The other user stopped typing.
 */
public class TypingStopEvent extends ChatEvent {

    public TypingStopEvent(@Nullable String jid) {
        super(jid);
    }
}
