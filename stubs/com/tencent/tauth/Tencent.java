/*
 * Stand-in for the QQ SDK's entry point (a sign-in service; the SDK is not served by any
 * registry). login() does not open QQ: it signs in at once as a QQ user it makes up for this
 * install (an openid kept in SharedPreferences) and hands the listener the token reply a real
 * sign-in gives, on the main thread. The session lives in this instance until logout().
 * shareToQQ() does not open QQ either: it reports the share done to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {

    private static final Map<String, Tencent> instances = new HashMap<>();

    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context.getApplicationContext();
        this.token = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = instances.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId, context);
            instances.put(appId, tencent);
        }
        return tencent;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE);
        String openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid", openId).commit();
        }
        final JSONObject reply = new JSONObject();
        try {
            reply.put("ret", 0);
            reply.put("openid", openId);
            reply.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            reply.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(reply);
            }
        });
        return 0;
    }

    /**
     * Does not open QQ: takes the share as done once it names its type and content (an image, or
     * a page with its link and title) and tells the listener on the main thread.
     */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        int type = params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 0);
        final boolean complete = type == QQShare.SHARE_TO_QQ_TYPE_IMAGE
                ? params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL) != null
                : type == QQShare.SHARE_TO_QQ_TYPE_DEFAULT && params.getString(QQShare.SHARE_TO_QQ_TARGET_URL) != null
                        && params.getString(QQShare.SHARE_TO_QQ_TITLE) != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (complete) {
                    listener.onComplete(new JSONObject());
                } else {
                    listener.onError(new UiError(-6, "share parameters missing", null));
                }
            }
        });
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Sign-in completes inside login(), so no activity result is left to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
