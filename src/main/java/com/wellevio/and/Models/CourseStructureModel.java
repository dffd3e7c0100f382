/*
 * Holds one course structure entry as five strings: course name, burst name, burst details, a type
 * and a changed burst name. It has plain getters and setters and a readable toString.
 */
package com.wellevio.and.Models;

public class CourseStructureModel {

    private String courseName;
    private String burstName;
    private String burstDetails;
    private String type;
    private String burstChangeName;

    @Override
    public String toString() {
        return "CourseStructureModel{" +
                "courseName='" + courseName + '\'' +
                ", burstName='" + burstName + '\'' +
                ", burstDetails='" + burstDetails + '\'' +
                ", type='" + type + '\'' +
                ", burstChangeName='" + burstChangeName + '\'' +
                '}';
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getBurstName() {
        return burstName;
    }

    public void setBurstName(String burstName) {
        this.burstName = burstName;
    }

    public String getBurstDetails() {
        return burstDetails;
    }

    public void setBurstDetails(String burstDetails) {
        this.burstDetails = burstDetails;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBurstChangeName() {
        return burstChangeName;
    }

    public void setBurstChangeName(String burstChangeName) {
        this.burstChangeName = burstChangeName;
    }
}
