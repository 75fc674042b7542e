/*
 * Performs a blocking HTTP GET and returns the response body as one string. It returns null when
 * the URL, the connection or the read fails. The finally block releases whatever was opened,
 * whatever the outcome.
 */
package com.yx35.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    public static String get(String url) {
        String result = null;

        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedReader br = null;
        try {
            URL ul = new URL(url);
            conn = (HttpURLConnection) ul.openConnection();
            conn.setRequestMethod("GET");

            is = conn.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));

            StringBuilder sb = new StringBuilder();
            String lines;
            // readLine strips line terminators and they are not added back, so a multi-line body
            // comes back joined into one line.
            while ((lines = br.readLine()) != null) {
                sb.append(lines);
            }
            result = sb.toString();
        } catch (Exception e) {
            Log.e("UpdateChecker", "http post error");
            result = null;
        } finally {
            // Each close is guarded separately, so a failure closing the reader still lets the
            // stream close and the connection disconnect.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }
}
