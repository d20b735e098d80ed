/* Stand-in for the version-check library (com.allenliu.versionchecklib), which no registry serves: only the members this app calls. */
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

/** The dialog holds views with the ids versionchecklib_version_dialog_commit and _cancel. */
public interface CustomVersionDialogListener {
    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
