/*
 * Gives the activity's window a solid status bar colour.
 */
package com.ralvario.modulebase.ui.base.system;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarCompat {

    /**
     * Colours the status bar.
     */
    public static void compat(Activity activity, int statusColor) {
        // The translucent flag must be off and system bar backgrounds drawn, or setStatusBarColor
        // has no effect; it also needs API 21.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(statusColor);
    }
}
