/*
 * Callback pair delivering a response body or an error body with its URL.
 */
package com.wellevio.and.Listeners;

public interface ResponseListener {
    void getResponse(String response, String url);
    void getResponseError(String response, String url);
}
