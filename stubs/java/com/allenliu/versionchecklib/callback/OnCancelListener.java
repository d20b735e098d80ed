/* Stand-in for the version-check library (com.allenliu.versionchecklib), which no registry serves: only the members this app calls. */
package com.allenliu.versionchecklib.callback;

public interface OnCancelListener {
    void onCancel();
}
