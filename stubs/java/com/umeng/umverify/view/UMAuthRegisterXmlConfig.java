/* Stand-in for the one-key-login SDK (com.umeng.umverify), a sign-in service: plain, only the members this app calls. The sources never initialise it, so nothing here signs anyone in. */
package com.umeng.umverify.view;

public class UMAuthRegisterXmlConfig {
    private UMAuthRegisterXmlConfig() {
    }

    public static class Builder {
        public Builder setLayout(int layoutId, UMAbstractPnsViewDelegate delegate) {
            return this;
        }

        public UMAuthRegisterXmlConfig build() {
            return new UMAuthRegisterXmlConfig();
        }
    }
}
