/*
 * Stand-in for the RongCloud IM SDK's client (io.rong.imlib.RongIMClient), which no registry
 * serves. It stands in for the IM server and the SDK's local database: an in-memory store of
 * messages per conversation. insertMessage plays the server's part in a run; the queries answer
 * through ResultCallback as the SDK does.
 */
package io.rong.imlib;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {
    public enum ErrorCode {
        UNKNOWN, PARAMETER_ERROR
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    private static final RongIMClient instance = new RongIMClient();

    private final List<Message> messages = new ArrayList<>();
    private int nextMessageId = 1;

    public static RongIMClient getInstance() {
        return instance;
    }

    /** Stores a message in its conversation and gives it the next message id. */
    public synchronized Message insertMessage(Conversation.ConversationType type, String targetId,
                                              Message.MessageDirection direction, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        message.setMessageDirection(direction);
        message.setMessageId(nextMessageId++);
        messages.add(message);
        return message;
    }

    public synchronized void getConversation(Conversation.ConversationType type, String targetId,
                                             ResultCallback<Conversation> callback) {
        int latest = -1;
        for (Message message : messages) {
            if (inConversation(message, type, targetId)) {
                latest = Math.max(latest, message.getMessageId());
            }
        }
        if (latest < 0) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
        } else {
            callback.onSuccess(new Conversation(latest));
        }
    }

    /**
     * The conversation's messages older than oldestMessageId whose content is tagged objectName,
     * newest first, at most count.
     */
    public synchronized void getHistoryMessages(Conversation.ConversationType type, String targetId,
                                                String objectName, int oldestMessageId, int count,
                                                ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && result.size() < count; i--) {
            Message message = messages.get(i);
            if (inConversation(message, type, targetId) && message.getMessageId() < oldestMessageId
                    && objectName.equals(message.getContent().getObjectName())) {
                result.add(message);
            }
        }
        callback.onSuccess(result);
    }

    public synchronized void getMessage(int messageId, ResultCallback<Message> callback) {
        for (Message message : messages) {
            if (message.getMessageId() == messageId) {
                callback.onSuccess(message);
                return;
            }
        }
        callback.onError(ErrorCode.PARAMETER_ERROR);
    }

    private static boolean inConversation(Message message, Conversation.ConversationType type, String targetId) {
        return message.getConversationType() == type && message.getTargetId().equals(targetId);
    }
}
