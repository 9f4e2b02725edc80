/*
 * Stand-in for the Weibo SDK's sign-in (a sign-in service; the SDK is not served by any
 * registry). authorize() does not open Weibo: it signs in at once as a Weibo user it makes up for
 * this install (a uid kept in SharedPreferences) with a fresh token valid for 30 days, and reports
 * it on the main thread. The user's profile is then asked of users/show.json, which the stand-in
 * server answers.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.security.SecureRandom;
import java.util.UUID;

public class SsoHandler {

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(final WbAuthListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("weibo_stand_in", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(1000000000L + new SecureRandom().nextInt(1000000000));
            prefs.edit().putString("uid", uid).commit();
        }
        final Oauth2AccessToken token = new Oauth2AccessToken(UUID.randomUUID().toString().replace("-", ""),
                uid, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(token);
            }
        });
    }

    /** Sign-in completes inside authorize(), so no activity result is left to hand on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
