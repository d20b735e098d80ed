/* Stand-in for the one-key-login SDK (com.umeng.umverify), a sign-in service: plain, only the members this app calls. The sources never initialise it, so nothing here signs anyone in. */
package com.umeng.umverify;

import android.content.Context;

import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

public class UMVerifyHelper {

    public interface UIClickListener {
        void onClick(String code, Context context, String jsonString);
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void checkEnvAvailable(int type) {
    }

    public void accelerateLoginPage(int timeout, UMPreLoginResultListener listener) {
    }

    public void releasePreLoginResultListener() {
    }

    public void quitLoginPage() {
    }

    public String getCurrentCarrierName() {
        return "";
    }

    public void addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig config) {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    public void setAuthListener(UMTokenResultListener listener) {
    }

    public void getLoginToken(Context context, int timeout) {
    }

    public void setUIClickListener(UIClickListener listener) {
    }
}
