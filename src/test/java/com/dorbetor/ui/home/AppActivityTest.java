/*
 * Launches the scene screen through Robolectric with a scene name and a layer in its intent. It
 * checks the values the activity writes into JniHelperUtil's static fields, the loading dialog it
 * shows, and that the back key, closeScene or a missing scene each finish it. Because those static
 * fields outlive a test, each test clears the handler first, so a non-null handler proves this
 * launch set it.
 */
package com.dorbetor.ui.home;

import android.content.Intent;
import android.view.KeyEvent;

import com.dorbetor.tool.JniHelperUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The 3-D scene screen as the map starts it once a scene package is unpacked. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Puts both values under the "sceneType" and "layerType" keys. setup() then runs create, start
     * and resume, so the handoff to the engine has already happened when this returns.
     */
    private static ActivityController<AppActivity> start(String scene, int layer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class);
        intent.putExtra("sceneType", scene);
        intent.putExtra("layerType", layer);
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    @Test
    public void sceneIsHandedToTheEngineAndClosesOnBackOrCloseScene() {
        JniHelperUtil.handler = null;
        AppActivity activity = start("xuchangjiangyuan", 2).get();
        // The scene name is matched to a SceneType constant, and that constant's ordinal is the
        // value the engine receives.
        assertEquals(AppActivity.SceneType.CT_XuChangJiangYuan_.ordinal(), JniHelperUtil.sceneType);
        assertEquals(2, JniHelperUtil.layer);
        assertTrue(JniHelperUtil.musicOn);
        assertEquals("com.dorbetor", JniHelperUtil.packageName);
        assertNotNull(JniHelperUtil.handler);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("loadingDialog"));
        assertFalse(activity.isFinishing());
        // The key goes straight to onKeyDown rather than through dispatch, so only the activity's
        // own handler decides to finish.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        // A second launch overwrites the shared sceneType, so the next check reads this launch's
        // value.
        activity = start("wujiangjunmiao", 0).get();
        assertEquals(AppActivity.SceneType.WUJIANGJUN_.ordinal(), JniHelperUtil.sceneType);
        activity.closeScene();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noSceneClosesAtOnce() {
        JniHelperUtil.handler = null;
        // With no scene name, the activity finishes during setup and never sets the handler.
        AppActivity activity = start(null, 0).get();
        assertTrue(activity.isFinishing());
        assertNull(JniHelperUtil.handler);
    }
}
