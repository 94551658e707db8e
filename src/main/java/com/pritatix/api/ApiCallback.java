package com.pritatix.api;

/**
 * Receives the reply of an {@link HttpHelper} request on the UI thread, tagged with the request
 * code it was started with.
 */
public interface ApiCallback {
    void OnTaskComplete(String result, int requestCode);
}
