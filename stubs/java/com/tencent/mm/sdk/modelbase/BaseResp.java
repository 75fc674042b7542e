/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.*), which no registry serves: WeChat's answer
 * to a request, read back from the extras of the intent that WeChat sends.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(ConstantsAPI.ERR_CODE);
        errStr = bundle.getString(ConstantsAPI.ERR_STR);
        transaction = bundle.getString(ConstantsAPI.TRANSACTION);
        openId = bundle.getString(ConstantsAPI.OPEN_ID);
    }
}
