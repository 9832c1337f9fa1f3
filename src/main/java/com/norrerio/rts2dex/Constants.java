/*
 * String constants shared by the Unity bridge activity: the game object that receives login
 * results, app-server endpoints, default payment values and Intent extra keys. The token and user
 * URLs end with an open query parameter, so a code or token is appended to them. A payment amount
 * of "0" marks not-fixed payment, and the exchange rate is sent with every payment.
 */
package com.norrerio.rts2dex;

/**
 * 常量定义
 */
public interface Constants {
	
    // 回调函数的 GameObject
    public static final String CALLBACK_GAMEOBJECT = "QihooAndroidManager";
    
    // 应用服务器通知的 URL，支付完成之后，360 的回调服务器会通知到项目服务器
    public static final String DEMO_APP_SERVER_NOTIFY_URI = "http://service.appserver.example/QihooRttExt/pay_callback.php";
    
    // 应用服务器获取 Token 的 URL
    public static final String DEMO_APP_SERVER_URL_GET_TOKEN = "http://service.appserver.example/QihooRttExt/user.php?act=get_info&scope=basic&code=";
    
    // 应用服务器获取用户信息的 URL，换取 Token 串之后使用
    public static final String DEMO_APP_SERVER_URL_GET_USER = "http://service.appserver.example/QihooRttExt/user.php?act=get_user&token=";
    
    // 商品 ID
    public static final String DEMO_PAY_PRODUCT_ID = "100";
    // 应用中玩家的 ID
    public static final String DEMO_PAY_APP_USER_ID = "1888";
    
    // 充值到游戏币的汇率
    public static final String DEMO_PAY_EXCHANGE_RATE = "1";
    
    // 不定额支付时的金额
    public static final String DEMO_NOT_FIXED_PAY_MONEY_AMOUNT = "0";    // 金额为 0，即不定额
    // 定额支付时的金额
    public static final String DEMO_FIXED_PAY_MONEY_AMOUNT = "100";
    
    // Intent 中使用的键
    public static final String IS_LANDSCAPE = "is_landscape";
    /**
     * The token key and the user-info key below are read in SdkShowAllActivity.onCreate and
     * written back into that activity's own Intent after a successful login, each holding a JSON
     * string.
     */
    public static final String TOKEN_INFO = "token_info";
    public static final String QIHOO_USER_INFO = "qihoo_user_info";
    public static final String TRY_ACCOUNT = "try_account";
	
}
