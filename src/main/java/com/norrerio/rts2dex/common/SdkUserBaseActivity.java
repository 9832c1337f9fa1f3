/*
 * Builds one intent per SDK function, carrying the function code plus optional orientation and
 * show-over-game extras, and passes it with one of three callbacks to Matrix.execute. The login
 * callback turns the SDK's JSON into onGotAuthorizationCode or onGotError for the subclass. The
 * quit callback finishes the activity on exit, and every other function shows its result in a
 * toast. Payment extras come from the subclass's getQihooPayInfo.
 */
package com.norrerio.rts2dex.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.matrix.Matrix;
import com.norrerio.rts2dex.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用 360 SDK 各接口的基类，处理 SDK 的回调结果
 */
public abstract class SdkUserBaseActivity extends Activity {

    private static final String TAG = "SdkUserBaseActivity";

    /**
     * 登录、切换账号成功，得到授权码
     */
    public abstract void onGotAuthorizationCode(String code);

    /**
     * 登录、切换账号失败，得到错误码
     */
    public abstract void onGotError(int errorCode);

    /**
     * 支付信息，isFixed 为是否定额支付
     */
    protected abstract QihooPayInfo getQihooPayInfo(boolean isFixed);

    // SDK 自检
    protected void doSdkSelfCheck() {
        // Self-check and info query send only the function code, with no orientation extra.
        Matrix.execute(this, getSdkIntent(Matrix.FUNC_SELF_CHECK), mShowResultCallback);
    }

    // SDK 信息查询
    protected void doSdkProInfoQuery() {
        Matrix.execute(this, getSdkIntent(Matrix.FUNC_PRO_INFO_QUERY), mShowResultCallback);
    }

    // 登录
    protected void doSdkLogin(boolean isLandscape, boolean showOverGame) {
        Matrix.execute(this, getSdkIntent(Matrix.FUNC_LOGIN, isLandscape, showOverGame), mLoginCallback);
    }

    // 切换账号，结果与登录相同
    protected void doSdkSwitchAccount(boolean isLandscape, boolean showOverGame) {
        Matrix.execute(this, getSdkIntent(Matrix.FUNC_SWITCH_ACCOUNT, isLandscape, showOverGame), mLoginCallback);
    }

    // 支付，isFixed 为是否定额支付
    protected void doSdkPay(boolean isLandscape, boolean isFixed, boolean showOverGame) {
        Intent intent = getSdkIntent(Matrix.FUNC_PAY, isLandscape, showOverGame);
        // getQihooPayInfo must not return null, or toBundle throws. Its fields are added next to
        // the function code.
        intent.putExtras(getQihooPayInfo(isFixed).toBundle());
        Matrix.execute(this, intent, mShowResultCallback);
    }

    // 实名注册
    protected void doSdkRealNameRegister(boolean isLandscape, boolean showOverGame, String qihooUserId) {
        Intent intent = getSdkIntent(Matrix.FUNC_REAL_NAME_REGISTER, isLandscape, showOverGame);
        // Uses the same "qihoo_user_id" key that QihooPayInfo uses.
        intent.putExtra("qihoo_user_id", qihooUserId);
        Matrix.execute(this, intent, mShowResultCallback);
    }

    // 防沉迷查询
    protected void doSdkAntiAddictionQuery(String qihooUserId, String accessToken) {
        // The anti-addiction query carries no orientation or show-over-game extra.
        Intent intent = getSdkIntent(Matrix.FUNC_ANTI_ADDICTION_QUERY);
        intent.putExtra("qihoo_user_id", qihooUserId);
        intent.putExtra("access_token", accessToken);
        Matrix.execute(this, intent, mShowResultCallback);
    }

    // 论坛
    protected void doSdkBBS(boolean isLandscape) {
        Matrix.execute(this, getSdkIntent(Matrix.FUNC_BBS, isLandscape), mShowResultCallback);
    }

    // 退出，SDK 返回退出时关闭当前 Activity
    protected void doSdkQuit(boolean isLandscape) {
        Matrix.execute(this, getSdkIntent(Matrix.FUNC_QUIT, isLandscape), mQuitCallback);
    }

    // 绑定手机号
    protected void doSdkBindPhoneNum(boolean isLandscape) {
        Matrix.execute(this, getSdkIntent(Matrix.FUNC_BIND_PHONE_NUM, isLandscape), mShowResultCallback);
    }

    /**
     * The three overloads chain, each adding one extra to the simpler one's intent. For example,
     * getSdkIntent(FUNC_PAY, true, false) carries the function code, IS_LANDSCAPE=true and
     * show_over_game=false.
     */
    private Intent getSdkIntent(int functionCode) {
        return new Intent().putExtra(Matrix.FUNCTION_CODE, functionCode);
    }

    private Intent getSdkIntent(int functionCode, boolean isLandscape) {
        return getSdkIntent(functionCode).putExtra(Constants.IS_LANDSCAPE, isLandscape);
    }

    private Intent getSdkIntent(int functionCode, boolean isLandscape, boolean showOverGame) {
        return getSdkIntent(functionCode, isLandscape).putExtra("show_over_game", showOverGame);
    }

    // SDK 返回的 JSON，无法解析时为空对象
    private static JSONObject parseResult(String data) {
        // A malformed data string yields an empty object, so the callbacks read their defaults
        // instead of throwing.
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    // 登录、切换账号的回调：成功时得到授权码，失败时得到错误码
    private final IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.d(TAG, "login callback: " + data);
            JSONObject result = parseResult(data);
            // A missing error_code defaults to -1, so an empty or unparseable result reaches
            // onGotError with -1. Only 0 counts as success.
            int errorCode = result.optInt("error_code", -1);
            if (errorCode == 0) {
                JSONObject content = result.optJSONObject("data");
                // On success without a "data" object the code is null. With a "data" object that
                // lacks "code", it is "".
                onGotAuthorizationCode(content == null ? null : content.optString("code"));
            } else {
                onGotError(errorCode);
            }
        }
    };

    // 退出的回调：SDK 返回退出时关闭当前 Activity
    private final IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.d(TAG, "quit callback: " + data);
            JSONObject content = parseResult(data).optJSONObject("data");
            // Only a true "exit" finishes the activity. A missing "data" or a false flag leaves it
            // open.
            if (content != null && content.optBoolean("exit")) {
                finish();
            }
        }
    };

    // 其他接口的回调：结果显示给玩家并记录
    private final IDispatcherCallback mShowResultCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.d(TAG, "sdk callback: " + data);
            // Shows "error_msg" when present, and otherwise the raw data. For example,
            // {"error_code":0} is shown as that whole text.
            Toast.makeText(SdkUserBaseActivity.this, parseResult(data).optString("error_msg", data), Toast.LENGTH_SHORT).show();
        }
    };
}
