/*
 * Renders the top-level navigation row and lets the user select or clear one entry at a time. In
 * Chinese locale an entry shows its text name, with a highlight background behind the selected
 * one. In other locales each entry is a drawable looked up by name from its en_name or
 * en_name_normal field, with a _dark suffix in dark mode. onClick toggles selectedPosition, calls
 * the listener with the entry id and position at once, then refreshes all rows so that binding
 * repaints the highlight.
 */
package com.dorbetor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.bean.NavigationBarInfo;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.view.widget.MyTypeFaceTextView;

import java.util.List;

/**
 * 主导航栏
 */
public class TopNavigationViewAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private LayoutInflater inflater;
    private OnNovigationItemClickListener itemClickListener;
    private List<NavigationBarInfo> navigationItems;
    private Context context;
    /**
     * -1 means nothing is selected, which is also the state after construction.
     */
    public int selectedPosition = -1;
    /**
     * Only tested for null in onClick; with a null RecyclerView every click does nothing.
     */
    private RecyclerView recyclerView;


    /**
     * 导航项点击回调，取消选择时 id 为 0，position 为 -1
     */
    public interface OnNovigationItemClickListener {
        void onItemSelected(int id, int position);
    }

    public void setItemClickListener(OnNovigationItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The data list is kept by reference and read on each bind.
     */
    public TopNavigationViewAdapter(Context context, RecyclerView recyclerView, List<NavigationBarInfo> data) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.recyclerView = recyclerView;
        this.navigationItems = data;
    }


    /**
     * Neither refreshes the view nor resets selectedPosition; rows show the new list only after
     * the adapter is next notified of a change.
     */
    public void setNavigationItems(List<NavigationBarInfo> data) {
        this.navigationItems = data;
    }

    public MyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bootom_navigation_view, parent, false);
        return new MyViewHolder(view);
    }

    public void bindViewHolder(MyViewHolder holder, int position) {
        NavigationBarInfo navigationItem = navigationItems.get(position);

        if (MyUtil.isChineseLanguage()) { //中文
            holder.textView.setText(navigationItem.getName());
            holder.textView.setVisibility(View.VISIBLE);
            // The icon view doubles as the highlight background behind the text; it is hidden here
            // and shown again for the selected row only.
            holder.iconView.setVisibility(View.GONE);
            if (position == selectedPosition) {
                holder.textView.setTextColor(Color.parseColor("#ffffff"));
                holder.iconView.setVisibility(View.VISIBLE);
                if (MyApplication.darkMode) {
                    holder.iconView.setBackgroundResource(R.drawable.top_nav_select_item_bg_dark);
                } else {
                    holder.iconView.setBackgroundResource(R.drawable.top_nav_select_item_bg);
                }
            } else {
                holder.textView.setTextColor(Color.parseColor("#222222"));
                // INVISIBLE rather than GONE keeps the icon's space in the layout for unselected
                // rows.
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.iconView.setBackground(null);
            }
        } else {  //非中文的都用切图
            holder.textView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            // Drawables are looked up by name at run time, so each en_name and en_name_normal,
            // with its _dark variant, must exist as a drawable in this package; getIdentifier
            // returns 0 for a missing name.
            String pkgName = MyApplication.appContext.getPackageName(); //包名，对应在drawable的资源
            if (position == selectedPosition) {
                // For example, an en_name of "home" in dark mode resolves the drawable named
                // "home_dark", and "home" otherwise.
                StringBuilder builder = new StringBuilder(navigationItem.en_name);
                if (MyApplication.darkMode) {
                    builder.append("_dark");
                }
                int drawableId = MyApplication.appContext.getResources().getIdentifier(builder.toString(), "drawable", pkgName);
                holder.iconView.setBackgroundResource(drawableId);
            } else {
                StringBuilder builder = new StringBuilder(navigationItem.en_name_normal);
                if (MyApplication.darkMode) {
                    builder.append("_dark");
                }
                int drawableId = MyApplication.appContext.getResources().getIdentifier(builder.toString(), "drawable", pkgName);
                holder.iconView.setBackgroundResource(drawableId);
            }
        }
        holder.dividerView.setVisibility(View.VISIBLE);
        // The tag carries the row position, which onClick reads back.
        holder.itemLayout.setTag(position);
    }

    @Override
    public int getItemCount() {
        return navigationItems != null && navigationItems.size() > 0 ? navigationItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MyViewHolder) holder, position);
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener == null || recyclerView == null || navigationItems == null) {
            return;
        }
        int position = (int) view.getTag();
        // Tapping a new entry reports its id and position; tapping the selected entry again clears
        // the selection and reports id 0 with position -1.
        if (position != selectedPosition) {
            selectedPosition = position;
            int id = navigationItems.get(selectedPosition).getId();
            itemClickListener.onItemSelected(id, selectedPosition);
        } else {
            selectedPosition = -1;
            itemClickListener.onItemSelected(0, selectedPosition);
        }
        // Every row is rebound so that the old highlight is removed and the new one drawn.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;
        ImageView iconView;
        MyTypeFaceTextView textView;
        ImageView dividerView;

        MyViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
            itemLayout.setOnClickListener(TopNavigationViewAdapter.this);
            iconView = (ImageView) view.findViewById(R.id.iv_navigate_icon);
            textView = (MyTypeFaceTextView) view.findViewById(R.id.tv_navigation_text);
            dividerView = (ImageView) view.findViewById(R.id.iv_divide_line);
        }
    }

}
