/*
 * Checks for a newer app version off the main thread and offers its download. onPreExecute shows a
 * progress dialog only when notifyNoUpdate is set; doInBackground reads the URL from the app's
 * meta-data and fetches its text with HttpUtils.get. onPostExecute closes the dialog and hands the
 * text to parseJson, which compares versionCode with the installed one and, for type 1, opens the
 * download dialog. A missing URL, a failed fetch, bad JSON and no newer version all end as no
 * update, which only the notifyNoUpdate mode shows as a toast.
 */
package com.yx35.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Fetches the version information from the URL of the manifest's meta-data "UPDATE_URL": JSON with
 * versionCode, updateMessage and url (the APK). When its version code is newer than the app's, a
 * dialog (type 1) offers the download; with notifyNoUpdate the user hears when nothing is newer.
 */
public class CheckUpdateTask extends AsyncTask<Void, Void, String> {
    static final String UPDATE_URL_META = "UPDATE_URL";

    private final Context mContext;
    private final int mType;
    private final boolean mNotifyNoUpdate;
    /**
     * Stays null unless notifyNoUpdate is set, which is why onPostExecute checks it before
     * dismissing.
     */
    private ProgressDialog dialog;

    CheckUpdateTask(Context context, int type, boolean notifyNoUpdate) {
        this.mContext = context;
        this.mType = type;
        this.mNotifyNoUpdate = notifyNoUpdate;
    }

    @Override
    protected void onPreExecute() {
        if (mNotifyNoUpdate) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.android_auto_update_dialog_checking));
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... args) {
        try {
            Bundle metaData = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle throws here and, like any other exception in the fetch,
            // turns into a null result.
            return HttpUtils.get(metaData.getString(UPDATE_URL_META));
        } catch (Exception e) {
            // The same message is logged for failed requests too, since every exception lands
            // here.
            Log.e("UpdateChecker", "no update url");
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (result == null || !parseJson(result)) {
            if (mNotifyNoUpdate) {
                Toast.makeText(mContext, mContext.getString(R.string.android_auto_update_toast_no_new_update), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Returns true when a newer version was offered. */
    private boolean parseJson(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // getInt throws when the field is missing or not a number, which ends in the catch and
            // returns false.
            int apkCode = obj.getInt("versionCode");
            int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            // With a type other than 1 a newer version is not offered and false is returned, so in
            // notifyNoUpdate mode the no-update toast follows.
            if (apkCode > versionCode && mType == 1) {
                showDialog(obj.getString("updateMessage"), obj.getString("url"));
                return true;
            }
        } catch (Exception e) {
            Log.e("UpdateChecker", "parse json error");
        }
        return false;
    }

    private void showDialog(String content, final String apkUrl) {
        // The dialog is not cancelable, so only Download or Cancel closes it; Cancel has no
        // listener and just dismisses.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.android_auto_update_dialog_title)
                .setMessage(content)
                .setPositiveButton(R.string.android_auto_update_dialog_btn_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download runs in DownloadService, which gets the APK url as its
                        // extra.
                        Intent intent = new Intent(mContext.getApplicationContext(), DownloadService.class);
                        intent.putExtra(DownloadService.EXTRA_URL, apkUrl);
                        mContext.startService(intent);
                    }
                })
                .setNegativeButton(R.string.android_auto_update_dialog_btn_cancel, null)
                .setCancelable(false)
                .show();
    }
}
