/*
 * Holds one school entry of the school list; the fields are read-only through getters, with no
 * setters.
 */
package com.ralvario.modulehome.mvp.m;

/**
 * A school of the school list: {"schoolId","schoolName","profile"}.
 */
public class SchoolModel {
    private String schoolId;
    private String schoolName;
    private String profile;

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getProfile() {
        return profile;
    }
}
