/*
 * Only forwards its constructor arguments, so span count, orientation, reverse layout and
 * measuring all come unchanged from GridLayoutManager.
 */
package com.dorbetor.tool;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 放在 ScrollView 里的网格：按全部内容量高（RecyclerView 的自动测量已做到）
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
