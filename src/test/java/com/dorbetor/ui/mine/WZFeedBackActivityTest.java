/*
 * Tests the feedback screen: picking photos into its grid, removing one, and submitting the text,
 * contact and photos to the test server, whose store is then read back. grantStorage runs before
 * each test so the picker can start without a permission prompt. fill sets both fields and presses
 * submit. cell waits until the grid has a holder at a given position before returning it.
 */
package com.dorbetor.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbetor.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WZFeedBackActivityTest extends AccountTestBase {

    @Before
    public void grantStorage() {
        // Camera is granted along with the two storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Sets the description and contact exactly as given, so blank and empty descriptions reach the
     * screen's own checks. It then runs the inherited pause() and presses submit.
     */
    private static void fill(Activity activity, String description, String contact) {
        ((EditText) activity.findViewById(R.id.input_text_description)).setText(description);
        ((EditText) activity.findViewById(R.id.et_connect_info)).setText(contact);
        pause();
        activity.findViewById(R.id.local_submit_btn).performClick();
    }

    private static RecyclerView.ViewHolder cell(RecyclerView grid, int position) throws Exception {
        // findViewHolderForAdapterPosition returns null until a holder for that position has been
        // laid out, so it is polled before use.
        await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void fourPickedPhotosLessOneRemovedAreSentWithTheText() throws Exception {
        WZFeedBackActivity activity = Robolectric.buildActivity(WZFeedBackActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        cell(grid, 0).itemView.findViewById(R.id.fiv).performClick();   // the add cell
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started with the picture library's CHOOSE_REQUEST code, and the result
        // below answers that same request.
        assertEquals(PictureConfig.CHOOSE_REQUEST, pick.requestCode);

        // Four files with distinct contents, "photo 0" to "photo 3", are returned as one ClipData.
        // The first URI creates the ClipData and the rest are added as items, so item order
        // matches photo order.
        byte[][] photos = new byte[4][];
        ClipData clip = null;
        for (int i = 0; i < 4; i++) {
            File file = folder.newFile("photo" + i + ".jpg");
            photos[i] = ("photo " + i).getBytes();
            Files.write(file.toPath(), photos[i]);
            if (clip == null) {
                clip = ClipData.newRawUri("photos", Uri.fromFile(file));
            } else {
                clip.addItem(new ClipData.Item(Uri.fromFile(file)));
            }
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        TextView count = (TextView) activity.findViewById(R.id.tips_two);
        // At four photos the counter reads 4/4 and the add cell is gone, so the grid holds exactly
        // the four photos.
        assertEquals("4/4", count.getText().toString());
        assertEquals("no add cell at four", 4, grid.getAdapter().getItemCount());

        // Deleting the first photo drops the counter to 3/4. The add cell comes back, so the item
        // count stays at four (three photos plus the add cell).
        cell(grid, 0).itemView.findViewById(R.id.ll_del).performClick();
        assertEquals("3/4", count.getText().toString());
        assertEquals(4, grid.getAdapter().getItemCount());

        // a blank description gets past the screen: the server refuses it, keeping no text and no photo
        fill(activity, "   ", "13800000001");
        await(() -> "服务器异常".equals(toast()));
        // The refused request adds nothing to the feedback list or to its folder.
        assertEquals(0, server.store().list("feedback").size());
        assertEquals(0, server.store().folder("feedback").list().length);

        fill(activity, "路牌看不清", "13800000001");
        await(() -> "反馈成功".equals(toast()));
        // The refused attempt stored nothing, so the first record is this submission.
        JsonObject stored = server.store().list("feedback").get(0).getAsJsonObject();
        assertEquals("路牌看不清", stored.get("description").getAsString());
        assertEquals("13800000001", stored.get("contact").getAsString());
        JsonArray files = stored.getAsJsonArray("photos");
        assertEquals(3, files.size());
        // The three remaining photos are stored in order, so stored file i matches photos[i + 1];
        // photo 0 was the one removed.
        for (int i = 0; i < 3; i++) {
            File file = new File(server.store().folder("feedback"), files.get(i).getAsJsonObject().get("file").getAsString());
            assertArrayEquals(Arrays.toString(photos[i + 1]), photos[i + 1], Files.readAllBytes(file.toPath()));
            // Each stored photo is recorded with the type image/jpeg.
            assertEquals("image/jpeg", files.get(i).getAsJsonObject().get("type").getAsString());
        }
    }

    @Test
    public void emptyDescriptionIsRefusedAndAReplyAfterClosingIsDropped() throws Exception {
        // The controller is kept so the screen can be torn down while its request is in flight.
        ActivityController<WZFeedBackActivity> controller = Robolectric.buildActivity(WZFeedBackActivity.class).setup();
        fill(controller.get(), "", "13800000001");
        // An empty description is refused on the screen itself, before any request is made.
        assertEquals("反馈意见不能为空", toast());

        fill(controller.get(), "厕所指示不清", "13800000001");
        // Tearing down the screen does not stop the request, and the server still stores the
        // feedback.
        controller.pause().stop().destroy();
        await(() -> server.store().list("feedback").size() == 1);
        pause();   // the reply reaches a presenter whose view is gone
        // The latest toast is still the earlier refusal, so the late reply shows nothing.
        assertEquals("反馈意见不能为空", toast());
    }
}
