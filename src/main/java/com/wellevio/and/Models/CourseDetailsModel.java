package com.wellevio.and.Models;

/**
 * One row of the course details list: a teacher (type "teacher") or a course item whose type is
 * the server's item type ("video", "document_pdf", "doc", "audio", "text"). Strings start empty,
 * as callers compare getType() and getImage() without null checks.
 */
public class CourseDetailsModel {

    private String name = "", type = "", link = "", image = "";
    private String teacherQualification = "", teacherAbout = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTeacherQualification() {
        return teacherQualification;
    }

    public void setTeacherQualification(String teacherQualification) {
        this.teacherQualification = teacherQualification;
    }

    public String getTeacherAbout() {
        return teacherAbout;
    }

    public void setTeacherAbout(String teacherAbout) {
        this.teacherAbout = teacherAbout;
    }
}
