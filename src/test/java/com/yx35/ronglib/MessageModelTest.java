/*
 * Round-trip tests for three custom message contents: a red packet, a package emotion and a short
 * video. Each map becomes a MessageContent through Utils.convertToMessageContent, then comes back
 * two ways: through encode into its byte[] constructor, and through writeToParcel into its
 * CREATOR. Utils.convertMessageContent must turn each copy back into a map equal to the input, so
 * every field must survive both paths.
 */
package com.yx35.ronglib;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import io.rong.imlib.model.MessageContent;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageModelTest {
    private static final List<JavaOnlyMap> CONTENTS = Arrays.asList(
            JavaOnlyMap.of("type", "redbag", "title", "恭喜发财", "desc", "领取红包", "sign", "红包", "bagid", "b1"),
            JavaOnlyMap.of("type", "emotion", "name", "赞", "link", "http://e/1.gif", "thumb", "http://e/1.png",
                    "mime", "image/gif", "width", 120, "height", 90),
            JavaOnlyMap.of("type", "shortvideo", "url", "http://v/1.mp4", "cover", "/9j/4AAQ"));

    @Test
    public void messagesComeBackEqualFromEncodeAndFromAParcel() throws Exception {
        for (JavaOnlyMap content : CONTENTS) {
            MessageContent message = Utils.convertToMessageContent(content);
            // Reflection needs each content class to have a public constructor taking byte[]; the
            // cast to Object makes the array its one argument instead of spreading it as varargs.
            MessageContent decoded = message.getClass().getConstructor(byte[].class).newInstance((Object) message.encode());
            assertEquals(content, ((JavaOnlyMap) Utils.convertMessageContent(decoded)));

            Parcel parcel = Parcel.obtain();
            message.writeToParcel(parcel, 0);
            // Rewinds to the start; without this, reading would begin after the written data.
            parcel.setDataPosition(0);
            // CREATOR is read as a public static field, hence get(null).
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) message.getClass().getField("CREATOR").get(null);
            MessageContent unparcelled = (MessageContent) creator.createFromParcel(parcel);
            assertEquals(content, ((JavaOnlyMap) Utils.convertMessageContent(unparcelled)));
        }
    }

}
