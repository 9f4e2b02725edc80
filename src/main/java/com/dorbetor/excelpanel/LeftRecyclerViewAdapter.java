/*
 * Adapts the panel's left column to a RecyclerView. Holder creation, binding and view-type choice
 * for ordinary rows go to an OnExcelPanelListener, while header and footer handling stays in
 * RecyclerViewAdapter.
 */
package com.dorbetor.excelpanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.ViewGroup;

import com.dorbetor.R;

import java.util.List;

public class LeftRecyclerViewAdapter<L> extends RecyclerViewAdapter<L> {


    private OnExcelPanelListener panelListener;

    public LeftRecyclerViewAdapter(Context context, List<L> list, OnExcelPanelListener panelListener) {
        super(context, list);
        this.panelListener = panelListener;
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (panelListener != null) {
            return panelListener.createLeftViewHolder(parent, viewType);
        }
        return null;
    }


    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (panelListener != null) {
            panelListener.prepareLeftViewHolder(holder, position);

            // The tag is set between prepare and bind, so bindLeftViewHolder can read the row from
            // the Pair's first value, with 0 as its second.
            holder.itemView.setTag(R.id.lib_excel_panel_tag_key, new Pair<Integer, Integer>(position, 0));

            panelListener.bindLeftViewHolder(holder, position);
        }
    }


    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        if (viewType == 2) {
            // Only ordinary rows, base type 2, ask the listener, and the position is passed as
            // received rather than reduced by the header count.
            viewType = panelListener.getLeftItemViewType(position);
        }
        return viewType;
    }

}
