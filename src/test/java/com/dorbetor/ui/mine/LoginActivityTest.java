package com.dorbetor.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.eventmodle.EventLoginStatus;
import com.dorbetor.server.AccountArea;
import com.dorbetor.server.StandInServer;
import com.dorbetor.tool.MyUtil;
import com.google.gson.JsonObject;
import com.luck.picture.lib.rxbus2.RxBus;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountTestBase {

    /**
     * Filled by onLogin only while this test object is registered on the bus; it stays null
     * otherwise.
     */
    private EventLoginStatus received;

    /**
     * Receives the log-in event on the main thread, so await, which idles the main looper, gives
     * it a chance to run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(EventLoginStatus status) {
        received = status;
    }

    /**
     * Every test opens its screen through open(), so close() always has a controller to destroy.
     */
    private ActivityController<LoginActivity> controller;

    private LoginActivity open() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        return controller.get();
    }

    /** Destroying the screen stops its code countdown, whose ticks would reach later tests. */
    @After
    public void close() {
        controller.destroy();
    }

    @Test
    public void passwordLoginSavesUserAndCloses() throws Exception {
        JsonObject user = seedUser("13800000001", "abc123");
        // Registered just before the screen opens and unregistered right after it finishes, so
        // only this log-in's event can land in received.
        RxBus.getDefault().register(this);
        LoginActivity activity = open();
        type(activity, R.id.login_name, "13800000001");
        type(activity, R.id.login_password, "abc123");
        tap(activity, R.id.login_submit_btn);

        // The screen finishing marks the reply as handled, so the event, the current user, the
        // saved preference and the toast are all checked only after it.
        await(activity::isFinishing);
        RxBus.getDefault().unregister(this);
        assertTrue(received.loggedIn);
        assertEquals(user.get("id").getAsInt(), MyApplication.currentUser.id);
        assertEquals("游客", MyApplication.currentUser.name);
        // The saved user text is only checked for the phone number, not parsed.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user_info_save", Context.MODE_PRIVATE)
                .getString("user_info_save", "").contains("13800000001"));
        assertEquals("登录成功", toast());
    }

    @Test
    public void wrongPasswordAndInvalidPhoneShowTheirMessages() throws Exception {
        seedUser("13800000001", "abc123");
        LoginActivity activity = open();
        type(activity, R.id.login_name, "13800000001");
        type(activity, R.id.login_password, "wrong1");
        tap(activity, R.id.login_submit_btn);
        // Waits on the toast, not on finishing, because a failed log-in keeps the screen open; the
        // assert below confirms it did.
        await(() -> "用户密码不对".equals(toast()));
        assertFalse(activity.isFinishing());

        // In code mode tv_wangji_ma requests a code; "12345" must give the format message while
        // the link stays clickable.
        tap(activity, R.id.change_login_type_btn);
        type(activity, R.id.login_name, "12345");
        tap(activity, R.id.tv_wangji_ma);
        assertEquals("手机号格式不正确", toast());
        assertTrue("the code link stays usable", activity.findViewById(R.id.tv_wangji_ma).isClickable());
    }

    @Test
    public void codeLoginCreatesTheUser() throws Exception {
        LoginActivity activity = open();
        // Enters code mode through this row rather than change_login_type_btn, as the other tests
        // do.
        tap(activity, R.id.rl_shouji_kuaijie);
        type(activity, R.id.login_name, "13900000002");
        tap(activity, R.id.tv_wangji_ma);
        // Reads the code the server recorded for this phone, so no text message is needed.
        String code = awaitCode("13900000002");
        // The link starts counting down once the request is handled, and a text beginning with 59
        // shows the count has started before the code is submitted.
        await(() -> ((TextView) activity.findViewById(R.id.tv_wangji_ma)).getText().toString().startsWith("59"));

        type(activity, R.id.login_password, code);
        tap(activity, R.id.login_submit_btn);
        await(activity::isFinishing);
        // No user was seeded for this phone, so this record was created by the code log-in, and
        // its id must match the app's current user.
        JsonObject user = storedUser("phone", "13900000002");
        assertEquals(user.get("id").getAsInt(), MyApplication.currentUser.id);
    }

    @Test
    public void wrongOrExpiredCodeDoesNotLogIn() throws Exception {
        LoginActivity activity = open();
        tap(activity, R.id.change_login_type_btn);
        type(activity, R.id.login_name, "13900000003");
        tap(activity, R.id.tv_wangji_ma);
        String code = awaitCode("13900000003");
        // Picks a six-digit code certain to differ from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        type(activity, R.id.login_password, code.equals("000000") ? "111111" : "000000");
        tap(activity, R.id.login_submit_btn);
        await(() -> "登录失败".equals(toast()));
        // Clears the earlier failure toast so the next wait cannot pass on it.
        ShadowToast.reset();

        // Moves only the server's clock a second past the code lifetime, so the real code now
        // counts as expired.
        server.advanceClock(AccountArea.CODE_LIFETIME + 1000);
        type(activity, R.id.login_password, code);
        tap(activity, R.id.login_submit_btn);
        await(() -> "登录失败".equals(toast()));
        assertFalse(activity.isFinishing());
        assertNull(storedUser("phone", "13900000003"));
    }

    @Test
    public void withTheServerDownTheCodeLinkUnlocksAndSaysTheNetworkFailed() throws Exception {
        LoginActivity activity = open();
        // Stopped after the screen has opened, so only the code request meets the missing server.
        server.stop();
        tap(activity, R.id.change_login_type_btn);
        type(activity, R.id.login_name, "13900000004");
        tap(activity, R.id.tv_wangji_ma);
        TextView message = (TextView) activity.findViewById(R.id.tv_message);
        // The failure appears in tv_message, and it is compared with the localized string so the
        // check holds in either language.
        await(() -> MyUtil.getLocalizedText("network_wrong").equals(message.getText().toString()));
        assertTrue(activity.findViewById(R.id.tv_wangji_ma).isClickable());
    }
}
