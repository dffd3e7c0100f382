/*
 * Enumerates the Android manifest permissions the permission helpers can request, pairing each
 * constant with its manifest string. toString returns that string, which PermissionActivity sends
 * to the system and queues. stringToPermission maps a string from a result back to its constant.
 */
package com.wellevio.and.MarshmallowPermissions;

import android.Manifest;

public enum  Permission {

    CAMERA(Manifest.permission.CAMERA),
    SEND_SMS(Manifest.permission.SEND_SMS),
    READ_SMS(Manifest.permission.READ_SMS),
    CALL_PHONE(Manifest.permission.CALL_PHONE),
    RECEIVE_SMS(Manifest.permission.RECEIVE_SMS),
    RECEIVE_MMS(Manifest.permission.RECEIVE_MMS),
    BODY_SENSORS(Manifest.permission.BODY_SENSORS),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO),
    GET_ACCOUNTS(Manifest.permission.GET_ACCOUNTS),
    READ_CALENDAR(Manifest.permission.READ_CALENDAR),
    READ_CONTACTS(Manifest.permission.READ_CONTACTS),
    READ_CALL_LOG(Manifest.permission.READ_CALL_LOG),
    WRITE_CALENDAR(Manifest.permission.WRITE_CALENDAR),
    WRITE_CONTACTS(Manifest.permission.WRITE_CONTACTS),
    WRITE_CALL_LOG(Manifest.permission.WRITE_CALL_LOG),
    READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
    FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * Manifest permission string sent to the system and compared in result handling.
     */
    String permission;

    Permission(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return permission;
    }

    /**
     * Scans all constants linearly with a case-insensitive match. For example, the CAMERA manifest
     * string returns CAMERA. A null argument throws NullPointerException at the first comparison.
     */
    public static Permission stringToPermission(String permission) {
        for (Permission p : Permission.values()) {
            if (permission.equalsIgnoreCase(p.toString()))
                return p;
        }

        /**
         * Fall-back value when no permission matches
         */
        return null;
    }
}
