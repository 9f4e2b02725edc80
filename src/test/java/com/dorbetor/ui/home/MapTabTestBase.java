package com.dorbetor.ui.home;

import android.os.Looper;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.ui.MainActivity;
import com.dorbetor.ui.mine.AccountTestBase;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity's map tab against the stand-in server, ready for use: the music service
 * bound, media players given a length, the first-run tips closed and the labels loaded.
 */
public abstract class MapTabTestBase extends AccountTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    protected DorbeTorMapFragment map;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void prepareMapTab() {
        MyApplication.currentUser = null;
        MyApplication.darkMode = false;
        // noon on the local clock: the map opens in day mode
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        bindMusicService();
    }

    @After
    public void closeMapTab() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MyApplication.darkMode = false;
        TimeZone.setDefault(zone);
    }

    /** MainActivity on its map tab, as it starts: the tips showing, no map data asked for yet. */
    protected DorbeTorMapFragment startMapTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        map = (DorbeTorMapFragment) main.getFragmentManager().findFragmentByTag(DorbeTorMapFragment.class.getName());
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /** The map tab with its tips closed by their close button and the labels' markers in. */
    protected DorbeTorMapFragment openMapTab() throws Exception {
        startMapTab();
        tap(main, R.id.iv_close_tishi_btn);
        await(() -> ((com.dorbetor.tileview.TileView) map.getView().findViewById(R.id.gubei_tile_view)).getMarkerLayout().getChildCount() > 0);
        return map;
    }
}
