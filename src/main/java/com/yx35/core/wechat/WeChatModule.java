/*
 * Exposes WeChat SDK operations to React Native JavaScript as the native module RCTWeChat. Each
 * JavaScript-callable method forwards its arguments, promise included, to the shared WXAPIClient
 * singleton. The module adds itself to that client as a callback listener when initialized and
 * removes itself when the catalyst instance is destroyed. Of the callbacks it gets, only
 * send-message responses are passed on, as device events.
 */
package com.yx35.core.wechat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WeChatModule extends ReactContextBaseJavaModule implements IWXAPIEventHandler {

    public WeChatModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void initialize() {
        // Pairs with the removal in onCatalystInstanceDestroy, so callbacks stop reaching this
        // module once the bridge is torn down.
        WXAPIClient.getInstance().addOnWXAPICallbackListener(this);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        WXAPIClient.getInstance().removeOnWXAPICallbackListener(this);
    }

    @Override
    public String getName() {
        // JavaScript finds the module under this name, so renaming it breaks every caller.
        return "RCTWeChat";
    }

    @ReactMethod
    public void registerApp(String appid, Promise promise) {
        // The client gets the base context behind the React context, not the React context itself.
        WXAPIClient.getInstance().registerApp(getReactApplicationContext().getBaseContext(), appid, promise);
    }

    @ReactMethod
    public void isWXAppInstalled(Promise promise) {
        WXAPIClient.getInstance().isWXAppInstalled(promise);
    }

    @ReactMethod
    public void isWXAppSupportApi(Promise promise) {
        WXAPIClient.getInstance().isWXAppSupportApi(promise);
    }

    @ReactMethod
    public void openWXApp(Promise promise) {
        WXAPIClient.getInstance().openWXApp(promise);
    }

    @ReactMethod
    public void shareToTimeline(ReadableMap data, Promise promise) {
        WXAPIClient.getInstance().shareToTimeline(data, promise);
    }

    @ReactMethod
    public void shareToSession(ReadableMap data, Promise promise) {
        WXAPIClient.getInstance().shareToSession(data, promise);
    }

    //////////
    // IWXAPIEventHandler
    //////////
    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * Other response types are ignored. A share response becomes an event carrying the SDK's error
     * code, error text, openId and transaction, plus a fixed type tag.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // SendMessageToWX response
        if(baseResp instanceof SendMessageToWX.Resp) {

            WritableMap params = Arguments.createMap();

            // setting params
            params.putInt("errCode",     baseResp.errCode);
            params.putString("errStr",     baseResp.errStr);
            params.putString("openId",     baseResp.openId);
            params.putString("transaction",     baseResp.transaction);
            params.putString("type", "SendMessageToWX.Resp");

            // Nothing here settles the share promise, so JavaScript sees this result only by
            // listening for this event name.
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("WeChat_SendMessageToWXResp", params);
        }
    }
}
