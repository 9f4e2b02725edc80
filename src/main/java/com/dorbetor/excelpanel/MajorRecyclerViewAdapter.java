/*
 * Builds the panel's scrolling body as an outer list in which each item is its own vertical
 * RecyclerView, one per column. setData takes a list whose first element is the outer data and
 * whose size sets every column's row count through a list of empty placeholders. Each bind creates
 * a ContentRecyclerAdapter for that column and records it in contentAdapters for
 * notifyContentChanged. It also attaches the stored scroll listener and offset, so values set
 * later through setScrollOffset or setScrollListener reach only columns bound afterwards.
 */
package com.dorbetor.excelpanel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class MajorRecyclerViewAdapter<M> extends RecyclerViewAdapter<M> {


    protected int scrollOffset = 0;
    protected RecyclerView.OnScrollListener scrollListener;
    /**
     * Holds one adapter per bound column holder, because a rebind removes the holder's previous
     * adapter before adding the new one.
     */
    private List<RecyclerView.Adapter> contentAdapters;
    /**
     * Holds empty strings that serve only as each column's data, so a column's row count equals
     * their size.
     */
    private List<String> placeholders;
    private Context hostContext;
    private OnExcelPanelListener panelListener;


    public MajorRecyclerViewAdapter(Context context, List<M> list, OnExcelPanelListener panelListener) {
        super(context, list);

        this.hostContext = context;
        contentAdapters = new ArrayList<>();

        this.panelListener = panelListener;
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; each column is a new RecyclerView laid out top to bottom.
        RecyclerView recyclerView = new RecyclerView(hostContext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A column fills the panel's height, so it grows with the panel when the list opens.
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerViewViewHolder(recyclerView);
    }

    /**
     * Refreshes every inner adapter now set on a holder. Does nothing when none exist.
     */
    public void notifyContentChanged() {
        if (UtilsExcelPanel.isEmpty(contentAdapters)) {
            return;
        }
        for (RecyclerView.Adapter adapter : contentAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public void setScrollListener(RecyclerView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }


    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecyclerViewViewHolder) {
            RecyclerViewViewHolder vh = (RecyclerViewViewHolder) holder;
            // A fresh content adapter is built on every bind, so a rebound holder gets a new
            // adapter for its new position; the one it replaces is no longer kept.
            ContentRecyclerAdapter adapter = new ContentRecyclerAdapter(hostContext, position, panelListener);
            // On a holder's first bind getAdapter() returns null, and removing it leaves the list
            // unchanged because no null is ever added.
            contentAdapters.remove(vh.recyclerView.getAdapter());
            contentAdapters.add(adapter);
            // setData copies placeholders, so later changes to that list do not reach this
            // adapter.
            adapter.setData(placeholders);

            vh.recyclerView.setAdapter(adapter);
            // Removing before adding keeps the same listener from being registered twice when a
            // holder is rebound.
            vh.recyclerView.removeOnScrollListener(scrollListener);
            vh.recyclerView.addOnScrollListener(scrollListener);
            ExcelPanel.syncScrollOffset(scrollOffset, vh.recyclerView);
        }
    }


    @Override
    public void setData(List<M> list) {
        // A null or empty list returns before anything changes, so the outer data and placeholders
        // keep their previous values.
        if (list == null || list.size() == 0) {
            return;
        }

        // the first element holds the list used as this adapter's own data
        super.setData(list == null ? null : (List) list.get(0));

        if (list != null) {
            // The placeholder list is rebuilt when it is missing or not shorter than the new list,
            // and is otherwise extended. For example, 3 placeholders and a list of 5 gain 2, while
            // 5 and 5 give a fresh list of 5.
            if (placeholders == null || placeholders.size() >= list.size()) {
                placeholders = new ArrayList<>();
            }

            for (int i = placeholders.size(); i < list.size(); i++) {
                placeholders.add("");
            }
        } else {
            placeholders = null;
        }
    }


    /**
     * Its itemView must be a RecyclerView, as the constructor casts it; createItemViewHolder
     * supplies one.
     */
    static class RecyclerViewViewHolder extends RecyclerView.ViewHolder {
        public final RecyclerView recyclerView;

        public RecyclerViewViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView;
        }
    }


    /**
     * Adapter for one inner list, fixed to one outer position given as columnIndex.
     */
    static class ContentRecyclerAdapter<C> extends RecyclerViewAdapter<C> {

        private int columnIndex;
        private OnExcelPanelListener panelListener;


        public ContentRecyclerAdapter(Context context, int columnIndex,
                                      OnExcelPanelListener panelListener) {
            // Starts with null data, so the column shows nothing until setData is called.
            super(context);

            this.columnIndex = columnIndex;
            this.panelListener = panelListener;
        }


        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

            if (panelListener != null) {
                return panelListener.createContentViewHolder(parent, viewType);
            }
            return null;
        }


        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (panelListener != null) {
                // columnIndex goes in as the listener's column argument and the inner position as its
                // row.
                panelListener.bindContentViewHolder(holder, position, columnIndex);
            }
        }


        @Override
        public int getItemViewType(int position) {
            // Base type 2 marks an ordinary row, and its real type comes from the listener for
            // this row and the fixed columnIndex.
            int viewType = super.getItemViewType(position);
            if (viewType == 2) {
                viewType = panelListener.getContentItemViewType(position, columnIndex);
            }
            return viewType;
        }

    }
}
