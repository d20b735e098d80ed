/*
 * Drives carrier one-tap phone-number login for JS through the static UMVerifyHelper authHelper,
 * which this class reads but never assigns. onUmAccelerateLogin pre-fetches the number ahead of
 * time. onOneKeyLoginPage checks sdkInitSuccess, pre-fetches if needed, then builds the custom
 * auth page, requests a token and wires click handling. Results reach JS through one Callback as
 * integer codes: 0 to fall back to another login, 1 with the token, 2 for a success code without a
 * token, 3 for the close icon, 4 for switching account. The instance fields preLoginResultSuccess,
 * mCallback and handler carry state between these calls.
 */
package com.mivenia.module.onekeylogin;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.orhanobut.logger.Logger;
import com.mivenia.app.client.R;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.umeng.umverify.view.UMAbstractPnsViewDelegate;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginModule extends ReactContextBaseJavaModule  {

    /**
     * The React application context, used for screen metrics, drawables, toasts and the token
     * request.
     */
    private Context context;
    /**
     * Only onUmAccelerateLogin and quitLoginPage check it for null. Every other path assumes it is
     * set.
     */
    public static UMVerifyHelper authHelper;
    /**
     * Holds the latest callback from onOneKeyLoginPage, so the close-icon listener can answer 3 on
     * it.
     */
    private Callback mCallback;
    /**
     * Replaced on each close-icon tap to run the delayed quit. onOneKeyLoginPage clears its queue,
     * so a quit left over from an earlier close cannot shut a newly opened page.
     */
    public Handler handler;
    public static Boolean sdkInitSuccess = false;
    /**
     * Set by each pre-fetch result. While true, onOneKeyLoginPage opens the page without fetching
     * again.
     */
    private Boolean preLoginResultSuccess = false;
    private String[] networkTypes = { "", "移动", "联通", "电信" };
    /**
     * Turns the carrier code from getCurrentCarrierName into the carrier name placed in the
     * slogan. A code outside these three keys yields null, which String.format prints as the text
     * "null".
     */
    private Map<String, String> networkTypesMap = new HashMap<String, String>() {{
        this.put("CMCC", networkTypes[1]);
        this.put("CUCC", networkTypes[2]);
        this.put("CTCC", networkTypes[3]);
    }};

    public OneKeyLoginModule(ReactApplicationContext callerContext){
        super(callerContext);
        context = callerContext;
    }

    @Override
    public String getName() {
        return "OneKeyLogin";
    }

    @ReactMethod
    private void onUmAccelerateLogin() {
        if (authHelper == null) {
            return;
        }
        authHelper.removeAuthRegisterXmlConfig();
        preLoginEvent(20000, null);
        authHelper.checkEnvAvailable(2);
    }

    /* 加速获取号码 */
    private void preLoginEvent(int timeout, final PreLoginNumberListener listener) {
        // Both outcomes update preLoginResultSuccess, notify the optional listener, then release
        // the pre-login listener held by the helper.
        authHelper.accelerateLoginPage(timeout, new UMPreLoginResultListener() {
            @Override
            public void onTokenSuccess(final String result) {
                Logger.d("预取号码成功: " + result);
                preLoginResultSuccess = true;
                if (listener != null) {
                    listener.onResult(true);
                }
                authHelper.releasePreLoginResultListener();
            }
            @Override
            public void onTokenFailed(final String vendor, final String ret) {
                Logger.d("预取号码失败: " + ret);
                preLoginResultSuccess = false;
                if (listener != null) {
                    listener.onResult(false);
                }
                authHelper.releasePreLoginResultListener();
            }
        });
    }

    @ReactMethod
    private void quitLoginPage(){
        // Closes the auth page if the helper exists. Nothing is reported to JS.
        if(authHelper != null)
            authHelper.quitLoginPage();
    }

    //设置自定义UI
    private void setAuthUI() {
        // Builds an XML overlay that wires the close and back icons, plus a UI config for slogan,
        // number, buttons, privacy links and the second-confirmation dialog, then registers both.
        // It runs on every page open, so the slogan always reflects the current carrier.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // The overlay inflates um_login, and click handlers bind in onViewCreated, where the
        // layout's views exist.
        UMAuthRegisterXmlConfig umxmlconfig = new UMAuthRegisterXmlConfig.Builder()
                //布局加载变量时需在UMAbstractPnsViewDelegate的onViewCreated(final View bottomview)重写的方法中处理
                .setLayout(R.layout.um_login, new UMAbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // A close tap sends 3 to JS at once and quits the page 500 ms later.
                        // Disabling the icon stops further taps from sending 3 again or queueing
                        // another quit.
                        findViewById(R.id.img_close).setOnClickListener((view1) -> {
                            handler = new Handler();
                            handler.postDelayed(() -> authHelper.quitLoginPage(), 500);
                            if (mCallback != null) {
                                mCallback.invoke(3);
                            }
                            findViewById(R.id.img_close).setEnabled(false);
                        });
                        // The back icon only closes the page, so JS receives no code for it.
                        findViewById(R.id.img_back).setOnClickListener((view2) -> {
                            authHelper.quitLoginPage();
                        });
                    }
                })
                .build();

        // 创建UIConfig对象
        UMAuthUIConfig config = new UMAuthUIConfig.Builder()
                .setAppPrivacyOne("《隐私条款》",
                        "https://www.app.example/about/app-private.html")
                .setAppPrivacyTwo("《用户协议》",
                        "https://www.app.example/about/service-agreement.html")
                .setAppPrivacyThree("《儿童隐私政策》",
                        "https://www.app.example/about/app-private-child.html")
                .setAppPrivacyColor(Color.parseColor("#BBBBBB"),
                        Color.parseColor("#999999"))

                // 授权页导航栏、状态栏等顶部元素设置
                .setNavHidden(true) // 是否隐藏导航栏

                .setPrivacyState(false) // 设置勾选框默认是否勾选
                .setCheckboxHidden(false) // 设置是否隐藏隐私条款前面的复选框

                .setLightColor(true) /* 授权页字体颜色是否有改变*/

                .setStatusBarColor(Color.TRANSPARENT) /* 状态栏颜色 */
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)   /* 状态栏附属属性*/

                .setSloganText(String.format("中国%s提供认证服务", networkTypesMap.get(authHelper.getCurrentCarrierName())))
                .setSloganOffsetY_B(258)
                .setSloganTextSizeDp(13)
                .setSloganTextColor(Color.parseColor("#999999"))

                .setNumberSizeDp(28)
                .setNumFieldOffsetY_B(281)
                .setNumberColor(Color.parseColor("#222222"))

                // 标签切换
                .setSwitchAccHidden(false)
                .setSwitchAccText("登录其他账号")
                .setSwitchAccTextSizeDp(14)
                .setSwitchOffsetY_B(134)
                .setSwitchAccTextColor(Color.parseColor("#333333"))

                .setAuthPageActIn("out_activity", "in_activity")
                .setAuthPageActOut("in_activity", "out_activity")

                // 条款相关
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")

                // 登录按钮相关
                .setLogBtnBackgroundPath(String.valueOf(R.drawable.bg_color))
                .setLogBtnOffsetY_B(174)
                .setLogBtnText("一键登录/注册")

                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND)

                // 导航栏及协议网页相关
                .setNavColor(Color.parseColor("#ffffff"))
                .setNavTextColor(Color.parseColor("#333333"))
                .setWebNavColor(Color.parseColor("#ffffff"))
                .setWebNavTextColor(Color.parseColor("#333333"))
                .setWebViewStatusBarColor(Color.parseColor("#ffffff"))
                .setWebNavReturnImgDrawable(context.getDrawable(R.drawable.ic_back))

                // 隐私弹窗自定义配置
                .setPrivacyAlertIsNeedShow(true) // 设置是否需要弹窗二次提示协议，默认不显示，设置为true需要弹出二次提示协议
                .setPrivacyAlertIsNeedAutoLogin(true) // 设置同意协议弹窗后是否拉起登录，默认拉起登录
                .setPrivacyAlertAlignment(Gravity.CENTER) // 弹窗展示位置
                .setPrivacyAlertBackgroundColor(Color.WHITE) // 弹框背景色
                .setPrivacyAlertMaskAlpha(0.1f) // 弹窗蒙层透明度
                .setPrivacyAlertWidth(300) // 弹窗宽
                .setPrivacyAlertHeight(236) // 弹窗高
                .setPrivacyAlertCornerRadiusArray(new int[]{16, 16, 16, 16})
                .setPrivacyAlertTitleTextSize(18) // 弹窗标题字体大小
                .setPrivacyAlertTitleOffsetY(20) // 弹窗标题偏移量
                .setPrivacyAlertTitleColor(Color.parseColor("#333333")) // 弹窗标题颜色
                .setPrivacyAlertContentTextSize(14) // 弹窗内容字体大小
                .setPrivacyAlertContentColor(Color.parseColor("#42BBFE")) // 协议内容颜色，如《用户协议》《隐私政策》这一段内容
                .setPrivacyAlertContentBaseColor(Color.parseColor("#333333")) // 协议内容颜色
                .setPrivacyAlertContentHorizontalMargin(25) // 内容左右偏移
                .setPrivacyAlertContentVerticalMargin(20) // 内容顶部偏移
                .setPrivacyAlertBtnTextColor(Color.WHITE) // 按钮文字神色
                .setPrivacyAlertBtnHeight(50) // 按钮高
                .setPrivacyAlertBtnWidth(260) // 按钮宽
                .setPrivacyAlertBtnTextSize(16) // 按钮文字大小
                .setPrivacyAlertBtnBackgroundImgDrawable(context.getDrawable(R.drawable.bg_color)) // 按钮图片
                .setPrivacyAlertEntryAnimation("in_activity") //进入动画
                .setPrivacyAlertExitAnimation("out_activity") //退出动画
                .create();

        // The layout is registered before the UI config. onUmAccelerateLogin removes this layout
        // again before its pre-fetch.
        authHelper.addAuthRegisterXmlConfig(umxmlconfig);
        authHelper.setAuthUIConfig(config);

    }

    /* 拉起授权页  */
    @ReactMethod
    private void onOneKeyLoginPage(Callback callback) {
        // The pre-fetch decides the path: SDK not initialised sends 0; initialised without a
        // pre-fetched number retries with a 10000 ms timeout, then opens the page or sends 0;
        // initialised with a pre-fetched number opens the page at once.
        Logger.d("一键登录是否已经初始化" + sdkInitSuccess + preLoginResultSuccess);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Stored before any branch, so the close icon answers on the callback of the most recent
        // request.
        mCallback = callback;

        if (sdkInitSuccess) {
            if (!preLoginResultSuccess) {
                preLoginEvent(10000, success -> {
                    if (success) {
                        onUmAuthLoginPage(callback);
                    } else {
                        callback.invoke(0);
                    }
                });
            } else {
                onUmAuthLoginPage(callback);
            }
        } else {
            Logger.d("不支持一键登录，跳转到账号登录");
            callback.invoke(0);
        }
    }

    /**
     * Applies the custom UI, installs the token listener, requests a token with a 30000 ms
     * timeout, and then installs the click listener. Both listeners answer on the callback passed
     * in.
     */
    private void onUmAuthLoginPage(Callback callback) {
        setAuthUI();
        authHelper.setAuthListener(new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String result) {
                Logger.d("获取token=" + result);
                try {
                    UMTokenRet tokenRet = UMTokenRet.fromJson(result);
                    // Code "600000" with a non-empty token sends 1 plus the token and keeps the
                    // page up for 2000 ms before closing. The same code with an empty token toasts
                    // the raw result, closes, and sends 2. Any other code matches neither branch,
                    // so JS hears nothing and the page stays open.
                    if ("600000".equals(tokenRet.getCode()) && !TextUtils.isEmpty(tokenRet.getToken())) {
                        String token = tokenRet.getToken();
                        callback.invoke(1, token);
                        new Handler().postDelayed(() -> {
                            authHelper.quitLoginPage();
                        }, 2000);
                    } else if ("600000".equals(tokenRet.getCode())){
                        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                        authHelper.quitLoginPage();
                        callback.invoke(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.toString(),Toast.LENGTH_LONG ).show();
                    authHelper.quitLoginPage();
                }
            }

            @Override
            public void onTokenFailed(String result) {
                Logger.d("onUmAuthLoginPage-onTokenFailed:" + result);
                UMTokenRet tokenRet = UMTokenRet.fromJson(result);
                // The page closes on every failure. Code 700000, which the click listener logs as
                // the default back button, sends nothing to JS, nor does 700001, the switch-account
                // link the click listener has already answered with 4. Code 600011 also shows the
                // raw result, and every other code sends 0.
                authHelper.quitLoginPage();
                if (!tokenRet.getCode().equals("700000") && !tokenRet.getCode().equals("700001")) {
                    if (tokenRet.getCode().equals("600011")){
                        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                    }
                    callback.invoke(0);
                }
            }
        });
        authHelper.getLoginToken(context, 30000);

        // The lambda's context parameter shadows the field. An empty payload leaves jsonObj null,
        // and a malformed one becomes an empty JSONObject, whose opt reads return false or "".
        authHelper.setUIClickListener((code, context, jsonString) -> {
            Logger.d("一键登录点击：" + code + " " + jsonString);
            JSONObject jsonObj;
            try {
                if (!TextUtils.isEmpty(jsonString)) {
                    jsonObj = new JSONObject(jsonString);
                } else {
                    jsonObj = null;
                }
            } catch (JSONException e) {
                jsonObj = new JSONObject();
            }

            switch (code) {
                case "700000":
                    Logger.d("点击了授权页默认返回按钮");
                    // Closing here pairs with onTokenFailed, which skips the JS callback for this
                    // code.
                    authHelper.quitLoginPage();
                    break;
                case "700001":
                    Logger.d("点击了授权页默认切换其他登录方式");
                    // Sends 4 so JS can switch to another login method. The page itself is left
                    // for onTokenFailed to close.
                    callback.invoke(4);
                    break;
                case "700002":
                    jsonObj.optBoolean("isChecked");
                    break;
                case "700003":
                    Logger.d("checkbox状态变为" + jsonObj.optBoolean("isChecked"));
                    break;
                case "700004":
                    Logger.d("点击协议，name: " + jsonObj.optString("name") + ", url: " + jsonObj.optString("url"));
                    break;
                case "700006":
                    Logger.d("点击授权页一键登录按钮拉起了授权页协议二次弹窗");
                    break;
                case "700007":
                    Logger.d("授权页协议二次弹窗已关闭");
                    break;
                case "700008":
                    Logger.d("授权页协议二次弹窗点击同意并继续");
                    break;
                case "700009":
                    Logger.d("点击授权页协议二次弹窗协议");
                    break;
            }
        });
    }

    interface PreLoginNumberListener {
        /**
         * Receives a single pre-fetch outcome, true on success.
         */
        public void onResult(Boolean status);
    }
}
