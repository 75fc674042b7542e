/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: the base of every
 * message content; encode gives the JSON that travels to the IM server.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

import io.rong.imlib.MessageTag;

public abstract class MessageContent implements Parcelable {
    public abstract byte[] encode();

    /** The type name of the content's MessageTag, or null when it has none. */
    public String getObjectName() {
        MessageTag tag = getClass().getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }
}
