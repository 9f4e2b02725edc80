/*
 * Stand-in for the Weibo SDK's entry point, which no registry serves. install() keeps the app's
 * registration data; nothing is sent anywhere.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
