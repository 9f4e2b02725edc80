package com.dorbetor.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.SoundData;
import com.dorbetor.eventmodle.EventChangeMap;
import com.dorbetor.server.StandInServer;
import com.dorbetor.tileview.TileView;
import com.dorbetor.tileview.markers.MarkerLayout;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.ui.base.BaseFragment;
import com.dorbetor.ui.base.BaseMapFragment;
import com.luck.picture.lib.rxbus2.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map tab from MainActivity: the map, its labels, category bar, hot areas, modes, sound, animations. */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest extends MapTabTestBase {

    private TileView tileView() {
        return (TileView) map.getView().findViewById(R.id.gubei_tile_view);
    }

    /** Runs the clock on, drawing the screen as it goes (the map's slides step as it draws). */
    private void idleFor(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(new Canvas());
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = BaseMapFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private String tileSet() {
        return (String) tileView().getDetailLevelManager().getCurrentDetailLevel().getData();
    }

    private void setDark(boolean dark) {
        MyApplication.darkMode = dark;
        RxBus.getDefault().post(new EventChangeMap());
        idleFor(100);
    }

    private void switchMap() {
        pause();
        map.getView().findViewById(R.id.switch_map_btn_layout).performClick();
        idleFor(1500);
    }

    /** Scrolls there and lets the tiles render, so the map's viewport is the one on screen. */
    private void settle(int x, int y) {
        tileView().scrollTo(x + 1, y);
        idleFor(300);
        tileView().scrollTo(x, y);
        idleFor(300);
    }

    /** The label markers showing, as template ids. */
    private List<Integer> shownLabels() {
        List<Integer> ids = new ArrayList<>();
        MarkerLayout markers = tileView().getMarkerLayout();
        for (int i = 0; i < markers.getChildCount(); i++) {
            View marker = markers.getChildAt(i);
            if (marker.getVisibility() == View.VISIBLE && marker.getTag(R.id.tileview_marker) != null) {
                ids.add(((AnnotationTemplate) marker.getTag(R.id.tileview_marker)).id);
            }
        }
        return ids;
    }

    private View marker(int id) {
        MarkerLayout markers = tileView().getMarkerLayout();
        for (int i = 0; i < markers.getChildCount(); i++) {
            AnnotationTemplate template = (AnnotationTemplate) markers.getChildAt(i).getTag(R.id.tileview_marker);
            if (template != null && template.id == id) {
                return markers.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the map pixel is inside the screen's part of the map. */
    private boolean inView(int x, int y) {
        TileView tileView = tileView();
        float scale = tileView.getScale();
        int left = tileView.getScrollX();
        int top = tileView.getScrollY();
        return x * scale >= left && x * scale <= left + tileView.getWidth() && y * scale >= top && y * scale <= top + tileView.getHeight();
    }

    @Test
    public void theMapOpensOnTheDayTilesAndItsTipsCloseForGood() throws Exception {
        startMapTab();
        View tips = map.getView().findViewById(R.id.ll_tishi_parent);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(0, tileView().getMarkerLayout().getChildCount()); // no map data before the tips end
        TileView tileView = tileView();
        assertEquals(45056, tileView.getDetailLevelManager().getBaseWidth());
        assertTrue(tileSet(), tileSet().contains("/dorbetor/_days_"));
        // closed: gone for good, and the map data is asked for
        tap(main, R.id.iv_close_tishi_btn);
        assertEquals(View.GONE, tips.getVisibility());
        assertTrue(main.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("is_close_tishi_view", false));
        await(() -> tileView.getMarkerLayout().getChildCount() > 0);
        // fitted to the screen height at its smallest; a drag pans it
        tileView.setScale(0f);
        assertEquals(DensityUtil.screenHeight / 2f, 12288 * tileView.getScale(), 2);
        tileView.setScale(0.25f);
        int scrollX = tileView.getScrollX();
        long t = SystemClock.uptimeMillis();
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 200, 0));
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t + 520, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(scrollX + 200, tileView.getScrollX());
    }

    @Test
    public void theCategoryBarShowsOneCategorysLabelsAndSlidesToTheNearest() throws Exception {
        openMapTab();
        assertEquals(19, tileView().getMarkerLayout().getChildCount()); // the server's labels, both maps
        assertTrue(shownLabels().isEmpty());
        tileView().setScale(0.3f);
        settle(0, 0);
        // 住宿 (3): the dorbetor map's inns and hotels, none in view, so the map slides to one
        RecyclerView bar = (RecyclerView) map.getView().findViewById(R.id.navigation_recycleview);
        pause();
        bar.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_layout).performClick();
        idleFor(1500);
        List<Integer> shown = shownLabels();
        assertFalse(shown.isEmpty());
        for (int id : shown) {
            AnnotationTemplate label = (AnnotationTemplate) marker(id).getTag(R.id.tileview_marker);
            assertTrue(id + "", label.type == 3 && "dorbetor".equals(label.site));
        }
        boolean anyInView = false;
        for (int id : shown) {
            AnnotationTemplate label = (AnnotationTemplate) marker(id).getTag(R.id.tileview_marker);
            anyInView |= inView(label.x, label.y);
        }
        assertTrue(anyInView);
    }

    @Test
    public void aChosenSubCategoryGoesWithAMapSwitchOrAMapTapAndStaysCleared() throws Exception {
        openMapTab();
        RecyclerView bar = (RecyclerView) map.getView().findViewById(R.id.navigation_recycleview);
        RecyclerView sub = (RecyclerView) map.getView().findViewById(R.id.sub_navigation_recycleview);
        // 0: a map switch; 1: its tab tapped again, then the map; 2: the map, then night
        for (int way = 0; way < 3; way++) {
            // 美食购物 (2), then its second sub-category, 购物: the one shop
            pause();
            bar.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_layout).performClick();
            idleFor(500);
            pause();
            sub.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sub_item_layout).performClick();
            idleFor(1500);
            assertEquals(java.util.Collections.singletonList(111), shownLabels());
            if (way == 0) {
                switchMap();
                switchMap();
            } else {
                if (way == 1) {
                    pause();
                    bar.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_layout).performClick();
                    idleFor(500);
                }
                long t = SystemClock.uptimeMillis();
                tileView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
                tileView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
                idleFor(1500);
                if (way == 2) {
                    assertTrue(shownLabels().isEmpty());
                    setDark(true); // the bar redraws: a choice left behind would show its labels again
                }
            }
            assertTrue(shownLabels().isEmpty());
        }
    }

    @Test
    public void aSubCategoryTappedAgainIsClearedAndStaysClearedWhenTheBarRedraws() throws Exception {
        org.robolectric.RuntimeEnvironment.setQualifiers("w240dp"); // a narrow screen: the bar scrolls
        openMapTab();
        RecyclerView sub = (RecyclerView) map.getView().findViewById(R.id.sub_navigation_recycleview);
        RecyclerView bar = (RecyclerView) map.getView().findViewById(R.id.navigation_recycleview);
        bar.scrollBy(70, 0); // the first tab off the screen
        shadowOf(Looper.getMainLooper()).idle();
        pause();
        View tab = bar.findViewHolderForAdapterPosition(1).itemView;
        tab.findViewById(R.id.item_layout).performClick();
        idleFor(500);
        View arrow = map.getView().findViewById(R.id.arrow);
        assertEquals("the arrow points at the tapped tab", tab.getLeft() + (tab.getWidth() - arrow.getWidth()) / 2, arrow.getLeft());
        for (int i = 0; i < 2; i++) {   // the second sub-category chosen, then tapped again
            pause();
            sub.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sub_item_layout).performClick();
            idleFor(1500);
        }
        assertTrue(shownLabels().isEmpty());
        setDark(true);
        android.widget.TextView first = (android.widget.TextView) sub.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_type_text);
        assertEquals("the first is not chosen instead", android.graphics.Color.parseColor("#222222"), first.getCurrentTextColor());
        assertEquals(View.VISIBLE, sub.getVisibility());
    }

    @Test
    public void theGuideTabOpensTheHotelGuideAndItsTrafficTab() throws Exception {
        openMapTab();
        pause();
        ((RecyclerView) map.getView().findViewById(R.id.navigation_recycleview)).findViewHolderForAdapterPosition(4)
                .itemView.findViewById(R.id.item_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View guide = ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("guide_dialog")).getView();
        ViewGroup content = guide.findViewById(R.id.guide_content);
        await(() -> content.getChildCount() == 6);
        assertEquals("景区内住宿", ((android.widget.TextView) content.getChildAt(0)).getText().toString());
        pause();
        guide.findViewById(R.id.guide_jiaotong).performClick();
        await(() -> content.getChildCount() == 4);
        assertEquals("景区交通", ((android.widget.TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void withoutTheServerTheLabelsComeFromTheAssets() throws Exception {
        server.stop();
        openMapTab();
        assertEquals(11, ((AnnotationTemplate) marker(11).getTag(R.id.tileview_marker)).id);
    }

    @Test
    public void aRefusedLabelListOrACalibrationReplyWithoutDataLeavesTheMapOnWhatThePhoneHas() throws Exception {
        server.route("POST", "/v1/labels/", call -> call.reply(500, StandInServer.error(500, "down")));
        server.route("GET", "/v1/pic_gis_point/", call -> call.reply(StandInServer.ok(null)));
        openMapTab();
        assertEquals(11, ((AnnotationTemplate) marker(11).getTag(R.id.tileview_marker)).id);
        Field requests = BaseFragment.class.getDeclaredField("loadingCount");
        requests.setAccessible(true);
        await(() -> requests.getInt(map) == 0);
    }

    @Test
    public void aTapInAHotAreaShowsItsLabelAndSlidesToIt() throws Exception {
        openMapTab();
        TileView tileView = tileView();
        tileView.setScale(0.3f);
        // the post office's hot area (label 11) under the screen's centre
        tileView.scrollTo((int) (11500 * 0.3f) - tileView.getWidth() / 2, (int) (6300 * 0.3f) - tileView.getHeight() / 2);
        idleFor(100);
        long t = SystemClock.uptimeMillis();
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, tileView.getWidth() / 2, tileView.getHeight() / 2, 0));
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, tileView.getWidth() / 2, tileView.getHeight() / 2, 0));
        idleFor(1500);
        assertEquals(java.util.Collections.singletonList(11), shownLabels());
        assertEquals(12000 * 0.3f, tileView.getScrollX() + tileView.getWidth() / 2f, 30);
        // a tap outside every area shows nothing
        tileView.scrollTo(0, 0);
        idleFor(1000);
        pause();
        t = SystemClock.uptimeMillis();
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        idleFor(1500);
        assertTrue(shownLabels().isEmpty());
    }

    @Test
    public void theTileSetFollowsTheMapAndTheModeAndEachMapKeepsItsPlace() throws Exception {
        openMapTab();
        TileView tileView = tileView();
        tileView.setScale(0.25f);
        settle(3000, 500);
        setDark(true);
        assertTrue(tileSet(), tileSet().contains("/dorbetor_ye/_yese_"));
        switchMap();
        assertEquals(20480, tileView.getDetailLevelManager().getBaseWidth());
        assertTrue(tileSet(), tileSet().contains("/wucun_ye/_wucun_ye_"));
        setDark(false);
        assertTrue(tileSet(), tileSet().contains("/wucun/_wucun_day_"));
        switchMap();
        assertEquals(45056, tileView.getDetailLevelManager().getBaseWidth());
        assertTrue(tileSet(), tileSet().contains("/dorbetor/_days_"));
        assertEquals(0.25f, tileView.getScale(), 0.001);
        assertEquals(3000, tileView.getScrollX(), 30);
        assertEquals(500, tileView.getScrollY(), 30);
    }

    @Test
    public void zoomedInOverAnAreaItsSoundPlays() throws Exception {
        openMapTab();
        TileView tileView = tileView();
        tileView.setScale(1f);
        tileView.scrollTo(14000 - tileView.getWidth() / 2, 6000);
        tileView.updateViewportSound();
        idleFor(100);
        Field current = TileView.class.getDeclaredField("currentSound");
        current.setAccessible(true);
        assertEquals("wz_sound_lanes.wav", ((SoundData) current.get(tileView)).sound_name);
        assertTrue(MusicPlayerUtils.backgroundPlayer.isPlaying());
    }

    @Test
    public void theMapAnimationsShowByDayOnTheTownMapAndComeBack() throws Exception {
        openMapTab();
        ViewGroup overlay = (ViewGroup) field(map, "overlayLayout");
        await(() -> overlay.getChildCount() == 3 && overlay.getVisibility() == View.VISIBLE); // water, two boats
        switchMap();
        assertEquals(0, overlay.getChildCount());
        switchMap();
        assertEquals(3, overlay.getChildCount());
        setDark(true);
        assertTrue(overlay.getChildCount() == 0 || overlay.getVisibility() != View.VISIBLE);
        setDark(false);
        assertEquals(3, overlay.getChildCount());
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void aFestivalHeardOfOnTheVillageMapOpensFromItsButtonBackInTown() throws Exception {
        server.store().map("festival").addProperty("running", 7);
        startMapTab();
        switchMap();
        tap(main, R.id.iv_close_tishi_btn); // the map data, the festival with it, comes in on the village map
        await(() -> field(map, "activityInfo") != null);
        switchMap();
        tap(main, R.id.tv_jieri_btn);
        await(() -> map.getView().findViewById(R.id.switch_map_btn_layout).getVisibility() == View.GONE);
    }
}
