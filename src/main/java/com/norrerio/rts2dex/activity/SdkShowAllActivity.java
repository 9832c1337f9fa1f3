/*
 * Bridges Unity script calls to the game-center SDK through the Matrix API and the base activity's
 * doSdk* methods. Each public unityCall* method stores its arguments in fields and posts the SDK
 * call to the UI thread with runOnUiThread. Login runs as a chain of callbacks: authorization
 * code, then TokenInfoTask, then QihooUserInfoTask, then a setUserInfo message to Unity.
 * mTokenInfo and mQihooUserInfo hold the result and gate the real-name, anti-addiction and
 * bind-phone calls. The pay fields must be set before getQihooPayInfo builds the payment. The
 * ShowAlert helpers report button presses to a separate Unity object by button label.
 */
package com.norrerio.rts2dex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.matrix.Matrix;
import com.unity3d.player.UnityPlayer;
import com.norrerio.rts2dex.Constants;
import com.norrerio.rts2dex.R;
import com.norrerio.rts2dex.appserver.QihooUserInfo;
import com.norrerio.rts2dex.appserver.QihooUserInfoListener;
import com.norrerio.rts2dex.appserver.QihooUserInfoTask;
import com.norrerio.rts2dex.appserver.TokenInfo;
import com.norrerio.rts2dex.appserver.TokenInfoListener;
import com.norrerio.rts2dex.appserver.TokenInfoTask;
import com.norrerio.rts2dex.common.QihooPayInfo;
import com.norrerio.rts2dex.common.SdkUserBaseActivity;
import com.norrerio.rts2dex.utils.ProgressUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the token and user-info callbacks itself, so the whole login chain reports back into
 * this one instance's fields.
 */
public class SdkShowAllActivity extends SdkUserBaseActivity implements TokenInfoListener, QihooUserInfoListener {
	
	// 当前 SdkShowAllActivity 的调试信息 Tag
	private static final String TAG = "SdkShowAllActivity";
	
	/**
	 * Unity object that receives dialog results; login results go to Constants.CALLBACK_GAMEOBJECT
	 * instead.
	 */
	static final String gameObjectName = "GPGSManager";
	
	// 应用中的玩家信息
	private String mUserName;
	/**
	 * Set only by the pay calls and sent as the app user name and id in every payment.
	 */
	private String mUserId;
	
	// 支付参数
    private String mPayOrderId;
    /**
     * Overwritten on each pay call and read later, when getQihooPay runs on the UI thread.
     */
    private String mProductId;
    private String mProductName;
    private String mAmount;
    private String mAppExt1;
    /**
     * mAppExt1 is set only by the seven-argument fixed-pay overload.
     */
    private String mAppExt2;
	
    // 当前 Activity 是否是横屏
    private boolean mIsLandscape;
    
    // 当前登录的 Token 串
    private TokenInfo mTokenInfo;
    // 当前登录的用户信息
    private QihooUserInfo mQihooUserInfo;
    
    // 用于显示等待进度的对话框
    private ProgressDialog mProgress;
	
    /**
     * Read by each posted runnable when it runs, not when it is posted, so a later orientation
     * change still applies to pending calls.
     */
    public void unityCallSetOrientation(boolean landscape){
    	mIsLandscape = landscape;
    }
    
    public void unityCallOnSceneLoad(){
    }
    
    /**
     * SDK 自检接口
     */
    public void unityCallSdkSelfCheck(){
        // Posted to the UI thread, as in every unityCall* method here, because the SDK shows
        // views.
        runOnUiThread(new Runnable() {
            public void run() {
                doSdkSelfCheck();
            }
        });
    }
    
