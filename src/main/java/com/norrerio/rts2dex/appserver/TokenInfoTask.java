/*
 * Fetches token info for an authorization code from the app server. doRequest cancels the request
 * held in the static sTask, then starts an AsyncTask: its background step does a blocking GET, and
 * its post-execute step parses the body and hands the result to the listener. httpGet is also used
 * by QihooUserInfoTask.
 */
package com.norrerio.rts2dex.appserver;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.norrerio.rts2dex.Constants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * 用授权码从应用服务器获取 Token，在后台线程请求，结果在主线程交给 listener
 */
public class TokenInfoTask {

    private static final String TAG = "TokenInfoTask";

    // 当前正在进行的请求
    private static AsyncTask<String, Void, String> sTask;

    public static void doRequest(Context context, String authorizationCode, String appKey, final TokenInfoListener listener) {
        // Cancelling first keeps only the newest request alive. cancel(true) interrupts the
        // worker, and AsyncTask then skips onPostExecute, so the older listener is not called.
        doCancel();
        sTask = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... url) {
                return httpGet(url[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                listener.onGotTokenInfo(TokenInfo.parseJson(result));
            }
        }.execute(Constants.DEMO_APP_SERVER_URL_GET_TOKEN + Uri.encode(authorizationCode) + "&app_key=" + Uri.encode(appKey));
    }

    // 取消当前请求，其 listener 不再被调用
    public static void doCancel() {
        if (sTask != null) {
            sTask.cancel(true);
            sTask = null;
        }
    }

    // GET 请求，返回应答内容，失败时返回 null
    static String httpGet(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 yields null, just like a failed connection.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                // The "\A" delimiter matches only the start of input, so next() returns the whole
                // body as one token. An empty body makes hasNext false and the result null.
                Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                return scanner.hasNext() ? scanner.next() : null;
            } finally {
                // Disconnecting in finally releases the connection on every path, including the
                // early return on a non-200 status.
                connection.disconnect();
            }
        } catch (IOException e) {
            // MalformedURLException is an IOException, so a bad URL is logged and returns null
            // here too.
            Log.e(TAG, "request failed: " + url, e);
            return null;
        }
    }
}
