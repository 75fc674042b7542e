/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.*), which no registry serves: a web page to
 * share.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("wx_webpage_url", webpageUrl);
    }
}
