/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.*), which no registry serves: the package of
 * WeChat and the extras that the stand-in's requests and answers travel in.
 */
package com.tencent.mm.sdk.modelbase;

public final class ConstantsAPI {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    public static final String COMMAND = "wx_command";
    public static final String APP_ID = "wx_app_id";
    public static final String TRANSACTION = "wx_transaction";
    public static final String OPEN_ID = "wx_open_id";
    public static final String ERR_CODE = "wx_err_code";
    public static final String ERR_STR = "wx_err_str";

    private ConstantsAPI() {
    }
}
