/*
 * Stand-in for PictureSelector's rxbus2 (not served by any registry): the thread a @Subscribe
 * method is called on.
 */
package com.luck.picture.lib.rxbus2;

public enum ThreadMode {
    CURRENT_THREAD,
    MAIN,
    NEW_THREAD
}
