/*
 * Runs MainActivity against the test server from AccountTestBase with the festival switched on in
 * the server's store, then reads the map's marker layer and panels to check what festival mode
 * shows. openFestival is the shared entry: it waits for the festival button, taps it and waits
 * until theatre labels carry plays. playsOnMap and showsOnMap turn the marker layer into ordered
 * strings, so a whole day can be compared in one assertEquals. The default time zone is fixed to
 * UTC+8 before each test and restored after, because the day labels depend on it.
 */
package com.dorbetor.ui.home;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetor.R;
import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.dorbetor.TheateRepertoireCellInfo;
import com.dorbetor.okhttp3.OkHttpManager;
import com.dorbetor.tileview.TileView;
import com.dorbetor.tileview.view.GuideView;
import com.dorbetor.ui.MainActivity;
import com.dorbetor.ui.mine.AccountTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Festival mode on the map tab: the day's plays on the theatres, the programme, a play's details, the festival's pages and tickets. */
@RunWith(RobolectricTestRunner.class)
public class FestivalTest extends AccountTestBase {

    /**
     * Captured when the test object is built, before openMapTab changes the default, so
     * restoreZone puts back the runner's own zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private MainActivity main;

    /** The map tab as a user in the festival's town finds it (UTC+8), its tips closed. */
    @Before
    public void openMapTab() {
        // Day labels such as "10-22" are formatted in the default zone, so the expected strings
        // only hold with the zone fixed.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        android.app.Application app = RuntimeEnvironment.getApplication();
        bindMusicService();
        // Marks the map's tips as already closed, so no tip overlay sits over the views the tests
        // tap.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("is_close_tishi_view", true).commit();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Opens the main screen while the festival runs, taps the festival button once it shows and waits for the day's plays on the map. */
    private void openFestival() throws Exception {
        // Set in the server's store before the activity is built, because the activity asks about
        // the festival while starting.
        server.store().map("festival").addProperty("running", 7);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // await polls until the condition holds; the button shows only after the server has
        // answered.
        await(() -> main.findViewById(R.id.tv_jieri_btn).getVisibility() == View.VISIBLE);
        tap(main, R.id.tv_jieri_btn);
        // The tap starts a request for the day's plays; waiting for a non-empty result means later
        // reads see a loaded day.
        await(() -> !playsOnMap().isEmpty());
    }

    private ViewGroup markers() {
        // Looked up again on each call, so loops that call markers() see the layer's current
        // children.
        return ((TileView) main.findViewById(R.id.gubei_tile_view)).getMarkerLayout();
    }

    /** The theatre labels on the map: theatre id → the plays in its columns. */
    private TreeMap<Integer, List<String>> playsOnMap() {
        // A TreeMap keeps theatre ids in ascending order, so toString gives a stable text such as
        // {14=[Teahouse], 15=[The Peony Pavilion]}.
        TreeMap<Integer, List<String>> plays = new TreeMap<>();
        for (int i = 0; i < markers().getChildCount(); i++) {
            View label = markers().getChildAt(i);
            // Only children tagged with a theatre template are theatre labels; every other marker
            // is skipped.
            if (label.getTag(R.id.dorbetor_venusview) != null) {
                List<String> names = new ArrayList<>();
                ViewGroup columns = (ViewGroup) label;
                for (int k = 0; k < columns.getChildCount(); k++) {
                    // Each child carrying a play tag is one play column; children without the tag
                    // are left out.
                    Object play = columns.getChildAt(k).getTag(R.id.dorbetor_venusview_jumu);
                    if (play != null) {
                        names.add(((TheateRepertoireCellInfo) play).name_en);
                    }
                }
                // Keyed by the theatre's id; a label with no tagged columns still appears, with an
                // empty list.
                plays.put(((AnnotationTemplate) label.getTag(R.id.dorbetor_venusview)).id, names);
            }
        }
        return plays;
    }

    /** The street shows' red dots with their names showing. */
    private List<String> showsOnMap() {
        List<String> shows = new ArrayList<>();
        for (int i = 0; i < markers().getChildCount(); i++) {
            View dot = markers().getChildAt(i);
            // A dot counts only when both it and its marker image are visible, so hidden street
            // shows are not listed.
            if (dot.getId() == R.id.rl_xiaojumu_parent_view && dot.getVisibility() == View.VISIBLE
                    && dot.findViewById(R.id.tileview_marker).getVisibility() == View.VISIBLE) {
                shows.add(((AnnotationTemplate) dot.getTag(R.id.tileview_marker)).name_en);
            }
        }
        // Sorting by natural order makes the result independent of where the dots sit in the
        // layer.
        shows.sort(null);
        return shows;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void noFestivalRunningShowsNoButtonNorAfterGuiding() throws Exception {
        // Nothing is stored under "festival" here, so the server reports no festival running.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        okhttp3.Dispatcher calls = OkHttpManager.getInstance().getClient().dispatcher();
        // Waits until markers are placed and OkHttp's dispatcher has no running or queued calls,
        // so the festival request has finished. idle() then runs any main-thread work that its
        // answer posted, before the button is checked.
        await(() -> markers().getChildCount() > 0 && calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.tv_jieri_btn).getVisibility());
        // ending a route guide brings back the festival's button only while a festival runs
        tap(main, R.id.btn_close_location);
        // The button stays hidden after the guide closes, because no festival is running.
        assertEquals(View.GONE, main.findViewById(R.id.tv_jieri_btn).getVisibility());
    }

    @Test
    public void festivalModeShowsTheDaysPlaysOnTheTheatresUnderTheMaskAndADateLoadsItsDay() throws Exception {
        openFestival();
        assertEquals("{14=[Teahouse], 15=[The Peony Pavilion]}", playsOnMap().toString());
        assertEquals("[Flower-drum Show, Street Puppets]", showsOnMap().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_jieri_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.switch_map_btn_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_guide_view).getVisibility());
        // the mask lies over the map, under the festival's view
        ViewGroup root = (ViewGroup) main.findViewById(R.id.rl_root_view);
        // The GuideView mask is the festival root's first child, and that root comes after the
        // tile view in their shared parent, so it is drawn above the map.
        assertTrue(root.getChildAt(0) instanceof GuideView);
        ViewGroup screen = (ViewGroup) root.getParent();
        assertTrue(screen.indexOfChild(main.findViewById(R.id.gubei_tile_view)) < screen.indexOfChild(root));

        // the festival's days, in the town's calendar; the second loads its plays
        LinearLayout days = (LinearLayout) main.findViewById(R.id.ll_date_containor);
        assertEquals("10-22 10-23 10-24", text(days.getChildAt(0), R.id.tv_date) + " "
                + text(days.getChildAt(1), R.id.tv_date) + " " + text(days.getChildAt(2), R.id.tv_date));
        // Clicking the second day requests that day. Theatre 16 only has a play on that day, so
        // its key appearing shows the new day has loaded.
        days.getChildAt(1).performClick();
        await(() -> playsOnMap().containsKey(16));
        assertEquals("{14=[Hamlet], 16=[Teahouse]}", playsOnMap().toString());
        assertEquals("[Pingtan Ballads, Street Puppets]", showsOnMap().toString());

        // back: the plays leave the map and the button and bar return
        tap(main, R.id.iv_left_btn);
        // Back leaves festival mode, so every theatre label loses its plays.
        assertEquals("{}", playsOnMap().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_jieri_btn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_guide_view).getVisibility());
    }

    @Test
    public void moreOpensTheProgrammeEachPlayInItsDaysRowAndItsTheatresColumn() throws Exception {
        openFestival();
        tap(main, R.id.rl_bottom_see_more_jumu);
        // The programme panel's first three children are, in order, the theatre names, the dates
        // and a grid with one column per theatre.
        RecyclerView[] lists = new RecyclerView[3];
        await(() -> {
            ViewGroup panel = (ViewGroup) main.findViewById(R.id.content_container);
            for (int i = 0; i < 3; i++) {
                lists[i] = (RecyclerView) panel.getChildAt(i);
            }
            // Waits until the grid holds three theatre columns and the third column holds three
            // cells, so every cell read below is bound.
            return lists[2].getChildCount() == 3 && ((RecyclerView) lists[2].getChildAt(2)).getChildCount() == 3;
        });
        assertEquals("古镇大剧院 秀水廊剧场 蚌湾剧场", text(lists[0].getChildAt(0), R.id.tv_juyuan_cn_name) + " "
                + text(lists[0].getChildAt(1), R.id.tv_juyuan_cn_name) + " " + text(lists[0].getChildAt(2), R.id.tv_juyuan_cn_name));
        assertEquals("10-24", text(lists[1].getChildAt(2), R.id.tv_juyuan_date));
        // The first column is theatre 14. A cell's index is its day, so child 1 is the second day,
        // 10-23, when the map showed Hamlet at theatre 14.
        RecyclerView grand = (RecyclerView) lists[2].getChildAt(0);
        // one play a cell, with its country and time
        View hamlet = grand.getChildAt(1);
        assertEquals("哈姆雷特 Hamlet 英国 United Kingdom 19:30-22:00", text(hamlet, R.id.tv_jumu_cn_name) + " "
                + text(hamlet, R.id.tv_jumu_en_name) + " " + text(hamlet, R.id.tv_location_name) + " " + text(hamlet, R.id.tv_jumu_time));
        // two plays the same day at the same theatre share a cell, side by side
        View shared = grand.getChildAt(2);
        // A cell holding two plays switches to its double layout, which shows each play's name and
        // time.
        assertEquals(View.VISIBLE, shared.findViewById(R.id.rl_cell_double).getVisibility());
        assertEquals("牡丹亭The Peony Pavilion 14:00-15:30 | 海鸥The Seagull 19:30-21:00",
                text(shared, R.id.tv_jumu_cn_name_double) + " " + text(shared, R.id.tv_jumu_time_double) + " | "
                        + text(shared, R.id.tv_jumu_cn_name_double1) + " " + text(shared, R.id.tv_jumu_time_double1));
        // The third column's second-day cell; it matches 16=[Teahouse] on the map for that day.
        View bangwan = ((RecyclerView) lists[2].getChildAt(2)).getChildAt(1);
        assertEquals("茶馆 Teahouse", text(bangwan, R.id.tv_jumu_cn_name) + " " + text(bangwan, R.id.tv_jumu_en_name));
    }

    @Test
    public void aTapOnAPlayShowsItsDetails() throws Exception {
        openFestival();
        // Finds theatre 14's label on the map; if several labels match, the loop keeps the last
        // one.
        ViewGroup grandTheatre = null;
        for (int i = 0; i < markers().getChildCount(); i++) {
            Object theatre = markers().getChildAt(i).getTag(R.id.dorbetor_venusview);
            if (theatre != null && ((AnnotationTemplate) theatre).id == 14) {
                grandTheatre = (ViewGroup) markers().getChildAt(i);
            }
        }
        pause();
        // findViewById returns the label's first play column; tapping it opens that play's
        // details.
        grandTheatre.findViewById(R.id.dorbetor_venusview_jumu).performClick();
        // The details panel is added asynchronously, so the test waits for its title view to
        // exist.
        await(() -> main.findViewById(R.id.tv_title_en) != null);
        View panel = main.findViewById(R.id.rl_root_parent);
        assertEquals("TEAHOUSE", text(panel, R.id.tv_title_en));
        // The English text joins the play's country, day, time and theatre.
        assertEquals("From China, 10-22 19:30-21:00 at the Grand Theatre.", text(panel, R.id.tv_content_en));
    }

    @Test
    public void theFestivalsPagesOpenInTheWebDialogAndTicketsInTheBrowser() throws Exception {
        openFestival();
        tap(main, R.id.tv_xijujie_jieshao);
        // Runs the posted fragment transaction, so the dialog can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment page = (DialogFragment) main.getFragmentManager().findFragmentByTag("WebViewDialog");
        WebView web = page.getView().findViewById(R.id.web_view);
        // The page URL is the server's base URL plus a path, so the dialog loads from the test
        // server.
        assertEquals(server.url() + "/web/CurrentArt/", shadowOf(web).getLastLoadedUrl());
        // Dismissed before the next tap, so the next lookup under the same tag finds the new
        // dialog.
        page.dismiss();
        tap(main, R.id.tv_wangqi_huigu);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page = (DialogFragment) main.getFragmentManager().findFragmentByTag("WebViewDialog");
        assertEquals(server.url() + "/web/ReviewPage/", shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
        page.dismiss();

        tap(main, R.id.tv_goupiaoxitong);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tickets first ask for confirmation in a dialog tagged "order_dialog".
        DialogFragment ask = (DialogFragment) main.getFragmentManager().findFragmentByTag("order_dialog");
        // The expected title is read through MyUtil.getText with the same key, so the check does
        // not rest on one language's wording.
        assertEquals(com.dorbetor.tool.MyUtil.getText("jumptoweb"), text(ask.getView(), R.id.tv_title));
        pause();
        ask.getView().findViewById(R.id.tv_sure).performClick();
        // Confirming starts an ACTION_VIEW intent, which Robolectric records instead of opening a
        // browser.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://"));
    }

    @Test
    public void aDayOfStreetShowsAloneShowsThemInPlaceOfThePlays() throws Exception {
        openFestival();
        // Replaces the day route, so any later request for a day answers with no theatres and a
        // single street show.
        server.route("POST", "/v1/wz_opera_list_by_day/", call -> call.reply(com.dorbetor.server.StandInServer.ok(
                com.google.gson.JsonParser.parseString("{\"venus\": [], \"minus_act\": [{\"id\": 801, \"x\": 20000, \"y\": 7000,"
                        + " \"name\": \"街头木偶\", \"name_en\": \"Street Puppets\"}]}"))));
        ((LinearLayout) main.findViewById(R.id.ll_date_containor)).getChildAt(1).performClick();
        // The empty "venus" list clears the plays from every theatre label.
        await(() -> playsOnMap().isEmpty());
        assertEquals("[Street Puppets]", showsOnMap().toString());
        // such a day as the first the map is shown
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This new activity still meets the replaced route, so its first festival day has street
        // shows only, and they must appear without any theatre play.
        await(() -> main.findViewById(R.id.tv_jieri_btn).getVisibility() == View.VISIBLE);
        tap(main, R.id.tv_jieri_btn);
        await(() -> !showsOnMap().isEmpty());
        assertEquals("[Street Puppets]", showsOnMap().toString());
    }
}
