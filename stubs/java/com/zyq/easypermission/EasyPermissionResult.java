/* Stand-in for EasyPermission (com.zyq.easypermission): only the members this app calls. */
package com.zyq.easypermission;

import java.util.List;

/** The answer to a request: overridden by the caller. */
public class EasyPermissionResult {
    public void onPermissionsAccess(int requestCode) {
    }

    public void onPermissionsDismiss(int requestCode, List<String> permissions) {
    }

    /** Denied with "don't ask again": true means the caller handled it and onPermissionsDismiss is not called. */
    public boolean onDismissAsk(int requestCode, List<String> permissions) {
        return false;
    }
}
