package com.dorbetor.view.refreshview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView adapter whose subclasses count, create and bind their own items; the extra
 * usingDefaultHeader flag is false here, as no default header is added.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract int getAdapterItemCount();

    public abstract VH createViewHolderForView(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean usingDefaultHeader);

    public abstract void onBindViewHolder(VH holder, int position, boolean usingDefaultHeader);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Always passes false for usingDefaultHeader; the holder returned must be the VH type the
        // bind method casts to.
        return onCreateViewHolder(parent, viewType, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is unchecked, so a holder of another type fails only when the subclass method
        // receives it.
        onBindViewHolder((VH) holder, position, false);
    }

    @Override
    public int getItemCount() {
        // The count comes only from the subclass; no header or footer rows are added.
        return getAdapterItemCount();
    }
}
