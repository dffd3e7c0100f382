/*
 * Holds four independent text values for one burst question entry: the burst name, its detail, the
 * course name and a changed burst name. Each field starts null and is only read or replaced
 * through its plain getter and setter.
 */
package com.wellevio.and.Models;

public class BurstQuestionModel {

    private String burstname;
    private String detail;

    private String coursename;
    private String changedburstname;

    public String getChangedburstname() {
        return changedburstname;
    }

    public void setChangedburstname(String changedburstname) {
        this.changedburstname = changedburstname;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getBurstname() {
        return burstname;
    }

    public void setBurstname(String burstname) {
        this.burstname = burstname;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
