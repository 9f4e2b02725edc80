/*
 * Shows the second-level tabs for the chosen top-level navigation entry and remembers which tab
 * was picked in each tab list. setSubTypes swaps in a list and restores its saved index from
 * selectionMemory, which is keyed by the list. A click on a row toggles selectedPosition, saves it
 * under the current list and refreshes every row. Binding then colours the selected row and
 * reports it through OnSunTypeItemClickListener, so the listener fires from bind rather than
 * directly from the click.
 */
package com.dorbetor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbetor.R;
import com.dorbetor.bean.NavigationBarInfo;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 *
 * 主导航栏的 二级分栏
 */
public class SubNavigationAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private List<NavigationBarInfo.SubType> subTypes;
    private OnSunTypeItemClickListener itemClickListener;
    /**
     * Index of the highlighted row in the current list; -1 means the user has deselected.
     */
    public int selectedPosition = 0;   //刚进入页面的时候 默认选中第一个
    /**
     * Set only by a click on the row that is already selected; the next bind clears it after
     * reporting null to the listener.
     */
    private boolean deselected = false;   //是否取消选择
    /**
     * Per-list memory of selectedPosition, so returning to a top-level entry restores its tab,
     * including -1 if it was last deselected.
     */
    public LinkedHashMap<List<NavigationBarInfo.SubType>, Integer> selectionMemory = new LinkedHashMap<List<NavigationBarInfo.SubType>, Integer>();
    /**
     * Holds the reset argument of the latest setSubTypes call; it is read within that call.
     */
    private boolean resetSelection = false; //是否重置某个栏目的二级分栏
    /**
     * Each new holder overwrites this, so it refers to the most recently created one.
     */
    private ViewHolder lastViewHolder;
    private Context context;


    /**
     * 重置二级栏目下的选择(恢复到默认选择)
     */
    public void clearSelection() {
        // Also writes 0 back under the current list, so a later setSubTypes for that list restores
        // the first tab instead of an older choice.
        selectedPosition = 0;
        selectionMemory.put(subTypes, selectedPosition);
    }

    public interface OnSunTypeItemClickListener {
        void onSubTypeSelected(NavigationBarInfo.SubType subTypeInfo);
    }

    public void setItemClickListener(OnSunTypeItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public SubNavigationAdapter(Context context) {
        this.context = context;
    }


    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sb_navigation_bar_item, parent, false);
        // Rows are wired to this adapter as their click handler in the ViewHolder constructor.
        lastViewHolder = new ViewHolder(view);
        return lastViewHolder;
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        NavigationBarInfo.SubType subTypeInfo = subTypes.get(position);
        // The tag stores the adapter position, which onClick reads back with an int cast.
        holder.itemLayout.setTag(position);
        // 取消选择后整页刷新，但只有第一个被绑定的项会走这里并清掉标志；其余项按 selectedPosition（已为 -1，无选中项）上色。
        if (deselected) {  //取消选择
            holder.title.setTextColor(Color.parseColor("#222222"));
            if (itemClickListener != null)
                itemClickListener.onSubTypeSelected(null);
            deselected = false;
        } else if (position == selectedPosition) {
            holder.title.setTextColor(Color.parseColor("#7c936e"));
            if (itemClickListener != null)
                itemClickListener.onSubTypeSelected(subTypeInfo);
        } else {
            holder.title.setTextColor(Color.parseColor("#222222"));
        }
        if (MyUtil.isChineseLanguage()) { //中文
            holder.title.setText(subTypeInfo.getTitle());
        } else {
            holder.title.setText(subTypeInfo.getEn_title());
        }
        if (position == subTypes.size() - 1) { //最后一项，竖着的分割线不显示
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The base class's payload version forwards to the two-argument onBindViewHolder, so payload
     * binds end up in bindViewHolder as full rebinds.
     */
    public void bindViewHolderWithPayloads(ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * 设置该栏目对应的二级分栏列表，以及是否重置该栏目已选中的分栏
     * @param subTypes 二级分栏列表
     * @param reset 是否重置为默认选中第一个
     */
    public void setSubTypes(List<NavigationBarInfo.SubType> subTypes, boolean reset) {
        this.subTypes = subTypes;
        resetSelection = reset;
        // A list seen before gets its remembered index back, e.g. 2 if its third tab was last
        // chosen; with reset true the memory is overwritten to 0 first.
        if (selectionMemory.containsKey(subTypes)) {
            if (resetSelection) {
                selectionMemory.put(this.subTypes, 0);
            }
            selectedPosition = selectionMemory.get(subTypes);  //返回这个栏目选中的类型
        } else {
            // The first time a list is seen, its first tab is selected.
            selectionMemory.put(subTypes, 0);
            selectedPosition = 0;  //刚进入页面的时候 默认选中第一个
        }
    }

    @Override
    public int getItemCount() {
        // Both a null and an empty list give 0 rows.
        return subTypes != null && subTypes.size() > 0 ? subTypes.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolderWithPayloads((ViewHolder) holder, position, payloads);
    }

    @Override
    public void onClick(final View view) {
        // Without a listener the click is ignored entirely, with no sound and no change of
        // selection.
        if (itemClickListener == null || subTypes == null) {
            return;
        }
        MusicPlayerUtils.getInstance().play(context, R.raw.dorbetor_sound1);  //播放点击音效
        int position = (int) view.getTag();
        // Clicking another row selects it, while clicking the selected row deselects: tapping row
        // 1 twice goes 1, then -1.
        if (position != selectedPosition) {  //选择栏目
            deselected = false;
            selectedPosition = position; //表示选择了第几个选项
        } else { //取消栏目
            deselected = true;
            selectedPosition = -1; //-1 表示没有选中项
        }
        // Saved before the refresh so the choice survives switching to another list and back.
        selectionMemory.put(subTypes, selectedPosition);
        // The full refresh makes bindViewHolder recolour all rows and fire the listener for the
        // new state.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private View divider; //每项分割线
        private RelativeLayout itemLayout; //一个子栏目的背景布局

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_type_text);
            divider = view.findViewById(R.id.iv_vertical_divide_line);
            itemLayout = (RelativeLayout) view.findViewById(R.id.sub_item_layout);
            itemLayout.setOnClickListener(SubNavigationAdapter.this);
        }
    }
}
