/*
 * Stand-in for the Weibo SDK's share handler (a sharing service; the SDK is not served by any
 * registry). shareMessage() does not open Weibo: it takes the message as shared and sends the
 * screen the result intent Weibo would return; doResultIntent() then reports it to the callback.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private static final String EXTRA_RESULT = "_weibo_resp_errcode";
    private static final int RESULT_OK = 0;
    private static final int RESULT_FAIL = 2;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void setProgressColor(int color) {
    }

    /**
     * clientOnly is ignored here, unlike the Weibo SDK, where it limits the share to the Weibo
     * client.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        boolean complete = message.textObject != null || message.mediaObject != null;
        Intent result = new Intent(activity, activity.getClass());
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        result.putExtra(EXTRA_RESULT, complete ? RESULT_OK : RESULT_FAIL);
        activity.startActivity(result);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        if (intent.getIntExtra(EXTRA_RESULT, RESULT_FAIL) == RESULT_OK) {
            callback.onWbShareSuccess();
        } else {
            callback.onWbShareFail();
        }
    }
}
