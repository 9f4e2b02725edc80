/*
 * Adapts the panel's top row by handing holder creation, binding and view-type choice for ordinary
 * items to an OnExcelPanelListener. Unlike the left adapter, it sets no tag and makes no prepare
 * call.
 */
package com.dorbetor.excelpanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class TopRecyclerViewAdapter<T> extends RecyclerViewAdapter<T> {

    private OnExcelPanelListener panelListener;


    public TopRecyclerViewAdapter(Context context, List<T> list, OnExcelPanelListener panelListener) {
        super(context, list);
        this.panelListener = panelListener;
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        if (panelListener != null) {
            return panelListener.createTopViewHolder(parent, viewType);
        }
        return null;
    }


    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (panelListener != null) {
            panelListener.bindTopViewHolder(holder, position);
        }
    }


    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        if (viewType == 2) {
            // Only base type 2 is replaced, and the position passed to getTopItemViewType is not
            // reduced by the header count.
            viewType = panelListener.getTopItemViewType(position);
        }
        return viewType;
    }
}
