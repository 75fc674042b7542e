/*
 * Converts chat messages between React Native maps and the IM SDK model in both directions.
 * convertToMessage fills a Message from a map and passes the content map to
 * convertToMessageContent, which switches on the type string. convertMessageContent goes the other
 * way by testing the content's class. The private helpers treat absent and null keys alike,
 * turning them into null strings or URIs, and putUri writes null for a missing URI.
 */
package com.yx35.ronglib;

import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.yx35.ronglib.core.model.EmotionMessage;
import com.yx35.ronglib.core.model.RedBagMessage;
import com.yx35.ronglib.core.model.ShortVideoMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * Converts between the JavaScript message maps and the IM model. A content map carries its "type"
 * (text, image, voice, location, emotion, redbag, shortvideo) and that type's fields; the same keys
 * are used both ways.
 */
public class Utils {

    /**
     * The message map holds messageId, conversationType and messageDirection (the SDK's numeric
     * values), targetId and the content map.
     */
    public static Message convertToMessage(ReadableMap map) {
        // Absent keys leave the Message's own defaults in place, except targetId, which is set to
        // null when it is missing.
        Message message = new Message();
        if (map.hasKey("messageId")) {
            message.setMessageId(map.getInt("messageId"));
        }
        if (map.hasKey("conversationType")) {
            // The integer goes through the SDK's setValue lookup, so it must be one of the SDK's
            // numeric codes.
            message.setConversationType(Conversation.ConversationType.setValue(map.getInt("conversationType")));
        }
        message.setTargetId(getString(map, "targetId"));
        if (map.hasKey("messageDirection")) {
            message.setMessageDirection(Message.MessageDirection.setValue(map.getInt("messageDirection")));
        }
        if (map.hasKey("content")) {
            message.setContent(convertToMessageContent(map.getMap("content")));
        }
        return message;
    }

    /**
     * Returns null for an unknown type.
     */
    public static MessageContent convertToMessageContent(ReadableMap map) {
        // A map with no type, or with a null type, gives null content, as an unknown type does.
        String type = getString(map, "type");
        if (type == null) {
            return null;
        }
        switch (type) {
            case "text":
                return TextMessage.obtain(getString(map, "content"));
            case "image":
                ImageMessage image = ImageMessage.obtain(getUri(map, "thumbUri"), getUri(map, "localUri"));
                image.setRemoteUri(getUri(map, "remoteUri"));
                image.setBase64(getString(map, "base64"));
                image.setExtra(getString(map, "extra"));
                return image;
            case "voice":
                // A missing duration becomes 0.
                VoiceMessage voice = VoiceMessage.obtain(getUri(map, "uri"), map.hasKey("duration") ? map.getInt("duration") : 0);
                voice.setBase64(getString(map, "base64"));
                return voice;
            case "location":
                // lat and lng are read without a presence check, so a location map must contain
                // both.
                return LocationMessage.obtain(map.getDouble("lat"), map.getDouble("lng"),
                        getString(map, "poi"), getUri(map, "imgUri"));
            case "emotion":
                // Built with chained setters; a missing width or height becomes 0.
                return new EmotionMessage()
                        .setName(getString(map, "name"))
                        .setLink(getString(map, "link"))
                        .setThumb(getString(map, "thumb"))
                        .setMime(getString(map, "mime"))
                        .setWidth(map.hasKey("width") ? map.getInt("width") : 0)
                        .setHeight(map.hasKey("height") ? map.getInt("height") : 0);
            case "redbag":
                return RedBagMessage.obtain(getString(map, "title"), getString(map, "desc"),
                        getString(map, "sign"), getString(map, "bagid"));
            case "shortvideo":
                // url and cover stay null when absent.
                return new ShortVideoMessage().setUrl(getString(map, "url")).setCover(getString(map, "cover"));
            default:
                return null;
        }
    }

    public static WritableMap convertMessageContent(MessageContent content) {
        WritableMap map = Arguments.createMap();
        // Null or an unrecognised content class falls through every branch and returns an empty
        // map with no type key.
        if (content instanceof TextMessage) {
            map.putString("type", "text");
            map.putString("content", ((TextMessage) content).getContent());
        } else if (content instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) content;
            map.putString("type", "image");
            putUri(map, "localUri", image.getLocalUri());
            putUri(map, "remoteUri", image.getRemoteUri());
            putUri(map, "thumbUri", image.getThumUri());
            map.putString("base64", image.getBase64());
            map.putString("extra", image.getExtra());
        } else if (content instanceof VoiceMessage) {
            VoiceMessage voice = (VoiceMessage) content;
            map.putString("type", "voice");
            putUri(map, "uri", voice.getUri());
            map.putInt("duration", voice.getDuration());
            map.putString("base64", voice.getBase64());
        } else if (content instanceof LocationMessage) {
            LocationMessage location = (LocationMessage) content;
            map.putString("type", "location");
            map.putDouble("lat", location.getLat());
            map.putDouble("lng", location.getLng());
            map.putString("poi", location.getPoi());
            putUri(map, "imgUri", location.getImgUri());
        } else if (content instanceof EmotionMessage) {
            EmotionMessage emotion = (EmotionMessage) content;
            map.putString("type", "emotion");
            map.putString("name", emotion.getName());
            map.putString("link", emotion.getLink());
            map.putString("thumb", emotion.getThumb());
            map.putString("mime", emotion.getMime());
            map.putInt("width", emotion.getWidth());
            map.putInt("height", emotion.getHeight());
        } else if (content instanceof RedBagMessage) {
            RedBagMessage redBag = (RedBagMessage) content;
            map.putString("type", "redbag");
            map.putString("title", redBag.getTitle());
            map.putString("desc", redBag.getDesc());
            map.putString("sign", redBag.getSign());
            map.putString("bagid", redBag.getBagid());
        } else if (content instanceof ShortVideoMessage) {
            ShortVideoMessage video = (ShortVideoMessage) content;
            map.putString("type", "shortvideo");
            map.putString("url", video.getUrl());
            map.putString("cover", video.getCover());
        }
        return map;
    }

    private static String getString(ReadableMap map, String key) {
        // An absent key and an explicit null both give null.
        return map.hasKey(key) && !map.isNull(key) ? map.getString(key) : null;
    }

    private static Uri getUri(ReadableMap map, String key) {
        String value = getString(map, key);
        // Null in gives null out; otherwise Uri.parse wraps the text as given.
        return value == null ? null : Uri.parse(value);
    }

    private static void putUri(WritableMap map, String key, Uri uri) {
        // Writes the Uri's string form, so a value read through getUri comes back as the same
        // string.
        map.putString(key, uri == null ? null : uri.toString());
    }
}
