/*
 * Holds the room's user roster as decoded, with one UserListBean per user carrying identity, role
 * and device state.
 */
package com.ralvario.moduleroom.mvp.m;

import java.util.List;

/** The room's users (161); a UserListBean is also the payload of 129 (online) and 130 (offline). */
public class UserListModel {
    private List<UserListBean> userList;

    public List<UserListBean> getUserList() {
        return userList;
    }

    public static class UserListBean {
        private String userId;
        private String userName;
        private String avatarUrl;
        private String role;
        /**
         * camera and microphone read as false when the frame omits them.
         */
        private boolean camera;
        private boolean microphone;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getRole() {
            return role;
        }

        public boolean isCamera() {
            return camera;
        }

        public boolean isMicrophone() {
            return microphone;
        }

        /**
         * This is the only setter, so camera is the one state a caller can change in place on a
         * decoded bean. The other fields keep the values read from the frame.
         */
        public void setCamera(boolean camera) {
            this.camera = camera;
        }
    }
}
