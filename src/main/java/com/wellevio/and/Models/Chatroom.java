/*
 * Holds the text fields of one chat room or post; every setter stores its argument unchanged, and
 * no method checks, trims or converts a value.
 */
package com.wellevio.and.Models;

/**
 * A course chat room ("jam") or one of its posts (sub-rooms). Strings start empty, not null,
 * because the list adapters and ChatroomActivity call equals on them directly.
 */
public class Chatroom {

    private String courseId = "", courseName = "";
    /**
     * Comma-wrapped list of the room's teacher ids, e.g. ",12,34,".
     */
    private String facultyIds = "";
    private String chatroomId = "", chatroomName = "", roomPass = "", roomPic = "", subject = "";
    /**
     * isParent is "1" for a room and "0" for a post; parentId is the local row id of the parent
     * room.
     */
    private String isParent = "", parentId = "";
    private String detail = "", colorCode = "";
    /**
     * These four start empty too, so a room that has no last message yet reads "" from each of
     * their getters rather than null.
     */
    private String last_user_name = "", last_user_message = "", last_user_avatar = "", last_user_time = "";
    /**
     * "Sponsored" for a sponsored room; other values are plain rooms.
     */
    private String chatroom_type = "";

    public String getCourseId() {
        return courseId;
    }

    /**
     * Like every setter here, it keeps null if given null, so callers pass "" rather than null to
     * keep the getters safe for direct equals calls.
     */
    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getFacultyIds() {
        return facultyIds;
    }

    /**
     * Stored as given; keeping the commas at both ends lets a lookup for ",12," match only id 12,
     * while a plain "12" would also match inside ",112,".
     */
    public void setFacultyIds(String facultyIds) {
        this.facultyIds = facultyIds;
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

    public String getRoomPass() {
        return roomPass;
    }

    public void setRoomPass(String roomPass) {
        this.roomPass = roomPass;
    }

    public String getRoomPic() {
        return roomPic;
    }

    public void setRoomPic(String roomPic) {
        this.roomPic = roomPic;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Returns the flag text as stored; the default "" equals neither "1" nor "0", so an object
     * whose flag was never set is neither a room nor a post by that rule.
     */
    public String getIsParent() {
        return isParent;
    }

    public void setIsParent(String isParent) {
        this.isParent = isParent;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getLast_user_name() {
        return last_user_name;
    }

    public void setLast_user_name(String last_user_name) {
        this.last_user_name = last_user_name;
    }

    public String getLast_user_message() {
        return last_user_message;
    }

    public void setLast_user_message(String last_user_message) {
        this.last_user_message = last_user_message;
    }

    public String getLast_user_avatar() {
        return last_user_avatar;
    }

    public void setLast_user_avatar(String last_user_avatar) {
        this.last_user_avatar = last_user_avatar;
    }

    public String getLast_user_time() {
        return last_user_time;
    }

    public void setLast_user_time(String last_user_time) {
        this.last_user_time = last_user_time;
    }

    public String getChatroom_type() {
        return chatroom_type;
    }

    /**
     * Any value other than "Sponsored", including the empty default, marks a plain room, so a room
     * stays plain until this is set.
     */
    public void setChatroom_type(String chatroom_type) {
        this.chatroom_type = chatroom_type;
    }
}
