/*
 * Describes one entry in a chat room member list, either a user row or a header row, with id,
 * name, image, chat room id, user type and a start letter. Instances come from either constructor
 * and are then adjusted with setters.
 */
package com.wellevio.and.Models;

public class ChatroomUsersModel {

    private String userid, userName,userImage , chatroomid, userType;
    /**
     * Defaults to false, so an instance is a user row until setHeader(true) marks it as a header.
     */
    private boolean isHeader;
    private String userStartLetter;

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }
    public ChatroomUsersModel(){}
    /**
     * Fills only the four identity fields; userType and userStartLetter stay null and isHeader
     * stays false, so header rows or typed users need the setters afterwards.
     */
    public ChatroomUsersModel(String userid,String userName,String userImage,String chatroomid){
        this.userid = userid;
        this.userName = userName;
        this.userImage = userImage;
        this.chatroomid = chatroomid;
    }

    public String getUserStartLetter() {
        return userStartLetter;
    }

    public void setUserStartLetter(String userStartLetter) {
        this.userStartLetter = userStartLetter;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getChatroomid() {
        return chatroomid;
    }

    public void setChatroomid(String chatroomid) {
        this.chatroomid = chatroomid;
    }
}
