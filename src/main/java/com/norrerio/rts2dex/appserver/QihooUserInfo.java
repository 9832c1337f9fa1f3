/*
 * Holds the user JSON returned by the app server. The private constructor leaves parseJson as the
 * only way to build one.
 */
package com.norrerio.rts2dex.appserver;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用服务器返回的 360 用户信息
 */
public class QihooUserInfo {

    private final JSONObject mJson;

    private QihooUserInfo(JSONObject json) {
        mJson = json;
    }

    // 解析应用服务器返回的 JSON，为空或格式错误时返回 null
    public static QihooUserInfo parseJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            return new QihooUserInfo(new JSONObject(jsonString));
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJsonString() {
        return mJson.toString();
    }

    public String getId() {
        // optString returns "" when "id" is missing, never null, so isValid is false for such a
        // response.
        return mJson.optString("id");
    }

    // 有用户 ID 才是有效的用户信息
    public boolean isValid() {
        return !TextUtils.isEmpty(getId());
    }
}
