package app.core.controller.chat;

import androidx.annotation.Nullable;

import app.core.controller.chat.event.BlockedEvent;
import app.core.controller.chat.event.ReadEvent;
import app.core.controller.chat.event.ReceivedEvent;
import app.core.controller.chat.event.SendEvent;
import app.core.controller.chat.event.TypingStartEvent;
import app.core.controller.chat.event.TypingStopEvent;

/**
 * Events of the chat connection, as handed on by the login controller. They may arrive on any thread.
 */
public interface ChatEventListener {

    /** a chat message from the other user */
    void onMessageSent(@Nullable SendEvent sentMessage);

    void onTypingStarted(TypingStartEvent typingStarted);

    void onTypingStopped(TypingStopEvent typingStopped);

    void onConnectionChanged(boolean connected);

    /** delivery receipt of a message sent to the other user */
    void onMessageReceived(ReceivedEvent receivedEvent);

    void onBlocked(BlockedEvent blockedEvent);

    void onMessageRead(ReadEvent readEvent);
}