    /**
     * SDK 信息查询接口
     */
    public void unityCallSdkProInfoQuery()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                doSdkProInfoQuery();
            }
        });
    }
    
    /**
     * SDK 登录接口，登录前清空之前的登录结果
     */
    public void unityCallSdkLogin() {
    	Log.d(TAG, "unityCallSdkLogin");
        runOnUiThread(new Runnable() {
            public void run() {
            	// Cleared before login starts, so a failed or cancelled login cannot leave an
            	// earlier token and user in place.
            	clearLoginResult();
                doSdkLogin(mIsLandscape, false);
            }
        });
    }
    
    /**
     * 切换账户的 SDK 入口
     */
    public void unityCallSdkSwitchAccount() {

        runOnUiThread(new Runnable() {
            public void run() {
        		doSdkSwitchAccount(mIsLandscape, false);
            }
        });
    }
    
    /**
     * SDK 定额支付接口
     */
    public void unityCallSdkFixedPay(String payOrderId, String productName, String productId, String userName, String userId, String amount, String ext){
    	// Fields are set on the calling thread and read later on the UI thread. A second pay call
    	// made before the runnable runs replaces these values for both payments.
    	mPayOrderId = payOrderId;
    	mProductId = productId;
    	mProductName = productName;
    	mUserName = userName;
    	mAmount = amount;
    	mUserId = userId;
    	mAppExt1 = ext;
    	Log.d(TAG, "mPayOrderId=" + mPayOrderId);
		runOnUiThread(new Runnable() {
	        public void run() {
	            // The second argument is true in the fixed-pay calls and false in the not-fixed
	            // call; getQihooPayInfo picks the amount by a flag of the same meaning.
	            doSdkPay(mIsLandscape, true, true);
	        }
		});
    }
    
    /**
     * Same as the overload above but leaves mAppExt1 unchanged.
     */
    public void unityCallSdkFixedPay(String payOrderId, String productName, String productId, String userName, String userId, String amount){
    	mPayOrderId = payOrderId;
    	mProductId = productId;
    	mProductName = productName;
    	mUserName = userName;
    	mAmount = amount;
    	mUserId = userId;    	
    	Log.d(TAG, "mPayOrderId=" + mPayOrderId);

		runOnUiThread(new Runnable() {
	        public void run() {
	            doSdkPay(mIsLandscape, true, true);
	        }
		});
    }
    
    /**
     * SDK 不定额支付接口
     */
    public void unityCallSdkNotFixedPay(String payOrder, String productName, String productId, String userName, String userId){
    	// mAmount is not set, because not-fixed payment uses
    	// Constants.DEMO_NOT_FIXED_PAY_MONEY_AMOUNT.
    	mPayOrderId = payOrder;
    	mProductId = productId;
    	mProductName = productName;
    	mUserName = userName;
    	mUserId = userId;
    	Log.d(TAG, "mPayOrderId=" + mPayOrderId);

		runOnUiThread(new Runnable() {
	        public void run() {
	            doSdkPay(mIsLandscape, false, true);
	        }
		});
    }
    
    /**
     * SDK 用户实名注册接口，未登录时提示先登录
     */
    public void unityCallSdkRealNameRegister() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Both the token and the user info must be present, which holds only after
                // onGotUserInfo succeeds.
                if (mQihooUserInfo == null || mTokenInfo == null) {
                    Toast.makeText(SdkShowAllActivity.this, "请先登录", Toast.LENGTH_LONG).show();
                } else {
                	doSdkRealNameRegister(mIsLandscape, false, mQihooUserInfo.getId());
                }
            }
        });
    }
    
    /**
     * SDK 防沉迷查询接口，未登录时提示先登录
     */
    public void unityCallSdkAntiAddictionQuery() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mQihooUserInfo == null || mTokenInfo == null) {
                    Toast.makeText(SdkShowAllActivity.this, "请先登录", Toast.LENGTH_LONG).show();
                } else {
                    // Needs both the user id and the access token, hence the same login check.
                    doSdkAntiAddictionQuery(mQihooUserInfo.getId(), mTokenInfo.getAccessToken());
                }
            }
        });
    }
    
    /**
     * SDK 论坛接口
     */
    public void unityCallSdkBBS(){
        runOnUiThread(new Runnable() {
            public void run() {
        		doSdkBBS(mIsLandscape);
            }
        });
    }
    
    /**
     * SDK 退出接口
     */
    public void unityCallSdkQuit(){
        runOnUiThread(new Runnable() {
            public void run() {
        		doSdkQuit(mIsLandscape);
            }
        });
    }
    
    /**
     * SDK 绑定手机号接口，未登录时提示先登录
     */
    public void unityCallSdkBindPhoneNum() {
        runOnUiThread(new Runnable() {
            public void run() {
                // No login values are passed here, yet the login check still applies.
                if (mQihooUserInfo == null || mTokenInfo == null) {
                    Toast.makeText(SdkShowAllActivity.this, "请先登录", Toast.LENGTH_LONG).show();
                } else {
                	doSdkBindPhoneNum(mIsLandscape);
                }
            }
        });
    }
    
    @Override
    public void onGotAuthorizationCode(String code) {
        // An empty or null code ends the login at once with the failure message to Unity, and no
        // network request is made.
        if (TextUtils.isEmpty(code)) {
            setUserInfoFailed();
        } else {
            clearLoginResult();
            // The progress dialog opened here stays up through both requests and is dismissed in
            // onGotTokenInfo on failure or in onGotUserInfo.
            mProgress = ProgressUtil.show(SdkShowAllActivity.this, R.string.get_token_title, R.string.get_token_message);
            // The token request reports to onGotTokenInfo, with this activity as the listener.
            TokenInfoTask.doRequest(this, code, Matrix.getAppKey(this), this);
        }
    }

    @Override
    public void onGotTokenInfo(TokenInfo tokenInfo) {
        // A missing token or an empty access token both count as failure.
        if (tokenInfo == null || TextUtils.isEmpty(tokenInfo.getAccessToken())) {
            ProgressUtil.dismiss(mProgress);
            setUserInfoFailed();
        } else {
            // 获取 Token 成功，获取用户信息
            mTokenInfo = tokenInfo;
            // The same dialog is reused with new text for the second request, so there is one
            // dialog for the whole chain.
            ProgressUtil.setText(mProgress, getString(R.string.get_user_title), getString(R.string.get_user_message));
            QihooUserInfoTask.doRequest(this, tokenInfo.getAccessToken(), Matrix.getAppKey(this), this);
        }
    }

    @Override
    public void onGotUserInfo(QihooUserInfo userInfo) {
        // Dismissed before the branch, so the dialog closes on both success and failure.
        ProgressUtil.dismiss(mProgress);
        if (userInfo == null || !userInfo.isValid()) {
            // 获取用户信息失败
            setUserInfoFailed();
        } else {
            // 获取用户信息成功
            mQihooUserInfo = userInfo;
            // 用户信息传递到 Unity 中
            setUserInfo(mQihooUserInfo.toJsonString());
            // 将登录结果存入 Intent
            Intent data = getIntent();
            // mTokenInfo is non-null here because onGotTokenInfo stored it before starting the
            // user request.
            data.putExtra(Constants.TOKEN_INFO, mTokenInfo.toJsonString());
            data.putExtra(Constants.QIHOO_USER_INFO, mQihooUserInfo.toJsonString());
        }
    }

	/**
	 * Clears the stored login, but sends nothing to Unity.
	 */
	@Override
	public void onGotError(int error) {
		clearLoginResult();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the activity is not finished by default; the SDK
        // quit flow runs instead.
        boolean ret = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	doSdkQuit(mIsLandscape);
            ret = true;
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();		
        
        // Landscape is forced on every create; only unityCallSetOrientation changes it later.
        mIsLandscape = true;
        
        // Restores any login written into this Intent by onGotUserInfo.
        mTokenInfo = TokenInfo.parseJson(intent.getStringExtra(Constants.TOKEN_INFO));
        mQihooUserInfo = QihooUserInfo.parseJson(intent.getStringExtra(Constants.QIHOO_USER_INFO));
    
        // The SDK is initialised only on first creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            Matrix.init(SdkShowAllActivity.this, false, new IDispatcherCallback() {
                @Override
                public void onFinished(String result) {
                    Log.d(TAG, "matrix startup callback,result is " + result);
                }
            });
        }

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK is torn down and the pending token and user requests are cancelled when the
        // activity goes away.
        Matrix.destroy(SdkShowAllActivity.this);
        TokenInfoTask.doCancel();
        QihooUserInfoTask.doCancel();
    }
    
    @Override
    protected QihooPayInfo getQihooPayInfo(boolean isFixed) {
        QihooPayInfo qihooPayInfo;
        if (isFixed) {
            // 定额支付
            qihooPayInfo = getQihooPay(mAmount);
        } else {
            // 不定额支付
            qihooPayInfo = getQihooPay(Constants.DEMO_NOT_FIXED_PAY_MONEY_AMOUNT);
        }
        return qihooPayInfo;
    }
    
    // 获取 360 支付需要的信息值
    private QihooPayInfo getQihooPay(String amount) {
        // Without a login the access token and the user id stay null and are passed on as null.
        String accessToken = null;
        if (mTokenInfo != null) {
            accessToken = mTokenInfo.getAccessToken();
        }
        String qihooUserId = null;
        if (mQihooUserInfo != null) {
            qihooUserId = mQihooUserInfo.getId();
        }
    	
        QihooPayInfo qihooPayInfo = new QihooPayInfo();
        qihooPayInfo.setAccessToken(accessToken);
        qihooPayInfo.setQihooUserId(qihooUserId);
        
        // The amount string is passed through unchanged; the exchange rate is always "1".
        qihooPayInfo.setMoneyAmount(amount);
        qihooPayInfo.setExchangeRate(Constants.DEMO_PAY_EXCHANGE_RATE);
        qihooPayInfo.setProductName(mProductName);
        qihooPayInfo.setProductId(mProductId);
        qihooPayInfo.setNotifyUri(Constants.DEMO_APP_SERVER_NOTIFY_URI);
        qihooPayInfo.setAppName(getString(R.string.app_name));
        qihooPayInfo.setAppUserName(mUserName);
        qihooPayInfo.setAppUserId(mUserId);
        qihooPayInfo.setAppExt1(mAppExt1);
        qihooPayInfo.setAppExt2(mAppExt2);
        // The order id, product and user values come from the most recent pay call, as stored in
        // the fields.
        qihooPayInfo.setAppOrderId(mPayOrderId);
        
        return qihooPayInfo;
    }
	
	// 清空登录后的一些数据
    private void clearLoginResult() {
        // Both fields go null together, which makes the login checks in the unityCall* methods
        // fail.
        mTokenInfo = null;
        mQihooUserInfo = null;
    }
    
    // 获取用户信息失败，通知 Unity
    private void setUserInfoFailed() {
        // Failure carries an empty string as its message argument.
        UnityPlayer.UnitySendMessage(Constants.CALLBACK_GAMEOBJECT, "setUserInfoFailed", "");
    }
    
    // 获取用户信息成功，传递回 Unity 进行处理
    private void setUserInfo(final String jsonInfo) {
        UnityPlayer.UnitySendMessage(Constants.CALLBACK_GAMEOBJECT, "setUserInfo", jsonInfo);
    }
    
    /**
     * 从assets目录中读取图片资源
     * @param fileName 图片名称
     * @return 返回得到的Drawable对象
     */
	private Drawable readImageFromAssets(String fileName)
	{
	    Drawable drawable = null;
	    AssetManager am = getResources().getAssets();
	    InputStream is = null;
	    try
	    {
	        is = am.open(fileName);
	        drawable = Drawable.createFromStream(is, null);
	    } catch (IOException e)
	    {
	        e.printStackTrace();
	    } finally
	    {
	        if (is != null)
	        {
	            try
	            {
	                is.close();
	            } catch (IOException e)
	            {
	                e.printStackTrace();
	            }
	        }
	    }
	    return drawable;
	}	

    /**
     * Both buttons are always added. Each click sends its own label to Unity, so two buttons with
     * the same label cannot be told apart.
     */
    public void ShowAlert(final String title, final String msg, final String positiveButton, final String negativeButton) {
    	runOnUiThread(new Runnable() {
    	    public void run() {
    	    	// The builder is created inside the runnable, because dialogs must be built and
    	    	// shown on the UI thread.
    	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SdkShowAllActivity.this).setTitle(title).setMessage(msg).setInverseBackgroundForced(true).setPositiveButton(positiveButton,
        	    new DialogInterface.OnClickListener() {
        	        @Override
        	        public void onClick(DialogInterface dialog, int which) {
        	        	UnityPlayer.UnitySendMessage(gameObjectName, "onAlertButtonClicked",positiveButton);
        	        }
        	    }).setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
        	        @Override
        	        public void onClick(DialogInterface dialog, int which) {
        	        	UnityPlayer.UnitySendMessage(gameObjectName, "onAlertButtonClicked",negativeButton);
        	        }
        	    });
    	    	
            //setCancelable false allows only use upper buttons to choose
	        alertDialogBuilder.setCancelable(false);
	        
	        // The dialog cannot be cancelled, so it closes only through one of the two buttons.
	        AlertDialog alertDialog = alertDialogBuilder.create();
	        // show it
	        alertDialog.show();
    	    }
    	});
	}
		
    /**
     * The neutral and negative labels must not be null, since length() is called on them; an empty
     * label leaves that button out.
     */
    public void ShowAlert(final String title, final String msg, final String positiveButton, final String neutralButton, final String negativeButton) {
    	runOnUiThread(new Runnable() {
    	    public void run() {
    	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SdkShowAllActivity.this).setTitle(title).setMessage(msg).setInverseBackgroundForced(true).setPositiveButton(positiveButton,
        	    new DialogInterface.OnClickListener() {
        	        @Override
        	        public void onClick(DialogInterface dialog, int which) {
        	        	UnityPlayer.UnitySendMessage(gameObjectName, "onAlertButtonClicked",positiveButton);
        	        }
        	    });
    	    	
            // With an empty neutral label the dialog shows only the buttons whose labels are
            // non-empty, and the positive button is always shown.
            if( neutralButton.length() > 0 )
            {
            	alertDialogBuilder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
        	        @Override
        	        public void onClick(DialogInterface dialog, int which) {
        	        	UnityPlayer.UnitySendMessage(gameObjectName, "onAlertButtonClicked",neutralButton);
        	        }
        	    });
            }
            
            if( negativeButton.length() > 0 )
            {
            	alertDialogBuilder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
        	        @Override
        	        public void onClick(DialogInterface dialog, int which) {
        	        	UnityPlayer.UnitySendMessage(gameObjectName, "onAlertButtonClicked",negativeButton);
        	        }
        	    });
            }
            
            //setCancelable false allows only use upper buttons to choose
	        alertDialogBuilder.setCancelable(false);
	        
	        AlertDialog alertDialog = alertDialogBuilder.create();
	        // show it
	        alertDialog.show();
    	    }
    	});
	}

	/**
	 * Asks the user for text. The positive button sends the entered text, while the negative
	 * button and a cancel both send promptCancelled with an empty string.
	 */
	public void ShowAlertPrompt(final String title, final String message, final String promptHint, final String promptText, final String positiveButton, final String negativeButton, final boolean singleLine, final int maxLength)
	{
    	runOnUiThread(new Runnable() {
    	    public void run() {
    	        // get a text from the user

    	        final EditText input = new EditText(SdkShowAllActivity.this);
    	        input.setSingleLine(singleLine);
    	        input.setHint(promptHint);
    	        input.setText(promptText);
    	        InputFilter[] FilterArray = new InputFilter[1];
    	        // Caps the input at maxLength characters; with maxLength 10, an 11th typed
    	        // character is rejected.
    	        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
    	        input.setFilters(FilterArray);
    	        // build up the alert dialog
    	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SdkShowAllActivity.this).setTitle(title).setMessage(message).setView(input).setInverseBackgroundForced(true).setPositiveButton(positiveButton,
            	    new DialogInterface.OnClickListener() 
            	    {
    	            @Override
    	            public void onClick(DialogInterface dialog, int whichButton) 
    	            {
    	            	// The text is read when the button is clicked, so it includes the user's
    	            	// edits to promptText.
    	            	UnityPlayer.UnitySendMessage(gameObjectName, "promptFinishedWithText",input.getText().toString());
    	            }
    	        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    	UnityPlayer.UnitySendMessage(gameObjectName, "promptCancelled","");
                    }
                });

            // With an empty label there is no negative button, and only a cancel yields
            // promptCancelled.
            if( negativeButton.length() > 0 )
            {
            	alertDialogBuilder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
        	        @Override
        	        public void onClick(DialogInterface dialog, int whichButton) {
        	        	UnityPlayer.UnitySendMessage(gameObjectName, "promptCancelled","");
        	        }
        	    });
            }
            
            // Cancelable, unlike ShowAlert, so the back key cancels the dialog and fires the
            // OnCancelListener above.
            alertDialogBuilder.setCancelable(true);
        	AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
    	    }
    	});
    }	
}
