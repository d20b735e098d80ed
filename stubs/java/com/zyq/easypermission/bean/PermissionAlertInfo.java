/* Stand-in for EasyPermission (com.zyq.easypermission): only the members this app calls. */
package com.zyq.easypermission.bean;

/** Why the app asks: the title and message the library's explanation shows. */
public class PermissionAlertInfo {
    public final String title;
    public final String message;

    public PermissionAlertInfo(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
