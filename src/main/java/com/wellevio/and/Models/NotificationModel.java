/*
 * Carries one notification item. It holds an int id, notification_* strings for id, title, data,
 * user, message, types, codes and date-time, a read flag, an avatar, a background colour, a
 * timestamp and an HTML string. It also holds audio playback fields: a playing flag, progress,
 * maximum duration and two time labels. Content fields are filled through setters, while the audio
 * fields start at fixed defaults and can be updated in place. No method links the audio fields to
 * each other, so a caller must keep progress, maximum and labels consistent itself.
 */
package com.wellevio.and.Models;

public class NotificationModel {

    /**
     * The int id is separate from the string notification_id; setting one never changes the other,
     * and an unset id reads as 0.
     */
    private int id;
    private String notification_id , notification_title , notification_data ;
    private String notification_user , notification_msg,notification_data_message_type;
    private String notification_type,notification_cat_code,notification_code,notification_data_id,notification_data_name,notification_datetime;

    /**
     * Int read marker defaulting to 0; nothing here restricts it to 0 and 1.
     */
    private int isRead;


    /**
     * Starts false, so a new item counts as not playing until setPlay(true) is called.
     */
    private boolean isPlay = false;
    /**
     * Both start at 0, and no code here keeps audioProgress between 0 and audioMaxDuration, so a
     * progress display fed these values has to clamp them or set them in order.
     */
    private int audioProgress =0,audioMaxDuration = 0;
    /**
     * Labels default to "00:00" and are not derived from the int progress or duration; e.g.
     * setting audioProgress to 30 leaves audiorunTime at "00:00" until setAudiorunTime is called.
     */
    private String audiorunTime = "00:00", audiototalTime = "00:00";
    private String bg_color;
    /**
     * This timestamp string is independent of notification_datetime; neither is parsed or derived
     * from the other.
     */
    private String timestamp;
    /**
     * Holds markup as a plain string; nothing here escapes or checks it.
     */
    private String rightHtml;
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRightHtml() {
        return rightHtml;
    }

    public void setRightHtml(String rightHtml) {
        this.rightHtml = rightHtml;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getNotification_data() {
        return notification_data;
    }

    public void setNotification_data(String notification_data) {
        this.notification_data = notification_data;
    }

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNotification_title() {
        return notification_title;
    }

    public void setNotification_title(String notification_title) {
        this.notification_title = notification_title;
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

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public int getAudioProgress() {
        return audioProgress;
    }

    public void setAudioProgress(int audioProgress) {
        this.audioProgress = audioProgress;
    }

    public String getNotification_user() {
        return notification_user;
    }

    public void setNotification_user(String notification_user) {
        this.notification_user = notification_user;
    }

    public String getNotification_msg() {
        return notification_msg;
    }

    public void setNotification_msg(String notification_msg) {
        this.notification_msg = notification_msg;
    }

    public String getNotification_data_message_type() {
        return notification_data_message_type;
    }

    public void setNotification_data_message_type(String notification_data_message_type) {
        this.notification_data_message_type = notification_data_message_type;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public void setNotification_type(String notification_type) {
        this.notification_type = notification_type;
    }

    public String getNotification_code() {
        return notification_code;
    }

    public void setNotification_code(String notification_code) {
        this.notification_code = notification_code;
    }

    public String getNotification_cat_code() {
        return notification_cat_code;
    }

    public void setNotification_cat_code(String notification_cat_code) {
        this.notification_cat_code = notification_cat_code;
    }

    public String getNotification_data_id() {
        return notification_data_id;
    }

    public void setNotification_data_id(String notification_data_id) {
        this.notification_data_id = notification_data_id;
    }

    public String getNotification_data_name() {
        return notification_data_name;
    }

    public void setNotification_data_name(String notification_data_name) {
        this.notification_data_name = notification_data_name;
    }

    public String getNotification_datetime() {
        return notification_datetime;
    }

    public void setNotification_datetime(String notification_datetime) {
        this.notification_datetime = notification_datetime;
    }
}
