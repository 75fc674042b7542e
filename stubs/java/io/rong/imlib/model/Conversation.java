/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: a conversation as the
 * in-memory RongIMClient answers it.
 */
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        NONE(0), PRIVATE(1), DISCUSSION(2), GROUP(3), CHATROOM(4), CUSTOMER_SERVICE(5), SYSTEM(6);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ConversationType setValue(int code) {
            for (ConversationType type : values()) {
                if (type.value == code) {
                    return type;
                }
            }
            return PRIVATE;
        }
    }

    private int latestMessageId;

    public Conversation(int latestMessageId) {
        this.latestMessageId = latestMessageId;
    }

    public int getLatestMessageId() {
        return latestMessageId;
    }
}
