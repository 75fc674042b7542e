package com.yx35.core.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The emoji table: each token "[word]" stands for the mipmap expression_N, N being the word's place
 * in WORDS counted from 1. EmojiEmotion offers the tokens, FaceHelper draws them.
 */
public class FaceHelper {
    private static final String[] WORDS = {
            "smile", "grin", "laugh", "wink", "blush", "cool", "love", "kiss", "shy", "sleepy",
            "yawn", "tired", "sad", "cry", "sob", "angry", "mad", "shock", "scared", "worry",
            "think", "doubt", "silly", "tongue", "sweat", "sick", "dizzy", "quiet", "oops", "sigh",
            "proud", "calm", "nerd", "clown", "ghost", "devil", "angel", "alien", "robot", "skull",
            "cat", "dog", "pig", "cow", "frog", "bird", "fish", "bear", "rabbit", "monkey",
            "sun", "moon", "star", "cloud", "rain", "snow", "storm", "fire", "leaf", "flower",
            "rose", "tree", "apple", "cake", "candy", "coffee", "tea", "beer", "wine", "rice",
            "noodle", "bread", "gift", "bell", "ball", "music", "phone", "mail", "book", "pen",
            "clock", "key", "bomb", "knife", "money", "heart", "broken", "ok", "yes", "no",
            "clap", "hand", "fist", "pray", "strong", "weak", "wave", "hug", "party", "win",
            "lose", "bye", "hello", "thanks", "sorry"
    };

    public static final Map<String, String> EMOJIS;

    static {
        Map<String, String> emojis = new LinkedHashMap<>();
        for (int i = 0; i < WORDS.length; i++) {
            emojis.put("[" + WORDS[i] + "]", "expression_" + (i + 1));
        }
        EMOJIS = Collections.unmodifiableMap(emojis);
    }

    /**
     * Turns a text into HTML for Html.fromHtml: each known token becomes
     * {@code <img src="expression_N">} (ResHelper looks the name up), the rest is escaped and each
     * line break becomes {@code <br>}, which Html.fromHtml keeps.
     */
    public static String replace(Context context, String text) {
        if (text == null) {
            return "";
        }
        StringBuilder html = new StringBuilder();
        int start = 0;
        int open = text.indexOf('[');
        while (open >= 0) {
            int close = text.indexOf(']', open);
            if (close < 0) {
                break;
            }
            String name = EMOJIS.get(text.substring(open, close + 1));
            if (name != null) {
                html.append(TextUtils.htmlEncode(text.substring(start, open)));
                html.append("<img src=\"").append(name).append("\">");
                start = close + 1;
            }
            open = text.indexOf('[', name != null ? start : open + 1);
        }
        html.append(TextUtils.htmlEncode(text.substring(start)));
        return html.toString().replace("\n", "<br>");
    }
}
