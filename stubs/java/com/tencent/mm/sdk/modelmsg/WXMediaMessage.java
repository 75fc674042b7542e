/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.*), which no registry serves: the shared
 * content, a title and description around a media object (text or web page).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
    public interface IMediaObject {
        void serialize(Bundle bundle);
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    void serialize(Bundle bundle) {
        bundle.putString("wx_title", title);
        bundle.putString("wx_description", description);
        if (mediaObject != null) {
            mediaObject.serialize(bundle);
        }
    }
}
