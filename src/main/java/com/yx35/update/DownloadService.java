/*
 * Handles one download per intent on IntentService's worker thread. It shows an ongoing
 * notification and streams the URL from EXTRA_URL into the app's files directory under the URL's
 * last path segment. As the percentage changes it updates the notification's progress bar, and at
 * the end it marks the notification finished and starts the system installer with an ACTION_VIEW
 * intent. Any failure cancels the notification, and the connection is disconnected whenever it was
 * opened.
 */
package com.yx35.update;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK into the app's files while a notification shows the progress, then asks the
 * system to install it.
 */
public class DownloadService extends IntentService {
    static final String EXTRA_URL = "url";
    /**
     * Every notify and cancel uses this one id, so each update replaces the same notification.
     */
    static final int NOTIFICATION_ID = 0;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String urlStr = intent.getStringExtra(EXTRA_URL);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(getString(R.string.android_auto_update_notify_ticker))
                .setContentTitle(getString(R.string.android_auto_update_notify_content))
                .setOngoing(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            // -1 when the server sends no length, in which case the progress stays at 0%.
            long total = conn.getContentLength();
            File apkFile = new File(getFilesDir(), Uri.parse(urlStr).getLastPathSegment());
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(apkFile);
            byte[] buffer = new byte[8192];
            long read = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                // 3,000,000 of 12,000,000 bytes gives 25; read * 100 is computed as a long, so
                // large files do not overflow.
                int percent = total > 0 ? (int) (read * 100 / total) : 0;
                // Notifying only when the percentage changes limits updates to about 101 per
                // download instead of one per 8 KB buffer.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    builder.setProgress(100, percent, false)
                            .setContentText(getString(R.string.android_auto_update_download_progress, percent));
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                }
            }
            out.close();
            in.close();
            // Turning ongoing off and auto-cancel on means the finished notification is no longer
            // pinned and can be dismissed.
            notificationManager.notify(NOTIFICATION_ID, builder.setOngoing(false).setAutoCancel(true).build());
            installApk(apkFile);
        } catch (Exception e) {
            notificationManager.cancel(NOTIFICATION_ID);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void installApk(File apkFile) {
        // Made readable by all because the installer runs as another app and reads the file
        // through a file Uri from this app's private directory.
        apkFile.setReadable(true, false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // Needed because the activity is started from a service, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
