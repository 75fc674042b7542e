/*
 * Keeps one WeChat SDK API object for the whole process behind a static instance and answers each
 * request through a React Native Promise. registerApp must run first: it creates and stores the
 * API, and until then every request except handleIntent rejects its promise with code "-1". Share
 * requests build a media message from the JavaScript map and send it to either the timeline scene
 * or the chat scene. Intents given to handleIntent are parsed by the SDK, which calls onReq or
 * onResp here, and these pass the event on to each listener in the list.
 */
package com.yx35.core.wechat;

import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the one WeChat API of the app. WeChat's callbacks reach it through handleIntent and are
 * handed on to every registered listener.
 */
public class WXAPIClient implements IWXAPIEventHandler {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final WXAPIClient instance = new WXAPIClient();

    /**
     * Null until registerApp runs; a later registerApp replaces it.
     */
    private IWXAPI api;
    /**
     * Listeners are called in the order they were added. A listener added twice is called twice,
     * and one remove drops only one copy.
     */
    private final List<IWXAPIEventHandler> listeners = new ArrayList<>();

    public static WXAPIClient getInstance() {
        return instance;
    }

    public void addOnWXAPICallbackListener(IWXAPIEventHandler listener) {
        listeners.add(listener);
    }

    public void removeOnWXAPICallbackListener(IWXAPIEventHandler listener) {
        listeners.remove(listener);
    }

    public void registerApp(Context context, String appid, Promise promise) {
        api = WXAPIFactory.createWXAPI(context, appid, true);
        // The promise resolves with the SDK's boolean registration result, so a false result still
        // resolves rather than rejects.
        promise.resolve(api.registerApp(appid));
    }

    /** Rejects the promise and returns false while registerApp has not run. */
    private boolean checkRegistered(Promise promise) {
        if (api == null) {
            promise.reject("-1", "registerApp required.");
            return false;
        }
        return true;
    }

    public void isWXAppInstalled(Promise promise) {
        if (checkRegistered(promise)) {
            promise.resolve(api.isWXAppInstalled());
        }
    }

    public void isWXAppSupportApi(Promise promise) {
        if (checkRegistered(promise)) {
            promise.resolve(api.isWXAppSupportAPI());
        }
    }

    public void openWXApp(Promise promise) {
        if (checkRegistered(promise)) {
            promise.resolve(api.openWXApp());
        }
    }

    public void shareToTimeline(ReadableMap data, Promise promise) {
        share(data, SendMessageToWX.Req.WXSceneTimeline, promise);
    }

    public void shareToSession(ReadableMap data, Promise promise) {
        share(data, SendMessageToWX.Req.WXSceneSession, promise);
    }

    /** A map with webpageUrl shares a web page; otherwise its text is shared. */
    private void share(ReadableMap data, int scene, Promise promise) {
        if (!checkRegistered(promise)) {
            return;
        }
        WXMediaMessage message;
        // webpageUrl takes precedence over text when both are present; with neither, a text object
        // with an empty string is sent.
        if (data.hasKey("webpageUrl")) {
            message = new WXMediaMessage(new WXWebpageObject(data.getString("webpageUrl")));
        } else {
            message = new WXMediaMessage(new WXTextObject(data.hasKey("text") ? data.getString("text") : ""));
        }
        if (data.hasKey("title")) {
            message.title = data.getString("title");
        }
        if (data.hasKey("description")) {
            message.description = data.getString("description");
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as a decimal string, serves as the request's
        // transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        // Resolves with whether the SDK accepted the send request, not with whether the user
        // completed the share.
        promise.resolve(api.sendReq(req));
    }

    public void handleIntent(Intent intent) {
        // Before registerApp the intent is dropped without any callback.
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Iterating over a copy lets a listener add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (IWXAPIEventHandler listener : new ArrayList<>(listeners)) {
            listener.onReq(baseReq);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        for (IWXAPIEventHandler listener : new ArrayList<>(listeners)) {
            listener.onResp(baseResp);
        }
    }
}
