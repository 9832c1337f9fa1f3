// Stand-in for the 360 game SDK's entry point (not the real SDK; its sign-in and billing are not
// rebuilt). execute() takes the function's Intent, logs its extras and answers at once with JSON
// {"error_code":N,"error_msg":"...","data":{...}}: login and switch account with an authorization
// code that it makes, pay with "unpaid" unless a test called setPaid(true), quit with exit, the
// others with a plain success.
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.UUID;

public class Matrix {
	public static final String TAG = "Matrix";
	/** The manifest's meta-data that holds the app key. */
	public static final String APP_KEY_META_DATA = "MATRIX_APP_KEY";
	/** The Intent extra that names the function. */
	public static final String FUNCTION_CODE = "function_code";
	public static final int FUNC_LOGIN = 1;
	public static final int FUNC_SWITCH_ACCOUNT = 2;
	public static final int FUNC_PAY = 3;
	public static final int FUNC_SELF_CHECK = 4;
	public static final int FUNC_PRO_INFO_QUERY = 5;
	public static final int FUNC_REAL_NAME_REGISTER = 6;
	public static final int FUNC_ANTI_ADDICTION_QUERY = 7;
	public static final int FUNC_BBS = 8;
	public static final int FUNC_QUIT = 9;
	public static final int FUNC_BIND_PHONE_NUM = 10;

	private static boolean sPaid;

	/** Makes pay answer paid; for tests only. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static void init(Activity activity, boolean isDebug, IDispatcherCallback callback) {
		Log.i(TAG, "init");
		callback.onFinished(answer(0, "ok", null));
	}

	public static void destroy(Context context) {
		Log.i(TAG, "destroy");
	}

	public static String getAppKey(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(APP_KEY_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		Log.i(TAG, "execute " + intent.getExtras());
		switch (intent.getIntExtra(FUNCTION_CODE, 0)) {
		case FUNC_LOGIN:
		case FUNC_SWITCH_ACCOUNT:
			String code = UUID.randomUUID().toString().replace("-", "");
			callback.onFinished(answer(0, "ok", "{\"code\":\"" + code + "\"}"));
			break;
		case FUNC_PAY:
			// The answer depends only on setPaid; the amount and other pay extras are only logged,
			// unlike the SDK, which charges the amount given.
			callback.onFinished(sPaid ? answer(0, "支付成功", null) : answer(1, "未支付", null));
			break;
		case FUNC_QUIT:
			callback.onFinished(answer(0, "退出", "{\"exit\":true}"));
			break;
		default:
			callback.onFinished(answer(0, "ok", null));
			break;
		}
	}

	private static String answer(int errorCode, String errorMessage, String data) {
		return "{\"error_code\":" + errorCode + ",\"error_msg\":\"" + errorMessage + "\""
				+ (data == null ? "" : ",\"data\":" + data) + "}";
	}
}
