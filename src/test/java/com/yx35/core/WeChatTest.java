/*
 * Checks the WeChat native module from the launched app's React context: it rejects until
 * registerApp, reports whether the WeChat package is installed, and sends a web page share for the
 * session and timeline scenes as intents to that package. It also forwards WeChat's answer,
 * delivered by starting WXEntryActivity, to JavaScript as an emit call.
 */
package com.yx35.core;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JvmCatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.valrelio.AppRunner;
import com.valrelio.MainActivity;
import com.valrelio.RecordingPromise;
import com.valrelio.wxapi.WXEntryActivity;
import com.yx35.core.wechat.WXAPIClient;
import com.yx35.core.wechat.WeChatModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * Setting api to null through reflection puts the singleton back in its unregistered state,
     * which the test's first call relies on to reject.
     */
    @Before
    public void forgetRegistration() {
        // The client is a singleton that outlives a test.
        ReflectionHelpers.setField(WXAPIClient.getInstance(), "api", null);
    }

    /**
     * Adds a package info for com.tencent.mm to the shadow package manager, which switches
     * isWXAppInstalled from false to true in the test.
     */
    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    @Test
    public void registeredModuleSharesToWeChatAndHandsItsAnswerToJavaScript() {
        MainActivity activity = AppRunner.launch().get();
        WeChatModule weChat = AppRunner.reactContext(activity).getNativeModule(WeChatModule.class);

        // Before registerApp every call rejects.
        RecordingPromise early = new RecordingPromise();
        weChat.isWXAppInstalled(early);
        // The rejection code is the string -1, not a number.
        assertEquals("-1", early.rejectCode);

        RecordingPromise registered = new RecordingPromise();
        weChat.registerApp("wx123", registered);
        assertEquals(true, registered.value);

        RecordingPromise installed = new RecordingPromise();
        weChat.isWXAppInstalled(installed);
        // Registered, but with no package installed, the answer is false; the later true shows the
        // check runs on each call and is not fixed at registration.
        assertEquals(false, installed.value);
        installWeChat();
        installed = new RecordingPromise();
        weChat.isWXAppInstalled(installed);
        assertEquals(true, installed.value);

        ReadableMap page = JavaOnlyMap.of("title", "标题", "description", "描述", "webpageUrl", "https://example.com/a");
        RecordingPromise session = new RecordingPromise();
        weChat.shareToSession(page, session);
        assertEquals(true, session.value);
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getPackage());
        // Session sharing carries scene 0 and timeline sharing scene 1; the page URL and title
        // travel as wx_ extras.
        assertEquals(0, toWeChat.getIntExtra("wx_scene", -1));
        assertEquals("https://example.com/a", toWeChat.getStringExtra("wx_webpage_url"));
        assertEquals("标题", toWeChat.getStringExtra("wx_title"));

        RecordingPromise timeline = new RecordingPromise();
        weChat.shareToTimeline(page, timeline);
        assertEquals(true, timeline.value);
        toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, toWeChat.getIntExtra("wx_scene", -1));

        // WeChat answers by starting WXEntryActivity.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wx_command", 2).putExtra("wx_err_code", -2).putExtra("wx_err_str", "cancelled")
                .putExtra("wx_open_id", "open-1").putExtra("wx_transaction", "t-1");
        // Creating the entry activity with the answer intent is enough for the answer to reach
        // JavaScript; the last emit call holds the event name and a map of the fields.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        List<JvmCatalystInstance.JsCall> emits = JvmCatalystInstance.callsTo("emit");
        JvmCatalystInstance.JsCall last = emits.get(emits.size() - 1);
        // With wx_command 2, the event is WeChat_SendMessageToWXResp and the map's type is
        // SendMessageToWX.Resp; error code, error text, open id and transaction are copied from
        // the extras.
        assertEquals("WeChat_SendMessageToWXResp", last.args[0]);
        ReadableMap resp = (ReadableMap) last.args[1];
        assertEquals(-2, resp.getInt("errCode"));
        assertEquals("cancelled", resp.getString("errStr"));
        assertEquals("open-1", resp.getString("openId"));
        assertEquals("t-1", resp.getString("transaction"));
        assertEquals("SendMessageToWX.Resp", resp.getString("type"));
    }

}
