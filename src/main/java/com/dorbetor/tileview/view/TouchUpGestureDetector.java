/*
 * Forwards only ACTION_UP events to the listener and returns its answer; any other event, or an up
 * with no listener, returns true.
 */
package com.dorbetor.tileview.view;

import android.view.MotionEvent;

public class TouchUpGestureDetector {
    private OnTouchUpListener listener;

    public TouchUpGestureDetector(OnTouchUpListener l) {
        listener = l;
    }

    public interface OnTouchUpListener {
        boolean onTouchUp(MotionEvent event);
    }

    public boolean handleTouchUp(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if(listener != null) {
                return listener.onTouchUp(event);
            }
        }

        return true;
    }
}
