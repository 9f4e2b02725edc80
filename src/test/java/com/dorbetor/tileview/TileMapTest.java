/*
 * Tests the tiled map's pieces on their own: ZoomPanLayout's scale clamping, scroll bounds,
 * dragging and double-tap zoom loop; DetailLevelManager's choice of level for a scale and its
 * change report when levels are replaced; CoordinateTranslater's conversions between relative and
 * pixel positions; and HotSpotManager's polygon hit test in map pixels. Each object is driven
 * directly, with time advanced on the paused main looper through idleFor.
 */
package com.dorbetor.tileview;

import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorbetor.bean.HotPointArea;
import com.dorbetor.tileview.detail.DetailLevel;
import com.dorbetor.tileview.detail.DetailLevelManager;
import com.dorbetor.tileview.geom.CoordinateTranslater;
import com.dorbetor.tileview.hotspots.HotSpotManager;
import com.dorbetor.tileview.widgets.ZoomPanLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tiled map's parts as BaseMapFragment and DorbeTorMapFragment set them up: scale limits,
 * detail levels with the fragment's URL patterns, coordinates and hot areas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileMapTest {

    private static final String DAY = "http://map-tiles.example/tiles/android/dorbetor1.0/dorbetor/_days_%sx_%%d_%%d.webp";
    private static final String NIGHT = "http://map-tiles.example/tiles/android/dorbetor1.0/dorbetor_ye/_yese_%sx_%%d_%%d.webp";

    /**
     * Adds four levels of 256-pixel tiles at scales 0.1, 0.25, 0.5 and 1; the %s in the pattern
     * becomes 1, 2, 4 and 8, and each doubled %% survives the format as a %d placeholder in the
     * level's data.
     */
    private static void addLevels(DetailLevelManager manager, String pattern) {
        manager.addDetailLevel(0.1f, String.format(pattern, 1), 256, 256);
        manager.addDetailLevel(0.25f, String.format(pattern, 2), 256, 256);
        manager.addDetailLevel(0.5f, String.format(pattern, 4), 256, 256);
        manager.addDetailLevel(1f, String.format(pattern, 8), 256, 256);
    }

    /**
     * Advances the main looper's clock, running animations and delayed posts that fall due within
     * that span.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MotionEvent event(long downTime, long time, int action, float x, float y) {
        return MotionEvent.obtain(downTime, time, action, x, y, 0);
    }

    @Test
    public void panAndZoomStayWithinTheScaleLimits() {
        ZoomPanLayout layout = new ZoomPanLayout(RuntimeEnvironment.getApplication(), null, 0);
        // initMap: fit = screen height / map height, limits (fit / 2, 1)
        float fit = 500f / 2000;
        layout.setScaleLimits(fit / 2, 1);
        // Content 4000 x 2000 in a 1000 x 500 view: fit is 500 / 2000 = 0.25, so the floor set
        // above is 0.125.
        layout.setSize(4000, 2000);
        layout.setShouldScaleToFit(false);
        layout.setShouldLoopScale(true);
        layout.setScale(fit + 0.5f);
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1000, 500);

        // Out-of-range scales are clamped: 5 becomes the ceiling 1 and 0.01 becomes the floor
        // 0.125.
        layout.setScale(5);
        assertEquals(1f, layout.getScale(), 0f);
        layout.setScale(0.01f);
        assertEquals(fit / 2, layout.getScale(), 0f);
        layout.setScale(0.5f);

        // drag left by 300 px, then far past the right edge
        long t = SystemClock.uptimeMillis();
        layout.onTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 600, 250));
        layout.onTouchEvent(event(t, t + 20, MotionEvent.ACTION_MOVE, 450, 250));
        layout.onTouchEvent(event(t, t + 40, MotionEvent.ACTION_MOVE, 300, 250));
        layout.onTouchEvent(event(t, t + 60, MotionEvent.ACTION_UP, 300, 250));
        // At scale 0.5 the content is 2000 x 1000 on screen; the finger moving from 600 to 300
        // scrolls the view 300 px right.
        assertEquals(300, layout.getScrollX());
        layout.scrollTo(99999, -50);
        // Scrolling is clamped to 0 through scaled width minus view width, 2000 - 1000 = 1000,
        // horizontally, and a negative y becomes 0.
        assertEquals(2000 - 1000, layout.getScrollX());
        assertEquals(0, layout.getScrollY());

        // double-tap zooms in one step, and from the maximum loops back to the floor (fit)
        layout.setScale(1);
        // Lets any scale change settle before the taps begin.
        idleFor(1000);
        t = SystemClock.uptimeMillis();
        layout.onTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 500, 250));
        layout.onTouchEvent(event(t, t + 10, MotionEvent.ACTION_UP, 500, 250));
        // The second tap starts 100 ms after the first, close enough to form a double-tap.
        layout.onTouchEvent(event(t + 100, t + 100, MotionEvent.ACTION_DOWN, 500, 250));
        layout.onTouchEvent(event(t + 100, t + 110, MotionEvent.ACTION_UP, 500, 250));
        idleFor(1000);
        // From the ceiling 1, the loop lands on the fit value 0.25, not on the 0.125 floor.
        assertEquals(fit, layout.getScale(), 0.0001f);
    }

    @Test
    public void detailLevelFollowsScaleAndDayNightSwap() {
        DetailLevelManager manager = new DetailLevelManager();
        final List<DetailLevel> changes = new ArrayList<>();
        manager.setDetailLevelChangeListener(new DetailLevelManager.DetailLevelChangeListener() {
            @Override
            public void onDetailLevelChanged(DetailLevel detailLevel) {
                changes.add(detailLevel);
            }
        });
        addLevels(manager, DAY);
        // 0.3 lies between levels and picks 0.5, the smallest level at or above it; an exact 0.25
        // keeps the 0.25 level.
        manager.setScale(0.3f);
        assertEquals(0.5f, manager.getCurrentDetailLevel().getScale(), 0f);
        manager.setScale(0.25f);
        assertEquals(0.25f, manager.getCurrentDetailLevel().getScale(), 0f);
        // Below the lowest level the lowest, 0.1, is used; above the highest, the highest, 1.
        manager.setScale(0.05f);
        assertEquals(0.1f, manager.getCurrentDetailLevel().getScale(), 0f);
        manager.setScale(3f);
        assertEquals(1f, manager.getCurrentDetailLevel().getScale(), 0f);
        int before = changes.size();
        // night tiles at the same scales still count as a new level
        manager.resetDetailLevels();
        addLevels(manager, NIGHT);
        DetailLevel last = changes.get(changes.size() - 1);
        assertTrue(changes.size() > before);
        assertEquals(String.format(NIGHT, 8), last.getData());
    }

    @Test
    public void relativeCoordinatesTranslateToMapPixels() {
        // Relative positions multiply by the map size: 0.6640625 * 45056 = 29920 and 0.5416666… *
        // 12288 = 6656; translateAndScaleX halves 29920 to 14960, and toRelativeY turns 3072 /
        // 12288 back into 0.25.
        CoordinateTranslater translater = new CoordinateTranslater();
        translater.setSize(45056, 12288);
        assertEquals(29920, translater.translateX(0.6640625));
        assertEquals(6656, translater.translateY(0.5416666666666666));
        assertEquals(14960, translater.translateAndScaleX(0.6640625, 0.5f));
        assertEquals(0.25, translater.toRelativeY(3072), 1e-9);
    }

    @Test
    public void hotAreaTapIsTestedInMapPixels() {
        HotSpotManager manager = new HotSpotManager();
        HotPointArea area = new HotPointArea();
        area.setLabelId(7);
        // a triangle in map pixels
        area.setPoints(new ArrayList<>(Arrays.asList(new PointF(100, 100), new PointF(300, 100), new PointF(100, 300))));
        manager.setHotPointAreas(new ArrayList<>(Collections.singletonList(area)));
        // At scale 0.5, handleTap divides screen coordinates by 0.5 before the polygon test.
        manager.setScale(0.5f);
        final Object[] tapped = new Object[2];
        manager.setTapListener(new HotSpotManager.HotSpotTapListener() {
            @Override
            public void onHotSpotTap(HotPointArea hotPointArea, int x, int y) {
                tapped[0] = hotPointArea;
            }

            @Override
            public void onUnHotSpotTap(int x, int y) {
                tapped[1] = x + "," + y;
            }
        });
        // screen (75, 75) at scale 0.5 is map (150, 150): inside
        manager.handleTap(75, 75);
        assertSame(area, tapped[0]);
        // map (260, 260) lies past the hypotenuse
        tapped[0] = null;
        // Screen (130, 130) is map (260, 260) and 260 + 260 = 520 > 400, so it misses;
        // onUnHotSpotTap receives the screen coordinates, not the map ones.
        manager.handleTap(130, 130);
        assertNull(tapped[0]);
        assertEquals("130,130", tapped[1]);
    }
}
