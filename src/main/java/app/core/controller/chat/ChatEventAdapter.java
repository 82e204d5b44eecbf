/*
 * Gives each of the seven ChatEventListener callbacks an empty body, so a subclass overrides only
 * the events it reacts to and the rest are dropped. None of the bodies reads its argument, so null
 * events pass through harmlessly.
 */
package app.core.controller.chat;

import androidx.annotation.Nullable;

import app.core.controller.chat.event.BlockedEvent;
import app.core.controller.chat.event.ReadEvent;
import app.core.controller.chat.event.ReceivedEvent;
import app.core.controller.chat.event.SendEvent;
import app.core.controller.chat.event.TypingStartEvent;
import app.core.controller.chat.event.TypingStopEvent;

/**
 * No-op listener so subclasses can override only the events they need.
 */
public class ChatEventAdapter implements ChatEventListener {

    @Override
    public void onMessageSent(@Nullable SendEvent sentMessage) {}

    @Override
    public void onTypingStarted(TypingStartEvent typingStarted) {}

    @Override
    public void onTypingStopped(TypingStopEvent typingStopped) {}

    /**
     * Empty, so a subclass that must react to the chat connection dropping or coming back has to
     * override it.
     */
    @Override
    public void onConnectionChanged(boolean connected) {}

    @Override
    public void onMessageReceived(ReceivedEvent receivedEvent) {}

    @Override
    public void onBlocked(BlockedEvent blockedEvent) {}

    @Override
    public void onMessageRead(ReadEvent readEvent) {}
}
