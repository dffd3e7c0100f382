/*
 * Carries one burst list entry as a mutable bean. It holds identifying, link and preview strings
 * for the burst, a parallel set of child strings, a course id, read and row flags, and display
 * text and colour strings. Callers fill it through setters and read it back through getters. No
 * method checks or converts a value, so strings such as the date-times and colours come back
 * exactly as stored. Implementing Serializable lets an instance be passed whole wherever Java
 * serialization is used.
 */
package com.wellevio.and.Models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it, and a previously serialized form will then fail to deserialize.
 */
public class BurstsModel implements Serializable {
    /**
     * Ids and the serial number are kept as strings, so ordering or comparing them is text-based
     * unless a caller parses them; all of them start null.
     */
    private String burstId,burstSno,burstDateTime,burstName,burstType;
    private String burstLink,dataName,burstPreviewImage;
    private String burstChildName,profileImage,burstChildDateTime,burstChildId,burstChildStatus;
    /**
     * Primitive, so an unset course id reads as 0 and cannot be told apart from a real id of 0.
     */
    private int courseId;


    /**
     * Colour values are plain strings with no parsing here; whatever form a caller stores is what
     * the getters return.
     */
    private String text,item_border_color,status_text_name,status_bg_color,status_text_color;

    /**
     * Read state is an int rather than a boolean; it defaults to 0, and no code here limits it to
     * particular values.
     */
    private int isRead;
    /**
     * Because the getter is isRow and the setter is setRow, bean-style tools see this property as
     * "row", not "isRow".
     */
    private boolean isRow;

    private String viewStatus;

    /**
     * Playback position defaults to 0 when never set; the unit is whatever the caller stores.
     */
    private int lastPlayTime = 0;

    public int getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(int lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public String getViewStatus() {
        return viewStatus;
    }

    public void setViewStatus(String viewStatus) {
        this.viewStatus = viewStatus;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public boolean isRow() {
        return isRow;
    }

    public void setRow(boolean row) {
        isRow = row;
    }

    public String getBurstName() {
        return burstName;
    }

    public void setBurstName(String burstName) {
        this.burstName = burstName;
    }

    public String getBurstSno() {
        return burstSno;
    }

    public void setBurstSno(String burstSno) {
        this.burstSno = burstSno;
    }

    public String getBurstDateTime() {
        return burstDateTime;
    }

    public void setBurstDateTime(String burstDateTime) {
        this.burstDateTime = burstDateTime;
    }

    public String getBurstId() {
        return burstId;
    }

    public void setBurstId(String burstId) {
        this.burstId = burstId;
    }

    public String getBurstType() {
        return burstType;
    }

    public void setBurstType(String burstType) {
        this.burstType = burstType;
    }

    public String getBurstLink() {
        return burstLink;
    }

    public void setBurstLink(String burstLink) {
        this.burstLink = burstLink;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getBurstPreviewImage() {
        return burstPreviewImage;
    }

    public void setBurstPreviewImage(String burstPreviewImage) {
        this.burstPreviewImage = burstPreviewImage;
    }

    public String getBurstChildName() {
        return burstChildName;
    }

    public void setBurstChildName(String burstChildName) {
        this.burstChildName = burstChildName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getBurstChildDateTime() {
        return burstChildDateTime;
    }

    public void setBurstChildDateTime(String burstChildDateTime) {
        this.burstChildDateTime = burstChildDateTime;
    }

    public String getBurstChildId() {
        return burstChildId;
    }

    public void setBurstChildId(String burstChildId) {
        this.burstChildId = burstChildId;
    }

    public String getBurstChildStatus() {
        return burstChildStatus;
    }

    public void setBurstChildStatus(String burstChildStatus) {
        this.burstChildStatus = burstChildStatus;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getItem_border_color() {
        return item_border_color;
    }

    public void setItem_border_color(String item_border_color) {
        this.item_border_color = item_border_color;
    }

    public String getStatus_text_name() {
        return status_text_name;
    }

    public void setStatus_text_name(String status_text_name) {
        this.status_text_name = status_text_name;
    }

    public String getStatus_bg_color() {
        return status_bg_color;
    }

    public void setStatus_bg_color(String status_bg_color) {
        this.status_bg_color = status_bg_color;
    }

    public String getStatus_text_color() {
        return status_text_color;
    }

    public void setStatus_text_color(String status_text_color) {
        this.status_text_color = status_text_color;
    }
}
