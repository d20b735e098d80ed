/*
 * Holds one row of the upcoming or history session lists. The nested RecordingStatus and
 * SessionGroup mirror nested JSON objects. Every field has a getter except downloadSize, which has
 * only a setter.
 */
package com.ralvario.modulehome.mvp.m;

/**
 * A row of the upcoming and history lists (a bare JSON array of these). recordingStatus.value is 1
 * when the recording is ready and 2 while it is being made; downloadSize is the row's download text.
 */
public class SessionModel {
    private String roomNo;
    private String roomPwd;
    private RecordingStatus recordingStatus;
    private SessionGroup sessionGroup;
    /**
     * Both times are boxed Longs, so either may be null when the reply omits it.
     */
    private Long startTime;
    private Long endTime;
    private String teacherName;
    private String teacherAvatar;
    private String teacherId;
    private String courseName;
    private String sessionName;
    private String className;
    /**
     * The only field with a setter, and it has no getter here; callers fill it with display text
     * rather than read it from the reply.
     */
    private String downloadSize;

    public String getRoomNo() {
        return roomNo;
    }

    public String getRoomPwd() {
        return roomPwd;
    }

    public RecordingStatus getRecordingStatus() {
        return recordingStatus;
    }

    public SessionGroup getSessionGroup() {
        return sessionGroup;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherAvatar() {
        return teacherAvatar;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getClassName() {
        return className;
    }

    public void setDownloadSize(String downloadSize) {
        this.downloadSize = downloadSize;
    }

    /**
     * value is a primitive int, so a missing value reads as 0, which is neither 1 nor 2.
     */
    public static class RecordingStatus {
        private int value;

        public int getValue() {
            return value;
        }
    }

    public static class SessionGroup {
        private String name;

        public String getName() {
            return name;
        }
    }
}
