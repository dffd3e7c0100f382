package com.wellevio.and.Models;

/**
 * One message of a one-to-one chat. A plain bean: RealtimeService hands it to CometChatActivity
 * as Gson JSON, and DatabaseHandler stores it in single_message.
 */
public class SingleChatMessage {

    /**
     * timestamp holds either milliseconds as decimal text or an already formatted date;
     * ImChatAdapter tries the first and falls back to showing the text.
     */
    private String messageId, message, timestamp, from, to, messageType;
    private boolean isMyMessage;
    /**
     * tickStatus: 0 received, 1 sent and waiting for the server, 2 delivered. isDoawnload (sic) is
     * 1 when the media is on this device at localPath.
     */
    private int tickStatus, isDoawnload, isRead;
    private String localPath, thumbnail;
    /**
     * Nothing sets the avatar yet; it stays null.
     */
    private String avatar;

    /**
     * Audio row state kept while the list is shown; it is not stored in the database.
     */
    private boolean isPlay;
    private int audioProgress, audioMaxDuration;
    private String audiorunTime = "00:00", audiototalTime = "00:00";

    public SingleChatMessage() {
    }

    public SingleChatMessage(String messageId, String message, String timestamp, boolean isMyMessage,
                             String from, String to, String messageType, int tickStatus, int isDoawnload,
                             String localPath, int isRead) {
        this.messageId = messageId;
        this.message = message;
        this.timestamp = timestamp;
        this.isMyMessage = isMyMessage;
        this.from = from;
        this.to = to;
        this.messageType = messageType;
        this.tickStatus = tickStatus;
        this.isDoawnload = isDoawnload;
        this.localPath = localPath;
        this.isRead = isRead;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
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

    public boolean getIsMyMessage() {
        return isMyMessage;
    }

    public void setIsMyMessage(boolean isMyMessage) {
        this.isMyMessage = isMyMessage;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public int getTickStatus() {
        return tickStatus;
    }

    public void setTickStatus(int tickStatus) {
        this.tickStatus = tickStatus;
    }

    public int getIsDoawnload() {
        return isDoawnload;
    }

    public void setIsDoawnload(int isDoawnload) {
        this.isDoawnload = isDoawnload;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAvatar() {
        return avatar;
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
