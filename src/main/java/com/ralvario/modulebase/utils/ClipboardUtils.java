/*
 * Puts text on the system clipboard as plain text with the label "text". It uses the application
 * from BaseApplication, so no activity is needed.
 */
package com.ralvario.modulebase.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.ralvario.modulebase.ui.base.BaseApplication;

public class ClipboardUtils {

    public static void copyText(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getInstance().getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held before.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
