/*
 * Passes the intent that launched this activity to the shared WXAPIClient, then finishes at once
 * without showing any UI.
 */
package com.valrelio.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.yx35.core.wechat.WXAPIClient;

public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIClient.getInstance().handleIntent(getIntent());
        finish();
    }
}
