/*
 * Stand-in for the QQ SDK's hand-over screen (a sharing service; the SDK is not served by any
 * registry). Tencent.shareToQQ starts it for a result; it opens no QQ: it takes the share as done
 * once the share names its type and content (an image, or a page with its link and title), and
 * returns QQ's answer to the sharing screen, which hands it to Tencent.onActivityResultData.
 */
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;

public class AssistActivity extends Activity {

    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MESSAGE = "key_error_msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        int type = params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 0);
        boolean complete = type == QQShare.SHARE_TO_QQ_TYPE_IMAGE
                ? params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL) != null
                : type == QQShare.SHARE_TO_QQ_TYPE_DEFAULT && params.getString(QQShare.SHARE_TO_QQ_TARGET_URL) != null
                        && params.getString(QQShare.SHARE_TO_QQ_TITLE) != null;
        Intent result = new Intent();
        if (complete) {
            result.putExtra(KEY_RESPONSE, "{\"ret\":0}");
        } else {
            result.putExtra(KEY_ERROR_CODE, -6);
            result.putExtra(KEY_ERROR_MESSAGE, "share parameters missing");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
