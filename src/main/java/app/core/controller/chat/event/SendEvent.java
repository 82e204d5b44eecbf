package app.core.controller.chat.event;

import androidx.annotation.Nullable;

/**
 * A chat message: its reference id, its text and the url of its picture, if any.
 */
public class SendEvent extends ChatEvent {

    @Nullable
    public final String refId;
    @Nullable
    public final String message;
    @Nullable
    public final String imageUrl;

    public SendEvent(@Nullable String jid, @Nullable String refId, @Nullable String message, @Nullable String imageUrl) {
        super(jid);
        this.refId = refId;
        this.message = message;
        this.imageUrl = imageUrl;
    }
}
