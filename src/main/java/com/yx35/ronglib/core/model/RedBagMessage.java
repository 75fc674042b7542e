/*
 * A chat message content type for the RongCloud SDK, registered under the tag "YX:RedBagMsg" and
 * counted, that carries four strings: title, desc, sign and bagid. It crosses two boundaries.
 * encode() and the byte[] constructor turn it into UTF-8 JSON and back for sending. writeToParcel
 * and the Parcel constructor, reached through CREATOR, move it between Android components. The
 * Parcel constructor must read the fields in the same order writeToParcel writes them.
 */
package com.yx35.ronglib.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(flag= MessageTag.ISCOUNTED, value="YX:RedBagMsg")
public class RedBagMessage extends MessageContent {
    private String title;
    private String desc;
    private String sign;
    private String bagid;

    /**
     * Android calls this to rebuild instances from a Parcel through the Parcel constructor, and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<RedBagMessage> CREATOR = new Parcelable.Creator<RedBagMessage>() {

        @Override
        public RedBagMessage createFromParcel(Parcel source) {
            return new RedBagMessage(source);
        }

        @Override
        public RedBagMessage[] newArray(int size) {
            return new RedBagMessage[size];
        }
    };

    public RedBagMessage() {
    }

    /**
     * A convenience factory that fills all four fields through the chaining setters. Any argument
     * may be null.
     */
    public static RedBagMessage obtain(String title, String desc, String sign, String bagid) {
        RedBagMessage model = new RedBagMessage();
        model.setTitle(title);
        model.setDesc(desc);
        model.setSign(sign);
        model.setBagid(bagid);
        return model;
    }

    /**
     * Decodes the JSON that encode() produces. Any key that is absent leaves its field null. A
     * JSONException is printed, not thrown, so the fields already set are kept and the rest stay
     * null.
     */
    public RedBagMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            // Keys are checked one by one, so a payload that omits some fields still decodes the
            // others.
            if (jsonObj.has("title"))
                setTitle(jsonObj.getString("title"));

            if (jsonObj.has("desc"))
                setDesc(jsonObj.getString("desc"));

            if (jsonObj.has("sign"))
                setSign(jsonObj.getString("sign"));

            if (jsonObj.has("bagid"))
                setBagid(jsonObj.getString("bagid"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * org.json drops a key when put is given a null value, so null fields are left out of the
     * JSON. The byte[] constructor then reads them back as null, so the round trip holds.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("title", getTitle());
            jsonObj.put("desc", getDesc());
            jsonObj.put("sign", getSign());
            jsonObj.put("bagid", getBagid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Returns null only if the UTF-8 charset is unavailable.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order title, desc, sign, bagid is the wire layout. The Parcel constructor below
     * must read in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        ParcelUtils.writeToParcel(dest, getTitle());
        ParcelUtils.writeToParcel(dest, getDesc());
        ParcelUtils.writeToParcel(dest, getSign());
        ParcelUtils.writeToParcel(dest, getBagid());
    }

    /**
     * Reads back in the same order writeToParcel used. Reordering either side would shift values
     * into the wrong fields.
     */
    public RedBagMessage(Parcel in) {
        setTitle(ParcelUtils.readFromParcel(in));
        setDesc(ParcelUtils.readFromParcel(in));
        setSign(ParcelUtils.readFromParcel(in));
        setBagid(ParcelUtils.readFromParcel(in));
    }

    public String getTitle() {
        return title;
    }

    /**
     * Each setter returns this, so calls can be chained.
     */
    public RedBagMessage setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public RedBagMessage setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public String getSign() {
        return sign;
    }

    public RedBagMessage setSign(String sign) {
        this.sign = sign;
        return this;
    }

    public String getBagid() {
        return bagid;
    }

    public RedBagMessage setBagid(String bagid) {
        this.bagid = bagid;
        return this;
    }

}
