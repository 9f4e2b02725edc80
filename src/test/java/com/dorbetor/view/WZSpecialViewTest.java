/*
 * Builds WZSpecialView on a bare Activity and checks its two parts: the row of festival dates and
 * the programme grid inside ExcelPanel. The first test binds the dates, then a programme of 20
 * dates by 12 theatres, and opens the list. It then checks header text, the alignment of cells
 * with both headers, and scroll syncing in both directions. It also checks that repeated sideways
 * scrolling keeps the major adapter's list of inner adapters at no more than one per column, and
 * that back detaches the view. The second test binds one WZActivityCellAdaper holder to four
 * different cells in turn and checks that nothing from an earlier cell remains.
 */
package com.dorbetor.view;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbetor.R;
import com.dorbetor.bean.dorbetor.ActivityInfo;
import com.dorbetor.bean.dorbetor.TheateRepertoireCellInfo;
import com.dorbetor.bean.dorbetor.TheateRepertoireInfo;
import com.dorbetor.bean.dorbetor.WZCellTopInfo;
import com.dorbetor.adapter.WZActivityCellAdaper;
import com.dorbetor.excelpanel.ExcelPanel;
import com.dorbetor.excelpanel.MajorRecyclerViewAdapter;
import com.dorbetor.tool.DensityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drama festival's view (WZSpecialView, as the map shows it): festival dates, and the
 * programme grid with theatres across the top, dates down the left, plays in the cells.
 */
@RunWith(RobolectricTestRunner.class)
public class WZSpecialViewTest {

    @Test
    public void programmeGridLaysOutCellsAndHeadersScrollInStep() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout rootLayout = new RelativeLayout(activity);
        // A 600 by 500 root, with DensityUtil's static screen size set to match, fixes the layout
        // that the positions and offsets below depend on. Those static values stay set for any
        // later test in the same run.
        activity.setContentView(rootLayout, new ViewGroup.LayoutParams(600, 500));
        DensityUtil.screenWidth = 600;
        DensityUtil.screenHeight = 500;
        final List<Object> events = new ArrayList<>();
        // The listener records each callback in events: a picked date as its Long time, and close
        // and more as strings. This lets the assertions check both content and order.
        WZSpecialView specialView = new WZSpecialView(activity, rootLayout, new WZSpecialView.OnWZSpecialViewClick() {
            public void onClose() {
                events.add("close");
            }

            public void onDateSelected(long data) {
                events.add(data);
            }

            public void onMoreClick() {
                events.add("more");
            }
        });
        ActivityInfo festival = new ActivityInfo();
        // Three times one day (86400 s) apart.
        festival.times = new long[]{1539878400L, 1539964800L, 1540051200L};
        specialView.bindActivityInfo(festival);
        // The view builds its own root, which is attached to the layout here.
        rootLayout.addView(specialView.getRootView(), new ViewGroup.LayoutParams(600, 500));

        // the festival's days, the first picked; picking another hands its time on
        LinearLayout days = specialView.getRootView().findViewById(R.id.ll_date_containor);
        assertEquals(3, days.getChildCount());
        days.getChildAt(2).performClick();
        // Clicking the third day reports its time, 1540051200. The first day is picked at bind
        // time without firing onDateSelected, so this is the only event.
        assertEquals(Arrays.asList((Object) 1540051200L), events);
        // bound again, a picked day of the new list is the one highlighted
        festival.times = new long[]{1540137600L, 1540224000L};
        specialView.bindActivityInfo(festival);
        days.getChildAt(1).performClick();
        // After rebinding with two days, clicking the second day colours its text #ff1b88. The
        // highlight therefore follows the click in the new list.
        assertEquals(android.graphics.Color.parseColor("#ff1b88"), ((TextView) days.getChildAt(1).findViewById(R.id.tv_date)).getCurrentTextColor());

        TheateRepertoireInfo programme = new TheateRepertoireInfo();
        programme.row = new ArrayList<>();
        programme.col = new ArrayList<>();
        // 20 dates by 12 theatres gives 240 cells, each named 剧row-col so that a cell's place can
        // be read from its name.
        for (int row = 0; row < 20; row++) {
            programme.row.add("10." + row);
            for (int col = 0; col < 12; col++) {
                TheateRepertoireCellInfo cell = new TheateRepertoireCellInfo();
                cell.row = "10." + row;
                cell.col = "剧院" + col + ".A";
                cell.type = 1;
                cell.name = "剧" + row + "-" + col;
                cell.name_en = "Play";
                cell.color = "#336699";
                cell.country_name_cn = "中国";
                cell.country_name_en = "China";
                programme.cell.add(cell);
            }
        }
        for (int col = 0; col < 12; col++) {
            WZCellTopInfo top = new WZCellTopInfo();
            // Theatre names match the cells' col values, 剧院col.A, which is how a cell is paired
            // with its column.
            top.name = "剧院" + col + ".A";
            top.name_en = "Theatre";
            programme.col.add(top);
        }
        // the programme arrives, then the list opens (DorbeTorMapFragment.showRepertoire)
        specialView.bindRepertoire(programme);
        specialView.showMoreList();
        // Idling the main looper for 1.5 s lets delayed work from opening the list finish before
        // the panel is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        ExcelPanel panel = specialView.getRootView().findViewById(R.id.content_container);

