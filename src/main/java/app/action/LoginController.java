/*
 * Runs a chat connection for the signed-in user while the controller's session is active and
 * relays what it receives to the registered chat listeners. The anonymous ChatHost gives the
 * connection the network state, session state, current user and the school's chat host, and tells
 * it when any of these change. The anonymous ChatEventAdapter turns each incoming message into the
 * matching event for every listener. setActive creates or tears down the connection, and the send
 * methods do nothing while it is absent. The send methods and setActive share the instance lock,
 * so a send never meets a connection being torn down.
 */
package app.action;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.ChatSubController;
import com.dravizo.controller.chat.ChatEventAdapter;
import com.dravizo.controller.chat.ChatHost;
import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Callback;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.jalladex.utils.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.components.AppComponents;
import app.core.controller.chat.ChatEventListener;
import app.core.controller.chat.event.BlockedEvent;
import app.core.controller.chat.event.ReadEvent;
import app.core.controller.chat.event.ReceivedEvent;
import app.core.controller.chat.event.SendEvent;
import app.core.controller.chat.event.TypingStartEvent;
import app.core.controller.chat.event.TypingStopEvent;
import app.core.model.listener.ModelListener;

/**
 * The part of the main controller for the chat: while the session is active it runs the chat
 * connection (the signed-in user on the school's chat server) and hands its events on to the chat
 * pages.
 */
public class LoginController extends ActionHandler {

    /**
     * Copy-on-write so listeners can be added or removed, from any thread, while an event is being
     * delivered; each delivery loops over a snapshot.
     */
    private final List<ChatEventListener> messageListeners = new CopyOnWriteArrayList<>();
    /**
     * Present only while active; read and replaced only inside synchronized methods.
     */
    @Nullable
    private ChatSubController chat;

    /**
     * The chat connection's view of the app: J's session, user and school configuration.
     */
    private final ChatHost chatHost = new ChatHost() {
        // Listeners registered by addChangeListener, kept so removeChangeListener can unregister
        // them.
        private final List<SessionManagerListener> sessionListeners = new ArrayList<>();
        private final List<ModelListener> modelListeners = new ArrayList<>();

        @Override
        public boolean isNetworkAvailable() {
            return AndroidUtils.isNetworkAvailable(controller.getActivity());
        }

        @Override
        public byte getConnectionState() {
            return controller.getUserController().getSessionState();
        }

        @Nullable
        @Override
        public User getCurrentUser() {
            return controller.getUserController().getCurrentUser();
        }

        @Nullable
        @Override
        public String getXmppHost() {
            // Read from the school session on each call, so a school change is seen; null while no
            // configuration is loaded.
            final AppConfiguration configuration = components.getSchoolSession().getConfiguration();
            return configuration == null ? null : configuration.xmpp_host;
        }

        @Override
        public void addChangeListener(@NonNull final Runnable onChange) {
            // One onChange is bound to two sources: session state or user changes from the user
            // controller, and school session changes from the components.
            final SessionManagerListener sessionListener = new SessionManagerListener() {
                @Override
                public void onSessionStateChanged() {
                    onChange.run();
                }

                @Override
                public void onUserUpdated() {
                    onChange.run();
                }
            };
            final ModelListener modelListener = new ModelListener() {
                @Override
                public void onSchoolSessionChanged() {
                    onChange.run();
                }
            };
            controller.getUserController().addListener(sessionListener);
            components.addModelListener(modelListener);
            sessionListeners.add(sessionListener);
            modelListeners.add(modelListener);
        }

        @Override
        public void removeChangeListener(@NonNull Runnable onChange) {
            // The argument is not matched: every listener registered so far is removed, for all
            // onChange callbacks, and both lists are emptied.
            for (SessionManagerListener listener : sessionListeners) {
                controller.getUserController().removeListener(listener);
            }
            for (ModelListener listener : modelListeners) {
                components.removeModelListener(listener);
            }
            sessionListeners.clear();
            modelListeners.clear();
        }
    };

