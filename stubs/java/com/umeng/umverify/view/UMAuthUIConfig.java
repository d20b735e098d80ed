/* Stand-in for the one-key-login SDK (com.umeng.umverify), a sign-in service: plain, only the members this app calls. The sources never initialise it, so nothing here signs anyone in. */
package com.umeng.umverify.view;

import android.graphics.drawable.Drawable;

public class UMAuthUIConfig {
    private UMAuthUIConfig() {
    }

    /** Every setter only takes its value: the stand-in shows no authorisation page. */
    public static class Builder {
        /**
         * The privacy terms' names and links are dropped here, while the SDK lists them on its
         * authorisation page.
         */
        public Builder setAppPrivacyOne(String name, String url) {
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return this;
        }

        public Builder setAppPrivacyThree(String name, String url) {
            return this;
        }

        public Builder setAppPrivacyColor(int base, int color) {
            return this;
        }

        public Builder setNavHidden(boolean v) {
            return this;
        }

        public Builder setPrivacyState(boolean v) {
            return this;
        }

        public Builder setCheckboxHidden(boolean v) {
            return this;
        }

        public Builder setLightColor(boolean v) {
            return this;
        }

        public Builder setStatusBarColor(int v) {
            return this;
        }

        public Builder setStatusBarUIFlag(int v) {
            return this;
        }

        public Builder setSloganText(String v) {
            return this;
        }

        public Builder setSloganOffsetY_B(int v) {
            return this;
        }

        public Builder setSloganTextSizeDp(int v) {
            return this;
        }

        public Builder setSloganTextColor(int v) {
            return this;
        }

        public Builder setNumberSizeDp(int v) {
            return this;
        }

        public Builder setNumFieldOffsetY_B(int v) {
            return this;
        }

        public Builder setNumberColor(int v) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean v) {
            return this;
        }

        public Builder setSwitchAccText(String v) {
            return this;
        }

        public Builder setSwitchAccTextSizeDp(int v) {
            return this;
        }

        public Builder setSwitchOffsetY_B(int v) {
            return this;
        }

        public Builder setSwitchAccTextColor(int v) {
            return this;
        }

        public Builder setAuthPageActIn(String in, String out) {
            return this;
        }

        public Builder setAuthPageActOut(String in, String out) {
            return this;
        }

        public Builder setVendorPrivacyPrefix(String v) {
            return this;
        }

        public Builder setVendorPrivacySuffix(String v) {
            return this;
        }

        public Builder setLogBtnBackgroundPath(String v) {
            return this;
        }

        public Builder setLogBtnOffsetY_B(int v) {
            return this;
        }

        public Builder setLogBtnText(String v) {
            return this;
        }

        public Builder setScreenOrientation(int v) {
            return this;
        }

        public Builder setNavColor(int v) {
            return this;
        }

        public Builder setNavTextColor(int v) {
            return this;
        }

        public Builder setWebNavColor(int v) {
            return this;
        }

        public Builder setWebNavTextColor(int v) {
            return this;
        }

        public Builder setWebViewStatusBarColor(int v) {
            return this;
        }

        public Builder setWebNavReturnImgDrawable(Drawable v) {
            return this;
        }

        public Builder setPrivacyAlertIsNeedShow(boolean v) {
            return this;
        }

        public Builder setPrivacyAlertIsNeedAutoLogin(boolean v) {
            return this;
        }

        public Builder setPrivacyAlertAlignment(int v) {
            return this;
        }

        public Builder setPrivacyAlertBackgroundColor(int v) {
            return this;
        }

        public Builder setPrivacyAlertMaskAlpha(float v) {
            return this;
        }

        public Builder setPrivacyAlertWidth(int v) {
            return this;
        }

        public Builder setPrivacyAlertHeight(int v) {
            return this;
        }

        public Builder setPrivacyAlertCornerRadiusArray(int[] v) {
            return this;
        }

        public Builder setPrivacyAlertTitleTextSize(int v) {
            return this;
        }

        public Builder setPrivacyAlertTitleOffsetY(int v) {
            return this;
        }

        public Builder setPrivacyAlertTitleColor(int v) {
            return this;
        }

        public Builder setPrivacyAlertContentTextSize(int v) {
            return this;
        }

        public Builder setPrivacyAlertContentColor(int v) {
            return this;
        }

        public Builder setPrivacyAlertContentBaseColor(int v) {
            return this;
        }

        public Builder setPrivacyAlertContentHorizontalMargin(int v) {
            return this;
        }

        public Builder setPrivacyAlertContentVerticalMargin(int v) {
            return this;
        }

        public Builder setPrivacyAlertBtnTextColor(int v) {
            return this;
        }

        public Builder setPrivacyAlertBtnHeight(int v) {
            return this;
        }

        public Builder setPrivacyAlertBtnWidth(int v) {
            return this;
        }

        public Builder setPrivacyAlertBtnTextSize(int v) {
            return this;
        }

        public Builder setPrivacyAlertBtnBackgroundImgDrawable(Drawable v) {
            return this;
        }

        public Builder setPrivacyAlertEntryAnimation(String v) {
            return this;
        }

        public Builder setPrivacyAlertExitAnimation(String v) {
            return this;
        }

        /**
         * The built config carries none of the values given to the setters, whereas the SDK's
         * config keeps them to style its authorisation page.
         */
        public UMAuthUIConfig create() {
            return new UMAuthUIConfig();
        }
    }
}
