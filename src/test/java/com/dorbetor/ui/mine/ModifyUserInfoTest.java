/*
 * Drives the profile-editing screens under Robolectric against the server field inherited from
 * AccountTestBase, then checks both MyApplication.currentUser and the user record the server
 * stores. Most tests seed a user with a phone number of their own and log in. They then open a
 * screen with open(), feed it input through the inherited type and tap helpers, and wait for the
 * screen to finish before reading the toast and the stored record. Passwords are checked through
 * passwordIs, which rehashes a candidate with the stored salt. One test starts with currentUser
 * set to null, so the screens run with no one logged in.
 */
package com.dorbetor.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.server.AccountArea;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModifyUserInfoTest extends AccountTestBase {

    /**
     * Runs Robolectric's full create-start-resume sequence through setup(), so the views and click
     * listeners exist before any tap; the activity is left running afterwards.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * The cast to TextView also covers the EditText fields read here, since EditText extends
     * TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Recomputes AccountArea.hash on the candidate with the stored salt and compares the result
     * with the stored password field. It is true only when the stored hash came from that exact
     * password. A record without a salt or password field throws a NullPointerException from Gson
     * instead of returning false.
     */
    private boolean passwordIs(String phone, String password) {
        JsonObject user = storedUser("phone", phone);
        return AccountArea.hash(password, user.get("salt").getAsString()).equals(user.get("password").getAsString());
    }

    @Test
    public void profileSetupUploadsAvatarNamePasswordAndSex() throws Exception {
        seedUser("13800000011", "abc123");
        logIn("13800000011", "abc123");
        ModifyUserInfoActivity activity = open(ModifyUserInfoActivity.class);
        // Tapping the avatar starts a picker for a result, and the test then answers that request
        // itself in place of a gallery app.
        tap(activity, R.id.iv_header_view);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        byte[] image = "picked image".getBytes(StandardCharsets.UTF_8);
        Uri picked = Uri.parse("content://com.example.gallery/images/7");
        // The shadow content resolver serves exactly these bytes for the picked URI, so whatever
        // the screen uploads can be compared with image at the end.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        // Answering with the same intent the screen started routes RESULT_OK and the picked URI to
        // the screen's onActivityResult.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        type(activity, R.id.et_name, "山水");
        type(activity, R.id.et_password, "xyz789");
        tap(activity, R.id.ll_female);
        tap(activity, R.id.modify_submit);
        // Submission completes asynchronously, so waiting for the activity to finish ensures the
        // server reply has been handled before anything is asserted.
        await(activity::isFinishing);

        assertEquals("修改成功", toast());
        assertEquals("山水", MyApplication.currentUser.name);
        // Choosing ll_female stores sex 0, the same value the sex-screen test below expects for
        // female.
        assertEquals(0, MyApplication.currentUser.sex);
        JsonObject stored = storedUser("phone", "13800000011");
        assertEquals("山水", stored.get("name").getAsString());
        assertEquals(MyApplication.currentUser.avator, stored.get("avator").getAsString());
        // The avatar field holds a URL that can be opened. Downloading it and matching the picked
        // bytes shows the upload reached storage unchanged.
        try (InputStream served = new URL(MyApplication.currentUser.avator).openStream()) {
            assertArrayEquals(image, readAll(served));
        }
        assertTrue(passwordIs("13800000011", "xyz789"));
    }

    @Test
    public void profileSetupRefusesPasswordsOutsideTheRule() throws Exception {
        seedUser("13800000012", "abc123");
        logIn("13800000012", "abc123");
        // On opening, the screen requests permissions with request code 3. Reporting CAMERA as
        // denied (grant result -1, PERMISSION_DENIED) under that code must bring up an explanatory
        // dialog.
        ModifyUserInfoActivity activity = open(ModifyUserInfoActivity.class);
        // a refused storage or camera permission is explained
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(3, new String[]{"android.permission.CAMERA"}, new int[]{-1});
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        type(activity, R.id.et_name, "山水");
        // ab12 has four characters, below the six-character minimum, so the length message is the
        // one shown.
        type(activity, R.id.et_password, "ab12");
        tap(activity, R.id.modify_submit);
        assertEquals("密码不能小于6位", toast());
        // abcdefg is long enough but contains no digit, so the digits-plus-letters rule is what
        // refuses it.
        type(activity, R.id.et_password, "abcdefg");
        tap(activity, R.id.modify_submit);
        assertEquals("密码由数字+字母组成", toast());
        // Typing 13 characters leaves only the first 12, so the password field caps its input at
        // 12 characters.
        type(activity, R.id.et_password, "abcdef1234567");
        assertEquals("abcdef123456", text(activity, R.id.et_password));
        // No submission was accepted, so the screen stays open and the stored hash still matches
        // the seeded password.
        assertFalse(activity.isFinishing());
        assertTrue(passwordIs("13800000012", "abc123"));
    }

    @Test
    public void nameSignatureAndSexAreChanged() throws Exception {
        seedUser("13800000013", "abc123");
        logIn("13800000013", "abc123");
        ModifyUserNameActivity name = open(ModifyUserNameActivity.class);
        // The name screen opens pre-filled with 游客 for the freshly seeded user.
        assertEquals("游客", text(name, R.id.input_name_comment));
        type(name, R.id.input_name_comment, "行者");
        tap(name, R.id.btn_main_right);
        await(name::isFinishing);
        assertEquals("行者", MyApplication.currentUser.name);

        ModifySignatrueActivity signature = open(ModifySignatrueActivity.class);
        // The typed signature has 34 characters. The field keeps the first 30, and the counter
        // reads 30/30.
        type(signature, R.id.et_signature, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出的字");
        assertEquals("30/30", text(signature, R.id.tv_num));
        tap(signature, R.id.btn_main_right);
        await(signature::isFinishing);
        assertEquals("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十", MyApplication.currentUser.signature);

        ModifyUserSexActivity sex = open(ModifyUserSexActivity.class);
        // Female again maps to 0, both in currentUser and in the stored record checked below.
        tap(sex, R.id.rl_modify_sex_female);
        tap(sex, R.id.btn_main_right);
        await(sex::isFinishing);
        assertEquals(0, MyApplication.currentUser.sex);
        // Each of the three screens writes to the server as well as to currentUser, so the stored
        // record ends up with all three changes.
        JsonObject stored = storedUser("phone", "13800000013");
        assertEquals("行者", stored.get("name").getAsString());
        assertEquals(MyApplication.currentUser.signature, stored.get("signature").getAsString());
        assertEquals(0, stored.get("sex").getAsInt());
    }

    /** Pastes the text into the field and counts the field's changes. */
    private static int changes(Activity activity, int id, String text) {
        // A one-element array lets the anonymous watcher increment a counter that the method can
        // still read afterwards, because a captured local must be effectively final.
        int[] n = {0};
        EditText field = (EditText) activity.findViewById(id);
        // The watcher is attached before setText, so it sees the paste itself and any follow-up
        // edit the screen's own length limit makes.
        field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { n[0]++; }
        });
        field.setText(text);
        // The count is read as soon as setText returns, so only synchronous changes count. A
        // result of 1 means the text was kept as pasted; 2 means it was replaced exactly once.
        return n[0];
    }

    @Test
    public void aLongPasteIsCutOnceAndTheSexScreenSendsNothingWithNoUser() throws Exception {
        // With no user logged in, the screens must still open and limit input, and the sex screen
        // must not submit.
        MyApplication.currentUser = null;
        // the paste, then its one cut
        assertEquals(2, changes(open(ModifySignatrueActivity.class), R.id.et_signature, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十"));
        ModifyUserInfoActivity info = open(ModifyUserInfoActivity.class);
        // The 12-character name and the 16-character password both overrun their fields' limits.
        // Each field therefore sees the paste and then exactly one cut, not a chain of repeated
        // trims.
        assertEquals(2, changes(info, R.id.et_name, "一二三四五六七八九十一二"));
        assertEquals(2, changes(info, R.id.et_password, "abcdef1234567890"));

        ModifyUserSexActivity sex = open(ModifyUserSexActivity.class);
        tap(sex, R.id.btn_main_right);
        // With currentUser null, saving leaves the sex screen open because nothing was submitted.
        assertFalse(sex.isFinishing());
    }

    @Test
    public void newPasswordWorksAtTheNextLogIn() throws Exception {
        seedUser("13800000014", "abc123");
        logIn("13800000014", "abc123");
        ModifyPasswordActivity activity = open(ModifyPasswordActivity.class);
        type(activity, R.id.et_old_login_password, "abc123");
        type(activity, R.id.et_new_login_password, "new456");
        type(activity, R.id.et_re_new_login_password, "new456");
        tap(activity, R.id.btn_submit);
        // The screen finishes only once the server accepts the old password and stores the new
        // one.
        await(activity::isFinishing);
        assertEquals("修改密码成功", toast());

        // Clearing currentUser before the second log-in ensures the assertion reflects a fresh
        // log-in with new456, not the session left over from earlier.
        MyApplication.currentUser = null;
        logIn("13800000014", "new456");
        assertNotNull(MyApplication.currentUser);
    }

    @Test
    public void wrongOldPasswordOrDifferingNewPasswordsChangeNothing() throws Exception {
        seedUser("13800000015", "abc123");
        logIn("13800000015", "abc123");
        ModifyPasswordActivity activity = open(ModifyPasswordActivity.class);
        type(activity, R.id.et_old_login_password, "abc123");
        type(activity, R.id.et_new_login_password, "new456");
        // The confirmation differs from the new password by one character, so the screen refuses
        // it locally with the mismatch toast.
        type(activity, R.id.et_re_new_login_password, "new457");
        tap(activity, R.id.btn_submit);
        assertEquals("新密码跟确认密码不一致", toast());

        // Now both new-password fields match but the old password is wrong. That refusal comes
        // from the server, so the test waits for the failure toast instead of reading it at once.
        type(activity, R.id.et_old_login_password, "wrong1");
        type(activity, R.id.et_re_new_login_password, "new456");
        tap(activity, R.id.btn_submit);
        await(() -> "修改密码失败".equals(toast()));
        assertFalse(activity.isFinishing());
        // Neither attempt changed the stored hash.
        assertTrue(passwordIs("13800000015", "abc123"));
    }

    /**
     * Copies the stream into memory in 4096-byte chunks. The loop ends when read returns -1 at end
     * of stream; a 0 would also end it, but read returns 0 only for an empty buffer.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