    /**
     * Translates the chat connection's messages into the chat pages' events.
     */
    private final ChatEventAdapter chatEvents = new ChatEventAdapter() {
        @Override
        public void connectionStateChanged(boolean connected) {
            // Each chat message type maps to one listener method, called on every registered
            // listener in registration order.
            for (ChatEventListener listener : messageListeners) {
                listener.onConnectionChanged(connected);
            }
        }

        @Override
        public void userComposingMessageReceived(UserComposing message) {
            for (ChatEventListener listener : messageListeners) {
                listener.onTypingStarted(new TypingStartEvent(message.from));
            }
        }

        @Override
        public void userStoppedComposingMessageReceived(UserStoppedComposing message) {
            for (ChatEventListener listener : messageListeners) {
                listener.onTypingStopped(new TypingStopEvent(message.from));
            }
        }

        @Override
        public void regularChatMessageReceived(RegularChatMessage message) {
            for (ChatEventListener listener : messageListeners) {
                // An incoming regular message reaches the listeners through onMessageSent, as a
                // SendEvent with sender, id, body and image.
                listener.onMessageSent(new SendEvent(message.from, message.id, message.body, message.image));
            }
        }

        @Override
        public void messageDeliveryReceiptReceived(MessageDeliveryReceipt message) {
            for (ChatEventListener listener : messageListeners) {
                // A delivery receipt is passed on through onMessageReceived with the sender and
                // its received value.
                listener.onMessageReceived(new ReceivedEvent(message.from, message.received));
            }
        }

        @Override
        public void messageReadReceiptReceived(MessageReadReceipt message) {
            for (ChatEventListener listener : messageListeners) {
                listener.onMessageRead(new ReadEvent(message.from));
            }
        }

        @Override
        public void messageBlockedMessageReceived(MessageBlocked message) {
            for (ChatEventListener listener : messageListeners) {
                listener.onBlocked(new BlockedEvent(message.from, message.uniqueId));
            }
        }
    };

    LoginController(@NonNull MainController controller, @NonNull AppComponents components) {
        super(controller, components);
        // The connection starts as soon as the handler is built.
        setActive(true);
    }

    /**
     * The chat connection runs from the controller's start until its session ends.
     */
    @Override
    synchronized void setActive(boolean active) {
        // Creating only when none exists makes repeated calls with the same value no-ops.
        if (active && chat == null) {
            chat = new ChatSubController(chatHost);
            chat.addChatEventListener(chatEvents);
        } else if (!active && chat != null) {
            // The adapter is detached before the connection is killed, so no event from this
            // connection reaches the listeners after deactivation.
            chat.removeChatEventListener(chatEvents);
            chat.kill(false);
            chat = null;
        }
    }

    public void addMessageListener(@NonNull ChatEventListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(@NonNull ChatEventListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * Sends a message (text and an optional picture) to the partner.
     *
     * @return the message's reference id, or null when it could not be queued (no chat connection
     * or no signed-in user); the callback then is not called
     */
    @Nullable
    public synchronized String sendChatMessage(String text, @Nullable String imageUrl, @NonNull User partner, @NonNull final ResultCallback<Boolean> callback) {
        // Without a connection the method returns null at once and the callback is never called.
        if (chat == null) {
            return null;
        }
        // The ResultCallback is wrapped in the Callback type the connection expects; the returned
        // reference id comes from the connection.
        return chat.actionSendMessage(text, imageUrl, partner, new Callback<Boolean>() {
            @Override
            public void result(@Nullable Boolean sent) {
                callback.result(sent);
            }
        });
    }

    /**
     * Tells the partner the user is typing.
     */
    public synchronized void notifyTyping(@NonNull User partner) {
        // Typing notices are dropped while there is no connection.
        if (chat != null) {
            chat.actionComposingText(partner);
        }
    }

    /**
     * Tells the partner the user read the conversation up to the given message (an empty id: up
     * to the latest).
     */
    public synchronized void setTypingStatus(@NonNull String refId, @Nullable User partner) {
        if (chat != null) {
            // The reference id and partner go to the connection as given, including a null
            // partner.
            chat.actionNotifyMessageRead(refId, partner);
        }
    }
}
