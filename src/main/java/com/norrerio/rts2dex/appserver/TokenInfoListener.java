/*
 * Called by TokenInfoTask.onPostExecute with the parsed token info.
 */
package com.norrerio.rts2dex.appserver;

/**
 * 获取 Token 的结果，失败时为 null
 */
public interface TokenInfoListener {

    void onGotTokenInfo(TokenInfo tokenInfo);
}
