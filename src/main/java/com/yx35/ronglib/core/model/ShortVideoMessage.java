/*
 * An IM message content type carrying a video url and a cover string, registered under
 * "YX:ShortVideoMsg" with the ISCOUNTED flag. The JSON path (encode and the byte-array
 * constructor) and the Parcel path (writeToParcel and the Parcel constructor through CREATOR) each
 * handle url before cover, and the two paths must be changed together.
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
 * A short video: its uploaded url and a base64 JPEG cover. Tagged, encoded and parcelled like
 * RedBagMessage.
 */
@MessageTag(flag= MessageTag.ISCOUNTED, value="YX:ShortVideoMsg")
public class ShortVideoMessage extends MessageContent {
    private String url;
    private String cover;

    public static final Parcelable.Creator<ShortVideoMessage> CREATOR = new Parcelable.Creator<ShortVideoMessage>() {

        @Override
        public ShortVideoMessage createFromParcel(Parcel source) {
            return new ShortVideoMessage(source);
        }

        @Override
        public ShortVideoMessage[] newArray(int size) {
            return new ShortVideoMessage[size];
        }
    };

    public ShortVideoMessage() {
    }

    /**
     * Builds a message from the JSON that encode produces. An absent key leaves its field null.
     */
    public ShortVideoMessage(byte[] data) {
        // A malformed payload is only printed, and the message is left with null fields.
        try {
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            if (jsonObj.has("url"))
                setUrl(jsonObj.getString("url"));
            if (jsonObj.has("cover"))
                setCover(jsonObj.getString("cover"));
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // put with a null value removes the key in org.json, so a null url or cover is left
            // out of the JSON and decodes back to null.
            jsonObj.put("url", getUrl());
            jsonObj.put("cover", getCover());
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
        // url is written before cover, the same order in which the Parcel constructor reads them
        // back.
        ParcelUtils.writeToParcel(dest, getUrl());
        ParcelUtils.writeToParcel(dest, getCover());
    }

    public ShortVideoMessage(Parcel in) {
        setUrl(ParcelUtils.readFromParcel(in));
        setCover(ParcelUtils.readFromParcel(in));
    }

    public String getUrl() {
        return url;
    }

    /**
     * Setters return this so that Utils can chain setUrl and setCover.
     */
    public ShortVideoMessage setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getCover() {
        return cover;
    }

    public ShortVideoMessage setCover(String cover) {
        this.cover = cover;
        return this;
    }
}
