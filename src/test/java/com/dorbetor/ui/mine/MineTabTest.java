/*
 * Tests the main screen's mine tab: header, setting rows, cache clearing, booking links, the
 * message dot and background music. Before each test the user is logged out, the main player is
 * cleared and the music service is bound. The default time zone is also moved so the local hour is
 * 12, and restoreZone undoes this along with dark mode. openMineTab builds the main screen, taps
 * the tab and keeps the fragment's view in mine, which the helpers text, click, row, tapRow and
 * shownImage all read from. confirm presses the sure button of a tagged dialog, and nextScreen
 * takes the next started intent. Tests assert on started screens, "setting" preferences, shown
 * drawables and deleted files.
 */
package com.dorbetor.ui.mine;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyUtil;
import com.bumptech.glide.Glide;
import com.dorbetor.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab of the main screen: header, setting rows, tickets and hotel, messages, music. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends AccountTestBase {

    /**
     * Set by openMineTab, or directly in the messages test, and used to drive lifecycle steps such
     * as pause, stop and restart.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The mine fragment's root view, which every lookup goes through; it is valid only after the
     * tab has been shown.
     */
    private View mine;

    /** Logged out, no main player yet, the music service bound. */
    @Before
    public void soundsAndMusicService() throws Exception {
        // These are static, so values from an earlier test would otherwise carry into this one.
        MyApplication.currentUser = null;
        MusicPlayerUtils.mainPlayer = null;
        bindMusicService();
    }

    /**
     * A field initializer runs when JUnit creates the test instance, before noon(), so this holds
     * the zone in use before it was changed.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** The main screen picks the map mode by the clock: make it noon here. */
    @Before
    public void noon() {
        // Milliseconds divided by 3600000 give whole hours since the epoch; modulo 24 gives the
        // current UTC hour, for example 15.
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        // An offset of 12 minus the UTC hour makes the local hour 12: at 15 UTC this gives
        // "GMT-03:00", and at 2 UTC it gives "GMT+10:00". %+03d always writes a sign and two
        // digits, and the range is -11 to +12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        // The map-mode test flips this static flag, so it is reset for later tests.
        MyApplication.darkMode = false;
    }

    private static SharedPreferences setting() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /** Starts the main screen and opens its mine tab. */
    private void openMineTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // tap waits out the double-click guard first; idling then runs the fragment transaction,
        // so the fragment can be found by its class-name tag.
        tap(main, R.id.mine_layout);
        shadowOf(Looper.getMainLooper()).idle();
        mine = main.getFragmentManager().findFragmentByTag(MineFragment.class.getName()).getView();
    }

    private String text(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        pause();
        mine.findViewById(id).performClick();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only screens started
     * since the last call; null means none was started.
     */
    private String nextScreen() {
        Intent started = shadowOf(main).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    private View row(int position) {
        RecyclerView settings = (RecyclerView) mine.findViewById(R.id.setting_recyclerview);
        // Scrolling and idling first makes the holder at that position exist and be bound before
        // it is looked up.
        settings.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return settings.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a setting row and lets its flip run. */
    private View tapRow(int position) {
        View row = row(position);
        pause();
        row.performClick();
        // One second of main-looper time lets the row's switch finish changing before its image is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return row;
    }

    /** The drawable a setting row's switch shows now. */
    private int shownImage(int position) {
        View row = row(position);
        ImageView front = (ImageView) row.findViewById(R.id.item_img_front);
        ImageView back = (ImageView) row.findViewById(R.id.item_img_back);
        // The switch has a front and a back image, and whichever is visible is the state the user
        // sees.
        ImageView shown = front.getVisibility() == View.VISIBLE ? front : back;
        // Returns the drawable's resource id, which the tests compare with R.drawable ids.
        return shadowOf(shown.getDrawable()).getCreatedFromResId();
    }

    /** Confirms the tips dialog the mine tab shows under the tag. */
    private void confirm(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first completes the dialog's fragment commit; the dialog is then found by the tag
        // the mine tab gave it.
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
        pause();
        dialog.getDialog().findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHeaderOpensLogInThenTheProfileScreensAndFollowsTheUser() throws Exception {
        // Seeded so that the logIn call below succeeds with these credentials.
        seedUser("13800000031", "abc123");
        openMineTab();
        // While logged out, the header shows the app's own name and intro, and both taps below
        // lead to log-in.
        assertEquals(MyUtil.getText("wuzhneapp"), text(R.id.mine_name));
        assertEquals(MyUtil.getText("wuzhneappintro"), text(R.id.mine_sign));
        click(R.id.mine_head);
        assertEquals(LoginActivity.class.getName(), nextScreen());
        click(R.id.mine_sign);
        assertEquals(LoginActivity.class.getName(), nextScreen());

        // Back from logging in, the header shows the user.
        controller.pause().stop();
        logIn("13800000031", "abc123");
        controller.restart().resume();
        assertEquals("游客", text(R.id.mine_name));
        click(R.id.mine_head);
        assertEquals(ModifyUserInfoActivity.class.getName(), nextScreen());
        click(R.id.mine_name);
        assertEquals(ModifyUserNameActivity.class.getName(), nextScreen());
        click(R.id.mine_sign);
        assertEquals(ModifySignatrueActivity.class.getName(), nextScreen());

        // Back from changing the signature, the header shows the new one.
        controller.pause().stop();
        // The signature is changed through its own screen, typed and saved, and the test waits
        // until that screen finishes.
        ModifySignatrueActivity signature = Robolectric.buildActivity(ModifySignatrueActivity.class).setup().get();
        type(signature, R.id.et_signature, "听雨");
        tap(signature, R.id.btn_main_right);
        await(signature::isFinishing);
        controller.restart().resume();
        assertEquals("听雨", text(R.id.mine_sign));
    }

    @Test
    public void settingRowsOpenTheirScreensAndTheTogglesSwitchAtOnce() throws Exception {
        openMineTab();
        // Row positions used here: 1 feedback, 3 share, 5 language, 6 music, 7 map mode and 8
        // clear cache.
        tapRow(1);
        assertEquals(WZFeedBackActivity.class.getName(), nextScreen());
        tapRow(3);
        assertEquals(ShareActivity.class.getName(), nextScreen());

        // Language: the bar's and the tab's texts switch to English, and back.
        setting().edit().putString("language_setting", "CN").commit();
        tapRow(5);
        assertEquals("EN", setting().getString("language_setting", null));
        TextView barMine = (TextView) main.findViewById(R.id.bottom_guide_view).findViewById(R.id.mine_name);
        assertEquals("Me", barMine.getText().toString());
        // Compared with MyUtil.getText rather than a literal, so the header is checked against
        // whatever text the current language gives.
        assertEquals(MyUtil.getText("wuzhneapp"), text(R.id.mine_name));
        assertEquals(MyUtil.getText("setting_music"), ((TextView) row(6).findViewById(R.id.item_name)).getText().toString());
        assertEquals(R.drawable.dorbetor_language_btn_en, shownImage(5));
        tapRow(5);
        assertEquals("CN", setting().getString("language_setting", null));
        assertEquals("我的", barMine.getText().toString());
        assertEquals(R.drawable.dorbetor_language_btn_cn, shownImage(5));

        // Map mode: the night map at once, and the rows in the night theme.
        tapRow(7);
        assertTrue(MyApplication.darkMode);
        assertTrue(setting().getBoolean("is_dark_map", false));
        assertEquals(R.drawable.dorbetor_night_btn_dark, shownImage(7));
        // The language row also shows its dark drawable, which shows the other rows were redrawn
        // in the night theme.
        assertEquals(R.drawable.dorbetor_language_btn_cn_dark, shownImage(5));
        tapRow(7);
        assertFalse(MyApplication.darkMode);
        assertEquals(R.drawable.dorbetor_day_btn, shownImage(7));

        // Music: off, and it stays shown off when the rows are drawn again.
        tapRow(6);
        assertEquals("close", setting().getString("music_setting", null));
        assertEquals(R.drawable.dorbetor_music_btn_close, shownImage(6));
        // Pause and resume draw the rows again, and the switch must still reflect the stored
        // "close".
        controller.pause().resume();
        assertEquals(R.drawable.dorbetor_music_btn_close, shownImage(6));
        tapRow(6);
        assertEquals("open", setting().getString("music_setting", null));
        assertEquals(R.drawable.dorbetor_music_btn_open, shownImage(6));
    }

    /**
     * Writes a file of the given size filled with zero bytes, creating any missing parent folders.
     */
    private static File file(File folder, String name, int size) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void clearCacheEmptiesTheFilesFolderButTheDataFolderAndShowsTheFreedSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only this file, in the data folder, must survive; the other three sit in folders the
        // clearing empties.
        File data = file(new File(MyApplication.dataDir), "gic_pic.json", 300);
        File scene = file(new File(app.getFilesDir(), "wuzhenyouju"), "share.jpg", 1000);
        File shot = file(app.getFilesDir(), "screenShot.jpg", 1024);
        File image = file(Glide.getPhotoCacheDir(app), "picture.0", 2048);
        openMineTab();
        tapRow(8);
        // Clearing first asks in "clear_dialog"; after confirming, "clear_cache_dialog" reports
        // the result, and the test waits for its finish text.
        confirm("clear_dialog");
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("clear_cache_dialog");
        TextView text = (TextView) dialog.getDialog().findViewById(R.id.clear_text);
        await(() -> text.getText().toString().startsWith(MyUtil.getText("dorbetor_clear_finish")));
        // The freed size counts the 4048 bytes cleared (3.95KB, with the cache's own small files), not the data folder's.
        assertTrue(text.getText().toString(), text.getText().toString().matches(java.util.regex.Pattern.quote(MyUtil.getText("dorbetor_clear_finish")) + "3\\.9\\dKB"));
        assertTrue(data.exists());
        // The whole wuzhenyouju folder is removed, not just the file inside it.
        assertFalse(scene.getParentFile().exists());
        assertFalse(shot.exists());
        assertFalse(image.exists());
    }

    @Test
    public void ticketsAndHotelOpenTheBrowserAfterConfirming() throws Exception {
        openMineTab();
        click(R.id.ticket_layout);
        // Each booking link asks first, and the browser intent is started only after the sure
        // button is pressed.
        confirm("order_dialog");
        Intent ticket = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ticket.getAction());
        assertEquals("http://m.scenic-area.example/ticket/index.htm", ticket.getDataString());
        click(R.id.hotel_layout);
        confirm("order_dialog");
        assertEquals("http://m.scenic-area.example/hotel/index.htm", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void theMessagesRowOpensTheListAndClearsTheRedDot() throws Exception {
        // Built by hand instead of with openMineTab, because the bar's red dot has to be seen
        // before the tab is opened.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        View barDot = main.findViewById(R.id.red_dot_view);
        // The bar's dot appears only once the message check finishes; the tab's own dot then shows
        // a count of 3.
        await(() -> barDot.getVisibility() == View.VISIBLE);
        tap(main, R.id.mine_layout);
        shadowOf(Looper.getMainLooper()).idle();
        mine = main.getFragmentManager().findFragmentByTag(MineFragment.class.getName()).getView();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_red_dot_view).getVisibility());
        assertEquals("3", text(R.id.mine_red_dot_view));

        // Opening the list counts as reading: both dots hide and the stored count becomes 0, while
        // the default of -1 shows the key was actually written.
        click(R.id.order_layout);
        assertEquals(MessageListActivity.class.getName(), nextScreen());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mine.findViewById(R.id.mine_red_dot_view).getVisibility());
        assertEquals(View.GONE, barDot.getVisibility());
        assertEquals(0, setting().getInt("new_message_count", -1));
    }

    @Test
    public void theBackgroundMusicPlaysWhileOnAndPausesInTheBackground() throws Exception {
        openMineTab();
        // mainPlayer was cleared before the test, so this player was created by opening the main
        // screen with the bound music service.
        assertTrue(MusicPlayerUtils.mainPlayer.isPlaying());
        controller.pause();
        assertFalse(MusicPlayerUtils.mainPlayer.isPlaying());
        controller.resume();
        assertTrue(MusicPlayerUtils.mainPlayer.isPlaying());

        // Once music is turned off in the row, the player stays paused across pause and resume,
        // unlike the automatic resume above.
        tapRow(6);
        assertFalse(MusicPlayerUtils.mainPlayer.isPlaying());
        controller.pause().resume();
        assertFalse(MusicPlayerUtils.mainPlayer.isPlaying());
        tapRow(6);
        assertTrue(MusicPlayerUtils.mainPlayer.isPlaying());
    }
}
