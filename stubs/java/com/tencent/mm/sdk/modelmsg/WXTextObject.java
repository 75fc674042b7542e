/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.*), which no registry serves: a text to share.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public WXTextObject(String text) {
        this.text = text;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("wx_text", text);
    }
}
