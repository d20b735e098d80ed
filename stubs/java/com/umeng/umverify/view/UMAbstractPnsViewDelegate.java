/* Stand-in for the one-key-login SDK (com.umeng.umverify), a sign-in service: plain, only the members this app calls. The sources never initialise it, so nothing here signs anyone in. */
package com.umeng.umverify.view;

import android.view.View;

public abstract class UMAbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return null;
    }
}
