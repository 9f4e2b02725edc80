/*
 * Exercises ShareActivity's share flow. The page loads the server's share view in its WebView, a
 * button fans out the share targets, and each target's outcome comes back as a toast. The WeChat
 * targets fail at once with a not-installed toast. The Weibo reply arrives as a new intent to the
 * already-open page, and the QQ reply comes back as an activity result relayed from the SDK's
 * AssistActivity. Without storage permission the menu stays closed and permission is asked again,
 * but back still closes the page.
 */
package com.dorbetor.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import com.dorbetor.R;
import com.tencent.connect.common.AssistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share page as the Mine tab opens it: the fan-out menu and the four share targets. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends AccountTestBase {

    /**
     * Both storage permissions, granted together in the first test and reported as denied together
     * in the second.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void sharesThePageToEachTargetAndShowsTheResult() throws Exception {
        // Storage is granted before setup so that opening the share menu is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class).setup();
        ShareActivity activity = controller.get();
        assertEquals(server.url() + "/web/ShareView/",
                shadowOf((WebView) activity.findViewById(R.id.share_webview)).getLastLoadedUrl());

        tap(activity, R.id.iv_share_btn);
        // The QQ icon stands in for the fanned-out targets; it becomes visible only after the menu
        // opens.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share_qq).getVisibility());

        tap(activity, R.id.iv_share_weixin);
        assertEquals("请查看是否安装微信！", toast());
        tap(activity, R.id.iv_share_weixin_pengyouquan);
        assertEquals("请查看是否安装微信！", toast());

        // Weibo answers with a new intent to the open page (singleTask), which shows the result.
        tap(activity, R.id.iv_share_weibo);
        // The Weibo step starts an activity on the application, and that activity is ShareActivity
        // itself. The controller then hands the intent to the open page through newIntent.
        Intent weibo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), weibo.getComponent().getClassName());
        controller.newIntent(weibo);
        assertEquals("分享成功", toast());

        // QQ answers through the page's activity result.
        ShadowToast.reset();
        // The toast history was just reset, so the success toast read below can only come from the
        // QQ reply.
        tap(activity, R.id.iv_share_qq);
        ShadowActivity.IntentForResult qq = shadowOf(activity).getNextStartedActivityForResult();
        // AssistActivity runs with the exact intent ShareActivity started, and its result code and
        // result intent are passed back unchanged.
        Activity assist = Robolectric.buildActivity(AssistActivity.class, qq.intent).setup().get();
        // The shared link uses a fixed host, unlike the page loaded in the WebView, which uses the
        // test server's URL.
        assertEquals("http://api.artshare.example/web/ShareView/", qq.intent.getStringExtra("targetUrl"));
        shadowOf(activity).receiveResult(qq.intent, shadowOf(assist).getResultCode(), shadowOf(assist).getResultIntent());
        assertEquals("分享成功", toast());
    }

    @Test
    public void withoutStorageSharesAskForItButBackStillCloses() throws Exception {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // Reporting both storage permissions as denied under request code 3 brings up an
        // explanatory dialog.
        activity.onRequestPermissionsResult(3, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        tap(activity, R.id.iv_share_btn);
        // Without storage the menu stays hidden, permission is requested again with code 3, and
        // the page stays open.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_share_qq).getVisibility());
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());

        tap(activity, R.id.iv_share_back);
        assertTrue(activity.isFinishing());
    }
}
