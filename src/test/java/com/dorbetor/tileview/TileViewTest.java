/*
 * Tests the assembled TileView inside an activity window, with native graphics so drawn pixels can
 * be read back. The first test loads tiles from a server started for the test and checks
 * rendering, marker and path placement, dragging, flinging, hot-area taps, double-tap zoom and
 * that release keeps queued render results from reaching the listener. The others cover a label
 * hidden by zooming, the route layer's labels and dots, GuideView's highlight list and
 * ScalingLayout's measuring. Time moves through idleFor on the paused main looper, with real
 * sleeps where work happens on other threads.
 */
package com.dorbetor.tileview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorbetor.R;
import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.HotPointArea;
import com.dorbetor.bean.LineSegment;
import com.dorbetor.bean.MarkPoint;
import com.dorbetor.tileview.paths.PathContainorLayout;
import com.dorbetor.tileview.hotspots.HotSpotManager;
import com.dorbetor.tileview.provider.BitmapProviderPicasso;
import com.dorbetor.tileview.tiles.TileCanvasViewGroup;
import com.dorbetor.tileview.view.GuideView;
import com.dorbetor.tileview.widgets.ScalingLayout;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.ui.base.BaseMapFragment;
import com.dorbetor.server.StandInServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tiled map as BaseMapFragment.initMap and DorbeTorMapFragment.loadMapTiles set it up,
 * against the stand-in tile server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileViewTest {

    /**
     * Gives the server a file inside a folder JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stopServer() {
        // Runs even when the test fails, so the property and the server never outlive the test;
        // tests that start no server leave the field null.
        System.clearProperty("dorbetor.server");
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Up to 300 rounds of 20 ms looper time plus 10 ms real sleep until a render completes; on
     * timeout it returns quietly and the following assertions fail instead.
     */
    private static void awaitRender(int[] rendered) throws InterruptedException {
        for (int i = 0; i < 300 && rendered[0] == 0; i++) {
            idleFor(20);
            Thread.sleep(10);
        }
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A down and an up 10 ms apart at one point, sent through the view's normal dispatch so
     * gesture handling sees them.
     */
    private static void tap(View view, float x, float y, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void mapRendersTilesPansZoomsAndHandsOnHotAreaTaps() throws Exception {
        // Port 0 lets the server take any free port; its URL is then published in the
        // dorbetor.server property for this test.
        server = StandInServer.start(0, new File(folder.getRoot(), "server.json"));
        System.setProperty("dorbetor.server", server.url());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        TileView tileView = new TileView(activity);
        root.addView(tileView, new FrameLayout.LayoutParams(1000, 500));
        // initMap
        DensityUtil.screenWidth = 1000;
        DensityUtil.screenHeight = 500;
        // Fit scale is screen height over map height; the floor is half of it and the ceiling 1.
        float scale = DensityUtil.screenHeight * 1.f / BaseMapFragment.mapHeight;
        tileView.setScaleLimits(scale / 2, 1);
        tileView.setSize(BaseMapFragment.mapWidth, BaseMapFragment.mapHeight);
        tileView.setShouldScaleToFit(false);
        tileView.setBitmapProvider(new BitmapProviderPicasso());
        tileView.setScale(scale + 0.5f);
        tileView.setShouldRenderWhilePanning(true);
        tileView.setShouldLoopScale(true);
        tileView.setTransitionsEnabled(false);
        // Counts completed renders; the test resets it to 0 before each awaitRender so a new
        // render is required.
        final int[] rendered = new int[1];
        tileView.getTileCanvasViewGroup().setTileRenderListener(new TileCanvasViewGroup.TileRenderListener() {
            public void onRenderStart() {
            }

            public void onRenderCancelled() {
            }

            public void onRenderComplete() {
                rendered[0]++;
            }
        });
        // loadMapTiles, day tiles of map A
        String pattern = "http://map-tiles.example/tiles/android/dorbetor1.0/dorbetor/_days_%dx_%%d_%%d.webp";
        tileView.addTile(0.1f, String.format(pattern, 1));
        tileView.addTile(0.25f, String.format(pattern, 2));
        tileView.addTile(0.5f, String.format(pattern, 4));
        tileView.addTile(1f, String.format(pattern, 8));
        View marker = new View(activity);
        // The x offset -0.5 centres the marker on its point, which is why the check below uses its
        // left edge plus half its width.
        tileView.addMarker(marker, 0.5, 0.5, -0.5f, -1f);

        tileView.setScale(0.25f);
        idleFor(100);
        awaitRender(rendered);
        // the 2x level's tiles (256 px at scale 0.25) cover the view: the day tile colour is drawn
        Bitmap screen = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int pixel = screen.getPixel(900, 400);
        // Each colour channel may differ by less than 8 from the expected tile colour.
        assertTrue(Math.abs(Color.red(pixel) - 0xE8) < 8 && Math.abs(Color.green(pixel) - 0xDC) < 8 && Math.abs(Color.blue(pixel) - 0xB8) < 8);
        // markers and route footprints follow the scale
        assertEquals(45056 / 2 / 4, marker.getLeft() + marker.getWidth() / 2, 1);
        MarkPoint from = new MarkPoint();
        from.setPic_x(4000);
        from.setPic_y(2000);
        MarkPoint to = new MarkPoint();
        to.setPic_x(8000);
        to.setPic_y(2000);
        PathContainorLayout paths = tileView.getPathContainorLayout();
        paths.setMarkPointMap(new HashMap<AnnotationTemplate, View>()); // the map's label views
        paths.showPath(Arrays.asList(from, to), Collections.singletonList(new LineSegment()), false);
        idleFor(100);
        View footprint = paths.getChildAt(0);
        // The first footprint starts at the first point's x times the scale: 4000 * 0.25 = 1000.
        assertEquals(4000 / 4, footprint.getLeft(), 1);

        // drag the map (and hold still before letting go): the tiles of the new area are drawn
        long t = SystemClock.uptimeMillis();
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 250, 0));
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 600, 250, 0));
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 300, 250, 0));
        // Holding at 300 for 440 ms before lifting lets the release carry no speed, so the scroll
        // stays at the 600 px dragged, from 900 to 300.
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t + 480, MotionEvent.ACTION_MOVE, 300, 250, 0));
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 300, 250, 0));
        assertEquals(600, tileView.getScrollX());
        rendered[0] = 0;
        awaitRender(rendered);
        screen.eraseColor(0);
        root.draw(new Canvas(screen));
        // The same screen point must show the same tile colour after the drag, so tiles for the
        // newly shown area were drawn.
        assertEquals(pixel, screen.getPixel(900, 400));

        // a quick swipe flings on past the finger
        t = SystemClock.uptimeMillis();
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 250, 0));
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 700, 250, 0));
        tileView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500, 250, 0));
        for (int i = 0; i < 20; i++) {
            idleFor(100);
            root.draw(new Canvas(screen)); // the fling's scroller steps as the view draws
        }
        // A 400 px swipe in 40 ms must carry the scroll beyond 600 + 400, past where the finger
        // stopped.
        assertTrue(tileView.getScrollX() > 600 + 400);
        // Restores a known scroll so the tap below maps to a known map position.
        tileView.scrollTo(600, 0);

        // a tap in a hot area goes to the listener given with the areas, in map pixels
        HotPointArea area = new HotPointArea();
        area.setLabelId(7);
        // A rectangle from x 2400 to 4000 and y 0 to 2000, in map pixels.
        area.setPoints(new ArrayList<>(Arrays.asList(new PointF(2400, 0), new PointF(4000, 0),
                new PointF(4000, 2000), new PointF(2400, 2000))));
        final Object[] tapped = new Object[1];
        tileView.setHotPoints(new ArrayList<>(Collections.singletonList(area)), new HotSpotManager.HotSpotTapListener() {
            public void onHotSpotTap(HotPointArea hotPointArea, int x, int y) {
                tapped[0] = hotPointArea;
            }

            public void onUnHotSpotTap(int x, int y) {
            }
        });
        // Screen (200, 100) plus scroll (600, 0) is (800, 100); divided by the scale 0.25 that is
        // map (3200, 400), inside the rectangle.
        tap(tileView, 200, 100, SystemClock.uptimeMillis());
        // Time passes before the check, so a tap handled only once the double-tap window has
        // closed is still reported.
        idleFor(400);
        assertSame(area, tapped[0]);

        // double-tap zooms in around the tap and picks the level for the new scale
        tap(tileView, 500, 250, SystemClock.uptimeMillis());
        idleFor(100);
        tap(tileView, 500, 250, SystemClock.uptimeMillis());
        idleFor(2000);
        assertTrue(tileView.getScale() > 0.25f);
        // The chosen level is the smallest at or above the new scale: 0.5 for scales up to 0.5,
        // otherwise 1.
        assertEquals(tileView.getScale() <= 0.5f ? 0.5f : 1f,
                tileView.getDetailLevelManager().getCurrentDetailLevel().getScale(), 0f);
        footprint = paths.getChildAt(0);
        // Footprints are placed again for the new scale, at 4000 times the current scale.
        assertEquals(4000 * tileView.getScale(), footprint.getLeft(), 1);

        // released (its screen closed) while new tiles load: the listener hears nothing more
        tileView.scrollTo(3000, 0);
        idleFor(50);
        Thread.sleep(1000); // the tiles are in, their hand-over to the main thread queued
        rendered[0] = 0;
        // Release comes before the queued hand-over runs; idling afterwards must not reach
        // onRenderComplete.
        tileView.release();
        idleFor(100);
        assertEquals(0, rendered[0]);
    }

    /** A TileView in a 1000 x 500 window over the town map (45056 x 12288), as initMap sizes it. */
    private static TileView mapView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        DensityUtil.screenWidth = 1000;
        DensityUtil.screenHeight = 500;
        TileView tileView = new TileView(activity);
        root.addView(tileView, new FrameLayout.LayoutParams(1000, 500));
        tileView.setScaleLimits(0.01f, 1);
        tileView.setSize(45056, 12288);
        tileView.setShouldScaleToFit(false);
        return tileView;
    }

    private static MarkPoint point(int x, int y) {
        MarkPoint point = new MarkPoint();
        point.setPic_x(x);
        point.setPic_y(y);
        return point;
    }

    @Test
    public void aLabelHiddenByZoomTakesNoTapAndComesBackToItsPlace() {
        TileView tileView = mapView();
        View marker = new View(tileView.getContext());
        marker.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        AnnotationTemplate label = new AnnotationTemplate();
        label.level = 4;
        label.type = 1;
        label.y = 1000;
        label.site = "dorbetor";
        marker.setTag(R.id.tileview_marker, label);
        marker.setVisibility(View.GONE);
        tileView.addMarker(marker, 0.02, 0.04, -0.5f, -1f); // map (901, 491)
        final View[] tapped = new View[1];
        tileView.setMarkerTapListener((view, x, y) -> tapped[0] = view);
        tileView.setScale(0.5f);
        // Filters markers by level before the first settle, so the label's visibility follows the
        // scale from here on.
        tileView.getMarkerLayout().setFilter(1, 0);
        idleFor(300);
        // The translation the label reached after sliding in at scale 0.5; the final check
        // compares against it.
        float slid = marker.getTranslationY();
        // zoomed out below its level it hides: a tap where it stood finds nothing
        tileView.setScale(0.1f);
        idleFor(300);
        // (450, 230) lies inside where the 40 px marker stood at scale 0.5: map (901, 491) times
        // 0.5 is about (450, 245), its bottom centre.
        tap(tileView, 450, 230, SystemClock.uptimeMillis());
        idleFor(400);
        assertNull(tapped[0]);
        // zoomed back in it slides in to the same place, as often as it comes back
        tileView.setScale(0.5f);
        idleFor(300);
        // The slide must end within half a pixel of the first time, not drift further on each
        // return.
        assertEquals(slid, marker.getTranslationY(), 0.5f);
    }

    @Test
    public void routeLayerShowsLabelsBesideAStraightNorthSouthLegKeepsItsDotsOnZoomAndEndsAOneDotScroll() throws Exception {
        TileView tileView = mapView();
        tileView.setScale(0.25f);
        PathContainorLayout paths = tileView.getPathContainorLayout();
        AnnotationTemplate inn = new AnnotationTemplate();
        // The label is 100 map pixels east of the north-south leg that runs at x 4000 from y 2000
        // to 6000.
        inn.x = 4100;
        inn.y = 4000;
        inn.prior = 1;
        View innLabel = new View(tileView.getContext());
        innLabel.setVisibility(View.GONE);
        HashMap<AnnotationTemplate, View> labels = new HashMap<>();
        labels.put(inn, innLabel);
        paths.setMarkPointMap(labels);
        paths.showFootprintPath(new ArrayList<>(Arrays.asList(point(4000, 2000), point(4010, 2000))), false);
        paths.showPath(Arrays.asList(point(4000, 2000), point(4000, 6000)), Collections.singletonList(new LineSegment()), false);
        // the label 100 map pixels beside the leg shows with the route
        assertEquals(View.VISIBLE, innLabel.getVisibility());
        // The child count at scale 0.25 is the baseline for the zoom check below.
        int dots = paths.getChildCount();
        // zoomed in, the footprints are rebuilt and the route's dots come back closer together
        tileView.setScale(0.5f);
        // At double the scale the same leg is longer on screen, and the rebuilt layer holds more
        // child views.
        assertTrue(paths.getChildCount() > dots);

        // an animated footprint of one dot on the right half: its scroll ends at once
        CountDownLatch ended = new CountDownLatch(1);
        // The latch counts down when the path-select callback fires, which here marks the end of
        // the scroll.
        paths.setOnPathSelectChanged(ended::countDown);
        paths.showFootprintPath(new ArrayList<>(Arrays.asList(point(4000, 2000), point(4010, 2000))), true);
        // No idleFor comes before this wait, so the end must be signalled without queued
        // main-looper work running; two seconds of real time are allowed.
        assertTrue(ended.await(2, TimeUnit.SECONDS));
    }

    @Test
    public void highlightViewsAreListedOnceAndAScaledOverlayFillsItsPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuideView guide = new GuideView(activity);
        guide.addHighLightView("Hamlet", new View(activity));
        // An extra read before the counted one checks that reading the list does not add the view
        // a second time.
        guide.getHighLightViews();
        assertEquals(1, guide.getHighLightViews().size());
        // at scale 2 the overlay's child is laid out at half its size, to be drawn back up to all of it
        ScalingLayout overlay = new ScalingLayout(activity);
        overlay.setScale(2);
        View child = new View(activity);
        overlay.addView(child);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 1000, 500);
        // The overlay wraps its content in a 1000 px frame; at scale 2 the child is laid out at
        // 1000 / 2 = 500.
        assertEquals(500, child.getWidth());
    }
}
