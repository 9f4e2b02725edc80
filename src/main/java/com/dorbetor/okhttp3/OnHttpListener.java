package com.dorbetor.okhttp3;

public interface OnHttpListener {
    void onStart();

    void onFinish();
}
