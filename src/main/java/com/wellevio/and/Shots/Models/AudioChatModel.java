/*
 * Holds one audio chat item: its text, type, id, URL, self value and loop count as strings, plus
 * playback state. Playing starts allowed and the play count starts at zero, and the setters change
 * both with no limit or check.
 */
package com.wellevio.and.Shots.Models;

public class AudioChatModel {

    private String data_text;
    private String data_type;
    private String data_id;
    private String data_url;
    private String data_self;
    /**
     * Kept as text; nothing here converts it to a number.
     */
    private String loop_count;
    /**
     * Starts true, so a new item may be played until something sets it false.
     */
    private boolean isPlayedAllowed = true;
    private int times_audio_played = 0;

    public int getTimes_audio_played() {
        return times_audio_played;
    }

    public void setTimes_audio_played(int times_audio_played) {
        this.times_audio_played = times_audio_played;
    }

    public boolean isPlayedAllowed() {
        return isPlayedAllowed;
    }

    public void setPlayedAllowed(boolean playedAllowed) {
        isPlayedAllowed = playedAllowed;
    }

    public String getData_text() {
        return data_text;
    }

    public void setData_text(String data_text) {
        this.data_text = data_text;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public String getData_url() {
        return data_url;
    }

    public void setData_url(String data_url) {
        this.data_url = data_url;
    }

    public String getData_self() {
        return data_self;
    }

    public void setData_self(String data_self) {
        this.data_self = data_self;
    }

    public String getLoop_count() {
        return loop_count;
    }

    public void setLoop_count(String loop_count) {
        this.loop_count = loop_count;
    }
}
