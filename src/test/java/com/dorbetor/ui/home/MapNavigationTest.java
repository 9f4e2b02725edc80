/*
 * Opens MainActivity's map tab against the test server with location allowed and the language set
 * to "CN". It checks label details, search, route guiding and my-location through the map
 * fragment's views and, by reflection, its private fields. GPS fixes go through Robolectric's
 * LocationManager shadow after the clock is advanced, so the map's location code takes them as
 * fresh. Before each test the static click timestamps in CommboUtil are reset; after each test the
 * activity is torn down, because the location marker and locating are shared by the whole process.
 */
package com.dorbetor.ui.home;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbetor.R;
import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.LineSegment;
import com.dorbetor.bean.MarkPoint;
import com.dorbetor.okhttp3.OnHttpListener;
import com.dorbetor.presenter.MainPresenter;
import com.dorbetor.tileview.TileView;
import com.dorbetor.tool.CommboUtil;
import com.dorbetor.tool.search.CharacterParser;
import com.dorbetor.tool.search.FirstLetterUtil;
import com.dorbetor.ui.MainActivity;
import com.dorbetor.ui.uiinterface.DefaultIMainActivityView;
import com.dorbetor.ui.mine.AccountTestBase;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map tab's label details, search, navigation and my location against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MapNavigationTest extends AccountTestBase {

    // Fixes as the device's GPS gives them (WGS-84); AMapUtils shifts them to GCJ-02, where they
    // fall on the map pixels named.
    private static final double[] IN_TOWN = {30.7510184, 120.4728447};      // town (4200, 7100)
    private static final double[] IN_VILLAGE = {30.7615684, 120.4830419};   // village (10000, 10000)
    /**
     * A fix that falls in neither the town's area nor the village's, used to check the fallback
     * spot.
     */
    private static final double[] OUTSIDE = {30.7021426, 120.3953702};

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private DorbeTorMapFragment map;
    private TileView tileView;

    @Before
    public void resetClickGuards() throws Exception {
        // Both are static longs that keep their values between tests. Setting them to 0 through
        // reflection, with a null owner because they are static, starts every test from the same
        // click timing.
        for (String name : new String[] {"lastFastClickTime", "lastActionTime"}) {
            Field field = CommboUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setLong(null, 0);
        }
    }

    /** The map tab as a user who closed the tips sees it, with location allowed, once the labels are in. */
    private void openMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindMusicService();
        // Granted before the activity is built, so location is allowed from setup onward.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With "CN" set, the details and the toast come out in Chinese, as the assertions expect.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("is_close_tishi_view", true)
                .putString("language_setting", "CN").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The map fragment is registered under its class name as its tag.
        map = (DorbeTorMapFragment) main.getFragmentManager().findFragmentByTag(DorbeTorMapFragment.class.getName());
        tileView = (TileView) map.getView().findViewById(R.id.gubei_tile_view);
        // the labels and the GPS calibration are in
        await(() -> marker(22) != null && app.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("gis_and_pic_file_version", 0) == 1);
    }

    /** The location marker, locating and the calibration are the process's: the map tab lets them go. */
    @After
    public void closeMap() {
        // A test that never opened the map leaves controller null, with nothing to tear down.
        if (controller != null) {
            // Runs the activity through pause, stop and destroy in order, so the map tab lets go
            // of what it holds before the next test.
            controller.pause().stop().destroy();
        }
    }

    private View marker(int id) {
        // Searches the whole marker layer for the label with this template id. It returns null
        // while the label is not yet placed, which openMap's await relies on.
        ViewGroup markers = tileView.getMarkerLayout();
        for (int i = 0; i < markers.getChildCount(); i++) {
            Object tag = markers.getChildAt(i).getTag(R.id.tileview_marker);
            if (tag instanceof AnnotationTemplate && ((AnnotationTemplate) tag).id == id) {
                return markers.getChildAt(i);
            }
        }
        return null;
    }

    private View view(int id) {
        // Looks only inside the map fragment's view; views elsewhere in the activity need
        // main.findViewById.
        return map.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks from the object's own class up through its superclasses until one declares the
        // field, so private fields declared in a base class are still reachable.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
    }

    private void set(String name, Object value) throws Exception {
        // Writes straight into BaseMapFragment's declared field, since the fields set here are
        // declared there.
        Field field = Class.forName("com.dorbetor.ui.base.BaseMapFragment").getDeclaredField(name);
        field.setAccessible(true);
        field.set(map, value);
    }

    @SuppressWarnings("unchecked")
    private List<Integer> route(String list) throws Exception {
        List<Integer> ids = new ArrayList<>();
        // Reads a private route list by name and maps each MarkPoint to its id, giving lists that
        // compare directly, such as [3257, 3100, 3002].
        for (MarkPoint point : (List<MarkPoint>) field(map, list)) {
            ids.add(point.getId());
        }
        return ids;
    }

    /** A GPS fix; AMapUtils asks for one every 2 s at most. */
    private static void fix(double[] at) {
        // Advancing 2.5 s passes the 2 s minimum between requests, so the simulated fix is taken
        // up rather than skipped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at[0]);
        location.setLongitude(at[1]);
        location.setTime(System.currentTimeMillis());
        // Stamping the current wall time and elapsed time makes the fix look fresh.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Runs the listener work that the fix posted on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The search list's row names once the search for the keyword has answered with them. */
    private void search(String keyword, String... names) throws Exception {
        ((EditText) view(R.id.search_view)).setText(keyword);
        // The answer comes back asynchronously, so await polls until the rows equal the names, in
        // order.
        await(() -> rowNames().equals(Arrays.asList(names)));
    }

    private List<String> rowNames() {
        ListView list = (ListView) view(R.id.lv_search_history);
        List<String> names = new ArrayList<>();
        // Each row is built through the adapter's getView with no recycled view, so names can be
        // read without a layout pass.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.tv_history_item)).getText().toString());
        }
        return names;
    }

    private View row(int position) {
        ListView list = (ListView) view(R.id.lv_search_history);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void aTappedLabelShowsItsDetailsCachedPerLanguage() throws Exception {
        openMap();
        pause();
        // Label 11, the post office, loads its details asynchronously; detailsView is set once the
        // panel is built.
        marker(11).performClick();
        await(() -> field(map, "detailsView") != null);
        View panel = view(R.id.rl_root_parent);
        assertEquals("邮局", ((TextView) panel.findViewById(R.id.tv_title_en)).getText().toString());
        assertEquals("百年老邮局，至今可寄明信片。", ((TextView) panel.findViewById(R.id.tv_content_en)).getText().toString());
        assertEquals("时间：\n09:00-17:00", ((TextView) panel.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("0573-88000011", ((TextView) panel.findViewById(R.id.tv_phone)).getText().toString());
        // The post office has a 3-D scene: the panel offers to enter it.
        assertNotNull(panel.findViewById(R.id.goto_scene));
        // The details are stored in the "cacheData" preferences under "11_0" for label 11.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("cacheData", Context.MODE_PRIVATE)
                .getString("11_0", "").contains("百年老邮局"));
        // Booking opens the booking page.
        pause();
        panel.findViewById(R.id.tv_yuding_text).performClick();
        // Booking starts an ACTION_VIEW intent, which Robolectric records.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // A tap on the backdrop closes it; the pier has no scene.
        pause();
        // A click on the panel's root closes it, and its view is then gone from the fragment.
        panel.performClick();
        assertNull(view(R.id.rl_root_parent));
        pause();
        marker(13).performClick();
        await(() -> view(R.id.rl_root_parent) != null);
        assertEquals("东栅码头", ((TextView) view(R.id.tv_title_en)).getText().toString());
        assertNull(view(R.id.goto_scene));

        // Another label tapped before the panel closes takes it over with only its own rows.
        pause();
        // Opening the post office first and then the pier without closing checks that the post
        // office's scene button and phone row do not stay behind on the pier's panel.
        marker(11).performClick();
        await(() -> view(R.id.goto_scene) != null);
        pause();
        marker(13).performClick();
        await(() -> "东栅码头".equals(((TextView) view(R.id.tv_title_en)).getText().toString()));
        assertNull(view(R.id.goto_scene));
        assertEquals(View.GONE, view(R.id.rl_phone_containor).getVisibility());
    }

    @Test
    public void searchFindsLabelsByChinesePinyinInitialsOrPatternAndARowShowsItsLabel() throws Exception {
        openMap();
        pause();
        // Opening search hides the map's button layout.
        view(R.id.search_btn_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(R.id.rl_map_btn_layout).getVisibility());
        // One label is found by Chinese text, full pinyin, upper-case initials and an English
        // word. A keyword shared by two hotels lists both, in the order given.
        search("邮", "邮局");
        search("youju", "邮局");
        search("YJ", "邮局");
        search("post", "邮局");
        search("jiudian", "枕水酒店", "乌村酒店");
        search("sqkz", "石桥客栈");

        pause();
        ListView list = (ListView) view(R.id.lv_search_history);
        // Row 0 is the only result of the last search, "sqkz". Tapping it makes its label 402
        // visible and closes search.
        list.performItemClick(row(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, marker(402).getVisibility());
        pause();
        assertEquals(View.VISIBLE, view(R.id.rl_map_btn_layout).getVisibility());
    }

    @Test
    public void pinyinAndInitialsAreWorkedOutPerHanCharacter() {
        CharacterParser parser = CharacterParser.getInstance();
        // Han characters are spelled in pinyin and other characters are kept as they are, for
        // example "A区3号" gives "Aqu3hao".
        parser.convert("乌村酒店");
        assertEquals("wucunjiudian", parser.getSpelling());
        parser.convert("A区3号");
        assertEquals("Aqu3hao", parser.getSpelling());
        // Initials follow the same rule: letters and digits pass through, so "B2稻田" gives "B2dt".
        assertEquals("lyhbf", FirstLetterUtil.getFirstLetters("蓝印花布坊"));
        assertEquals("B2dt", FirstLetterUtil.getFirstLetters("B2稻田"));
        // Any Han character in the string makes containsChinese true.
        assertTrue(FirstLetterUtil.containsChinese("go稻田"));
        assertFalse(FirstLetterUtil.containsChinese("daotian"));
    }

    @Test
    public void goHereWalksFromTheNearestPointAcrossBothMapsAndTheTabsRedrawWithoutPilingUp() throws Exception {
        openMap();
        // This fix in the town is where the walk starts.
        fix(IN_TOWN);
        pause();
        view(R.id.search_btn_layout).performClick();
        search("稻田", "稻田");
        pause();
        // The row's go-here button starts routing to that label and brings up the guide view.
        row(0).findViewById(R.id.iv_go_to_here).performClick();
        View guide = view(R.id.map_guide_view);
        await(() -> guide.getVisibility() == View.VISIBLE);

        // From the point nearest the user (the west gate) to the one nearest the fields, split at
        // the road between the maps: the town's part, then the village's; the bus beside it.
        List<Integer> town = route("routePointsA");
        List<Integer> village = route("routePointsB");
        // The town's part runs from 5001 to 5396 and the village's part starts at 3257, so the
        // split falls between 5396 and 3257.
        assertEquals(Integer.valueOf(5001), town.get(0));
        assertEquals(Integer.valueOf(5396), town.get(town.size() - 1));
        assertEquals(Integer.valueOf(3257), village.get(0));
        assertEquals(Integer.valueOf(3002), village.get(village.size() - 1));
        // routePointsC and routePointsD hold the shuttle's parts; D is the village leg, 3257 to
        // 3002 by way of 3100.
        assertEquals(Integer.valueOf(5100), route("routePointsC").get(route("routePointsC").size() - 2));
        assertEquals(Arrays.asList(3257, 3100, 3002), route("routePointsD"));

        // The actual text is passed as the message, so a failed match shows what was displayed.
        assertTrue(text(R.id.walk_time), text(R.id.walk_time).matches("Walking time \\d+ min"));
        assertTrue(text(R.id.bus_time), text(R.id.bus_time).matches("Shuttle time \\d+ min"));
        assertEquals(View.VISIBLE, view(R.id.bus_time).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_close_location).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bottom_guide_view).getVisibility());
        ViewGroup path = tileView.getPathContainorLayout();
        // Number of path dots drawn for the walk. The bus draws a different count, and switching
        // back gives the walk's count again, so old dots are removed rather than added to.
        int walkDots = path.getChildCount();
        assertTrue(walkDots > 0);
        view(R.id.bus_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int busDots = path.getChildCount();
        assertTrue(busDots > 0 && busDots != walkDots);
        view(R.id.walk_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(walkDots, path.getChildCount());
        // A fix while guiding gives the location arrow the nearest leg's bearing.
        fix(IN_TOWN);
        // angleMsg holds the bearing computed from that fix.
        assertNotNull(field(map, "angleMsg"));

        // Closing ends guiding: the route goes and the bottom bar comes back.
        pause();
        view(R.id.btn_close_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing empties the path layer and hides the guide.
        assertEquals(0, path.getChildCount());
        assertEquals(View.INVISIBLE, guide.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_guide_view).getVisibility());
    }

    @Test
    public void routesSplitAtTheRoadBetweenTheMapsEitherWay() throws Exception {
        openMap();
        Gson gson = new Gson();
        List<LineSegment> fromVillage = new ArrayList<>();
        // A route from the village into the town, 3002 to 3257 to 5396 to 5005, built as three
        // segments; Gson reads the unquoted keys leniently.
        int[] ids = {3002, 3257, 5396, 5005};
        for (int i = 0; i + 1 < ids.length; i++) {
            fromVillage.add(gson.fromJson("{source:{id:" + ids[i] + "},destination:{id:" + ids[i + 1] + "}}", LineSegment.class));
        }
        // as when going to the theatre square's label from the village
        set("selectedView", marker(14));
        set("isDorbetorSite", true);
        // With label 14 chosen and the town flag set, showRoutes splits the route at the gap
        // between 3257 and 5396: the town gets [5396, 5005] and the village [3002, 3257].
        map.showRoutes(new ArrayList<>(), fromVillage, new ArrayList<>(), new ArrayList<>());
        assertEquals(Arrays.asList(5396, 5005), route("routePointsA"));
        assertEquals(Arrays.asList(3002, 3257), route("routePointsB"));
        // Within the village, to a village label: all of it is the village's part.
        AnnotationTemplate farm = (AnnotationTemplate) marker(121).getTag(R.id.tileview_marker);
        set("selectedView", marker(121));
        set("isDorbetorSite", "dorbetor".equals(farm.site));
        // Label 121's site decides the flag. The single segment 3002 to 3257 lies wholly in the
        // village, so the town's list is empty.
        map.showRoutes(new ArrayList<>(), fromVillage.subList(0, 1), new ArrayList<>(), new ArrayList<>());
        assertEquals(new ArrayList<Integer>(), route("routePointsA"));
        assertEquals(Arrays.asList(3002, 3257), route("routePointsB"));
    }

    @Test
    public void aRouteAnsweredAfterTheMapLetItsPresenterGoIsDropped() throws Exception {
        // The presenter gets a default view and no map at all.
        MainPresenter presenter = new MainPresenter(new DefaultIMainActivityView());
        boolean[] answered = {false};
        presenter.fetchShortestPath("dorbetor", "5001", "5005", new OnHttpListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFinish() {
                answered[0] = true;
            }
        });
        // Released right after the request; await then checks that onRequestFinish still runs when
        // the answer arrives.
        presenter.release();
        await(() -> answered[0]);
    }

    @Test
    public void myLocationShowsInsideTheMapsAreaElseTellsOrOffersTheOtherMap() throws Exception {
        openMap();
        // No fix yet: not in the town.
        pause();
        // With no fix yet, tapping location only shows a toast.
        view(R.id.btn_location).performClick();
        assertEquals("您当前定位不在乌镇", toast());
        // Outside both areas the town's map shows the code's own spot in the town.
        fix(OUTSIDE);
        // Even outside both areas, locationPoint is set near (32060, 8110), checked within 300
        // pixels.
        PointF spot = (PointF) field(map, "locationPoint");
        assertEquals(32060, spot.x, 300);
        assertEquals(8110, spot.y, 300);

        fix(IN_TOWN);
        pause();
        view(R.id.btn_location).performClick();
        PointF point = (PointF) field(map, "locationPoint");
        assertEquals(4200, point.x, 300);
        assertEquals(7100, point.y, 300);
        // After a fix in the town, the location image exists at the fix's spot.
        assertNotNull(com.dorbetor.view.LocationAnimView.getInstance().getLocationImage());

        // In the village while the town's map shows: the switch is offered, once.
        fix(IN_VILLAGE);
        // The offer comes as the "dorbetorTips" dialog. "change_wucun_map" is then stored as
        // false, and since the read defaults to true, the false value shows the offer was recorded
        // and is not repeated.
        assertNotNull(main.getFragmentManager().findFragmentByTag("dorbetorTips"));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE)
                .getBoolean("change_wucun_map", true));
    }

    @Test
    public void theVillageMapOfferedOverTheFestivalIsSwitchedTo() throws Exception {
        // Festival on, so the festival button appears once the map opens.
        server.store().map("festival").addProperty("running", 7);
        openMap();
        await(() -> view(R.id.tv_jieri_btn).getVisibility() == View.VISIBLE);
        tap(main, R.id.tv_jieri_btn);
        // Festival mode hides the map switch button, so the offer of the other map can only come
        // from the fix.
        await(() -> view(R.id.switch_map_btn_layout).getVisibility() == View.GONE);
        fix(IN_VILLAGE);
        pause();
        ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("dorbetorTips")).getView().findViewById(R.id.tv_sure).performClick();
        // Advances the clock 1.5 s so the switch of maps can finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        // After the switch, the tile view's base width is 20480.
        assertEquals(20480, tileView.getDetailLevelManager().getBaseWidth());
    }
}
