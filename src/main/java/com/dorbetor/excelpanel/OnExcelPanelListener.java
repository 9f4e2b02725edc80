/*
 * Defines the callbacks through which the top, left and content adapters create, bind and choose
 * view types for their cells.
 */
package com.dorbetor.excelpanel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public interface OnExcelPanelListener {


    RecyclerView.ViewHolder createTopViewHolder(ViewGroup parent, int viewType);

    void bindTopViewHolder(RecyclerView.ViewHolder holder, int position);

    int getTopItemViewType(int column);


    View getCornerView();

    RecyclerView.ViewHolder createLeftViewHolder(ViewGroup parent, int viewType);

    /**
     * LeftRecyclerViewAdapter calls this before it tags the holder's view and calls
     * bindLeftViewHolder after.
     */
    void prepareLeftViewHolder(RecyclerView.ViewHolder holder, int position);

    void bindLeftViewHolder(RecyclerView.ViewHolder holder, int position);

    int getLeftItemViewType(int row);


    RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType);

    /**
     * ContentRecyclerAdapter passes its inner position as row and its fixed column index as
     * column.
     */
    void bindContentViewHolder(RecyclerView.ViewHolder holder, int row, int column);

    int getContentItemViewType(int row, int column);

}
