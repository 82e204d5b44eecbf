package app.core.controller.chat.event;

import androidx.annotation.Nullable;

/**
 * The other user read the messages.
 */
public class ReadEvent extends ChatEvent {

    public ReadEvent(@Nullable String jid) {
        super(jid);
    }
}
