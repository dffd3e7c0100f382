/*
 * Represents one user entry in an online or chat list. It holds id, name, image, where the user
 * logged in from, status, message and channel, plus a chat flag, user type, last message, time and
 * two unread counters. Entries are built with the seven-argument constructor or the empty one and
 * completed with setters.
 */
package com.wellevio.and.Models;

public class OnlinelIstModel {

    private String userId,userName,userImage,userLoggedFrom,userStatus,userMessage,channel;
    /**
     * isChat is a string, not a boolean, so its values have to be compared as text.
     */
    private String isChat,userType;
    private String lastMsg;
    /**
     * unReadMsgs and msgsUnRead are two independent counters; setMsgsUnRead(3) leaves
     * getUnReadMsgs() at whatever it held, so code updating an unread count must read and write
     * the same one.
     */
    private int unReadMsgs;

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public int getUnReadMsgs() {
        return unReadMsgs;
    }

    public void setUnReadMsgs(int unReadMsgs) {
        this.unReadMsgs = unReadMsgs;
    }

    /**
     * Stored as text, so any date parsing or formatting is left to the caller.
     */
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIsChat() {
        return isChat;
    }

    public void setIsChat(String isChat) {
        this.isChat = isChat;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Sets the seven base fields only; isChat, userType, lastMsg and time stay null and both
     * unread counters stay 0.
     */
    public OnlinelIstModel(String userId, String userName, String userImage, String userLoggedFrom, String userStatus, String userMessage, String channel) {
        this.userId = userId;
        this.userName = userName;
        this.userImage = userImage;
        this.userLoggedFrom = userLoggedFrom;
        this.userStatus = userStatus;
        this.userMessage = userMessage;
        this.channel = channel;
    }

    public OnlinelIstModel() { }

    private int msgsUnRead = 0;

    public int getMsgsUnRead() {
        return msgsUnRead;
    }

    public void setMsgsUnRead(int msgsUnRead) {
        this.msgsUnRead = msgsUnRead;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getUserLoggedFrom() {
        return userLoggedFrom;
    }

    public void setUserLoggedFrom(String userLoggedFrom) {
        this.userLoggedFrom = userLoggedFrom;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }
}
