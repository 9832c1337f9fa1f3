/*
 * Collects payment fields as strings in a Bundle under fixed keys. SdkUserBaseActivity.doSdkPay
 * adds toBundle's result to the SDK intent as extras. Each setter overwrites its earlier value,
 * and a field never set is simply absent from the Bundle.
 */
package com.norrerio.rts2dex.common;

import android.os.Bundle;

/**
 * 360 支付需要的信息，以 SDK 支付 Intent 的参数保存
 */
public class QihooPayInfo {

    /**
     * These keys become the intent's extra names, so renaming one changes what the SDK receives.
     */
    private final Bundle mFields = new Bundle();

    public void setAccessToken(String accessToken) {
        mFields.putString("access_token", accessToken);
    }

    public void setQihooUserId(String qihooUserId) {
        mFields.putString("qihoo_user_id", qihooUserId);
    }

    public void setMoneyAmount(String moneyAmount) {
        // Amounts are stored as given, without parsing, so "600" stays the string "600".
        mFields.putString("amount", moneyAmount);
    }

    public void setExchangeRate(String exchangeRate) {
        mFields.putString("rate", exchangeRate);
    }

    public void setProductName(String productName) {
        mFields.putString("product_name", productName);
    }

    public void setProductId(String productId) {
        mFields.putString("product_id", productId);
    }

    public void setNotifyUri(String notifyUri) {
        mFields.putString("notify_uri", notifyUri);
    }

    public void setAppName(String appName) {
        mFields.putString("app_name", appName);
    }

    public void setAppUserName(String appUserName) {
        mFields.putString("app_user_name", appUserName);
    }

    public void setAppUserId(String appUserId) {
        mFields.putString("app_user_id", appUserId);
    }

    public void setAppExt1(String appExt1) {
        mFields.putString("app_ext_1", appExt1);
    }

    public void setAppExt2(String appExt2) {
        mFields.putString("app_ext_2", appExt2);
    }

    public void setAppOrderId(String appOrderId) {
        mFields.putString("app_order_id", appOrderId);
    }

    // 全部支付参数
    public Bundle toBundle() {
        // Returns a copy, so later setter calls and changes made by the caller do not affect each
        // other.
        return new Bundle(mFields);
    }
}
