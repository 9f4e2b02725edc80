/*
 * Base adapter holding a copied item list plus an optional header and footer view. It maps
 * positions to view type 0 for the header, 1 for the footer and 2 for items. Subclasses supply
 * item creation and binding, and binding receives positions already shifted past the header.
 */
package com.dorbetor.excelpanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> data;
    protected View headerView;
    protected View footerView;


    public RecyclerViewAdapter(Context context) {
        this(context, (List<T>) null);
    }

    public RecyclerViewAdapter(Context context, List<T> list) {
        this.data = list;
        this.context = context;
        // A given list is copied, so later changes to the caller's list are not seen; null leaves
        // data null, which counts as zero items.
        if (list != null) {
            this.data = new ArrayList<>(list);
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);


    public void setData(List<T> list) {
        if (list == null) {
            data = null;
        } else {
            data = new ArrayList<>(list);
        }
        notifyDataSetChanged();
    }


    /**
     * headerView and footerView are only read in this class; while both stay null, every position
     * is an item of type 2.
     */
    public int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    public int getFooterCount() {
        return footerView == null ? 0 : 1;
    }


    @Override
    public int getItemCount() {
        int itemCount = this.getHeaderCount() + this.getFooterCount();
        return data != null ? itemCount + data.size() : itemCount;
    }


    @Override
    public int getItemViewType(int position) {
        // With a header, a footer and 3 items the count is 5: position 0 is type 0, position 4 is
        // type 1, and positions 1 to 3 are type 2.
        return headerView != null && position == 0 ? 0 : (footerView != null && position == this.getItemCount() - 1 ? 1 : 2);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The call reaches any subclass override, and only a result of 2 leads to
        // bindItemViewHolder. For example, with a header, position 3 binds item 2.
        int viewType = this.getItemViewType(position);
        if (viewType == 2) {

            this.bindItemViewHolder(holder, position - this.getHeaderCount());
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType of 0 or 1 gets a header or footer holder, so item types from subclasses
        // reach createItemViewHolder only when they differ from those.
        return viewType == 0 ? new HeaderFooterHolder(headerView) :
                (viewType == 1 ? new HeaderFooterHolder(footerView) : this.createItemViewHolder(parent, viewType));
    }


    static class HeaderFooterHolder extends RecyclerView.ViewHolder {
        public HeaderFooterHolder(View itemView) {
            super(itemView);
        }
    }
}
