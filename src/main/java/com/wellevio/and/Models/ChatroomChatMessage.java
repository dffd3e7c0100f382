package com.wellevio.and.Models;

/**
 * One message of a course chat room ("jam"). A plain bean: RealtimeService hands it to JamsActivity
 * as Gson JSON, and DatabaseHandler stores it in chatroom_message.
 */
public class ChatroomChatMessage {

    /**
     * timestamp holds the send time in milliseconds as decimal text; RoomMsgAdapter parses it.
     * userName is the sender's display name, or "Me" for the user's own messages, and from is the
     * sender's user id.
     */
    private String message_id, message, timestamp, userName, messagetype, from, chatroomid;
    private boolean isMyMessage;
    /**
     * tickStatus: 0 received, 1 sent and waiting for the server, 2 delivered. isDownload is 1 when
     * the media is already on this device (the user's own uploads).
     */
    private int tickStatus, isRead, isDownload;
    /**
     * userType is the sender's role flag from the server (e.g. "teacher").
     */
    private String userType, avatar;
    private int isLike, totalLikes;

    /**
     * Audio row state kept while the list is shown; it is not stored in the database.
     */
    private boolean isPlay;
    private int audioProgress, audioMaxDuration;
    private String audiorunTime = "00:00", audiototalTime = "00:00";

    public ChatroomChatMessage() {
    }

    public ChatroomChatMessage(String message_id, String message, String timestamp, String userName,
                               boolean isMyMessage, String messagetype, String from, String chatroomid,
                               int tickStatus, int isRead) {
        this.message_id = message_id;
        this.message = message;
        this.timestamp = timestamp;
        this.userName = userName;
        this.isMyMessage = isMyMessage;
        this.messagetype = messagetype;
        this.from = from;
        this.chatroomid = chatroomid;
        this.tickStatus = tickStatus;
        this.isRead = isRead;
    }

    /**
     * For messages from the server's history, with the sender's role flag.
     */
    public ChatroomChatMessage(String message_id, String message, String timestamp, String userName,
                               boolean isMyMessage, String messagetype, String from, String chatroomid,
                               int tickStatus, int isRead, String userType) {
        this(message_id, message, timestamp, userName, isMyMessage, messagetype, from, chatroomid,
                tickStatus, isRead);
        this.userType = userType;
    }

    /**
     * For the user's own media messages, whose file is already on this device.
     */
    public ChatroomChatMessage(String message_id, String message, String timestamp, String userName,
                               boolean isMyMessage, String messagetype, String from, String chatroomid,
                               int tickStatus, int isRead, int isDownload) {
        this(message_id, message, timestamp, userName, isMyMessage, messagetype, from, chatroomid,
                tickStatus, isRead);
        this.isDownload = isDownload;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean getIsMyMessage() {
        return isMyMessage;
    }

    public void setIsMyMessage(boolean isMyMessage) {
        this.isMyMessage = isMyMessage;
    }

    public String getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(String messagetype) {
        this.messagetype = messagetype;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getChatroomid() {
        return chatroomid;
    }

    public void setChatroomid(String chatroomid) {
        this.chatroomid = chatroomid;
    }

    public int getTickStatus() {
        return tickStatus;
    }

    public void setTickStatus(int tickStatus) {
        this.tickStatus = tickStatus;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public int getAudioProgress() {
        return audioProgress;
    }

    public void setAudioProgress(int audioProgress) {
        this.audioProgress = audioProgress;
    }

    public int getAudioMaxDuration() {
        return audioMaxDuration;
    }

    public void setAudioMaxDuration(int audioMaxDuration) {
        this.audioMaxDuration = audioMaxDuration;
    }

    public String getAudiorunTime() {
        return audiorunTime;
    }

    public void setAudiorunTime(String audiorunTime) {
        this.audiorunTime = audiorunTime;
    }

    public String getAudiototalTime() {
        return audiototalTime;
    }

    public void setAudiototalTime(String audiototalTime) {
        this.audiototalTime = audiototalTime;
    }
}
