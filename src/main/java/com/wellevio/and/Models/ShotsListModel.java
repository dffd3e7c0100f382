/*
 * Holds the data for one list entry as seventeen string fields, each exposed through a plain
 * getter and setter pair. It has only the implicit constructor and does no validation or
 * serialization. Instances therefore start empty and are filled field by field through the setters
 * before use.
 */
package com.wellevio.and.Models;

/**
 * Unlike ShotQuestionModel, this class does not implement Parcelable, so an instance cannot be put
 * into an Intent or Bundle as a Parcelable. Passing it between components means copying its fields
 * out.
 */
public class ShotsListModel {
    /**
     * Nothing here assigns defaults, so each getter returns null until its setter has run.
     */
    private String shot_list_id;
    private String shot_id;
    private String shot_name;
    private String shot_description;
    /**
     * The expiry date and the time fields are kept as raw strings with no parsing or format check.
     * Comparing or formatting them is left to whoever reads them.
     */
    private String shot_expire_date;
    private String shot_type;
    private String shot_type_code;
    private String shot_time;
    /**
     * The colour is also a plain string. Turning it into a colour value, and handling a null or
     * malformed one, happens outside this class.
     */
    private String shot_type_color;
    private String mock_info;
    private String mock_popup_data;
    private String mock_time;
    private String mock_id;
    private String item_type;
    /**
     * Three fields share this declaration, but each still has its own getter and setter below.
     */
    private String mock_popup_show,left_bottom_text,left_circular_text;

    public String getLeft_circular_text() {
        return left_circular_text;
    }

    public void setLeft_circular_text(String left_circular_text) {
        this.left_circular_text = left_circular_text;
    }

    public String getLeft_bottom_text() {
        return left_bottom_text;
    }

    public void setLeft_bottom_text(String left_bottom_text) {
        this.left_bottom_text = left_bottom_text;
    }

    public String getMock_popup_show() {
        return mock_popup_show;
    }

    public void setMock_popup_show(String mock_popup_show) {
        this.mock_popup_show = mock_popup_show;
    }

    public String getMock_popup_data() {
        return mock_popup_data;
    }

    public void setMock_popup_data(String mock_popup_data) {
        this.mock_popup_data = mock_popup_data;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getMock_id() {
        return mock_id;
    }

    public void setMock_id(String mock_id) {
        this.mock_id = mock_id;
    }

    public String getMock_time() {
        return mock_time;
    }

    public void setMock_time(String mock_time) {
        this.mock_time = mock_time;
    }

    public String getMock_info() {
        return mock_info;
    }

    public void setMock_info(String mock_info) {
        this.mock_info = mock_info;
    }

    public String getShot_type_color() {
        return shot_type_color;
    }

    public void setShot_type_color(String shot_type_color) {
        this.shot_type_color = shot_type_color;
    }

    public String getShot_list_id() {
        return shot_list_id;
    }

    public void setShot_list_id(String shot_list_id) {
        this.shot_list_id = shot_list_id;
    }

    public String getShot_id() {
        return shot_id;
    }

    public void setShot_id(String shot_id) {
        this.shot_id = shot_id;
    }

    public String getShot_name() {
        return shot_name;
    }

    public void setShot_name(String shot_name) {
        this.shot_name = shot_name;
    }

    public String getShot_description() {
        return shot_description;
    }

    public void setShot_description(String shot_description) {
        this.shot_description = shot_description;
    }

    public String getShot_expire_date() {
        return shot_expire_date;
    }

    public void setShot_expire_date(String shot_expire_date) {
        this.shot_expire_date = shot_expire_date;
    }

    public String getShot_type() {
        return shot_type;
    }

    public void setShot_type(String shot_type) {
        this.shot_type = shot_type;
    }

    public String getShot_type_code() {
        return shot_type_code;
    }

    public void setShot_type_code(String shot_type_code) {
        this.shot_type_code = shot_type_code;
    }

    public String getShot_time() {
        return shot_time;
    }

    public void setShot_time(String shot_time) {
        this.shot_time = shot_time;
    }
}
