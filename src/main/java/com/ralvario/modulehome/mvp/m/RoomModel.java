/*
 * Models two reply shapes. Its own fields hold the room info, and the inherited BaseModel data,
 * typed as DataBean, holds the room-join payload. Every field has a getter only.
 */
package com.ralvario.modulehome.mvp.m;

import com.ralvario.modulebase.mvp.m.BaseModel;

/**
 * Two replies in one class: the room join ({"returncode","message","data":{"roomId","roleCode",
 * "token","roomType"}}) and, as the data of a BaseModel, the room info ({"schoolId","teacherId",
 * "teacherName","startTime","room":{"password","roomNo"}}).
 */
public class RoomModel extends BaseModel<RoomModel.DataBean> {
    private String schoolId;
    private String teacherId;
    private String teacherName;
    /**
     * startTime is a boxed Long, so a reply without it leaves null rather than 0.
     */
    private Long startTime;
    private RoomBean room;

    public String getSchoolId() {
        return schoolId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public Long getStartTime() {
        return startTime;
    }

    public RoomBean getRoom() {
        return room;
    }

    /**
     * The nested "room" object of the room info, with its number and password.
     */
    public static class RoomBean {
        private String password;
        private String roomNo;

        public String getPassword() {
            return password;
        }

        public String getRoomNo() {
            return roomNo;
        }
    }

    /**
     * The "data" object of the join reply, used as BaseModel's type argument.
     */
    public static class DataBean {
        private String roomId;
        private String roleCode;
        private String token;
        private String roomType;

        public String getRoomId() {
            return roomId;
        }

        public String getRoleCode() {
            return roleCode;
        }

        public String getToken() {
            return token;
        }

        public String getRoomType() {
            return roomType;
        }
    }
}
