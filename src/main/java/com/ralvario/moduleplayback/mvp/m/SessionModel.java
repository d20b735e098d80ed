/*
 * Plain data holder for the session reply: a JSON mapper fills the nested DataBean with the
 * teacher's id and name, the session name and its start time.
 */
package com.ralvario.moduleplayback.mvp.m;

/**
 * Session info for playback (open-api/{sessions}/{id}); startTime is epoch ms as text.
 */
public class SessionModel {

    /**
     * Null when the reply has no data member, so callers check it before reading any field.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String teacherId;
        private String teacherName;
        private String sessionName;
        /**
         * Kept as text, so it must be parsed, for example with Long.parseLong, before use as a
         * time; a non-numeric value makes that throw NumberFormatException.
         */
        private String startTime;

        public String getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(String teacherId) {
            this.teacherId = teacherId;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public String getSessionName() {
            return sessionName;
        }

        public void setSessionName(String sessionName) {
            this.sessionName = sessionName;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
    }
}
