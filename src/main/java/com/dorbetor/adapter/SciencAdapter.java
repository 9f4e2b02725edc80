/*
 * Binds a list of Scenic entries, each an icon resource, name, attribution and description, into
 * rows of a BaseRecyclerAdapter. The base class calls the three-argument onCreateViewHolder and
 * onBindViewHolder, which forward to inflateViewHolder and bindItem, and calls
 * createViewHolderForView, which wraps an outside view without looking up any child views. The
 * adapter itself is the click and long-click listener of every inflated row and forwards both
 * events, with a position read from the view's tag, to an OnRecyclerViewItemClickListener.
 */
package com.dorbetor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbetor.R;
import com.dorbetor.bean.Scenic;
import com.dorbetor.view.refreshview.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;

public class SciencAdapter extends BaseRecyclerAdapter implements View.OnClickListener, View.OnLongClickListener {

    private ArrayList<Scenic> scenics;
    private OnRecyclerViewItemClickListener listener;

    public SciencAdapter(ArrayList<Scenic> scenics) {
        this.scenics = scenics;
    }

    @Override
    public int getAdapterItemCount() {
        // Size of the caller's list, which is held by reference.
        return scenics.size();
    }

    public SciencViewHolder createViewHolder(View view) {
        // isItem false leaves every child field null, so bindItem must not receive such a holder.
        return new SciencViewHolder(view, false);
    }

    public SciencViewHolder inflateViewHolder(ViewGroup parent, int viewType, boolean usingDefaultHeader) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_scienc_layout, parent, false);
        // Listeners are set once, at creation; the position they report comes from the tag written
        // at bind time.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new SciencViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean usingDefaultHeader) {
        bindItem((SciencViewHolder) holder, position, usingDefaultHeader);
    }

    public void bindItem(SciencViewHolder holder, int position, boolean usingDefaultHeader) {
        final Scenic scenic = scenics.get(position);
        // icon is used as a drawable resource id and set as the background, not as the image
        // source.
        holder.iconView.setBackgroundResource(scenic.icon);
        holder.nameView.setText(scenic.scienc_name);
        holder.attributionView.setText(scenic.attribution);
        holder.descriptionView.setText(scenic.description);
        // Written on every bind so a recycled row reports its current position.
        holder.rootView.setTag(position);
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public class SciencViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootView;
        private ImageView iconView;
        private TextView nameView;
        private TextView attributionView;
        private TextView descriptionView;


        public SciencViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
                iconView = (ImageView) itemView.findViewById(R.id.scienc_icon);
                nameView = (TextView) itemView.findViewById(R.id.scienc_name);
                attributionView = (TextView) itemView.findViewById(R.id.scienc_attribution);
                descriptionView = (TextView) itemView.findViewById(R.id.scienc_description);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolderForView(View view) {
        return createViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean usingDefaultHeader) {
        return inflateViewHolder(parent, viewType, usingDefaultHeader);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Unboxes the tag as an int, so the clicked view must carry an Integer tag.
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.onItemLongClick(v, (int) v.getTag());
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
