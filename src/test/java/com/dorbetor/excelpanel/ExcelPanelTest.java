package com.dorbetor.excelpanel;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbetor.R;
import com.dorbetor.adapter.WZActivityCellAdaper;
import com.dorbetor.bean.dorbetor.TheateRepertoireCellInfo;
import com.dorbetor.bean.dorbetor.WZCellTopInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The programme grid: theatres across the top, dates down the left, plays in the cells.
 */
@RunWith(RobolectricTestRunner.class)
public class ExcelPanelTest {

    @Test
    public void gridLaysOutCellsAndHeadersScrollInStep() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExcelPanel panel = new ExcelPanel(activity, null);
        activity.setContentView(panel, new ViewGroup.LayoutParams(600, 400));
        WZActivityCellAdaper adapter = new WZActivityCellAdaper(activity, null);
        panel.setAdapter(adapter);

        List<String> dates = new ArrayList<>();
        List<List<List<TheateRepertoireCellInfo>>> cells = new ArrayList<>();
        for (int row = 0; row < 20; row++) {
            dates.add("10." + row);
            List<List<TheateRepertoireCellInfo>> line = new ArrayList<>();
            for (int col = 0; col < 12; col++) {
                TheateRepertoireCellInfo cell = new TheateRepertoireCellInfo();
                cell.type = 1;
                cell.name = "剧" + row + "-" + col;
                cell.name_en = "Play";
                cell.color = "#336699";
                cell.country_name_cn = "中国";
                cell.country_name_en = "China";
                line.add(Collections.singletonList(cell));
            }
            cells.add(line);
        }
        List<WZCellTopInfo> theatres = new ArrayList<>();
        for (int col = 0; col < 12; col++) {
            WZCellTopInfo top = new WZCellTopInfo();
            top.name = "剧院" + col + ".A";
            top.name_en = "Theatre";
            theatres.add(top);
        }
        adapter.setData(dates, theatres, cells);
        adapter.refreshAll();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView top = (RecyclerView) panel.getChildAt(0);
        RecyclerView left = (RecyclerView) panel.getChildAt(1);
        RecyclerView content = (RecyclerView) panel.getChildAt(2);
        assertEquals("剧院0", ((TextView) top.getChildAt(0).findViewById(R.id.tv_juyuan_cn_name)).getText().toString());
        assertEquals("10.1", ((TextView) left.getChildAt(1).findViewById(R.id.tv_juyuan_date)).getText().toString());
        RecyclerView column1 = (RecyclerView) content.getChildAt(1);
        assertEquals("剧2-1", ((TextView) column1.getChildAt(2).findViewById(R.id.tv_jumu_cn_name)).getText().toString());
        // the cells line up with their headers
        assertEquals(top.getChildAt(1).getLeft(), column1.getLeft());
        assertEquals(left.getChildAt(2).getTop(), column1.getChildAt(2).getTop());

        // scrolling one column down moves the dates and the other columns with it
        column1.scrollBy(0, 100);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView column0 = (RecyclerView) content.getChildAt(0);
        assertEquals(column1.getChildAt(0).getTop(), left.getChildAt(0).getTop());
        assertEquals(column1.getChildAt(0).getTop(), column0.getChildAt(0).getTop());
        assertEquals(column1.computeVerticalScrollOffset(), left.computeVerticalScrollOffset());

        // scrolling the cells sideways moves the theatre header with them
        content.scrollBy(130, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(content.computeHorizontalScrollOffset(), top.computeHorizontalScrollOffset());
        assertEquals(content.getChildAt(0).getLeft(), top.getChildAt(0).getLeft());
    }
}
