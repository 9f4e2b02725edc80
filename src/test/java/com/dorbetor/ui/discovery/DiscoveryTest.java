/*
 * Tests for DiscoveryFragment hosted in a plain Activity: the title and carousel of top events,
 * the past-event strip with its web page dialog, the food, folk and hotel recommendations with the
 * room dialog, the town notices, re-theming on language and day/night events, and server errors.
 * open() builds the host and waits for the carousel adapter; tests that remove or empty the
 * carousel data attach the fragment themselves. Data comes from the base class's server store,
 * which tests edit before attaching. The @After hook resets the static darkMode and the language
 * table so the next test starts in day mode with no table.
 */
package com.dorbetor.ui.discovery;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.adapter.CardAdapter;
import com.dorbetor.eventmodle.EventChangeMap;
import com.dorbetor.eventmodle.EventLanguage;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.ui.base.BaseDialogFragment;
import com.dorbetor.ui.mine.AccountTestBase;
import com.google.gson.JsonArray;
import com.luck.picture.lib.rxbus2.RxBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest extends AccountTestBase {

    /**
     * Set by open(), or directly by the tests that attach the fragment themselves; the helpers
     * below read root.
     */
    private Activity host;
    private View root;

    /** Shows the tab in a bare activity (MainActivity is not in the build yet) and waits for the carousel. */
    private void open() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        DiscoveryFragment fragment = new DiscoveryFragment();
        // commitNow runs the transaction at once, so getView is non-null on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
        await(() -> pager(R.id.event_viewPager).getAdapter() != null);
        pause();
    }

    private ViewPager pager(int id) {
        return (ViewPager) root.findViewById(id);
    }

    /**
     * The card comes from CardAdapter's own getView(position). In the carousel, position 0 is a
     * wrapper page and 1 is the first real top.
     */
    private View cardAt(int pagerId, int position) {
        return ((CardAdapter) pager(pagerId).getAdapter()).getView(position);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns null for a position the layout manager has not laid out.
     */
    private View pastEvent(int position) {
        return ((RecyclerView) root.findViewById(R.id.old_event_recyclerview)).getLayoutManager().findViewByPosition(position);
    }

    /** Day mode again, and no language table until the next start loads one (a test switches it). */
    @After
    public void reset() {
        // Both are static on MyApplication and would otherwise carry into the next test.
        MyApplication.darkMode = false;
        MyApplication.strings = null;
    }

    @Test
    public void showsTopsPastEventsAndRecommendations() throws Exception {
        open();
        assertEquals("Town Theatre Festival", text(root, R.id.discovery_title));
        assertEquals("Opens in October", text(root, R.id.sub_title));
        // 3 tops plus a wrapper page at each end give 5.
        assertEquals("3 tops and the two wrapper pages", 5, pager(R.id.event_viewPager).getAdapter().getCount());
        ImageView card = (ImageView) cardAt(R.id.event_viewPager, 1).findViewById(R.id.content_img);
        await(() -> card.getDrawable() != null);
        // Loading a top's picture also caches it as top1.png in the app's files directory.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "top1.png").isFile());

        assertEquals("Review", text(pastEvent(0), R.id.tv_event_item_text));
        pastEvent(0).performClick();
        pause();
        DialogFragment page = (DialogFragment) host.getFragmentManager().findFragmentByTag("WebViewDialog");
        WebView web = (WebView) page.getView().findViewById(R.id.web_view);
        assertEquals(server.url() + "/web/ReviewPage/", shadowOf(web).getLastLoadedUrl());
        // Back closes the page: its listener hears of it and the page is let go
        boolean[] closed = {false};
        ((BaseDialogFragment) page).setOnDialogClosedListener(() -> closed[0] = true);
        // The page must report its closing through the listener set just above and destroy its
        // WebView.
        page.getDialog().onBackPressed();
        pause();
        assertTrue(closed[0]);
        assertTrue(shadowOf(web).wasDestroyCalled());

        ViewPager recommends = pager(R.id.hotel_viewPager);
        assertEquals("food, folk and hotel groups", 3, recommends.getAdapter().getCount());
        View food = cardAt(R.id.hotel_viewPager, 0);
        assertEquals(MyUtil.getText("food_recommend"), text(food, R.id.item_title));
        assertEquals("Rice Wine House", text(food, R.id.hotel_big_name));
        await(() -> ((ImageView) food.findViewById(R.id.hotel_big_img)).getDrawable() != null);

        // a hotel's rooms: the dialog opens on the first and pages to the next
        pause();
        // The third recommendation card is the hotel group, and tapping its big image opens the
        // room dialog.
        cardAt(R.id.hotel_viewPager, 2).findViewById(R.id.hotel_big_img).performClick();
        pause();
        View rooms = host.getFragmentManager().findFragmentByTag("real_scene_dialog").getView();
        assertEquals("大床房", text(rooms, R.id.room_name));
        // The page turn updates the room name at once, without an idle.
        rooms.findViewById(R.id.next_page_btn).performClick();
        assertEquals("湖景房", text(rooms, R.id.room_name));

        // the town introduction: the site's notices
        await(() -> !text(root, R.id.town_introduce).isEmpty());
        // The notices are joined as "number:text" lines separated by "\n", numbered from 1.
        assertEquals("1:古镇临水而建，石桥与老街相连。\n2:景区开放时间 8:00-22:00，夜游自 18:00 起。", text(root, R.id.town_introduce));
    }

    @Test
    public void aPastEventHolderReusedInTheMiddleHasNoEndMargin() throws Exception {
        // Adding copies of events 1 and 2 to the 3 defaults makes 5. One holder is bound at
        // position 0 and then at 2, in the middle of the strip, so a margin set for the first
        // position must not stay on it.
        com.google.gson.JsonArray events = server.store().map("recommend").getAsJsonObject("dorbetor").getAsJsonArray("activities");
        events.add(events.get(1));
        events.add(events.get(2));
        open();
        RecyclerView strip = (RecyclerView) root.findViewById(R.id.old_event_recyclerview);
        await(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 5);
        RecyclerView.ViewHolder holder = strip.getAdapter().onCreateViewHolder(strip, 0);
        strip.getAdapter().onBindViewHolder(holder, 0);
        strip.getAdapter().onBindViewHolder(holder, 2);
        assertEquals(0, ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).leftMargin);
    }

    @Test
    public void languageAndDayNightReTheme() throws Exception {
        open();
        assertEquals("the test machine's locale is English", "Town Theatre Festival", text(root, R.id.discovery_title));
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE)
                .edit().putString("language_setting", "CN").commit();
        MyApplication.updateStrings();
        RxBus.getDefault().post(new EventLanguage());
        pause();
        assertEquals("古镇戏剧节", text(root, R.id.discovery_title));
        assertEquals(MyUtil.getText("past_event"), text(root, R.id.past_event));
        assertEquals("往届回顾", text(pastEvent(0), R.id.tv_event_item_text));

        MyApplication.darkMode = true;
        RxBus.getDefault().post(new EventChangeMap());
        pause();
        // On EventChangeMap the fragment reads darkMode and repaints root_view with the dark
        // background.
        assertEquals(host.getResources().getColor(R.color.dark_shen_lv_bg),
                ((ColorDrawable) root.findViewById(R.id.root_view).getBackground()).getColor());
    }

    @Test
    public void serverErrorShowsAsAToastNotAsTheIntro() throws Exception {
        // With the "dorbetor" entries removed, the server answers with an error code. The fragment
        // shows it in a toast (code 420 here) and leaves town_introduce empty instead of writing
        // the error there.
        server.store().map("recommend").remove("dorbetor");
        server.store().map("notices").remove("dorbetor");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        DiscoveryFragment fragment = new DiscoveryFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        await(() -> toast() != null);
        assertEquals("服务器故障，原因：420", toast());
        assertEquals("", text(fragment.getView(), R.id.town_introduce));
    }

    @Test
    public void aLanguageSwitchBeforeTheDataAndNoTopEventsLeaveTheRestOfThePage() throws Exception {
        // An empty tops array leaves the carousel without data. The language event is posted
        // before any data arrives, and the strip and recommendations must still fill.
        server.store().map("recommend").getAsJsonObject("dorbetor").add("tops", new JsonArray());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        DiscoveryFragment fragment = new DiscoveryFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
        RxBus.getDefault().post(new EventLanguage());
        await(() -> pager(R.id.hotel_viewPager).getAdapter() != null && pastEvent(0) != null);
        assertEquals("Review", text(pastEvent(0), R.id.tv_event_item_text));
    }

    @Test
    public void cardTapOpensTheEventPageWithItsOrderButton() throws Exception {
        open();
        View card = cardAt(R.id.event_viewPager, 1);
        ImageView image = (ImageView) card.findViewById(R.id.content_img);
        await(() -> image.getDrawable() != null);
        // The card is tapped through a raw DOWN and an UP 50 ms later at the same point, both
        // dispatched to the card, because it reacts to that touch sequence.
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        pause();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), intent.getComponent().getClassName());

        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        assertNotNull(((ImageView) detail.findViewById(R.id.content_img)).getDrawable());
        // The detail screen loads the event page for id 1 from the server's URL and shows the
        // order button by default.
        assertEquals(server.url() + "/web/EventPage/?id=1",
                shadowOf((WebView) detail.findViewById(R.id.detial_webview)).getLastLoadedUrl());
        View order = detail.findViewById(R.id.hotel_order);
        assertEquals(View.VISIBLE, order.getVisibility());
        pause();
        order.performClick();
        // The order button starts an activity whose data is the order URL with the host kept as
        // given.
        assertEquals("http://api.festival.example/web/HotelOrder/?id=1", shadowOf(detail).getNextStartedActivity().getDataString());

        // With "type" 0 in the same intent, the order button is made INVISIBLE.
        intent.putExtra("type", 0);
        detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.hotel_order).getVisibility());
    }
}
