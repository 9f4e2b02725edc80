/*
 * Builds a settings list from SettingItem entries whose type picks the row: 1 is a
 * SettingItemView, 0 a blank 9.6 dp spacer and 2 a blank 54.72 dp spacer. Every row, spacers
 * included, gets the adapter as its click listener, and clicks are forwarded with the row position
 * to OnSettingItemClickListener unless CommboUtil reports a double click. The context is held
 * weakly, and createSettingViewHolder returns null when it has been cleared or when the type is
 * none of 0, 1 and 2.
 */
package com.dorbetor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorbetor.bean.SettingItem;
import com.dorbetor.tool.CommboUtil;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.ui.base.BaseSettingViewHolder;
import com.dorbetor.view.SettingItemView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SettingAdapter extends RecyclerView.Adapter  implements View.OnClickListener{

    private ArrayList<SettingItem> items = new ArrayList<SettingItem>();
    private WeakReference<Context> contextRef;
    private OnSettingItemClickListener listener;

    public BaseSettingViewHolder createSettingViewHolder(ViewGroup group, int viewType) {

        BaseSettingViewHolder holder = null;
        if (contextRef.get() != null) {
            switch (viewType) {
                case 1:
                    SettingItemView itemView = new SettingItemView(contextRef.get());
                    holder = new SettingItemViewHolder(itemView);
                    break;
                case 0:
                    View view = new View(contextRef.get());
                    view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(9.6f)));
                    holder = new SettingItemBlackViewHolder(view);
                    break;
                case 2:
                    View spaceView = new View(contextRef.get());
                    spaceView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(54.72f)));
                    holder = new SettingItemBlackViewHolder(spaceView);
                    break;
            }
        }
        return holder;
    }

    public SettingAdapter(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    public void setOnItemClickListener(OnSettingItemClickListener listener) {
        this.listener = listener;
    }

    public void bindViewHolder(BaseSettingViewHolder holder, int position) {
        // bind depends on the holder: spacer holders ignore the item, while SettingItemViewHolder
        // copies its fields into the view.
        holder.bind(items.get(position));
        // The tag carries the position that onClick reads back; it is rewritten on every bind
        // because holders are recycled.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    public void setItems(ArrayList<SettingItem> items) {
        // Held by reference; getItemCount and getItemViewType read this list directly.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This value reaches createSettingViewHolder as viewType.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseSettingViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        if (listener != null) {
            // The double-click check runs only when a listener is set.
            if (!CommboUtil.isDoubleClick()) {
                listener.onItemClick(v, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSettingViewHolder(parent, viewType);
    }

    public interface OnSettingItemClickListener {
        void onItemClick(View view, int position);
    }
}
