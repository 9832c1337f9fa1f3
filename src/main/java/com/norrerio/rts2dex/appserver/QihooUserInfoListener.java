/*
 * Called by QihooUserInfoTask.onPostExecute with the parsed user info.
 */
package com.norrerio.rts2dex.appserver;

/**
 * 获取用户信息的结果，失败时为 null
 */
public interface QihooUserInfoListener {

    void onGotUserInfo(QihooUserInfo userInfo);
}
