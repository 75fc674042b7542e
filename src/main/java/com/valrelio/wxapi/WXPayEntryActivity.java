/*
 * Passes its launch intent to the shared WXAPIClient, then finishes immediately without showing
 * any UI.
 */
package com.valrelio.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.yx35.core.wechat.WXAPIClient;

public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIClient.getInstance().handleIntent(getIntent());
        finish();
    }
}
