/*
 * Stand-in for the RongCloud IM SDK's location message (io.rong.message.LocationMessage), which no
 * registry serves: coordinates, the place's name (poi) and the map snapshot's uri.
 */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(flag = MessageTag.ISCOUNTED, value = "RC:LBSMsg")
public class LocationMessage extends MessageContent {
    private double lat;
    private double lng;
    private String poi;
    private Uri imgUri;

    public static final Parcelable.Creator<LocationMessage> CREATOR = new Parcelable.Creator<LocationMessage>() {
        @Override
        public LocationMessage createFromParcel(Parcel source) {
            double lat = source.readDouble();
            double lng = source.readDouble();
            String poi = ParcelUtils.readFromParcel(source);
            String img = ParcelUtils.readFromParcel(source);
            return obtain(lat, lng, poi, img == null ? null : Uri.parse(img));
        }

        @Override
        public LocationMessage[] newArray(int size) {
            return new LocationMessage[size];
        }
    };

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage message = new LocationMessage();
        message.lat = lat;
        message.lng = lng;
        message.poi = poi;
        message.imgUri = imgUri;
        return message;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }

    public Uri getImgUri() {
        return imgUri;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("latitude", lat).put("longitude", lng).put("poi", poi)
                    .put("imgUri", imgUri == null ? null : imgUri.toString())
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        ParcelUtils.writeToParcel(dest, poi);
        ParcelUtils.writeToParcel(dest, imgUri == null ? null : imgUri.toString());
    }
}
