/*
 * Robolectric tests of MyApplication's start-up: what it writes to the "setting"
 * SharedPreferences, the locale it applies, and the language table it publishes in the static
 * MyApplication.strings, read back through MyUtil.getText. The table may arrive after onCreate
 * returns, so tests poll for it with awaitStrings; the @After hook waits for it too and then nulls
 * it, so each test starts without a table.
 */
package com.dorbetor;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbetor.tool.MyUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @After
    public void forgetStrings() throws InterruptedException {
        awaitStrings();
        MyApplication.strings = null;
    }

    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences settings() {
        return app().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    private static void awaitStrings() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and then fails with a message if the
        // table is still missing.
        for (int i = 0; i < 500 && MyApplication.strings == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull("the language table never reached MyApplication", MyApplication.strings);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void firstStartStoresMusicOnAndLanguageFromLocale() throws Exception {
        assertEquals("open", settings().getString("music_setting", null));
        assertEquals("CN", settings().getString("language_setting", null));
        awaitStrings();
        assertEquals("登录", MyUtil.getText("denglu"));
        // An unknown key yields the empty string rather than null or the key itself.
        assertEquals("", MyUtil.getText("no_such_key"));
    }

    @Test
    public void firstStartOutsideChineseLocaleIsEnglish() throws Exception {
        assertEquals("EN", settings().getString("language_setting", null));
        awaitStrings();
        assertEquals("Log in", MyUtil.getText("denglu"));
    }

    @Test
    public void onlyChinaAndTaiwanLocalesCountAsChinese() {
        // zh-rHK and plain zh count as not Chinese, so isChinese depends on the region and not
        // only on the language.
        String[] chinese = {"zh-rCN", "zh-rTW"};
        String[] other = {"zh-rHK", "zh", "en-rUS", "pt-rBR"};
        for (String q : chinese) {
            RuntimeEnvironment.setQualifiers(q);
            assertTrue(q, app().isChinese());
        }
        for (String q : other) {
            RuntimeEnvironment.setQualifiers(q);
            assertFalse(q, app().isChinese());
        }
    }

    @Test
    public void laterStartAppliesStoredLanguageAndKeepsMusic() throws Exception {
        awaitStrings();
        settings().edit().putString("language_setting", "CN").putString("music_setting", "close").commit();
        // Nulling the table before the second onCreate makes the later wait observe a table loaded
        // under the stored CN setting, not the one from the first start.
        MyApplication.strings = null;

        app().onCreate();

        // The stored value CN is applied as Locale.SIMPLIFIED_CHINESE on the resources'
        // configuration.
        assertEquals(Locale.SIMPLIFIED_CHINESE, app().getResources().getConfiguration().locale);
        // A music_setting already present is kept; only a first start writes open.
        assertEquals("close", settings().getString("music_setting", null));
        assertEquals("CN", settings().getString("language_setting", null));
        awaitStrings();
        assertEquals("登录", MyUtil.getText("denglu"));
    }
}
