/*
 * Signs in through the log-in screen's third-party icons and checks, against the test server's
 * user list, which user becomes MyApplication.currentUser. signInWith opens the log-in screen and
 * clicks one icon. userOf finds the stored user whose third value starts with a platform prefix
 * such as qq: or sina:.
 */
package com.dorbetor.ui.mine;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends AccountTestBase {

    private LoginActivity signInWith(int iconId) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pause();
        activity.findViewById(iconId).performClick();
        return activity;
    }

    /**
     * Returns the first user whose third value begins with the platform name followed by a colon,
     * or null if none does. Users with no third field are skipped.
     */
    private JsonObject userOf(String platform) {
        for (JsonElement element : server.store().list("users")) {
            JsonElement third = element.getAsJsonObject().get("third");
            if (third != null && third.getAsString().startsWith(platform + ":")) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void qqSignsInTwiceAsTheSameUser() throws Exception {
        LoginActivity first = signInWith(R.id.iv_qq_login);
        await(first::isFinishing);
        JsonObject user = userOf("qq");
        assertNotNull(user);
        assertEquals(user.get("id").getAsInt(), MyApplication.currentUser.id);

        LoginActivity second = signInWith(R.id.iv_qq_login);
        await(second::isFinishing);
        // A second QQ sign-in must reuse the stored user: the list still holds one user, and the
        // logged-in id is unchanged.
        assertEquals(1, server.store().list("users").size());
        assertEquals(user.get("id").getAsInt(), MyApplication.currentUser.id);
    }

    @Test
    public void weiboSignInUsesTheWeiboProfile() throws Exception {
        LoginActivity activity = signInWith(R.id.iv_weibo_login);
        await(activity::isFinishing);
        JsonObject user = userOf("sina");
        assertEquals(user.get("name").getAsString(), MyApplication.currentUser.name);
        // The Weibo profile supplies sex 1, which ends up on the current user.
        assertEquals(1, MyApplication.currentUser.sex);
    }

    @Test
    public void wechatWithoutTheAppSaysSo() throws Exception {
        LoginActivity activity = signInWith(R.id.iv_weixin_login);
        assertEquals("请检查是否安装微信", toast());
        // When WeChat is missing, the log-in screen stays open.
        assertFalse(activity.isFinishing());
    }
}
