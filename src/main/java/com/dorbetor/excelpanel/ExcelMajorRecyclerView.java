/*
 * A RecyclerView that claims a touch gesture for itself once a move step goes sideways by more
 * than 5 dp beyond its vertical travel, and otherwise leaves the gesture to its children. It
 * stores the last touch point after every event, so each MOVE is compared with the previous event,
 * not with the gesture start.
 */
package com.dorbetor.excelpanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * <p>
 * Description: 自定义的Recyclerview
 */
public class ExcelMajorRecyclerView extends RecyclerView {
    private int lastX;
    private int lastY;

    public ExcelMajorRecyclerView(Context context) {
        super(context);
    }

     @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = false;
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                intercepted = false;

                lastX = x;
                lastY = y;

                // Passing DOWN to onTouchEvent lets this view's own touch handling see the start
                // of the gesture, even though DOWN itself is not intercepted.
                onTouchEvent(event);

                break;
            }
            case MotionEvent.ACTION_UP: {
                intercepted = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // 横向移动明显大于纵向移动时拦截
                if (Math.abs(x - lastX) - UtilsExcelPanel.dp2px(5, getContext()) > Math.abs(y - lastY)) {
                    intercepted = true;
                } else {
                    intercepted = false;
                }
                break;
            }
            default:
                intercepted = super.onInterceptTouchEvent(event);
                break;
        }

        lastX = x;
        lastY = y;
        return intercepted;
    }
}
