package com.ralvario.emoji.util;

import android.content.Context;

public class SystemUtil {
    /** dp to whole pixels at the screen's density, rounded. */
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
