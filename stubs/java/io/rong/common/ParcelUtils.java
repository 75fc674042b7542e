/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: the parcel helper that
 * message contents use.
 */
package io.rong.common;

import android.os.Parcel;

public class ParcelUtils {
    public static void writeToParcel(Parcel out, String value) {
        out.writeString(value);
    }

    public static String readFromParcel(Parcel in) {
        return in.readString();
    }
}
