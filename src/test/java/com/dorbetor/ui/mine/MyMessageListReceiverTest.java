/*
 * Sends the push broadcasts that the manifest routes to the app's receiver and checks their two
 * effects. A notification with a title posts a NewNotifycationMsg on RxBus, and an opened
 * notification starts MessageListActivity in a new task. The test object subscribes itself to the
 * bus only for the first step.
 */
package com.dorbetor.ui.mine;

import android.app.Application;
import android.content.Intent;

import com.dorbetor.eventmodle.NewNotifycationMsg;
import com.luck.picture.lib.rxbus2.RxBus;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JPush's broadcasts reach the receiver the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageListReceiverTest {

    /**
     * Filled by onNotice while this test object is registered on the bus.
     */
    private final List<NewNotifycationMsg> received = new ArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotice(NewNotifycationMsg msg) {
        received.add(msg);
    }

    private static Intent push(String action) {
        return new Intent(action).addCategory("com.dorbetor");
    }

    @Test
    public void noticeLightsTheDotAndOpeningItShowsTheMessages() {
        Application app = RuntimeEnvironment.getApplication();
        RxBus.getDefault().register(this);
        app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "周末民俗表演"));
        // a notice without a title is dropped
        app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.ALERT", "-"));
        // The subscriber runs on the main thread (ThreadMode.MAIN), so the main looper is drained
        // before unregistering and before counting. Only the titled notice arrives.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RxBus.getDefault().unregister(this);
        assertEquals(1, received.size());
        assertTrue(received.get(0).hasNewMessage);

        app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_OPENED"));
        // The opened broadcast is handled through the main looper, so the looper is drained again
        // before the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), started.getComponent().getClassName());
        // The receiver starts the screen from a non-activity context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
