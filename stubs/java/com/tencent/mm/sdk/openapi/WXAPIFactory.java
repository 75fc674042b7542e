/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.*), which no registry serves. WeChat is
 * another app: this IWXAPI answers from the device's state. WeChat is installed when the
 * PackageManager knows its package; opening it and sending a request hand off to that package by
 * intent; handleIntent reads WeChat's answer out of the intent that WeChat sends back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.ConstantsAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    /**
     * checkSignature is ignored in this stub; WeChat's SDK uses it to decide whether to verify the
     * installed WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new DeviceWXAPI(context.getApplicationContext(), appId);
    }

    private static class DeviceWXAPI implements IWXAPI {
        private final Context context;
        private String appId;

        DeviceWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return appId != null;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(ConstantsAPI.WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        @Override
        public boolean openWXApp() {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(ConstantsAPI.WECHAT_PACKAGE);
            if (intent == null) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            bundle.putString(ConstantsAPI.APP_ID, appId);
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(ConstantsAPI.WECHAT_PACKAGE);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || extras.getInt(ConstantsAPI.COMMAND) != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                return false;
            }
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
