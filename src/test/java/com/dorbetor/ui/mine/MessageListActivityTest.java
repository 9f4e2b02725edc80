package com.dorbetor.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorbetor.R;
import com.dorbetor.server.MessageArea;
import com.dorbetor.tool.MyUtil;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest extends AccountTestBase {

    /**
     * Reads the text of one TextView inside a list row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheSiteNoticesNewestFirstAndStoresTheNewestTime() throws Exception {
        JsonArray messages = server.store().list("messages");
        // This notice is later than any other, yet the first row must be the dorbetor one, so the
        // list has to leave other sites' notices out.
        messages.add(MessageArea.message(90, "othersite", 1900000000L, "别处", "Elsewhere", "-", "-", ""));
        // Times are in seconds: 1800000000 is shown as the date of 1800000000000 ms and stored
        // unchanged as "las_msg_data".
        messages.add(MessageArea.message(91, "dorbetor", 1800000000L, "新公告", "New notice", "内容", "Text", "http://m.scenic-area.example/n.htm"));

        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.message_recycler_view);
        // Rows exist only after the server reply is bound, so the wait needs a laid-out child, not
        // just an adapter.
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(4, list.getAdapter().getItemCount());

        View newest = list.getChildAt(0);
        assertEquals("New notice", text(newest, R.id.msg_title));
        assertEquals("Text", text(newest, R.id.msg_content));
        // The expected text uses the JVM's default time zone and locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1800000000000L)), text(newest, R.id.msg_time));
        assertEquals(1800000000L, activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getLong("las_msg_data", 0));

        View more = newest.findViewById(R.id.order_btn);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(MyUtil.getText("gengduo"), text(newest, R.id.order_btn));
        more.performClick();
        // The more button leaves the app: it starts an ACTION_VIEW intent carrying the notice's
        // url.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://m.scenic-area.example/n.htm", opened.getDataString());

        // the oldest seeded notice has no url, so no button
        list.scrollToPosition(3);
        // scrollToPosition only requests a layout; waiting until position 3 has a view makes sure
        // the row is bound before it is read.
        await(() -> list.getLayoutManager().findViewByPosition(3) != null);
        View oldest = list.getLayoutManager().findViewByPosition(3);
        assertEquals("Welcome to the guide", text(oldest, R.id.msg_title));
        assertEquals(View.GONE, oldest.findViewById(R.id.order_btn).getVisibility());
    }
}
