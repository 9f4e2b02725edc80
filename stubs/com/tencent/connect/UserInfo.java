/*
 * Stand-in for the QQ SDK's profile request (not served by any registry). With a valid session it
 * answers, on the main thread, with the profile of the made-up user behind the openid (nickname
 * from the openid, gender "男"); without one it reports an error.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!token.isSessionValid()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(100030, "no valid session", "sign in first"));
                }
            });
            return;
        }
        final JSONObject profile = new JSONObject();
        try {
            String openId = token.getOpenId();
            profile.put("ret", 0);
            profile.put("nickname", "QQ" + openId.substring(openId.length() - 6));
            profile.put("gender", "男");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(profile);
            }
        });
    }
}
