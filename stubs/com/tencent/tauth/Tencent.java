/*
 * Stand-in for the QQ SDK's entry point (a sign-in service; the SDK is not served by any
 * registry). login() does not open QQ: it signs in at once as a QQ user it makes up for this
 * install (an openid kept in SharedPreferences) and hands the listener the token reply a real
 * sign-in gives, on the main thread. The session lives in this instance until logout().
 * shareToQQ() does not open QQ either: AssistActivity answers the share, and the result comes
 * back through the sharing screen's onActivityResult to onActivityResultData.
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
import com.tencent.connect.common.AssistActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {

    /** The request code a share to QQ is started with. */
    public static final int REQUEST_QQ_SHARE = 10103;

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

    /**
     * activity and scope are ignored here, while the QQ SDK asks QQ for the permissions the scope
     * names.
     */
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
     * Does not open QQ: starts the SDK's hand-over screen (AssistActivity) for a result, as the
     * SDK does; the sharing screen hands that result to onActivityResultData with the listener.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, AssistActivity.class).putExtras(params), REQUEST_QQ_SHARE);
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

    /**
     * Hands a share's result (request REQUEST_QQ_SHARE) to the listener. Sign-in completes inside
     * login(), so no other result is left to hand on.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra(AssistActivity.KEY_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(AssistActivity.KEY_ERROR_CODE, -6),
                    data.getStringExtra(AssistActivity.KEY_ERROR_MESSAGE), null));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(AssistActivity.KEY_RESPONSE)));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        }
        return true;
    }
}
