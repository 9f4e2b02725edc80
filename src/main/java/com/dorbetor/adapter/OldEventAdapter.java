/*
 * Lays out a short row of past events, each an icon loaded through ImageUtils and a name in
 * Chinese or English, and centers the group inside a caller-given width by giving margins to the
 * first and last items. bindItem subtracts the space of the items, each dip2px(75.84f) wide and
 * counted up to four, and splits what is left. A click on an item goes to the caller's
 * OnItemClickListener with the item view, whose tag holds the position.
 */
package com.dorbetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorbetor.R;
import com.dorbetor.bean.GzOldEvent;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.ui.ImageUtils;
import com.dorbetor.view.widget.MyTypeFaceTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OldEventAdapter extends RecyclerView.Adapter {

    private ArrayList<GzOldEvent> events;
    private int itemWidth;
    private Context context;
    private WeakReference<Context> contextRef;
    private OnItemClickListener listener;

    public OldEventAdapter(Context context, ArrayList<GzOldEvent> events, int width, OnItemClickListener listener) {
        this.events = events;
        this.itemWidth = width;
        this.context = context;
        // Image loading goes through this weak reference and is skipped once the context is gone;
        // the strong field above is used only for inflation.
        this.contextRef = new WeakReference<Context>(context);
        this.listener = listener;
    }

    public OldEventViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.event_view_item_layout, parent, false);
        return new OldEventViewHolder(view);
    }

    public void bindItem(OldEventViewHolder holder, int position) {
        GzOldEvent event = events.get(position);
        if (contextRef.get() != null) {
            // The cast requires the context to be an Activity.
            ImageUtils.loadImage((Activity) contextRef.get(), event.icon, holder.iconView);
        }
        if (MyUtil.isChineseLanguage()) {
            holder.titleView.setText(event.name_ch);
        } else {
            holder.titleView.setText(event.name_en);
        }

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        // A recycled holder may bring the first or last item's margin; middle positions have none.
        layoutParams.setMargins(0, 0, 0, 0);
        if (events.size() > 4) {
            // With more than four events only four slots are counted; for example, if itemWidth is
            // 400 and dip2px gives 76 per item, diff is 400 - 304 = 96 and the first item gets a
            // left margin of 48.
            int diff = itemWidth - DensityUtil.dip2px(75.84f) * 4;
            // Only the first and last positions get margins.
            if (position == 0) {
                layoutParams.setMargins(diff / 2, 0, 0, 0);
            } else if (position == events.size() - 1) {
                layoutParams.setMargins(0, 0, diff / 2, 0);
            }
        } else {
            // With four or fewer, all items are counted; for three items at 76 px in 400, diff is
            // 172, the first item gets a left margin of 86 and the last a right margin of -86.
            int diff = itemWidth - DensityUtil.dip2px(75.84f) * events.size();
            if (position == 0) {
                layoutParams.setMargins(diff / 2, 0, 0, 0);
            } else if (position == events.size() - 1) {
                layoutParams.setMargins(0, 0, -diff / 2, 0);
            }
        }
        // The listener receives only the view, so the position travels in its tag.
        holder.rootView.setTag(position);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(v);
                }
            }
        });
        // Applied after the margins are chosen, so the new values take effect on the next layout
        // pass.
        holder.rootView.setLayoutParams(layoutParams);
    }


    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OldEventViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }


    public class OldEventViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rootView;
        public ImageView iconView;
        public MyTypeFaceTextView titleView;

        public OldEventViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            rootView = (LinearLayout) itemView.findViewById(R.id.event_root_view);
            iconView = (ImageView) itemView.findViewById(R.id.iv_event_item_img);
            titleView = (MyTypeFaceTextView) itemView.findViewById(R.id.tv_event_item_text);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view);
    }
}
