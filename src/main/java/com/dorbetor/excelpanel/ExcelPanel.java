/*
 * Builds a three-part table: a horizontal header row, a vertical header column, and a horizontal
 * content list whose children are treated as vertically scrolling columns. Horizontal scrolls of
 * the content or the top header are mirrored to the other by one listener. Vertical scrolls are
 * mirrored to the left column and to every attached content column by a second listener, and each
 * listener has its own re-entry flag. Row heights measured while left cells bind are kept in a
 * static map, so a newly shown column can be placed at the current vertical offset by
 * syncScrollOffset. The three lists have no adapters until setAdapter hands over the ones supplied
 * by the given adapter.
 */
package com.dorbetor.excelpanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dorbetor.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * 表格控件：顶部表头（横向）、左侧表头（纵向）和内容区（横向排列的列，每列纵向滚动）。
 * 内容横向滚动时顶部跟随，任一列或左侧纵向滚动时其余跟随。
 */
public class ExcelPanel extends FrameLayout {

    // 行号 → 行高，供新出现的列对齐到当前纵向偏移
    private static Map<Integer, Integer> rowHeights = new TreeMap<>();

    private int leftCellWidth;
    private int topCellHeight;
    private int normalCellWidth;
    private RecyclerView topRecyclerView;
    private RecyclerView leftRecyclerView;
    private RecyclerView contentRecyclerView;
    private BaseExcelPanelAdapter excelPanelAdapter;
    /**
     * Running totals of scroll deltas seen by the listeners; amountAxisY is passed to the adapter
     * as the current vertical offset, and reset() zeroes both.
     */
    private int amountAxisX;
    private int amountAxisY;
    /**
     * Re-entry guards: the mirrored scrollBy calls fire the same listener again, and these flags
     * make that nested call return at once instead of echoing the scroll back.
     */
    private boolean syncingX;
    private boolean syncingY;

    public ExcelPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any size attribute left out falls back to 56dp converted to pixels.
        int defaultSize = UtilsExcelPanel.dp2px(56, context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExcelPanel);
        leftCellWidth = typedArray.getDimensionPixelSize(R.styleable.ExcelPanel_left_cell_width, defaultSize);
        topCellHeight = typedArray.getDimensionPixelSize(R.styleable.ExcelPanel_top_cell_height, defaultSize);
        normalCellWidth = typedArray.getDimensionPixelSize(R.styleable.ExcelPanel_normal_cell_width, defaultSize);
        typedArray.recycle();

        topRecyclerView = new RecyclerView(context);
        topRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The top header is one cell tall and starts to the right of the left header column, so
        // the top-left corner stays empty.
        LayoutParams topParams = new LayoutParams(LayoutParams.MATCH_PARENT, topCellHeight);
        topParams.leftMargin = leftCellWidth;
        addView(topRecyclerView, topParams);

        leftRecyclerView = new RecyclerView(context);
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        LayoutParams leftParams = new LayoutParams(leftCellWidth, LayoutParams.MATCH_PARENT);
        leftParams.topMargin = topCellHeight;
        addView(leftRecyclerView, leftParams);

        // Content fills the rest, offset by both header sizes so its cells line up under the top
        // header and beside the left header.
        contentRecyclerView = new ExcelMajorRecyclerView(context);
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentParams.leftMargin = leftCellWidth;
        contentParams.topMargin = topCellHeight;
        addView(contentRecyclerView, contentParams);

