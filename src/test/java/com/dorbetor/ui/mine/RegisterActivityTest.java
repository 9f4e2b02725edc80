/*
 * Runs registration against the test server: it opens RegisterActivity from the log-in screen's
 * title-bar link, requests a verification code and submits it. It also checks that an
 * already-registered phone or a stopped server shows a message and unlocks the code link again.
 * openFromLogin replays the real navigation and builds the register screen from the very intent
 * the log-in screen started.
 */
package com.dorbetor.ui.mine;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.tool.MyUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AccountTestBase {

    /** Opens registration the way the app does: the "zhuce" link in the log-in title bar. */
    private static RegisterActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pause();
        login.findViewById(R.id.main_right_text).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // Building with the captured intent gives the register screen whatever extras the log-in
        // screen put on it.
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    /**
     * Clicks a view that the test already holds, after the inherited pause(), instead of looking
     * it up by id.
     */
    private static void tap(View view) {
        pause();
        view.performClick();
    }

    @Test
    public void registeringCreatesTheUserAndOpensProfileSetup() throws Exception {
        RegisterActivity activity = openFromLogin();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13700000004");
        tap(activity.findViewById(R.id.tv_yanzhen_ma));
        // The test reads back the code issued for this phone so it can type it in as a user would.
        String code = awaitCode("13700000004");
        ((EditText) activity.findViewById(R.id.edit_yanzhenma)).setText(code);
        tap(activity.findViewById(R.id.submit));

        await(activity::isFinishing);
        // A successful registration finishes the screen, opens profile setup, and leaves the new
        // user logged in under its stored id.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModifyUserInfoActivity.class.getName(), next.getComponent().getClassName());
        JsonObject user = storedUser("phone", "13700000004");
        assertEquals(user.get("id").getAsInt(), MyApplication.currentUser.id);
    }

    @Test
    public void refusedCodeIsShownAndTheLinkUnlocks() throws Exception {
        // The phone is seeded first, so the code request is refused because the number is already
        // registered.
        seedUser("13800000001", "abc123");
        RegisterActivity activity = openFromLogin();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13800000001");
        View link = activity.findViewById(R.id.tv_yanzhen_ma);
        tap(link);

        TextView message = (TextView) activity.findViewById(R.id.tv_message);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("该手机号已注册", message.getText().toString());
        // After the refusal the code link is clickable again, so the user can retry.
        assertTrue(link.isClickable());
    }

    @Test
    public void withTheServerDownTheCodeLinkUnlocksAndEachStepSaysTheNetworkFailed() throws Exception {
        RegisterActivity activity = openFromLogin();
        // Stopping the server after the screen opens makes every later request fail at the network
        // level.
        server.stop();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13700000005");
        View link = activity.findViewById(R.id.tv_yanzhen_ma);
        tap(link);
        TextView message = (TextView) activity.findViewById(R.id.tv_message);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(MyUtil.getLocalizedText("network_wrong"), message.getText().toString());
        assertTrue(link.isClickable());

        ((EditText) activity.findViewById(R.id.edit_yanzhenma)).setText("123456");
        // Typing into the code field hides the earlier error message, which is why the second wait
        // below is meaningful.
        assertEquals(View.INVISIBLE, message.getVisibility());
        tap(activity.findViewById(R.id.submit));
        // Submitting then fails as well and shows the message again.
        await(() -> message.getVisibility() == View.VISIBLE);
    }
}
