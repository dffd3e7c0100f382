/*
 * Pairs one key string with one value string, set in the constructor and replaceable later by
 * setters.
 */
package com.wellevio.and.Models;

public class RequestModel {

    String Key, Value;

    public RequestModel(String key, String value) {
        Key = key;
        Value = value;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }
}
