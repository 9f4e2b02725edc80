/*
 * Tests for BaseWebActivity opened with a "load_url" extra: the page actually loaded sits on the
 * server's URL with the given path, a link with an unknown scheme is consumed by the WebViewClient
 * without an app to take it, and a screen closed while loading leaves the next screen able to show
 * the loading dialog. open() builds and sets up a fresh activity for each use. The loading-dialog
 * test resets BaseActivity's static loadingDialog first, because activities from earlier tests
 * stay alive.
 */
package com.dorbetor.ui.base;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dorbetor.R;
import com.dorbetor.ui.mine.AccountTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseWebActivityTest extends AccountTestBase {

    private static ActivityController<BaseWebActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebActivity.class)
                .putExtra("load_url", "http://api.festival.example/web/ArtFestival/");
        return Robolectric.buildActivity(BaseWebActivity.class, intent).setup();
    }

    @Test
    public void loadsTheGivenPage() {
        BaseWebActivity activity = open().get();
        assertEquals(server.url() + "/web/ArtFestival/",
                shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aSchemeLinkNoAppTakesIsNotLoadedAndDoesNotCrash() {
        WebView web = (WebView) open().get().findViewById(R.id.web_view);
        // With checkActivities on, startActivity throws ActivityNotFoundException when no activity
        // resolves. The client must still return true, meaning the URL was handled and not loaded
        // into the WebView.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "scheme:pay?id=1"));
    }

    @Test
    public void aScreenClosedWhileLoadingLeavesTheNextScreenItsLoadingDialog() throws Exception {
        // Screens of earlier tests are never closed and may still hold the shared dialog.
        Field shared = BaseActivity.class.getDeclaredField("loadingDialog");
        shared.setAccessible(true);
        shared.set(null, null);
        ActivityController<BaseWebActivity> first = open();
        first.get().onRequestStart();
        shadowOf(Looper.getMainLooper()).idle();
        // The first screen is destroyed while its request is still open. The next screen must then
        // be able to add its own dialog under the "loadingDialog" tag, and onRequestFinish closes
        // it.
        first.pause().stop().destroy();
        BaseWebActivity next = open().get();
        next.onRequestStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(next.getFragmentManager().findFragmentByTag("loadingDialog"));
        next.onRequestFinish();
    }
}
