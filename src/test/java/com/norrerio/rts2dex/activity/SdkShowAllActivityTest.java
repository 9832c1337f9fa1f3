/*
 * Runs SdkShowAllActivity under Robolectric and checks each Unity-callable entry point by what it
 * leaves behind. Matrix.execute logs the extras of every Intent sent to the SDK, UnityPlayer logs
 * every message sent back to Unity, and ShadowToast and ShadowAlertDialog expose the UI. setUp
 * gives each test a fresh AppServer and a fresh activity. Login needs replies from that server, so
 * tests that log in wait with awaitUnity before reading the result.
 */
package com.norrerio.rts2dex.activity;

import static android.os.Looper.getMainLooper;
import static com.norrerio.googleplayergameservice.MainActivityTest.logs;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.norrerio.rts2dex.Constants;
import com.norrerio.rts2dex.appserver.TokenInfo;
import com.norrerio.rts2dex.appserver.TokenInfoTask;
import com.qihoopay.insdk.matrix.Matrix;
import com.unity3d.player.UnityPlayer;

import example.appserver.service.AppServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkShowAllActivityTest {
    private AppServer server;
    private ActivityController<SdkShowAllActivity> controller;
    private SdkShowAllActivity activity;

    @Before
    public void setUp() throws Exception {
        // Matrix's paid flag is static and outlives a test, so it is reset here before any test
        // pays; payInfoReachesTheSdkUnpaidUnlessSet sets it to true.
        Matrix.setPaid(false);
        server = AppServer.start().useAsProxy();
        // setup() runs create, start, postCreate, resume and visible, so the activity is ready
        // before any unityCall method is used.
        controller = Robolectric.buildActivity(SdkShowAllActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // onDestroy 取消未完成的请求
        controller.destroy();
        // The server is stopped only after destroy, so no request is left waiting on it.
        server.stop();
    }

    /**
     * Holds everything sent through UnitySendMessage so far, logged as object.method(message); the
     * alert test expects one message per line.
     */
    private static String unity() {
        return logs(UnityPlayer.TAG);
    }

    // 等待后台请求的结果到达主线程
    private static void awaitUnity(String text, int times) throws InterruptedException {
        // text is a regex. With limit -1, split keeps trailing empty strings, so the number of
        // pieces minus one counts the matches even when one ends the log. Splitting "a(x)a(" on
        // "a\\(" gives ["", "x)", ""], which is 2 matches; the default limit would drop the last
        // piece and count only 1. The loop gives up after 1000 rounds of 10 ms, about 10 s.
        for (int i = 0; i < 1000 && unity().split(text, -1).length - 1 < times; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The count must be exact, so a message still missing at the timeout fails the test, and
        // so does an extra one.
        assertEquals(times, unity().split(text, -1).length - 1);
    }

    private JSONObject login() throws Exception {
        activity.unityCallSdkLogin();
        awaitUnity("QihooAndroidManager.setUserInfo\\(", 1);
        // 12 is the length of "setUserInfo(". "setUserInfoFailed(" does not contain that text, so
        // earlier failures in the log are skipped. The payload runs to the last ')' in the log:
        // "setUserInfo({"id":"7"})\n" yields {"id":"7"}.
        String message = unity().substring(unity().indexOf("setUserInfo(") + 12);
        return new JSONObject(message.substring(0, message.lastIndexOf(')')));
    }

    @Test
    public void loginFetchesTokenAndUserAndKeepsThemInTheIntent() throws Exception {
        JSONObject user = login();
        // A null here would throw, so the login flow must have shown an AlertDialog, and that
        // dialog must be closed once the user info has arrived.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        String token = new JSONObject(activity.getIntent().getStringExtra(Constants.TOKEN_INFO)).getString("access_token");
        assertEquals(user.toString(), activity.getIntent().getStringExtra(Constants.QIHOO_USER_INFO));

        // A new activity built from the same Intent must send the stored user id and token without
        // logging in again.
        SdkShowAllActivity restarted = Robolectric.buildActivity(SdkShowAllActivity.class, activity.getIntent()).setup().get();
        restarted.unityCallSdkAntiAddictionQuery();
        assertThat(logs(Matrix.TAG), containsString("qihoo_user_id=" + user.getString("id")));
        assertThat(logs(Matrix.TAG), containsString("access_token=" + token));
    }

    @Test
    public void loginFailsOnEmptyCodeRefusedTokenOrSdkError() throws Exception {
        // Each of three failures must send exactly one setUserInfoFailed: an empty authorization
        // code, a token request for an empty code, and a token that the user lookup does not know.
        activity.onGotAuthorizationCode("");
        TokenInfoTask.doRequest(activity, "", Matrix.getAppKey(activity), activity);
        activity.onGotTokenInfo(TokenInfo.parseJson("{\"access_token\":\"unknown\"}"));
        awaitUnity("setUserInfoFailed", 3);

        login();
        // An SDK error after a good login must drop that login, so an account service asks for
        // login again.
        activity.onGotError(-1);
        activity.unityCallSdkRealNameRegister();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAccountLogsInAgain() throws Exception {
        activity.unityCallSdkSwitchAccount();
        awaitUnity("QihooAndroidManager.setUserInfo\\(", 1);
        assertThat(logs(Matrix.TAG), containsString("function_code=" + Matrix.FUNC_SWITCH_ACCOUNT));
    }

    @Test
    public void payInfoReachesTheSdkUnpaidUnlessSet() throws Exception {
        String userId = login().getString("id");
        // The test logs in first so that the pay Intent can carry qihoo_user_id. rate and app_name
        // are not arguments, so the activity must add them.
        activity.unityCallSdkFixedPay("order1", "Gems", "gem10", "Ann", "1888", "6", "ext");
        // Matrix answers unpaid with error_code 1, and the toast shows its error_msg.
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());
        String pay = logs(Matrix.TAG);
        for (String field : new String[] {"app_order_id=order1", "product_name=Gems", "product_id=gem10", "app_user_name=Ann",
                "app_user_id=1888", "amount=6", "app_ext_1=ext", "qihoo_user_id=" + userId, "rate=1", "app_name=rts2dex"}) {
            assertThat(pay, containsString(field));
        }

        Matrix.setPaid(true);
        // The Matrix log keeps earlier calls, so only values new to a call, such as amount=12,
        // prove that the call reached the SDK. The not-fixed form sends amount 0.
        activity.unityCallSdkFixedPay("order2", "Gems", "gem10", "Ann", "1888", "12");
        assertThat(logs(Matrix.TAG), containsString("amount=12"));
        activity.unityCallSdkNotFixedPay("order3", "Gems", "gem10", "Ann", "1888");
        assertThat(logs(Matrix.TAG), containsString("amount=0"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountServicesNeedLogin() throws Exception {
        activity.unityCallSdkRealNameRegister();
        activity.unityCallSdkAntiAddictionQuery();
        activity.unityCallSdkBindPhoneNum();
        // These are checked before login, because login's own Intent puts function_code into the
        // Matrix log.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(logs(Matrix.TAG).contains("function_code"));

        login();
        activity.unityCallSdkRealNameRegister();
        activity.unityCallSdkAntiAddictionQuery();
        activity.unityCallSdkBindPhoneNum();
        for (int function : new int[] {Matrix.FUNC_REAL_NAME_REGISTER, Matrix.FUNC_ANTI_ADDICTION_QUERY, Matrix.FUNC_BIND_PHONE_NUM}) {
            assertThat(logs(Matrix.TAG), containsString("function_code=" + function));
        }
        assertEquals("ok", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selfCheckInfoQueryAndBbsReachTheSdk() {
        activity.unityCallSdkSelfCheck();
        activity.unityCallSdkProInfoQuery();
        activity.unityCallSdkBBS();
        for (int function : new int[] {Matrix.FUNC_SELF_CHECK, Matrix.FUNC_PRO_INFO_QUERY, Matrix.FUNC_BBS}) {
            assertThat(logs(Matrix.TAG), containsString("function_code=" + function));
        }
        // These functions need no login: each reaches Matrix and shows one toast.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void quitAndBackKeyFinish() {
        activity.unityCallSdkQuit();
        assertTrue(activity.isFinishing());
        // A second activity is needed because the first is already finishing after quit; onKeyDown
        // returning true means the back key was consumed.
        SdkShowAllActivity other = Robolectric.buildActivity(SdkShowAllActivity.class).setup().get();
        assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(other.isFinishing());
    }

    @Test
    public void orientationReachesTheSdk() {
        // Calling BBS before setOrientation shows the landscape default. is_landscape=false can
        // appear in the cumulative log only after the change.
        activity.unityCallSdkBBS();
        assertThat(logs(Matrix.TAG), containsString("is_landscape=true"));
        activity.unityCallSetOrientation(false);
        activity.unityCallSdkLogin();
        assertThat(logs(Matrix.TAG), containsString("is_landscape=false"));
    }

    @Test
    public void alertsAndPromptAnswerUnity() {
        activity.ShowAlert("Quit?", "Really", "Yes", "No");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.ShowAlert("Save?", "Now", "Yes", "Later", "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        activity.ShowAlertPrompt("Name", "Your name", "name", "Ann", "OK", "Cancel", true, 10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.ShowAlertPrompt("Name", "Your name", "name", "Ann", "OK", "", true, 10);
        // cancel() posts its message to the main looper, so idle() is needed to run the listener
        // that sends promptCancelled.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(getMainLooper()).idle();
        // The four answers must arrive in this order as consecutive lines. The 5-argument alert
        // reports the label of its neutral button, and the prompt reports its field's text, here
        // the default Ann.
        assertThat(unity(), containsString("GPGSManager.onAlertButtonClicked(Yes)\nGPGSManager.onAlertButtonClicked(Later)\n"
                + "GPGSManager.promptFinishedWithText(Ann)\nGPGSManager.promptCancelled()\n"));
    }
}
