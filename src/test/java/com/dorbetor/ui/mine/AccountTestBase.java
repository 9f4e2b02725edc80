package com.dorbetor.ui.mine;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.server.AccountArea;
import com.dorbetor.server.StandInServer;
import com.dorbetor.service.BackGroundMusicService;
import com.dorbetor.tool.CommboUtil;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.rxbus2.RxBus;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server on a free loopback port and points the app at it. */
public abstract class AccountTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port. The store file lives in the per-test temporary folder, so
        // every test starts from the server's own initial data.
        server = StandInServer.start(0, new File(folder.getRoot(), "server.json"));
        System.setProperty("dorbetor.server", server.url());
        // Waits until the application has loaded its strings; the MyUtil text lookups in the tests
        // read from them.
        await(() -> MyApplication.strings != null);
        // CommboUtil keeps the last tap's time across tests, while Robolectric restarts the clock.
        Field lastClick = CommboUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, hence the null receiver. A time of 0 lets the first tap of a test
        // pass the double-click guard.
        lastClick.setLong(null, 0);
        // Earlier tests' Glide (and its cache folder) and bus subscribers would outlive their app.
        Glide.tearDown();
        Field bus = RxBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void stopServer() {
        System.clearProperty("dorbetor.server");
        server.stop();
    }

    /**
     * Robolectric plays any sound for an hour (a short looping track floods the main queue: each
     * loop's end doubles the shadow player's messages), and hands the map's bind the music
     * service's binder.
     */
    protected static void bindMusicService() {
        // 3600000 ms is one hour. The second argument is the preparation delay, so prepare
        // completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate before onBind, so the binder handed out belongs to
        // a set-up service.
        IBinder binder = Robolectric.buildService(BackGroundMusicService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackGroundMusicService.class), binder);
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds with a 10 ms sleep each gives about five seconds of wall time before
        // the test fails.
        for (int i = 0; i < 500; i++) {
            // Idles before each check so callbacks posted from OkHttp's threads run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** Lets the 500 ms double-click guard pass before the next tap. */
    protected static void pause() {
        // One second of looper time, twice the 500 ms guard.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        // Pausing before every tap keeps back-to-back taps in one test from being swallowed as a
        // double click.
        pause();
        activity.findViewById(id).performClick();
    }

    /** Logs in through the log-in screen, as the user would. */
    protected static void logIn(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_name, phone);
        type(login, R.id.login_password, password);
        tap(login, R.id.login_submit_btn);
        // The screen finishes only after a successful log-in, so a failed log-in ends in the
        // await's failure.
        await(login::isFinishing);
    }

    protected static String toast() {
        // Null when no toast has been shown since the last reset. The cast assumes the toast's
        // view is a TextView.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The code the server "texted" to the phone, once it is there. */
    protected String awaitCode(String phone) throws Exception {
        await(() -> AccountArea.lastCode(server, phone) != null);
        return AccountArea.lastCode(server, phone);
    }

    protected JsonObject storedUser(String key, String value) {
        for (JsonElement element : server.store().list("users")) {
            JsonElement field = element.getAsJsonObject().get(key);
            // Users without the key, or holding JSON null for it, are skipped. The first match
            // wins, and null means none.
            if (field != null && !field.isJsonNull() && field.getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    protected JsonObject seedUser(String phone, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("id", server.store().nextId("users"));
        user.addProperty("name", "游客");
        // Gson stores a null value as JsonNull, which storedUser skips.
        user.add("avator", null);
        user.add("signature", null);
        user.addProperty("sex", 1);
        user.addProperty("phone", phone);
        // The password goes through AccountArea rather than a plain property, so it is stored in
        // the form AccountArea sets.
        AccountArea.setPassword(user, password);
        server.store().list("users").add(user);
        // Confirms the list from store() is live, so an added user is visible to the server's
        // lookups.
        assertNotNull(storedUser("phone", phone));
        return user;
    }
}
