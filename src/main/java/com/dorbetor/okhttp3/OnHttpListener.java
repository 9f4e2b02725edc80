/*
 * Start and finish hooks: OkHttpManager fires start after queuing a call, and CallBackUTF8 fires
 * finish on either outcome.
 */
package com.dorbetor.okhttp3;

public interface OnHttpListener {
    void onRequestStart();

    void onRequestFinish();
}
