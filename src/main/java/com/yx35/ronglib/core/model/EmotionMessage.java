/*
 * An IM message content type for emotion images, registered under the tag "YX:EmotionMsg" with the
 * ISCOUNTED flag. It has three forms that must stay in step: the JSON that encode builds and the
 * byte-array constructor reads, the Parcel that writeToParcel writes and the Parcel constructor
 * reads through CREATOR, and the chained setters used when building a message in code. A new field
 * has to be added to each of these paths, and in the same order within the Parcel path.
 */
package com.yx35.ronglib.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * An emotion of an emotion package: its name, image link, thumb, mime type and size. Tagged,
 * encoded and parcelled like RedBagMessage.
 */
@MessageTag(flag= MessageTag.ISCOUNTED, value="YX:EmotionMsg")
public class EmotionMessage extends MessageContent {
    private String name;
    private String link;
    private String thumb;
    private String mime;
    private int width;
    private int height;

    /**
     * Rebuilds instances from a Parcel by delegating to the Parcel constructor.
     */
    public static final Parcelable.Creator<EmotionMessage> CREATOR = new Parcelable.Creator<EmotionMessage>() {

        @Override
        public EmotionMessage createFromParcel(Parcel source) {
            return new EmotionMessage(source);
        }

        @Override
        public EmotionMessage[] newArray(int size) {
            return new EmotionMessage[size];
        }
    };

    public EmotionMessage() {
    }

    /**
     * Builds a message from the JSON that encode produces. An absent key leaves its field unset.
     */
    public EmotionMessage(byte[] data) {
        // Decodes as UTF-8 to match encode. Malformed JSON is only printed: fields set before the
        // failure keep their values and the rest keep their defaults.
        try {
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            if (jsonObj.has("name"))
                setName(jsonObj.getString("name"));
            if (jsonObj.has("link"))
                setLink(jsonObj.getString("link"));
            if (jsonObj.has("thumb"))
                setThumb(jsonObj.getString("thumb"));
            if (jsonObj.has("mime"))
                setMime(jsonObj.getString("mime"));
            // optInt gives 0 when width or height is absent or not a number; for example,
            // {"width":"abc"} leaves width at 0.
            setWidth(jsonObj.optInt("width"));
            setHeight(jsonObj.optInt("height"));
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // org.json's put removes the key for a null value, so null string fields are left out
            // of the JSON and decode back as unset.
            jsonObj.put("name", getName());
            jsonObj.put("link", getLink());
            jsonObj.put("thumb", getThumb());
            jsonObj.put("mime", getMime());
            jsonObj.put("width", getWidth());
            jsonObj.put("height", getHeight());
            // On an encoding error null is returned instead of bytes.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Written in the order name, link, thumb, mime, width, height, which is the order the
        // Parcel constructor reads them; changing one order without the other mixes up the fields.
        ParcelUtils.writeToParcel(dest, getName());
        ParcelUtils.writeToParcel(dest, getLink());
        ParcelUtils.writeToParcel(dest, getThumb());
        ParcelUtils.writeToParcel(dest, getMime());
        dest.writeInt(getWidth());
        dest.writeInt(getHeight());
    }

    public EmotionMessage(Parcel in) {
        setName(ParcelUtils.readFromParcel(in));
        setLink(ParcelUtils.readFromParcel(in));
        setThumb(ParcelUtils.readFromParcel(in));
        setMime(ParcelUtils.readFromParcel(in));
        setWidth(in.readInt());
        setHeight(in.readInt());
    }

    public String getName() {
        return name;
    }

    /**
     * Each setter returns this so that a message can be built in one chained expression, as Utils
     * does.
     */
    public EmotionMessage setName(String name) {
        this.name = name;
        return this;
    }

    public String getLink() {
        return link;
    }

    public EmotionMessage setLink(String link) {
        this.link = link;
        return this;
    }

    public String getThumb() {
        return thumb;
    }

    public EmotionMessage setThumb(String thumb) {
        this.thumb = thumb;
        return this;
    }

    public String getMime() {
        return mime;
    }

    public EmotionMessage setMime(String mime) {
        this.mime = mime;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public EmotionMessage setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public EmotionMessage setHeight(int height) {
        this.height = height;
        return this;
    }
}
