/*
 * Fetches user info for an access token. doRequest cancels any earlier request, builds the URL
 * from the get-user base plus the encoded token and app key, and runs TokenInfoTask.httpGet in the
 * background. The parsed result is then handed to the listener. Only one request is held, in the
 * static sTask.
 */
package com.norrerio.rts2dex.appserver;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.norrerio.rts2dex.Constants;

/**
 * 用 Token 从应用服务器获取 360 用户信息，在后台线程请求，结果在主线程交给 listener
 */
public class QihooUserInfoTask {

    // 当前正在进行的请求
    private static AsyncTask<String, Void, String> sTask;

    public static void doRequest(Context context, String accessToken, String appKey, final QihooUserInfoListener listener) {
        doCancel();
        sTask = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... url) {
                return TokenInfoTask.httpGet(url[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                // A failed request makes httpGet return null, and parseJson turns that into null
                // for the listener.
                listener.onGotUserInfo(QihooUserInfo.parseJson(result));
            }
        }.execute(Constants.DEMO_APP_SERVER_URL_GET_USER + Uri.encode(accessToken) + "&app_key=" + Uri.encode(appKey));
    }

    // 取消当前请求，其 listener 不再被调用
    public static void doCancel() {
        if (sTask != null) {
            sTask.cancel(true);
            sTask = null;
        }
    }
}
