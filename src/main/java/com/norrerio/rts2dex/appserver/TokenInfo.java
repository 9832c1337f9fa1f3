/*
 * Holds the token JSON from the app server. The private constructor leaves parseJson as the only
 * factory, and toJsonString gives the JSON back as text.
 */
package com.norrerio.rts2dex.appserver;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用服务器返回的 Token 信息
 */
public class TokenInfo {

    private final JSONObject mJson;

    private TokenInfo(JSONObject json) {
        mJson = json;
    }

    // 解析应用服务器返回的 JSON，为空或格式错误时返回 null
    public static TokenInfo parseJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            return new TokenInfo(new JSONObject(jsonString));
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJsonString() {
        return mJson.toString();
    }

    public String getAccessToken() {
        // Returns "" rather than null when "access_token" is absent.
        return mJson.optString("access_token");
    }
}
