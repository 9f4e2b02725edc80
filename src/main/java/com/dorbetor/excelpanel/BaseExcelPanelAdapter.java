/*
 * Keeps the left, top and content lists of a table panel and hands each one to its own adapter.
 * setData stores the lists in order (left, top, then content), scrolls the panel to 0 and resets
 * it, so setPanel must be called first. A corner view sized by setWidth and setHeight is added
 * once all three lists are non-empty. The item getters return null instead of throwing, and the
 * scroll listener and offset are passed on to the content adapter.
 */
package com.dorbetor.excelpanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * <p>
 * excelpanel的adapter
 * 主要就是提供给ExcelPanel绑定三个RecyclerView  (topAdapter,leftAdapter,majorAdapter)
 */


public abstract class BaseExcelPanelAdapter<T, L, M> implements OnExcelPanelListener {

    private RecyclerViewAdapter topAdapter;
    private RecyclerViewAdapter leftAdapter;

    protected List<L> leftData;
    protected List<T> topData;

    private Context context;
    protected List<List<M>> majorData;
    private RecyclerViewAdapter majorAdapter;
    protected RecyclerView.OnScrollListener scrollListener;
    private ExcelPanel panel;
    private View placeholderView;

    private int width;

    private int height;
    protected int scrollOffset = 0;

    /**
     * 带一个参数的构造函数
     *
     * @param context 上下文
     */


    public BaseExcelPanelAdapter(Context context) {
        this.context = context;
        // The three adapters are built here while the data fields are still null; the set*Data
        // methods give them real lists later.
        initAdapters();
    }

    /**
     * 初始化三个adapter
     */

    private void initAdapters() {
        topAdapter = new TopRecyclerViewAdapter<T>(context, topData, this);
        leftAdapter = new LeftRecyclerViewAdapter<L>(context, leftData, this);
        majorAdapter = new MajorRecyclerViewAdapter<List<M>>(context, majorData, this);
    }

    /**
     * Returns null when the grid or the row is empty by UtilsExcelPanel.isEmpty, or when an index
     * is out of range. Rows may differ in length, so col is checked against its own row: with row
     * sizes 4 and 2, row 1 col 3 gives null.
     */
    public M getMajorItem(int row, int col) {
        if (UtilsExcelPanel.isEmpty(majorData)) {
            return null;
        }
        if (row < 0 || row >= majorData.size()) {
            return null;
        }
        if (UtilsExcelPanel.isEmpty(majorData.get(row))) {
            return null;
        }
        if (col < 0 || col >= majorData.get(row).size()) {
            return null;
        }
        return majorData.get(row).get(col);
    }

    /**
     * Width and height are read only when the corner view is first added in setData, so they must
     * be set before that call.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 设置内容区域的滚动监听
     */

    public void setScrollListener(RecyclerView.OnScrollListener listener) {
        // Kept in the protected field and passed straight on to the content adapter.
        scrollListener = listener;
        if (majorAdapter != null && majorAdapter instanceof MajorRecyclerViewAdapter) {
            ((MajorRecyclerViewAdapter) majorAdapter).setScrollListener(scrollListener);
        }
    }

    public void setPanel(ExcelPanel panel) {
        this.panel = panel;
    }

    /**
     * 设置TopData
     */

    public void setTopData(List<T> topData) {
        this.topData = topData;
        topAdapter.setData(topData);
    }

    /**
     * 设置数据
     */

    public void setData(List<L> leftData, List<T> topData, List<List<M>> majorData) {
        setLeftData(leftData);
        setTopData(topData);
        setMajorData(majorData);
        // These two calls use panel directly, so setPanel must have been called before setData.
        panel.setScrollPosition(0);
        panel.reset();
        //三组数据都不为空时,添加左上角View.
        if (!UtilsExcelPanel.isEmpty(leftData) && !UtilsExcelPanel.isEmpty(topData) && panel != null && !UtilsExcelPanel.isEmpty(majorData) &&
                placeholderView == null) {
            // Runs at most once per adapter: once placeholderView is set, later calls only change
            // its visibility.
            placeholderView = getCornerView();
            panel.addView(placeholderView, new FrameLayout.LayoutParams(width, height));
        } else {
            // For an existing corner view, only the left list decides visibility: it is hidden
            // when leftData is empty and shown otherwise, even if the top or content lists are
            // empty.
            if (placeholderView != null) {
                if (UtilsExcelPanel.isEmpty(leftData)) {
                    placeholderView.setVisibility(View.GONE);
                } else {
                    placeholderView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    @Override
    public int getContentItemViewType(int row, int col) {
        // Cells, left items and top items all report view type 2 here.
        return 2;
    }

    public RecyclerViewAdapter getMajorAdapter() {
        return majorAdapter;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    public void setLeftData(List<L> leftData) {
        this.leftData = leftData;
        leftAdapter.setData(leftData);
    }

    public RecyclerViewAdapter getLeftAdapter() {
        return leftAdapter;
    }

    /**
     * Returns null for an empty list or an index outside 0..size-1; for example, col 5 with 5
     * headers gives null.
     */
    public T getTopItem(int col) {
        if (UtilsExcelPanel.isEmpty(topData)) {
            return null;
        }
        if (col < 0 || col >= topData.size()) {
            return null;
        }
        return topData.get(col);
    }


    @Override
    public int getLeftItemViewType(int row) {
        return 2;
    }

    @Override
    public void bindLeftViewHolder(RecyclerView.ViewHolder holder, int row) {
        // Binding of left rows goes to the panel and is skipped until setPanel has supplied one.
        if (panel != null) {
            panel.onBindLeftViewHolder(holder, row);
        }
    }

    @Override
    public int getTopItemViewType(int col) {
        return 2;
    }


    /**
     * 设置内容数据
     */

    public void setMajorData(List<List<M>> majorData) {
        this.majorData = majorData;
        majorAdapter.setData(majorData);
    }

    public RecyclerViewAdapter getTopAdapter() {
        return topAdapter;
    }


    public L getLeftItem(int row) {
        if (UtilsExcelPanel.isEmpty(leftData)) {
            return null;
        }
        if (row < 0 || row >= leftData.size()) {
            return null;
        }
        return leftData.get(row);
    }

    // Refresh
    public final void refreshAll() {
        // The top and left adapters get a full notify, while the content adapter goes through
        // notifyContentChanged; the cast holds because initAdapters always builds a
        // MajorRecyclerViewAdapter.
        topAdapter.notifyDataSetChanged();
        leftAdapter.notifyDataSetChanged();
        ((MajorRecyclerViewAdapter) majorAdapter).notifyContentChanged();
    }

    // SCROLL OFFSET
    public void setScrollOffset(int offset) {
        // Stored in the protected field and passed on to the content adapter, the same way as the
        // scroll listener.
        scrollOffset = offset;
        if (majorAdapter != null && majorAdapter instanceof MajorRecyclerViewAdapter) {
            ((MajorRecyclerViewAdapter) majorAdapter).setScrollOffset(scrollOffset);
        }
    }

}