        // Content and top share one listener so a scroll from either drives the other; the
        // vertical listener is also handed to the adapter in setAdapter.
        contentRecyclerView.addOnScrollListener(horizontalScrollListener);
        topRecyclerView.addOnScrollListener(horizontalScrollListener);
        leftRecyclerView.addOnScrollListener(verticalScrollListener);
    }

    public void setAdapter(BaseExcelPanelAdapter excelPanelAdapter) {
        this.excelPanelAdapter = excelPanelAdapter;
        // The adapter gets the back-reference, header sizes and vertical listener before any list
        // is given one of its sub-adapters.
        excelPanelAdapter.setPanel(this);
        excelPanelAdapter.setWidth(leftCellWidth);
        excelPanelAdapter.setHeight(topCellHeight);
        excelPanelAdapter.setScrollListener(verticalScrollListener);
        leftRecyclerView.setAdapter(excelPanelAdapter.getLeftAdapter());
        topRecyclerView.setAdapter(excelPanelAdapter.getTopAdapter());
        contentRecyclerView.setAdapter(excelPanelAdapter.getMajorAdapter());
    }

    public int getNormalCellWidth() {
        return normalCellWidth;
    }

    /**
     * 内容区与顶部表头一起横向滚动 dx
     */
    public void setScrollPosition(int dx) {
        // Only the content list is scrolled here; the top header follows through
        // horizontalScrollListener, which sees a non-zero dx from contentRecyclerView.
        contentRecyclerView.scrollBy(dx, 0);
    }

    /**
     * 清除行高和滚动偏移，回到左上角
     */
    public void reset() {
        // The map is static, so clearing it drops the recorded heights for every panel in the
        // process, not just this one.
        rowHeights.clear();
        amountAxisX = 0;
        amountAxisY = 0;
        if (excelPanelAdapter != null) {
            excelPanelAdapter.setScrollOffset(0);
        }
        topRecyclerView.scrollToPosition(0);
        leftRecyclerView.scrollToPosition(0);
        contentRecyclerView.scrollToPosition(0);
        // Attached columns keep their own scroll state, so each is pushed back explicitly; with
        // the map just cleared, syncScrollOffset resolves to position 0 with pixel offset 0.
        for (int i = 0; i < contentRecyclerView.getChildCount(); i++) {
            syncScrollOffset(0, (RecyclerView) contentRecyclerView.getChildAt(i));
        }
    }

    /**
     * 记下左侧一行的高度
     */
    public void onBindLeftViewHolder(RecyclerView.ViewHolder holder, int row) {
        View itemView = holder.itemView;
        // Measures the cell at the fixed left width with unbounded height to learn its natural
        // height before layout; binding the same row again overwrites the stored value.
        itemView.measure(MeasureSpec.makeMeasureSpec(leftCellWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        rowHeights.put(row, itemView.getMeasuredHeight());
    }

    /**
     * 把一列滚动到纵向偏移 offset
     */
    public static void syncScrollOffset(int offset, RecyclerView recyclerView) {
        // Walks rows in ascending key order (TreeMap) and sums heights while whole rows fit above
        // offset, so position ends on the first row that crosses offset and top on that row's
        // start. Example: heights 40, 40, 40 and offset 100 give position 2 and top 80, so that
        // row is placed 20 px above the list's top edge. Position is the last summed key plus one,
        // and rows without a recorded height are not counted.
        int position = 0;
        int top = 0;
        for (Map.Entry<Integer, Integer> entry : rowHeights.entrySet()) {
            if (top + entry.getValue() > offset) {
                break;
            }
            top += entry.getValue();
            position = entry.getKey() + 1;
        }
        // Only LinearLayoutManager offers scrolling to a position with a pixel offset; a column
        // with any other manager is left untouched.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, top - offset);
        }
    }

    private RecyclerView.OnScrollListener horizontalScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A dx of 0 is ignored, so vertical-only scroll events do not start a horizontal sync.
            if (syncingX || dx == 0) {
                return;
            }
            syncingX = true;
            // Counted once per user scroll; the mirrored scroll returns early on syncingX, so it
            // is not added a second time.
            amountAxisX += dx;
            if (recyclerView == contentRecyclerView) {
                topRecyclerView.scrollBy(dx, 0);
            } else {
                contentRecyclerView.scrollBy(dx, 0);
            }
            syncingX = false;
        }
    };

    private RecyclerView.OnScrollListener verticalScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (syncingY || dy == 0) {
                return;
            }
            syncingY = true;
            amountAxisY += dy;
            // The source list is skipped; when the source is the left header, only the content
            // columns are moved.
            if (recyclerView != leftRecyclerView) {
                leftRecyclerView.scrollBy(0, dy);
            }
            // Only columns currently attached to the content list are scrolled; columns bound
            // later are not reached by this loop.
            for (int i = 0; i < contentRecyclerView.getChildCount(); i++) {
                View column = contentRecyclerView.getChildAt(i);
                // The instanceof check skips any child that is not itself a list, and the source
                // column is skipped so it is not scrolled twice.
                if (column != recyclerView && column instanceof RecyclerView) {
                    column.scrollBy(0, dy);
                }
            }
            // The running offset is handed to the adapter after every vertical sync.
            if (excelPanelAdapter != null) {
                excelPanelAdapter.setScrollOffset(amountAxisY);
            }
            syncingY = false;
        }
    };
}