        // ExcelPanel's first three children are the top header, the left header and the content
        // list, in that order. Each content child is itself a vertical RecyclerView holding one
        // column.
        RecyclerView top = (RecyclerView) panel.getChildAt(0);
        RecyclerView left = (RecyclerView) panel.getChildAt(1);
        RecyclerView content = (RecyclerView) panel.getChildAt(2);
        // The header cell shows 剧院0 although the column value is 剧院0.A, so the part from the dot
        // onward is not shown.
        assertEquals("剧院0", ((TextView) top.getChildAt(0).findViewById(R.id.tv_juyuan_cn_name)).getText().toString());
        assertEquals("10.1", ((TextView) left.getChildAt(1).findViewById(R.id.tv_juyuan_date)).getText().toString());
        RecyclerView column1 = (RecyclerView) content.getChildAt(1);
        // Column 1, row 2 holds 剧2-1, matching the name built above.
        assertEquals("剧2-1", ((TextView) column1.getChildAt(2).findViewById(R.id.tv_jumu_cn_name)).getText().toString());
        // the cells line up with their headers
        assertEquals(top.getChildAt(1).getLeft(), column1.getLeft());
        assertEquals(left.getChildAt(2).getTop(), column1.getChildAt(2).getTop());

        // scrolling one column down moves the dates and the other columns with it
        column1.scrollBy(0, 100);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView column0 = (RecyclerView) content.getChildAt(0);
        // After column 1 scrolls down 100 px, the first date and the first cell of column 0 sit at
        // the top of column 1's first cell. The left header's scroll offset also equals the
        // column's.
        assertEquals(column1.getChildAt(0).getTop(), left.getChildAt(0).getTop());
        assertEquals(column1.getChildAt(0).getTop(), column0.getChildAt(0).getTop());
        assertEquals(column1.computeVerticalScrollOffset(), left.computeVerticalScrollOffset());

        // scrolling the cells sideways moves the theatre header with them
        content.scrollBy(130, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A 130 px sideways scroll of the content is mirrored in the top header's offset and in
        // the left edge of its first visible item.
        assertEquals(content.computeHorizontalScrollOffset(), top.computeHorizontalScrollOffset());
        assertEquals(content.getChildAt(0).getLeft(), top.getChildAt(0).getLeft());

        // columns bound again and again keep one inner adapter per column holder, not one per bind
        for (int i = 0; i < 6; i++) {
            // Alternating 2000 px sideways scrolls push columns off screen and back, so column
            // holders are rebound many times.
            content.scrollBy(i % 2 == 0 ? 2000 : -2000, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // contentAdapters is private and is read by reflection. At most 12 entries, the number of
        // columns, means rebinding reuses a holder's inner adapter.
        java.lang.reflect.Field inner = MajorRecyclerViewAdapter.class.getDeclaredField("contentAdapters");
        inner.setAccessible(true);
        assertTrue(((List<?>) inner.get(content.getAdapter())).size() <= 12);

        // the back button takes the view off the map
        specialView.getRootView().findViewById(R.id.iv_left_btn).performClick();
        // The back button removes the root from its parent and reports close as the latest event.
        assertNull(specialView.getRootView().getParent());
        assertEquals("close", events.get(events.size() - 1));
    }

    /**
     * Builds one play with a fixed English name, English country and colour, so only type, Chinese
     * name and Chinese country vary between plays.
     */
    private static TheateRepertoireCellInfo play(int type, String name, String country) {
        TheateRepertoireCellInfo play = new TheateRepertoireCellInfo();
        play.type = type;
        play.name = name;
        play.name_en = "Play";
        play.country_name_cn = country;
        play.country_name_en = "CN";
        play.color = "#336699";
        return play;
    }

    @Test
    public void aReusedCellShowsOnlyItsOwnPlays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WZActivityCellAdaper adapter = new WZActivityCellAdaper(activity, null);
        List<TheateRepertoireCellInfo> none = new ArrayList<>();
        // One row of four cells: two type-21 plays, one type-1 play, two type-2 plays whose
        // countries differ, and an empty list.
        adapter.setMajorData(Arrays.asList(Arrays.asList(
                Arrays.asList(play(21, "双人剧", "中"), play(21, "对手戏", "中")),
                Arrays.asList(play(1, "独角戏", "中")),
                Arrays.asList(play(2, "一出名字很长的戏", "中"), play(2, "短剧", "法国")),
                none)));
        // A single holder of view type 2 is created and bound to each cell in turn, as happens
        // when a RecyclerView recycles a holder.
        RecyclerView.ViewHolder holder = adapter.createContentViewHolder(new FrameLayout(activity), 2);
        View cell = holder.itemView;
        adapter.bindContentViewHolder(holder, 0, 0);
        adapter.bindContentViewHolder(holder, 0, 1);
        // After cell 0's pair, binding cell 1's single play hides rl_cell_double_zise.
        assertEquals(View.GONE, cell.findViewById(R.id.rl_cell_double_zise).getVisibility());
        // a play name longer than its countries' names
        adapter.bindContentViewHolder(holder, 0, 2);
        // The location line reads 中CN, which is the first play's Chinese country followed by the
        // English country that play() sets.
        assertEquals("中CN", ((TextView) cell.findViewById(R.id.tv_location_name_double)).getText().toString());
        // an empty cell keeps nothing of the pair before it
        adapter.bindContentViewHolder(holder, 0, 3);
        // After the empty cell, the double layout is hidden and the item view has no tag.
        assertEquals(View.GONE, cell.findViewById(R.id.rl_cell_double).getVisibility());
        assertNull(cell.getTag());
    }
}
