/*
 * A thread holding title and alert strings; run reads alert into a local only when title is empty.
 */
package com.dorbetor.ui.mine.receiver;

import android.text.TextUtils;

class TitleCheckThread extends Thread {
    String title;
    String alert;

    @Override
    public void run() {
        if (TextUtils.isEmpty(title)) {
            String text = alert;
        }
    }
}
