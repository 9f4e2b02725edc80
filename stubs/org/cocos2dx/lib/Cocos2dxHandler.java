package org.cocos2dx.lib;

import android.os.Handler;

/**
 * Stand-in for the Cocos2d-x engine's UI handler: only the dialog message the engine posts.
 */
public class Cocos2dxHandler extends Handler {

    public static class DialogMessage {
        public String title;
        public String message;

        public DialogMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }
}
