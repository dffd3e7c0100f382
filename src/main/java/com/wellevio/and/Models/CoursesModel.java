package com.wellevio.and.Models;

/**
 * One course of the catalogue or of the user's own list. Strings start empty, not null, because
 * the adapters call equals/equalsIgnoreCase on them directly.
 */
public class CoursesModel {

    private String courseId = "", courseName = "", courseImg = "";
    /**
     * courseType holds the category name and courseTypeId the category id.
     */
    private String courseType = "", courseTypeId = "";
    private String chatroomId = "", chatroomName = "";
    private String description = "", shortDesc = "";
    /**
     * Nothing sets this yet, so it reads false and no course shows the check mark.
     */
    private boolean activeCourse;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseImg() {
        return courseImg;
    }

    public void setCourseImg(String courseImg) {
        this.courseImg = courseImg;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public void setCourseTypeId(String courseTypeId) {
        this.courseTypeId = courseTypeId;
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    public String getChatroomName() {
        return chatroomName;
    }

    public void setChatroomName(String chatroomName) {
        this.chatroomName = chatroomName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public boolean isActiveCourse() {
        return activeCourse;
    }
}
