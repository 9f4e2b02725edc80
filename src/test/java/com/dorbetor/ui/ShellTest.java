/*
 * Robolectric tests that drive the launch chain (WelcomePageActivity, then SplashVideoActivity,
 * then MainActivity), MainActivity's bottom bar and its fragment tabs, the red dot, the update
 * offer and download, Version ordering and the day/night map mode. Each test builds its activities
 * afresh, but the tests share state through MyApplication's static fields, the "setting" and
 * "newbie_guide" SharedPreferences files, the default TimeZone and RxBus. Events posted on RxBus
 * only take effect once the main looper is idled, so every post is followed by an idle before the
 * assertions. Server answers come from the base class's server store, which a test edits before it
 * builds the activity that reads it. The @Before and @After methods put back the static state that
 * tests change.
 */
package com.dorbetor.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.bean.Version;
import com.dorbetor.eventmodle.EventChangeMap;
import com.dorbetor.eventmodle.EventGuidingMsg;
import com.dorbetor.eventmodle.NewNotifycationMsg;
import com.dorbetor.service.BackGroundMusicService;
import com.dorbetor.service.ChangeMapService;
import com.dorbetor.ui.discovery.DiscoveryFragment;
import com.dorbetor.ui.home.DorbeTorMapFragment;
import com.dorbetor.ui.mine.AccountTestBase;
import com.dorbetor.ui.mine.MineFragment;
import com.dorbetor.view.MyVideoView;
import com.luck.picture.lib.rxbus2.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher chain, the main screen's tabs and bar, the update check, the red dot and day/night. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends AccountTestBase {

    /**
     * Captured when JUnit creates the instance, which happens once per test, so this is the zone
     * in force before the test ran; at() later overwrites the default zone and restoreZone puts
     * this one back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Robolectric hands a bound connection no binder unless given one: the map tab's music service. */
    @Before
    public void connectMusicService() {
        // currentUser is static, so a user logged in by an earlier test would still be set;
        // clearing it gives each test a start with no current user.
        MyApplication.currentUser = null;
        connectMusicService(RuntimeEnvironment.getApplication());
    }

    /**
     * Static so StartApp can reuse it. The real service is created and its onBind binder is
     * registered with the shadow application for that component name, so a later bindService for
     * BackGroundMusicService gets this binder in onServiceConnected.
     */
    static void connectMusicService(android.app.Application app) {
        IBinder binder = Robolectric.buildService(BackGroundMusicService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackGroundMusicService.class), binder);
    }

    @After
    public void restoreZone() {
        // at() changes the JVM-wide default zone and several tests set darkMode directly; both are
        // reset here so the next test starts in the zone it was captured in and in day mode.
        TimeZone.setDefault(zone);
        MyApplication.darkMode = false;
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static Class<?> next(android.app.Activity activity) throws Exception {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so a
        // second call reports the next start, and null means nothing is queued.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    /** The enter button of the page the pager shows, when that page has one showing. */
    private static View enterButton(ViewPager pager) {
        // ViewPager keeps only the pages near the current one attached, and its child order is not
        // the page order, so every attached child is checked. Each page layout must contain
        // tiyan_btn, or findViewById returns null and this throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.tiyan_btn);
            if (button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        return null;
    }

    @Test
    public void firstLaunchShowsTheGuideThenTheVideoThenTheMainScreen() throws Exception {
        // On a first launch the pager and the page_control indicator both have 6 entries, the back
        // button is gone and no page shows the enter button yet.
        WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, ((ViewGroup) welcome.findViewById(R.id.page_control)).getChildCount());
        assertEquals(View.GONE, welcome.findViewById(R.id.page_back).getVisibility());
        assertNull(enterButton(pager));
        // The first page's bitmap is taken before the jump to page 5, which is not animated.
        // Idling lets the pager drop page 0, and that bitmap must then be recycled.
        Bitmap first = ((BitmapDrawable) ((android.widget.ImageView) pager.getChildAt(0).findViewById(R.id.welcome_bg_image)).getDrawable()).getBitmap();
        pager.setCurrentItem(5, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("a page swiped away frees its picture", first.isRecycled());
        // The enter button shows only on the last page; its click starts the video and finishes
        // the guide.
        enterButton(pager).performClick();
        assertEquals(SplashVideoActivity.class, next(welcome));
        assertTrue(welcome.isFinishing());

        // A later launch goes straight to the video.
        WelcomePageActivity later = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        assertEquals(SplashVideoActivity.class, next(later));
        assertNull(((ViewPager) later.findViewById(R.id.viewpager)).getAdapter());

        // From the mine tab's guide row: the pages with a back button, no enter button, flag untouched.
        prefs("newbie_guide").edit().putBoolean("is_first_in_app", true).commit();
        Intent fromSetting = new Intent(RuntimeEnvironment.getApplication(), WelcomePageActivity.class).putExtra("from", "setting");
        WelcomePageActivity guide = Robolectric.buildActivity(WelcomePageActivity.class, fromSetting).setup().get();
        ViewPager guidePager = (ViewPager) guide.findViewById(R.id.viewpager);
        guidePager.setCurrentItem(5, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(enterButton(guidePager));
        assertTrue(prefs("newbie_guide").getBoolean("is_first_in_app", false));
        tap(guide, R.id.page_back);
        assertTrue(guide.isFinishing());

        // The video is the raw resource the code addresses by number; its end opens the main screen.
        SplashVideoActivity splash = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
        MyVideoView video = (MyVideoView) splash.findViewById(R.id.my_video_view);
        // The path is built from the package name and a raw resource id. The next assertion looks
        // that id up in the resources table, so a regenerated R that moves the entry fails here
        // rather than playing the wrong resource.
        assertEquals("android.resource://com.dorbetor/2131230721", shadowOf(video).getVideoPath());
        assertEquals("raw/dorbetor_intro_video", splash.getResources().getResourceTypeName(2131230721)
                + "/" + splash.getResources().getResourceEntryName(2131230721));
        // Robolectric plays no video; calling the registered completion listener with a null
        // player stands for the end of playback.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(MainActivity.class, next(splash));
        assertTrue(splash.isFinishing());

        // A tap skips it.
        SplashVideoActivity tapped = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
        tap(tapped, R.id.root_view);
        assertEquals(MainActivity.class, next(tapped));
    }

    @Test
    public void theBarSwitchesTabsThatKeepTheirStateFollowsDayNightAndHidesWhileGuiding() throws Exception {
        // The map tab is added and shown at setup; each tab fragment is found by its class name as
        // tag.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = main.getFragmentManager();
        Fragment map = fragments.findFragmentByTag(DorbeTorMapFragment.class.getName());
        assertTrue(map.isAdded() && !map.isHidden());

        // A tab tap hides the previous fragment instead of removing it, and the transaction runs
        // only after the looper is idled.
        tap(main, R.id.discovery_layout);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment discovery = fragments.findFragmentByTag(DiscoveryFragment.class.getName());
        assertTrue(map.isHidden() && !discovery.isHidden());
        tap(main, R.id.mine_layout);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment mine = fragments.findFragmentByTag(MineFragment.class.getName());
        assertTrue(discovery.isHidden() && !mine.isHidden());
        // The mine tab's guide row opens the guide pages from the setting.
        RecyclerView settings = (RecyclerView) mine.getView().findViewById(R.id.setting_recyclerview);
        pause();
        // The setting list is assumed to be laid out, so the holder at position 2 exists.
        settings.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomePageActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("setting", guide.getStringExtra("from"));
        // Its header opens the log-in screen while nobody is logged in.
        pause();
        mine.getView().findViewById(R.id.mine_name).performClick();
        assertEquals(com.dorbetor.ui.mine.LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.scenic_layout);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // assertSame shows that the map fragment instance was not recreated, which is how the tab
        // keeps its state; mine stays added, only hidden.
        assertSame(map, fragments.findFragmentByTag(DorbeTorMapFragment.class.getName()));
        assertTrue(!map.isHidden() && mine.isHidden() && mine.isAdded());

        View bar = main.findViewById(R.id.bottom_guide_view);
        // The test sets darkMode itself and then posts EventChangeMap; the activity reads the flag
        // on that event and recolours the bar background and the selected scenic tab's label.
        MyApplication.darkMode = true;
        RxBus.getDefault().post(new EventChangeMap());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(main.getResources().getColor(R.color.dark_bottom_bg), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(main.getResources().getColor(R.color.dark_light_yellow), ((TextView) main.findViewById(R.id.scenic_name)).getCurrentTextColor());

        // While guiding, the bar is made INVISIBLE, which keeps its layout space, not GONE; the
        // false message shows it again.
        RxBus.getDefault().post(new EventGuidingMsg(true));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        RxBus.getDefault().post(new EventGuidingMsg(false));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void theMineTabShowsWhoIsLoggedIn() throws Exception {
        // The seeded account record takes an extra "signature" property, which the mine tab shows
        // in mine_sign once that user is logged in.
        seedUser("13800000021", "abc123").addProperty("signature", "来看戏");
        logIn("13800000021", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.mine_layout);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View mine = main.getFragmentManager().findFragmentByTag(MineFragment.class.getName()).getView();
        assertEquals("游客", ((TextView) mine.findViewById(R.id.mine_name)).getText().toString());
        assertEquals("来看戏", ((TextView) mine.findViewById(R.id.mine_sign)).getText().toString());
    }

    @Test
    public void theMessageCheckAndPushNoticesLightTheRedDot() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = main.findViewById(R.id.red_dot_view);
        // The dot lights only after the message check answers; the count then stored under
        // new_message_count must be 3 for the default server data.
        await(() -> dot.getVisibility() == View.VISIBLE);
        assertEquals(3, prefs("setting").getInt("new_message_count", 0));

        // A message with hasNewMessage left at its default hides the dot; one with it set true
        // shows the dot again.
        NewNotifycationMsg read = new NewNotifycationMsg();
        RxBus.getDefault().post(read);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot.getVisibility());
        NewNotifycationMsg notice = new NewNotifycationMsg();
        notice.hasNewMessage = true;
        RxBus.getDefault().post(notice);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void aNewerVersionIsOfferedAndItsDownloadIsCheckedBeforeInstall() throws Exception {
        // Release 1.1 is newer than the app, so the check at setup offers it. The decline button
        // exists because the release is not forced.
        server.store().map("release").addProperty("version", "1.1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer.getButton(DialogInterface.BUTTON_NEGATIVE));

        // On mobile data it asks first.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With mobile data as the active network, accepting the offer first asks for consent with
        // the "cellular_data_tips" text; confirming that dialog shows a ProgressDialog for the
        // download.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(com.dorbetor.tool.MyUtil.getText("cellular_data_tips"), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        // The server's file is not this app signed alike: the download is refused.
        await(() -> "下载失败".equals(toast()));
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Update.apk");
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("placeholder release dorbetor.apk"));
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
        }

        // A forced update can't be declined; on Wi-Fi it downloads at once.
        ShadowAlertDialog.reset();
        server.store().map("release").addProperty("force", true);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        apk.delete();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        // The forced offer may still hold a negative button, but it is not visible.
        assertFalse(forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On Wi-Fi there is no consent dialog: accepting starts the download at once.
        await(apk::exists);
    }

    @Test
    public void versionsCompareByNumberAndTheSameVersionIsNotOffered() throws Exception {
        // Parts compare as numbers, not as strings: 10 > 9, so "1.10" is the newer. Missing
        // trailing parts count as zero, so "1.0" equals "1", while "1.0.1" is above "1.0".
        assertTrue(new Version("1.10").compareTo(new Version("1.9")) > 0);
        assertEquals(0, new Version("1.0").compareTo(new Version("1")));
        assertTrue(new Version("1.0.1").compareTo(new Version("1.0")) > 0);
        assertTrue(new Version("0.9").compareTo(new Version("1.0")) < 0);
        // Equal versions are one key in a set.
        assertEquals(1, new HashSet<>(Arrays.asList(new Version("1.0"), new Version("1"), new Version("1.0.0"))).size());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The red dot is taken as a sign that the main screen's checks have run. The loop then
        // idles for about a second (50 × 20 ms) so a late update answer could still raise a dialog
        // before the null check.
        await(() -> main.findViewById(R.id.red_dot_view).getVisibility() == View.VISIBLE);
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Sets the time zone so the local clock reads the given hour now; returns that moment. */
    private static Calendar at(int hour) {
        // 3600000 ms is one hour, so this is the current UTC hour. Example: at 14 UTC, at(4) gives
        // an offset of 4 − 14 = −10 and the zone "GMT-10:00", whose local hour is 4. Minutes stay
        // as they are; "%+03d" always writes a sign and two digits, such as "+04".
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hour - utcHour)));
        // Calendar.getInstance reads the default zone that was just set, so the returned moment is
        // in the shifted local time.
        return Calendar.getInstance();
    }

    /**
     * Clears the whole "setting" file, so no earlier key leaks in. When manualDark is given it
     * records a manual switch: is_dark_map plus change_map_time, set to manualHour on the day
     * manualDaysAgo before now, with the minutes left as now. It then runs MainActivity's private
     * applyMapMode and returns the darkMode it leaves.
     */
    private static boolean mapModeAt(MainActivity main, int hour, Boolean manualDark, int manualHour, int manualDaysAgo) throws Exception {
        Calendar now = at(hour);
        SharedPreferences.Editor editor = prefs("setting").edit().clear();
        if (manualDark != null) {
            Calendar changed = (Calendar) now.clone();
            changed.add(Calendar.DAY_OF_MONTH, -manualDaysAgo);
            changed.set(Calendar.HOUR_OF_DAY, manualHour);
            editor.putBoolean("is_dark_map", manualDark).putLong("change_map_time", changed.getTimeInMillis());
        }
        editor.commit();
        // applyMapMode is private, so it is reached by reflection; renaming it breaks this helper
        // at run time, not at compile time.
        Method applyMapMode = MainActivity.class.getDeclaredMethod("applyMapMode");
        applyMapMode.setAccessible(true);
        applyMapMode.invoke(main);
        return MyApplication.darkMode;
    }

    @Test
    public void theMapModeFollowsTheClockAndTheLastManualSwitch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no manual switch, 4 is dark, 5 and 17 are light and 18 is dark: day runs from 5:00
        // to 17:59.
        assertTrue(mapModeAt(main, 4, null, 0, 0));
        assertFalse(mapModeAt(main, 5, null, 0, 0));
        assertFalse(mapModeAt(main, 17, null, 0, 0));
        assertTrue(mapModeAt(main, 18, null, 0, 0));
        // Switched to dark by hand this morning: it holds for the day, and the evening is dark.
        assertTrue(mapModeAt(main, 12, true, 10, 0));
        assertTrue(mapModeAt(main, 19, true, 10, 0));
        // The evening call removed the stored switch time, so the morning's manual choice no
        // longer overrides the clock.
        assertFalse(prefs("setting").contains("change_map_time"));
        // Switched to light by hand last night: it holds until five, and this evening is dark again.
        assertFalse(mapModeAt(main, 2, false, 23, 1));
        assertTrue(mapModeAt(main, 18, false, 23, 1));
        // A dark switch made at 23 yesterday no longer holds at 8 today, because 5:00 has passed
        // since it was made.
        assertFalse(mapModeAt(main, 8, true, 23, 1));
    }

    @Test
    public void theDailyAlarmsFlipTheMapAndTheBar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts ChangeMapService at setup. Robolectric only records started
        // services, so the test builds the service and runs onStartCommand itself.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(ChangeMapService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ChangeMapService.class, service).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        List<String> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar when = Calendar.getInstance();
            when.setTimeInMillis(alarm.triggerAtTime);
            // Each alarm becomes "action@hour:minute" in the local zone; the minute is not padded,
            // so 18:00 reads "18:0".
            armed.add(shadowOf(alarm.operation).getSavedIntent().getAction() + "@" + when.get(Calendar.HOUR_OF_DAY) + ":" + when.get(Calendar.MINUTE));
        }
        assertTrue(armed.toString(), armed.contains("dark_map@18:0") && armed.contains("day_map@5:0"));

        MyApplication.darkMode = false;
        // The package-scoped broadcast reaches the receivers registered by main once the looper is
        // idled; dark_map turns on dark mode and the dark bar, and day_map turns both back.
        main.sendBroadcast(new Intent("dark_map").setPackage(main.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(MyApplication.darkMode);
        View bar = main.findViewById(R.id.bottom_guide_view);
        assertEquals(main.getResources().getColor(R.color.dark_bottom_bg), ((ColorDrawable) bar.getBackground()).getColor());
        main.sendBroadcast(new Intent("day_map").setPackage(main.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(MyApplication.darkMode);
        assertEquals(main.getResources().getColor(R.color.white), ((ColorDrawable) bar.getBackground()).getColor());
    }
}
