/*
 * Holds one downloaded lesson as plain fields, each set through its own setter with no checks.
 * Unset fields keep Java's defaults: null for the strings and downloadProgress, 0 for userId,
 * downloadSize and downloadReadySize, and false for finished. toString prints every field, the two
 * display-only ones included, which suits logging a row.
 */
package com.ralvario.modulebase.db;

/**
 * One row of tb_download: a recorded lesson downloaded for offline playback. downloadReadySize and
 * downloadProgress are only shown by the list, not stored.
 */
public class DownloadInfo {
    /**
     * A string key; DownloadingInfo and DownloadUrlBean also carry a roomId string.
     */
    private String roomId;
    /**
     * An int here, while teacherId is a String.
     */
    private int userId;
    private boolean finished;
    private String path;
    /**
     * An int, so it can't hold a value above 2147483647, unlike a long.
     */
    private int downloadSize;
    /**
     * A String here but an int in DownloadingInfo and DownloadUrlBean, so comparing the two needs
     * a conversion.
     */
    private String type;
    /**
     * The times are kept as strings, so sorting by time or doing arithmetic on them needs them
     * parsed first.
     */
    private String startTime;
    private String endTime;
    private String teacherName;
    private String courseName;
    private String className;
    private String sessionName;
    private String imageTeacher;
    /**
     * Also a string, with no format enforced here.
     */
    private String watchTime;
    private String teacherId;
    private String teacherTag;
    /**
     * Display-only, as the class comment says, so it is 0 on any object that nothing has set it
     * on.
     */
    private int downloadReadySize;
    /**
     * A boxed Long, so an unset progress is null rather than 0. Unboxing it without a null check
     * throws NullPointerException.
     */
    private Long downloadProgress;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public String getImageTeacher() {
        return imageTeacher;
    }

    public void setImageTeacher(String imageTeacher) {
        this.imageTeacher = imageTeacher;
    }

    public String getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(String watchTime) {
        this.watchTime = watchTime;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherTag() {
        return teacherTag;
    }

    public void setTeacherTag(String teacherTag) {
        this.teacherTag = teacherTag;
    }

    public int getDownloadReadySize() {
        return downloadReadySize;
    }

    public void setDownloadReadySize(int downloadReadySize) {
        this.downloadReadySize = downloadReadySize;
    }

    public Long getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(Long downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order; a null field prints as "null".
        return "DownloadInfo{" +
                "roomId=" + roomId +
                ", userId=" + userId +
                ", finished=" + finished +
                ", path=" + path +
                ", downloadSize=" + downloadSize +
                ", type=" + type +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", teacherName=" + teacherName +
                ", courseName=" + courseName +
                ", className=" + className +
                ", sessionName=" + sessionName +
                ", imageTeacher=" + imageTeacher +
                ", watchTime=" + watchTime +
                ", teacherId=" + teacherId +
                ", teacherTag=" + teacherTag +
                ", downloadReadySize=" + downloadReadySize +
                ", downloadProgress=" + downloadProgress +
                "}";
    }
}
