/*
 * Holds one media-store entry as plain mutable fields, with getters and setters and no checks.
 * Every value except _file_type is a String: AudFileAdapter parses _audio_duration with
 * Long.parseLong, ImgVidAdapter turns _data into a File for Glide, and _mime_type is compared with
 * MediaStoreUtils constants. MediaStoreActivity returns _data as the picked path.
 */
package com.evvinor.mediastore_module;

public class MdModel {

    /**
     * Compared with MediaStoreUtils.AUDIOS, FILES, IMAGES and VIDEOS by the adapters'
     * getItemViewType; a value matching none of them gives view type 0.
     */
    int _file_type;

    String _id, _data, _date_added, _date_modified, _size, _display_name, _audio_duration, _title, _mime_type;

    public String get_audio_duration() {
        return _audio_duration;
    }

    public void set_audio_duration(String _audio_duration) {
        this._audio_duration = _audio_duration;
    }

    public int get_file_type() {
        return _file_type;
    }

    public void set_file_type(int _file_type) {
        this._file_type = _file_type;
    }

    public String get_mime_type() {
        return _mime_type;
    }

    public void set_mime_type(String _mime_type) {
        this._mime_type = _mime_type;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_data() {
        return _data;
    }

    public void set_data(String _data) {
        this._data = _data;
    }

    public String get_date_added() {
        return _date_added;
    }

    public void set_date_added(String _date_added) {
        this._date_added = _date_added;
    }

    public String get_date_modified() {
        return _date_modified;
    }

    public void set_date_modified(String _date_modified) {
        this._date_modified = _date_modified;
    }

    public String get_display_name() {
        return _display_name;
    }

    public void set_display_name(String _display_name) {
        this._display_name = _display_name;
    }

    public String get_size() {
        return _size;
    }

    public void set_size(String _size) {
        this._size = _size;
    }

    public String get_title() {
        return _title;
    }

    public void set_title(String _title) {
        this._title = _title;
    }
}
