/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.*), which no registry serves: a request that
 * this app sends to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    /** Writes the request into the extras of the intent that carries it to WeChat. */
    public void toBundle(Bundle bundle) {
        bundle.putInt(ConstantsAPI.COMMAND, getType());
        bundle.putString(ConstantsAPI.TRANSACTION, transaction);
        bundle.putString(ConstantsAPI.OPEN_ID, openId);
    }
}
